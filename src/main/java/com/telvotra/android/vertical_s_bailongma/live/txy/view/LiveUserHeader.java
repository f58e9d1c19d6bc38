package com.telvotra.android.vertical_s_bailongma.live.txy.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/** placeholder; replaced when merged */
public class LiveUserHeader extends LinearLayout {

    public LiveUserHeader(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
