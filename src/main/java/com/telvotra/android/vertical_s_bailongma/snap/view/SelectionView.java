/*
 * Draws the selection over a frame strip. The areas left of leftMargin + margin and right of width
 * − rightMargin − margin are dimmed, the stretch between them is outlined, and its length in
 * seconds, from endTime − startTime, is centred at the top. The setters for the left and right
 * margins and the times redraw the view; setMargin and setMinRightMargin only store their value.
 */
package com.telvotra.android.vertical_s_bailongma.snap.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import java.util.Locale;

/**
 * The selected stretch over a frame strip, from leftMargin + margin to the width less rightMargin
 * + margin (margin: the handles' width): framed, with its length in seconds, the rest dimmed.
 */
public class SelectionView extends View {

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int mLeftMargin;
    private int mRightMargin;
    private int mMinRightMargin;
    private int mMargin;
    private int mStartTime;
    private int mEndTime;

    public SelectionView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint.setTextAlign(Paint.Align.CENTER);
        mPaint.setTextSize(12 * getResources().getDisplayMetrics().density);
    }

    public void setStartTime(int startTime) {
        mStartTime = startTime;
        invalidate();
    }

    public void setEndTime(int endTime) {
        mEndTime = endTime;
        invalidate();
    }

    public int getLeftMargin() {
        return mLeftMargin;
    }

    public void setLeftMargin(int leftMargin) {
        mLeftMargin = leftMargin;
        invalidate();
    }

    public void setRightMargin(int rightMargin) {
        mRightMargin = rightMargin;
        invalidate();
    }

    public int getMinRightMargin() {
        return mMinRightMargin;
    }

    public void setMinRightMargin(int minRightMargin) {
        mMinRightMargin = minRightMargin;
    }

    public void setMargin(int margin) {
        mMargin = margin;
    }

    /** The selected width in pixels. */
    public int getCurrentWidth() {
        // This matches the outlined stretch in onDraw. With width 1000, leftMargin 100,
        // rightMargin 50 and margin 20 it is 1000 − 100 − 50 − 40 = 810, the same as 930 − 120.
        return getWidth() - mLeftMargin - mRightMargin - 2 * mMargin;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int left = mLeftMargin + mMargin;
        int right = getWidth() - mRightMargin - mMargin;
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setColor(0x99000000);
        canvas.drawRect(0, 0, left, getHeight(), mPaint);
        canvas.drawRect(right, 0, getWidth(), getHeight(), mPaint);
        mPaint.setColor(Color.WHITE);
        // With start 2000 ms and end 7500 ms the label reads 5.5s; the baseline sits one text size
        // down, so the text sits against the top edge.
        canvas.drawText(String.format(Locale.US, "%.1fs", (mEndTime - mStartTime) / 1000f), (left + right) / 2f, mPaint.getTextSize(), mPaint);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
        canvas.drawRect(left, 0, right, getHeight(), mPaint);
    }
}
