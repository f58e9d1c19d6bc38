package com.telvotra.android.vertical_s_bailongma.live.helper;

import com.telvotra.android.vertical_s_bailongma.live.txy.view.OnLineSeatMemberView;

/** The faces (stickers) of the room's mic seats: it keeps the seat view they show on. */
public class LiveFaceHelper {

    /**
     * Null until setSeatMemberView, and replaced on each call.
     */
    private OnLineSeatMemberView mSeatMemberView;

    public void setSeatMemberView(OnLineSeatMemberView seatMemberView) {
        mSeatMemberView = seatMemberView;
    }
}
