package com.telvotra.android.vertical_s_bailongma.dlna.dmc;

import android.os.Handler;

import com.telvotra.android.vertical_s_bailongma.dlna.cling.controlpoint.ActionCallback;
import com.telvotra.android.vertical_s_bailongma.dlna.cling.model.meta.Service;

import java.util.Map;

/**
 * Reads the renderer's transport state, then sets the URL (2); with isTransportingNext, a renderer
 * that already holds media goes on to nextWhat instead. A renderer that does not answer gives 0.
 */
public class GetTransportInfoCallback extends ActionCallback {
    private final Handler mHandler;
    private final boolean mTransportingNext;
    private final int mNextWhat;

    public GetTransportInfoCallback(Service service, Handler handler, boolean isTransportingNext, int nextWhat) {
        super(service, "GetTransportInfo");
        mHandler = handler;
        mTransportingNext = isTransportingNext;
        mNextWhat = nextWhat;
    }

    @Override
    public void success(Map<String, String> output) {
        // Only NO_MEDIA_PRESENT counts as empty, so a missing state counts as having media.
        boolean hasMedia = !"NO_MEDIA_PRESENT".equals(output.get("CurrentTransportState"));
        // Without isTransportingNext the answer is always 2, whatever the state.
        mHandler.sendEmptyMessage(mTransportingNext && hasMedia ? mNextWhat : 2);
    }

    @Override
    public void failure(String defaultMsg) {
        // A renderer that does not answer gives 0, unlike success, which gives 2 or nextWhat.
        mHandler.sendEmptyMessage(0);
    }
}
