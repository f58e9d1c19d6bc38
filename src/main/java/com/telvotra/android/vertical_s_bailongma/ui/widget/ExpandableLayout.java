package com.telvotra.android.vertical_s_bailongma.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * A row of a handle (its first child) and a content (its second child): a tap on the handle shows
 * or hides the content, and the listener hears which. It starts collapsed.
 */
public class ExpandableLayout extends LinearLayout {

    public interface ExpandableListener {
        void onExpanded();

        void onCollapsed();
    }

    private ExpandableListener mListener;
    private boolean mExpanded;

    public ExpandableLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        // Children exist only after inflation; the layout needs at least two, or getChildAt gives
        // null here.
        super.onFinishInflate();
        getChildAt(0).setOnClickListener(v -> {
            if (mExpanded) {
                hide();
            } else {
                show();
            }
        });
        // Hidden directly, not through hide, so no listener hears of the starting collapse.
        getChildAt(1).setVisibility(GONE);
    }

    public void setListener(ExpandableListener listener) {
        mListener = listener;
    }

    /**
     * show and hide notify the listener even when the state does not change.
     */
    public void show() {
        mExpanded = true;
        getChildAt(1).setVisibility(VISIBLE);
        if (mListener != null) {
            mListener.onExpanded();
        }
    }

    public void hide() {
        mExpanded = false;
        getChildAt(1).setVisibility(GONE);
        if (mListener != null) {
            mListener.onCollapsed();
        }
    }
}
