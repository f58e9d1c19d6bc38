package com.telvotra.android.vertical_s_bailongma.dlna.dmc;

import android.os.Handler;

import com.telvotra.android.vertical_s_bailongma.dlna.cling.controlpoint.ActionCallback;
import com.telvotra.android.vertical_s_bailongma.dlna.cling.model.meta.Service;

import java.util.Map;

/**
 * Gives the renderer the URL to play: then 3 (play) with controlType 1, or 15 (URL set, nothing to
 * play); a renderer that refuses the URL gives 0.
 */
public class SetAVTransportURIActionCallback extends ActionCallback {
    private final Handler mHandler;
    /**
     * 1 asks that playing follow once the URL is set; any other value only sets it.
     */
    private final int mControlType;

    public SetAVTransportURIActionCallback(Service service, String url, String metaData, Handler handler, int controlType) {
        super(service, "SetAVTransportURI", "CurrentURI", url, "CurrentURIMetaData", metaData);
        mHandler = handler;
        mControlType = controlType;
    }

    @Override
    public void success(Map<String, String> output) {
        // Only controlType 1 leads on to play (3); every other value gives 15.
        mHandler.sendEmptyMessage(mControlType == 1 ? 3 : 15);
    }

    @Override
    public void failure(String defaultMsg) {
        // 0 whatever the reason; defaultMsg is dropped.
        mHandler.sendEmptyMessage(0);
    }
}
