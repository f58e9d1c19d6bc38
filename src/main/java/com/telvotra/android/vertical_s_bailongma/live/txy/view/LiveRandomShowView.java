/*
 * Draws a gift drawable at a list of pixel points and reveals one more point on each tick. Callers
 * call setPointList first and then start. stop clears both the points and the drawing, and
 * setPointList calls it before loading new points, so the points from a previous gift never mix
 * with the new ones.
 */
package com.telvotra.android.vertical_s_bailongma.live.txy.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import com.telvotra.android.vertical_s_bailongma.im.model.DrawPoint;

import java.util.ArrayList;
import java.util.List;

/**
 * Draws a drawn gift: the drawable centred on each point, in pixels of this view, the points
 * appearing one after another every 50 ms.
 */
public class LiveRandomShowView extends View {

    /**
     * The delay in milliseconds that postDelayed waits between ticks.
     */
    private static final long POINT_INTERVAL = 50;

    private final List<DrawPoint> mPoints = new ArrayList<>();
    private Drawable mDrawable;
    /** How many of the points are drawn now. */
    private int mShownCount;

    /**
     * Each run reveals one more point, redraws and schedules itself again. The chain ends on the
     * first run that finds every point shown. For 10 points, the first appears on the next loop
     * pass, the tenth about 450 ms later, and a last run at about 500 ms stops the chain.
     */
    private final Runnable mShowNextRunnable = new Runnable() {
        @Override
        public void run() {
            if (mShownCount < mPoints.size()) {
                mShownCount++;
                invalidate();
                postDelayed(this, POINT_INTERVAL);
            }
        }
    };

    public LiveRandomShowView(Context context) {
        super(context);
    }

    public LiveRandomShowView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Drawing does not begin here. The new points stay hidden until start runs, because stop has
     * reset the shown count to 0.
     */
    public void setPointList(List<DrawPoint> pixelPoints, int drawableRes) {
        stop();
        if (pixelPoints != null) {
            mPoints.addAll(pixelPoints);
        }
        mDrawable = getResources().getDrawable(drawableRes, null);
    }

    /**
     * Removing any pending run first keeps only one reveal chain going.
     */
    public void start() {
        removeCallbacks(mShowNextRunnable);
        mShownCount = 0;
        post(mShowNextRunnable);
    }

    /** Stops the drawing and clears it. */
    public void stop() {
        removeCallbacks(mShowNextRunnable);
        mPoints.clear();
        mShownCount = 0;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mDrawable == null) {
            return;
        }
        // Math.max guards drawables whose intrinsic size is -1. For those, max(-1, 1) / 2 gives a
        // half size of 0.
        int halfWidth = Math.max(mDrawable.getIntrinsicWidth(), 1) / 2;
        int halfHeight = Math.max(mDrawable.getIntrinsicHeight(), 1) / 2;
        for (int i = 0; i < mShownCount; i++) {
            DrawPoint point = mPoints.get(i);
            // Centres the drawable on the point. For example, a 40x40 drawable at (100, 200) gets
            // the bounds 80, 180, 120, 220.
            mDrawable.setBounds((int) point.x - halfWidth, (int) point.y - halfHeight,
                    (int) point.x + halfWidth, (int) point.y + halfHeight);
            mDrawable.draw(canvas);
        }
    }
}
