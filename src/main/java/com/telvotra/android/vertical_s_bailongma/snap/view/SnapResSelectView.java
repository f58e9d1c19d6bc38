package com.telvotra.android.vertical_s_bailongma.snap.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;

/**
 * A sticker's time range over the editor's frame strip, mStartPos to mEndPos (ms), drawn as a band
 * that follows the strip's scroll. It starts as the selected stretch the strip shows; a drag
 * that starts near either end moves that end, within the video and not past the other end.
 */
public class SnapResSelectView extends View {

    public StickerView mStickerView;
    public long mStartPos;
    public long mEndPos;
    private HorizontalScrollViewEx mScrollView;
    private float mSecondWidth;
    private final Paint mPaint = new Paint();
    private final int mTouchWidth;
    private boolean mDragStart;

    public SnapResSelectView(Context context) {
        super(context);
        mPaint.setColor(0x662196F3);
        // How close, in pixels (24dp), a touch must land to an end of the band to grab it.
        mTouchWidth = (int) (24 * getResources().getDisplayMetrics().density);
    }

    public void init(HorizontalScrollViewEx scrollView, SelectionView selection, StickerView stickerView, float secondWidth) {
        mScrollView = scrollView;
        mStickerView = stickerView;
        mSecondWidth = secondWidth;
        stickerView.mResSelectView = this;
        // Pixels become ms through mSecondWidth: at 60 px a second, x 150 is 2500 ms. The start is
        // the strip's content x under the selection's left edge.
        mStartPos = toTime(scrollView.getScrollX() + selection.getLeftMargin());
        mEndPos = mStartPos + toTime(selection.getCurrentWidth());
        // Redraws on every scroll of the strip, because the band is drawn relative to the current
        // scroll.
        scrollView.getViewTreeObserver().addOnScrollChangedListener(this::invalidate);
    }

    private long toTime(float x) {
        return (long) (x * 1000 / mSecondWidth);
    }

    private float toX(long time) {
        // The inverse of toTime, in this view's coordinates, so it moves left as the strip scrolls
        // right.
        return time * mSecondWidth / 1000 - mScrollView.getScrollX();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawRect(toX(mStartPos), 0, toX(mEndPos), getHeight(), mPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        long time = toTime(event.getX() + mScrollView.getScrollX());
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            float toStart = Math.abs(event.getX() - toX(mStartPos)), toEnd = Math.abs(event.getX() - toX(mEndPos));
            // Returning false on the down means no further events of this gesture arrive here.
            if (Math.min(toStart, toEnd) > mTouchWidth) {
                return false;
            }
            // On a tie, the end is dragged.
            mDragStart = toStart < toEnd;
        } else if (event.getActionMasked() == MotionEvent.ACTION_MOVE) {
            if (mDragStart) {
                // The start stays within 0 and the current end.
                mStartPos = Math.max(0, Math.min(mEndPos, time));
            } else {
                // The end stays within the current start and the time of the strip content's full
                // width.
                mEndPos = Math.max(mStartPos, Math.min(toTime(mScrollView.getChildAt(0).getWidth()), time));
            }
            invalidate();
        }
        return true;
    }
}
