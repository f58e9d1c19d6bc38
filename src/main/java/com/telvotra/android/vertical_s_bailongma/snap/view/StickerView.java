/*
 * Draws a text sticker and turns touches on it into delete, move and click events for its
 * listener. setTextDraw fixes the background box and the text rectangle, onMeasure sizes the view
 * to that box plus mPad on every side, and onDraw fits the text into the rectangle. While the
 * controller is shown, onDraw also adds the frame and the red delete circle at the box's top-right
 * corner. onTouchEvent tracks one gesture at a time in mDownX, mDownY and mMoved, and clamps any
 * drag so the view stays inside mParent.
 */
package com.telvotra.android.vertical_s_bailongma.snap.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.RelativeLayout;

/**
 * A text sticker: its text drawn in its colour inside the margins of its background picture (a
 * plain box when there is none). A drag moves it within its layout and a tap is a click that shows
 * its controller, a frame with a delete corner at the top right; a touch on that corner deletes it.
 * In the snap editor it has a time range row, mResSelectView.
 */
public class StickerView extends View {

    /**
     * Callbacks for the three outcomes of a gesture; each call is skipped when no listener is set.
     */
    public interface OnStickerTouchListener {
        void onDelete(StickerView stickerView);

        void onMoving(StickerView stickerView);

        void onClick(StickerView stickerView);
    }

    public SnapResSelectView mResSelectView;
    /**
     * The layout whose width and height bound a drag, so it must be laid out before the sticker is
     * moved.
     */
    private final RelativeLayout mParent;
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Rect mTextRect = new Rect();
    /** The delete corner's radius, and the room around the background for it. */
    private final int mPad;
    private Bitmap mBackground;
    private int mBackgroundWidth;
    private int mBackgroundHeight;
    private int mFontColor = Color.WHITE;
    private String mText = "";
    private boolean mShowDrawController;
    private OnStickerTouchListener mListener;
    private float mDownX, mDownY;
    private boolean mMoved;

    public StickerView(Context context, boolean showDrawController, RelativeLayout parent) {
        super(context);
        mShowDrawController = showDrawController;
        mParent = parent;
        mPad = (int) (12 * getResources().getDisplayMetrics().density);
        // Gives the sticker the default box from the start, so it measures to a non-zero size
        // before any background is set.
        setTextDraw(null, 0, 0, 0, 0);
    }

    public void setOnStickerTouchListener(OnStickerTouchListener listener) {
        mListener = listener;
    }

    /** The background (null for none) and the margins of the text inside it, in its pixels. */
    public void setTextDraw(Bitmap background, int marginLeft, int marginTop, int marginRight, int marginBottom) {
        mBackground = background;
        float density = getResources().getDisplayMetrics().density;
        mBackgroundWidth = background == null ? (int) (160 * density) : background.getWidth();
        mBackgroundHeight = background == null ? (int) (48 * density) : background.getHeight();
        // Every edge of the text rectangle is shifted by mPad, since the background is drawn mPad
        // in from the view's edges. Example: with mPad 24, a 200 px wide background and margins of
        // 10 left and 30 right, the rectangle runs from x 34 to x 194.
        mTextRect.set(mPad + marginLeft, mPad + marginTop, mPad + mBackgroundWidth - marginRight, mPad + mBackgroundHeight - marginBottom);
        requestLayout();
    }

    public void setFontColor(String fontColor) {
        // Color.parseColor throws IllegalArgumentException on a string it cannot read, so only
        // null falls back to white.
        mFontColor = fontColor == null ? Color.WHITE : Color.parseColor(fontColor);
        invalidate();
    }

    public void resetText(String text) {
        mText = text == null ? "" : text;
        invalidate();
    }

    public String getText() {
        return mText;
    }

    public boolean isShowDrawController() {
        return mShowDrawController;
    }

    public void setShowDrawController(boolean show) {
        mShowDrawController = show;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The measure specs are ignored: the view is always its box plus the delete-corner room on
        // both sides, so a parent cannot shrink it.
        setMeasuredDimension(mBackgroundWidth + 2 * mPad, mBackgroundHeight + 2 * mPad);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        mPaint.setStyle(Paint.Style.FILL);
        if (mBackground != null) {
            canvas.drawBitmap(mBackground, mPad, mPad, null);
        }
        if (!mText.isEmpty() && mTextRect.width() > 0) {
            mPaint.setColor(mFontColor);
            mPaint.setTextAlign(Paint.Align.CENTER);
            // The text starts at 60% of the rectangle's height and is then shrunk in proportion if
            // it is too wide. For a 40 px high, 100 px wide rectangle, text that measures 150 px
            // at 24 px is scaled to 16 px.
            mPaint.setTextSize(mTextRect.height() * 0.6f);
            float width = mPaint.measureText(mText);
            if (width > mTextRect.width()) {
                mPaint.setTextSize(mPaint.getTextSize() * mTextRect.width() / width);
            }
            // Subtracting the mean of ascent (negative) and descent puts the glyphs' vertical
            // middle, not the baseline, on the rectangle's centre.
            canvas.drawText(mText, mTextRect.exactCenterX(), mTextRect.exactCenterY() - (mPaint.ascent() + mPaint.descent()) / 2, mPaint);
        }
        if (mShowDrawController) {
            mPaint.setColor(Color.WHITE);
            mPaint.setStyle(Paint.Style.STROKE);
            canvas.drawRect(mPad, mPad, mPad + mBackgroundWidth, mPad + mBackgroundHeight, mPaint);
            mPaint.setStyle(Paint.Style.FILL);
            mPaint.setColor(Color.RED);
            // The circle is centred on the box's top-right corner with radius mPad, so it fits in
            // the padding above and to the right of the box.
            canvas.drawCircle(mPad + mBackgroundWidth, mPad, mPad, mPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // A down inside the delete circle fires onDelete and returns false, so the rest of
                // that gesture is not delivered to this view.
                if (mShowDrawController && Math.hypot(event.getX() - mPad - mBackgroundWidth, event.getY() - mPad) <= mPad) {
                    if (mListener != null)
                        mListener.onDelete(this);
                    return false;
                }
                // Stores the finger's raw position minus the current translation. Later moves then
                // give the new translation directly, and a second drag continues from where the
                // first one ended.
                mDownX = event.getRawX() - getTranslationX();
                mDownY = event.getRawY() - getTranslationY();
                mMoved = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float x = event.getRawX() - mDownX, y = event.getRawY() - mDownY;
                // Movement only counts once it passes the touch slop from the gesture's start.
                // After that, every move is applied, so the sticker does not snap back when the
                // finger returns within the slop.
                if (mMoved || Math.hypot(x - getTranslationX(), y - getTranslationY()) > ViewConfiguration.get(getContext()).getScaledTouchSlop()) {
                    mMoved = true;
                    // Clamped so the left edge stays at or right of 0 and the right edge within
                    // the parent's width; the next line does the same vertically.
                    setTranslationX(Math.max(-getLeft(), Math.min(mParent.getWidth() - getRight(), x)));
                    setTranslationY(Math.max(-getTop(), Math.min(mParent.getHeight() - getBottom(), y)));
                    if (mListener != null)
                        mListener.onMoving(this);
                }
                break;
            case MotionEvent.ACTION_UP:
                // Only a gesture that never passed the slop counts as a click, and it turns the
                // controller on before onClick runs.
                if (!mMoved) {
                    setShowDrawController(true);
                    if (mListener != null)
                        mListener.onClick(this);
                }
                break;
        }
        return true;
    }
}
