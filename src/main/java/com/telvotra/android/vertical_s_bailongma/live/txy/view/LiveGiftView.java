package com.telvotra.android.vertical_s_bailongma.live.txy.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nineoldandroids.animation.ValueAnimator;
import com.telvotra.android.vertical_s_bailongma.im.model.ImExtUserInfo;
import com.waqu.android.framework.store.model.Live;

/**
 * The room's gift rows: each gift is a row "<name> <gift>" that slides in from the left and stays
 * 3 s. At most two rows show; a third gift takes the place of the oldest row.
 */
public class LiveGiftView extends LinearLayout {

    private static final long ROW_DURATION = 3000;
    private static final long SLIDE_DURATION = 300;
    private static final int MAX_ROWS = 2;

    public LiveGiftView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    /** Shows the gift's row; the live is the room it was sent in. */
    public void startGiftAnimate(ImExtUserInfo info, Live live) {
        // A null info shows nothing; live is not used.
        if (info == null) {
            return;
        }
        if (getChildCount() >= MAX_ROWS) {
            // The oldest row makes room: with rows A and B, gift C leaves B and C.
            removeViewAt(0);
        }
        TextView row = new TextView(getContext());
        row.setText(info.nickName + " " + info.data);
        row.setTextColor(Color.WHITE);
        row.setBackgroundColor(0x99E91E63);
        // Padding is in pixels, not dp.
        row.setPadding(16, 8, 16, 8);
        addView(row, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        // The row starts one screen width to the left of its place.
        ValueAnimator slideIn = ValueAnimator.ofFloat(-getResources().getDisplayMetrics().widthPixels, 0);
        slideIn.setDuration(SLIDE_DURATION);
        slideIn.addUpdateListener(animation -> row.setTranslationX((Float) animation.getAnimatedValue()));
        slideIn.start();
        // If the row was already pushed out as the oldest, this removeView finds no child and does
        // nothing.
        postDelayed(() -> removeView(row), ROW_DURATION);
    }
}
