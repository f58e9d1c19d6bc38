/*
 * Shows a welcome banner for a user who joins the room. The base showGift adds the view to the
 * room's overlay and schedules its stop, and this class then fills in the banner's text.
 */
package com.telvotra.android.vertical_s_bailongma.live.txy.view;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.TextView;

import com.telvotra.android.vertical_s_bailongma.im.model.ImExtUserInfo;
import com.telvotra.android.vertical_s_bailongma.live.view.AbsLiveFragmentChildView;

/** The banner shown when a user joins the room: "欢迎 <name> 进入直播间". */
public class LiveJoinEnterView extends AbsLiveFragmentChildView {

    private final TextView mBannerTv;

    public LiveJoinEnterView(Context context) {
        super(context);
        mBannerTv = new TextView(context);
        mBannerTv.setTextColor(Color.WHITE);
        mBannerTv.setBackgroundColor(0xCCFF8F00);
        mBannerTv.setPadding(24, 12, 24, 12);
        // The banner wraps its text and is centred vertically in this frame. The padding set above
        // is in raw pixels, not dp.
        addView(mBannerTv, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER_VERTICAL));
    }

    @Override
    public void showGift(ImExtUserInfo info) {
        super.showGift(info);
        // The base call has already scheduled the stop, after info.lastDuration or 3 s, so this
        // line only sets the text.
        mBannerTv.setText("欢迎 " + info.nickName + " 进入直播间");
    }
}
