/*
 * Draws one red car with two grey wheels at a position driven by a linear animator that runs from
 * 0 to 1. start runs it once over the given duration. Each frame stores the progress and redraws.
 * release cancels the animator and leaves the car where it stopped.
 */
package com.telvotra.android.vertical_s_bailongma.live.txy.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;
import android.view.animation.LinearInterpolator;

/** An entering car: a car shape that drives across the view from right to left in the duration. */
public class CarEnterView extends View {

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final ValueAnimator mAnimator;
    private float mProgress;

    public CarEnterView(Context context, long duration) {
        super(context);
        mAnimator = ValueAnimator.ofFloat(0f, 1f);
        mAnimator.setDuration(duration);
        mAnimator.setInterpolator(new LinearInterpolator());
        mAnimator.addUpdateListener(animation -> {
            mProgress = (Float) animation.getAnimatedValue();
            invalidate();
        });
    }

    public void start() {
        mAnimator.start();
    }

    public void release() {
        mAnimator.cancel();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float carWidth = getWidth() / 3f;
        // The car travels the view width plus its own width, so it starts just off the right edge
        // and ends just off the left. For width 300 the car is 100 wide, and left is 300 at
        // progress 0, 100 at half and -100 at 1.
        float left = getWidth() - (getWidth() + carWidth) * mProgress;
        float bottom = getHeight() * 0.8f;
        mPaint.setColor(Color.rgb(0xE5, 0x39, 0x35));
        // The body is a third of the car width high and rests on a line at 80% of the view height.
        // The wheels sit on that line at a quarter and three quarters of the car's length.
        canvas.drawRect(left, bottom - carWidth / 3, left + carWidth, bottom, mPaint);
        mPaint.setColor(Color.DKGRAY);
        canvas.drawCircle(left + carWidth / 4, bottom, carWidth / 10, mPaint);
        canvas.drawCircle(left + carWidth * 3 / 4, bottom, carWidth / 10, mPaint);
    }
}
