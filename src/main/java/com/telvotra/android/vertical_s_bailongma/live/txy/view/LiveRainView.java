/*
 * Shows a rain gift's text over the room. The base showGift attaches the view, makes it visible
 * and schedules its stop; this class fills the text from info.data.
 */
package com.telvotra.android.vertical_s_bailongma.live.txy.view;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.TextView;

import com.telvotra.android.vertical_s_bailongma.im.model.ImExtUserInfo;
import com.telvotra.android.vertical_s_bailongma.live.view.AbsLiveFragmentChildView;

/** A rain gift: its text over the room. */
public class LiveRainView extends AbsLiveFragmentChildView {

    private final TextView mRainTv;

    public LiveRainView(Context context) {
        super(context);
        mRainTv = new TextView(context);
        mRainTv.setTextColor(Color.WHITE);
        mRainTv.setBackgroundColor(0x993F51B5);
        // The text wraps its content and is centred both ways within this frame.
        addView(mRainTv, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
    }

    @Override
    public void showGift(ImExtUserInfo info) {
        super.showGift(info);
        // The displayed text is info.data as it arrives, with no formatting added.
        mRainTv.setText(info.data);
    }
}
