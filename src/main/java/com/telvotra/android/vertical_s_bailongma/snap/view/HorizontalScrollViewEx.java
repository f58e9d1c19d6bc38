package com.telvotra.android.vertical_s_bailongma.snap.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.HorizontalScrollView;

/** A horizontal scroll view that tells its listener each time it scrolls: a drag, a fling or scrollTo. */
public class HorizontalScrollViewEx extends HorizontalScrollView {

    public interface OnFlingListener {
        void onFlingScrollChange();
    }

    private OnFlingListener mOnFlingListener;

    public HorizontalScrollViewEx(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnFlingListener(OnFlingListener listener) {
        mOnFlingListener = listener;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        // Runs for every change of scroll position, whatever moved it, so the listener hears drags
        // and scrollTo as well as flings.
        super.onScrollChanged(l, t, oldl, oldt);
        if (mOnFlingListener != null) {
            mOnFlingListener.onFlingScrollChange();
        }
    }
}
