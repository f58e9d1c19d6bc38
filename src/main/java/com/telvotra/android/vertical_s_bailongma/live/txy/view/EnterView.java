package com.telvotra.android.vertical_s_bailongma.live.txy.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.View;
import android.view.animation.LinearInterpolator;

import com.nineoldandroids.animation.ValueAnimator;

/**
 * An entry effect: the background bitmap drawn over the whole view, and the master bitmap sliding
 * in from the right edge. It reaches settlePos (a fraction of the width, its left edge) after the
 * settlePreRat part of the duration, stays there for the settleDurationRat part, then slides out
 * to the left in what is left.
 */
public class EnterView extends View {

    private final int mDuration;
    private Bitmap mMaster;
    private Bitmap mBg;
    private final float mSettlePos;
    private final float mSettleDurationRat;
    private final float mSettlePreRat;
    private final Rect mBgRect = new Rect();
    private ValueAnimator mAnimator;
    /** How far the effect has played, 0 to 1. */
    private float mProgress;

    public EnterView(Context context, int durationMs, Bitmap master, Bitmap bg, float settlePos,
                     float settleDurationRat, float settlePreRat) {
        super(context);
        mDuration = durationMs;
        mMaster = master;
        mBg = bg;
        mSettlePos = settlePos;
        mSettleDurationRat = settleDurationRat;
        mSettlePreRat = settlePreRat;
    }

    public void start() {
        mAnimator = ValueAnimator.ofFloat(0, 1);
        mAnimator.setDuration(mDuration);
        mAnimator.setInterpolator(new LinearInterpolator());
        mAnimator.addUpdateListener(animation -> {
            mProgress = (Float) animation.getAnimatedValue();
            invalidate();
        });
        mAnimator.start();
    }

    /** Stops the effect and frees its bitmaps. */
    public void release() {
        if (mAnimator != null) {
            mAnimator.cancel();
            mAnimator = null;
        }
        if (mMaster != null) {
            // Recycled here, so the bitmaps passed in must not be drawn anywhere else after
            // release.
            mMaster.recycle();
            mMaster = null;
        }
        if (mBg != null) {
            mBg.recycle();
            mBg = null;
        }
    }

    /** The master's left edge at the effect's progress. */
    private float masterLeft(int width) {
        float settleX = mSettlePos * width;
        float settleEnd = mSettlePreRat + mSettleDurationRat;
        // With settlePreRat 0 this test is never true, so the division below never sees zero. The
        // master then starts at its settle point.
        if (mProgress < mSettlePreRat) {
            // Slides in from the right edge. For width 1000, settlePos 0.3 and settlePreRat 0.2,
            // progress 0.1 gives 1000 + (300 - 1000) * 0.5 = 650.
            return width + (settleX - width) * mProgress / mSettlePreRat;
        } else if (mProgress <= settleEnd || settleEnd >= 1) {
            return settleX;
        }
        // The end point is one master width left of the view, so the master ends fully off screen.
        float outX = -mMaster.getWidth();
        return settleX + (outX - settleX) * (mProgress - settleEnd) / (1 - settleEnd);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // After release both bitmaps are null, and nothing more is drawn.
        if (mBg == null || mMaster == null) {
            return;
        }
        mBgRect.set(0, 0, getWidth(), getHeight());
        canvas.drawBitmap(mBg, null, mBgRect, null);
        // The master is centred vertically.
        canvas.drawBitmap(mMaster, masterLeft(getWidth()), (getHeight() - mMaster.getHeight()) / 2f, null);
    }
}
