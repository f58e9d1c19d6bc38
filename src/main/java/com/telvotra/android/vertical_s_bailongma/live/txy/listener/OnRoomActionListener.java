package com.telvotra.android.vertical_s_bailongma.live.txy.listener;

/** What a live control tells the room about the live's room and its streams. */
public interface OnRoomActionListener {

    /**
     * Carries no result code, unlike onRoomCreate.
     */
    void onRoomViewCreated();

    /** The room is entered; 0 is success. */
    void onRoomCreate(int result);

    /** A stream of the room changed: 3 its video is up, 5 its audio is up. */
    void onEndpointsUpdateInfo(int eventId, String[] identifiers);
}
