/*
 * Shows a tip across the top of the room as a gift view. The base showGift attaches it and
 * schedules its stop after lastDuration or 3 s.
 */
package com.telvotra.android.vertical_s_bailongma.live.view;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.TextView;

import com.telvotra.android.vertical_s_bailongma.im.model.ImExtUserInfo;

/** A tip for every room, shown at the top of the room. */
public class LiveGlobalTipView extends AbsLiveFragmentChildView {

    private final TextView mTipTv;

    public LiveGlobalTipView(Context context) {
        super(context);
        mTipTv = new TextView(context);
        mTipTv.setTextColor(Color.WHITE);
        mTipTv.setBackgroundColor(0xCC7B1FA2);
        mTipTv.setPadding(24, 12, 24, 12);
        // The tip spans the full width of this frame and sits at its top.
        addView(mTipTv, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.TOP));
    }

    @Override
    public void showGift(ImExtUserInfo info) {
        super.showGift(info);
        // The tip's text is info.data.
        mTipTv.setText(info.data);
    }
}
