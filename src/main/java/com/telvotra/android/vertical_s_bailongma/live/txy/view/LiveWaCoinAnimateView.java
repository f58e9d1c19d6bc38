package com.telvotra.android.vertical_s_bailongma.live.txy.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorListenerAdapter;
import com.nineoldandroids.animation.ValueAnimator;

/**
 * The room's coin animations: a "+N" that floats up and fades, over the anchor's header for coins
 * the user sends and over the attend bar for coins the anchor gets; and a star that fades. Hidden
 * while the soft input shows.
 */
public class LiveWaCoinAnimateView extends FrameLayout {

    private static final long DURATION = 1000;

    private final TextView mCountTv;
    private final TextView mStarTv;
    private View mLiveUserHeader;
    private View mLiveAttendView;

    public LiveWaCoinAnimateView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mCountTv = addText(Color.YELLOW);
        mStarTv = addText(Color.WHITE);
        mStarTv.setText("★");
    }

    /**
     * Both texts sit at the bottom and stay hidden until animate shows them; the size is in sp.
     */
    private TextView addText(int color) {
        TextView textView = new TextView(getContext());
        textView.setTextColor(color);
        textView.setTextSize(20);
        textView.setVisibility(GONE);
        addView(textView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
        return textView;
    }

    /** The views the coin counts float over. */
    public void seLiveAttendView(LiveUserHeader header, LiveAttendView attendView) {
        mLiveUserHeader = header;
        mLiveAttendView = attendView;
    }

    public void updateTopWaCoinAnimateView(boolean isShowSoftInput) {
        setVisibility(isShowSoftInput ? GONE : VISIBLE);
    }

    /** The coins the user sends. */
    public void startSendWaCoinCountAnimate(int count) {
        floatCount(count, mLiveUserHeader);
    }

    /** The coins the anchor gets. */
    public void startAnchorAnimate(long wabi) {
        floatCount(wabi, mLiveAttendView);
    }

    /**
     * The star fades in place (rise 0); it is yellow for a coin star and white otherwise.
     */
    public void startWaCoinStarAnimate() {
        mStarTv.setTextColor(Color.YELLOW);
        animate(mStarTv, 0);
    }

    public void startStarAnimate() {
        mStarTv.setTextColor(Color.WHITE);
        animate(mStarTv, 0);
    }

    /**
     * Lines up the +N's left edge with the target view's; when that view is missing or not on
     * screen, it stays at x 0. The rise is 60 dp, 180 px at density 3.
     */
    private void floatCount(long count, View over) {
        mCountTv.setText("+" + count);
        float x = 0;
        if (over != null && over.isShown()) {
            int[] overPos = new int[2];
            int[] myPos = new int[2];
            over.getLocationOnScreen(overPos);
            getLocationOnScreen(myPos);
            x = overPos[0] - myPos[0];
        }
        mCountTv.setTranslationX(x);
        animate(mCountTv, getResources().getDisplayMetrics().density * 60);
    }

    /** Shows the view, moves it up by rise px while it fades, then hides it; a new one cuts the last one short. */
    private void animate(View view, float rise) {
        // Each view keeps its running animator in its tag, so the tag must not be used for
        // anything else.
        ValueAnimator running = (ValueAnimator) view.getTag();
        if (running != null) {
            // Cancelling runs onAnimationEnd, which hides the view; that is why the view is shown
            // only after this.
            running.cancel();
        }
        ValueAnimator animator = ValueAnimator.ofFloat(0, 1);
        animator.setDuration(DURATION);
        animator.addUpdateListener(animation -> {
            float progress = (Float) animation.getAnimatedValue();
            view.setTranslationY(-rise * progress);
            view.setAlpha(1 - progress);
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                view.setVisibility(GONE);
            }
        });
        view.setTag(animator);
        view.setVisibility(VISIBLE);
        animator.start();
    }
}
