package com.telvotra.android.vertical_s_bailongma.live.helper;

import com.telvotra.android.vertical_s_bailongma.live.model.OnLineMic;
import com.telvotra.android.vertical_s_bailongma.live.txy.view.LiveHallChatView;
import com.telvotra.android.vertical_s_bailongma.live.txy.view.OnLineSeatMemberView;

/** The room's mic seats: the seat row shows who sits on them, and the chat the mic control. */
public class LiveOnMicHelper {

    private OnLineSeatMemberView mSeatView;
    private LiveHallChatView mChatView;
    private OnLineMic mMic;

    public void setOnLineSeatView(OnLineSeatMemberView seatView) {
        mSeatView = seatView;
    }

    public void seLiveChatView(LiveHallChatView chatView) {
        mChatView = chatView;
    }

    /** Shows the seats; on the first info the chat's mic control comes as well. */
    public void updateOnLineMicInfo(OnLineMic mic, boolean isFirst) {
        mMic = mic;
        if (mSeatView != null) {
            mSeatView.setMicInfo(mic);
        }
        if (isFirst && mChatView != null) {
            mChatView.initMicControl(true);
        }
    }
}
