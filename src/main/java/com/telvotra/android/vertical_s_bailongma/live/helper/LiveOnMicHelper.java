package com.telvotra.android.vertical_s_bailongma.live.helper;

import android.app.AlertDialog;
import android.content.Context;

import com.telvotra.android.vertical_s_bailongma.R;
import com.telvotra.android.vertical_s_bailongma.live.model.OnLineMic;
import com.telvotra.android.vertical_s_bailongma.live.model.SeatMember;
import com.telvotra.android.vertical_s_bailongma.live.txy.view.LiveHallChatView;
import com.telvotra.android.vertical_s_bailongma.live.txy.view.OnLineSeatMemberView;

/** The room's mic seats: the seat row shows who sits on them, and the chat the mic control. */
public class LiveOnMicHelper {

    /**
     * Used both to build the dialog and to read its strings.
     */
    private final Context mActivity;
    private OnLineSeatMemberView mSeatView;
    private LiveHallChatView mChatView;
    private OnLineMic mMic;

    public LiveOnMicHelper(Context activity) {
        mActivity = activity;
    }

    public void setOnLineSeatView(OnLineSeatMemberView seatView) {
        mSeatView = seatView;
    }

    public void seLiveChatView(LiveHallChatView chatView) {
        mChatView = chatView;
    }

    /** The anchor's mic settings: the seats and the wadiamonds each takes. */
    public void showSettingView() {
        // One line per seat, in the order gold, silver, iron, single, skipping null seats; a line
        // is the sitType, two spaces, the minWadiamond and the unit.
        StringBuilder seats = new StringBuilder();
        if (mMic != null) {
            for (SeatMember seat : new SeatMember[]{mMic.gold, mMic.silver, mMic.iron, mMic.single}) {
                if (seat != null) {
                    seats.append(seat.sitType).append("  ").append(seat.minWadiamond).append(" 蛙钻\n");
                }
            }
        }
        // The trim drops the last newline; no info or no seats shows live_mic_none.
        new AlertDialog.Builder(mActivity).setTitle(R.string.live_mic)
                .setMessage(seats.length() > 0 ? seats.toString().trim() : mActivity.getString(R.string.live_mic_none))
                .setPositiveButton(R.string.app_sure, null).show();
    }

    /** Shows the seats; on the first info the chat's mic control comes as well. */
    public void updateOnLineMicInfo(OnLineMic mic, boolean isFirst) {
        // Kept even without a seat view, so the settings dialog still has it.
        mMic = mic;
        if (mSeatView != null) {
            mSeatView.setMicInfo(mic);
        }
        // Only the first info sets up the mic control, so later updates do not set it up again.
        if (isFirst && mChatView != null) {
            mChatView.initMicControl(true);
        }
    }
}
