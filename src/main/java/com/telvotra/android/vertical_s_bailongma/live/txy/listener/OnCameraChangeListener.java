package com.telvotra.android.vertical_s_bailongma.live.txy.listener;

/** What a live control tells the room about its camera; result 0 is success. */
public interface OnCameraChangeListener {

    void onEnableCameraComplete(boolean isFront, int result);

    /**
     * Called whether or not the switch worked; result tells which.
     */
    void onSwitchCameraComplete(boolean isFront, int result);
}
