package com.telvotra.android.vertical_s_bailongma.live.txy.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * The root of a screen that resizes for the soft keyboard (adjustResize): losing a quarter of its
 * height or more at the same width means the keyboard came up, getting it back that it went down.
 */
public class CustomRelativeLayout extends RelativeLayout {

    public interface SoftInputMethodListener {
        void onSoftInputMethodChanged(boolean showSoft);
    }

    private SoftInputMethodListener mListener;

    public CustomRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setSoftInputMethodListener(SoftInputMethodListener listener) {
        mListener = listener;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The same width rules out rotation, and oldh 0 rules out the first layout; 1920 to 1200
        // high is a change of 720 px, at least 1920/4 = 480, so the keyboard came up.
        if (mListener != null && w == oldw && oldh != 0 && Math.abs(oldh - h) >= Math.max(oldh, h) / 4) {
            mListener.onSoftInputMethodChanged(h < oldh);
        }
    }
}
