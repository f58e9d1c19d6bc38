/*
 * Asks the renderer to start playing at normal speed and reports the outcome to the caller's
 * Handler as an empty message: 25 after success, 17 after failure.
 */
package com.telvotra.android.vertical_s_bailongma.dlna.dmc;

import android.os.Handler;

import com.telvotra.android.vertical_s_bailongma.dlna.cling.controlpoint.ActionCallback;
import com.telvotra.android.vertical_s_bailongma.dlna.cling.model.meta.Service;

import java.util.Map;

/** Starts the renderer playing: 25 when it does, 17 when it can't. */
public class PlayerCallback extends ActionCallback {
    /**
     * Receives the result codes and must not be null, since both callbacks send to it without a
     * check.
     */
    private final Handler mHandler;

    public PlayerCallback(Service service, Handler handler) {
        // Speed "1" is the UPnP AVTransport Play argument for playback at the normal rate.
        super(service, "Play", "Speed", "1");
        mHandler = handler;
    }

    @Override
    public void success(Map<String, String> output) {
        mHandler.sendEmptyMessage(25);
    }

    @Override
    public void failure(String defaultMsg) {
        mHandler.sendEmptyMessage(17);
    }
}
