package com.telvotra.android.vertical_s_bailongma.live.view;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.telvotra.android.vertical_s_bailongma.R;
import com.telvotra.android.vertical_s_bailongma.im.model.ImExtUserInfo;
import com.telvotra.android.vertical_s_bailongma.live.manager.RoomGiftsManager;
import com.telvotra.android.vertical_s_bailongma.live.txy.view.AbstractGiftView;

/**
 * A gift or effect view over the live room. showGift puts it into the room's overlay container
 * (R.id.v_root_container) when it has no parent, and it stops by itself after the gift's
 * lastDuration, or 3 s; stop takes it out again and lets RoomGiftsManager play the next gift.
 */
public abstract class AbsLiveFragmentChildView extends FrameLayout implements AbstractGiftView {

    private static final long DEFAULT_DURATION = 3000;

    protected boolean isShowing;

    /**
     * Set only when showGift added the view itself, so stop never takes out a view placed in a
     * layout.
     */
    private boolean mAddedByShow;

    private final Runnable mStopRunnable = this::stop;

    public AbsLiveFragmentChildView(Context context) {
        super(context);
    }

    public AbsLiveFragmentChildView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AbsLiveFragmentChildView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void showGift(ImExtUserInfo info) {
        isShowing = true;
        if (getParent() == null && getContext() instanceof Activity) {
            ViewGroup container = (ViewGroup) ((Activity) getContext()).findViewById(R.id.v_root_container);
            if (container != null) {
                container.addView(this);
                mAddedByShow = true;
            }
        }
        setVisibility(VISIBLE);
        // A repeated show restarts the timer rather than stacking a second stop.
        removeCallbacks(mStopRunnable);
        // lastDuration is in milliseconds, as postDelayed takes it; 0 or less means 3 s.
        postDelayed(mStopRunnable, info != null && info.lastDuration > 0 ? info.lastDuration : DEFAULT_DURATION);
    }

    @Override
    public void stop() {
        removeCallbacks(mStopRunnable);
        isShowing = false;
        if (mAddedByShow && getParent() != null) {
            ((ViewGroup) getParent()).removeView(this);
            mAddedByShow = false;
        }
        // Called on every stop, timed or not.
        RoomGiftsManager.getInstance().onGiftFinished(this);
    }

    /**
     * Cancels the timer only: the view stays where it is and RoomGiftsManager is not told.
     */
    @Override
    public void recycle() {
        removeCallbacks(mStopRunnable);
    }

    @Override
    public boolean isShowing() {
        return isShowing;
    }
}
