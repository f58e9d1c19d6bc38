package com.telvotra.android.vertical_s_bailongma.live.txy.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;

import com.telvotra.android.vertical_s_bailongma.live.txy.AvLiveActivity;

/**
 * A panel over the live room: showView puts it over the whole room (into the activity's content),
 * hideView hides it. hideWaquShow hides the room's avatar show while the panel is up.
 */
public abstract class AbsBaseLiveView extends FrameLayout {

    /** The reason bit panels hide the avatar show with. */
    private static final int HIDE_FOR_PANEL = 2;

    protected AvLiveActivity mAvLiveActivity;

    public AbsBaseLiveView(Context context) {
        super(context);
        // The context must be an AvLiveActivity; any other context throws ClassCastException here.
        mAvLiveActivity = (AvLiveActivity) context;
    }

    public AbsBaseLiveView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mAvLiveActivity = (AvLiveActivity) context;
    }

    public AbsBaseLiveView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mAvLiveActivity = (AvLiveActivity) context;
    }

    public void showView() {
        // Added to the content only once. Later calls just make it visible again.
        if (getParent() == null) {
            ((ViewGroup) mAvLiveActivity.findViewById(android.R.id.content)).addView(this,
                    new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        }
        setVisibility(VISIBLE);
    }

    public void hideView() {
        // Made GONE, not removed, so the next showView reuses it and never adds it twice.
        setVisibility(GONE);
    }

    public void showViewAnim(View view, Animation animation) {
        view.startAnimation(animation);
    }

    public Animation getAnimation(int animRes) {
        return AnimationUtils.loadAnimation(getContext(), animRes);
    }

    public void hideWaquShow(boolean hide) {
        if (hide) {
            // Both branches pass HIDE_FOR_PANEL; keep them on the same bit, so hiding and showing
            // stay paired.
            mAvLiveActivity.getWaquShowHelper().hideDefaultWaquShow(HIDE_FOR_PANEL, null);
        } else {
            mAvLiveActivity.getWaquShowHelper().showDefaultWaquShow(HIDE_FOR_PANEL, null);
        }
    }
}
