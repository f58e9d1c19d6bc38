/*
 * Runs GetProtocolInfo and looks for the MIME type in the renderer's Sink list, answering with an
 * empty message whose what is 1 or 0; the control point argument is not kept.
 */
package com.telvotra.android.vertical_s_bailongma.dlna.dmc;

import android.os.Handler;

import com.telvotra.android.vertical_s_bailongma.dlna.cling.controlpoint.ActionCallback;
import com.telvotra.android.vertical_s_bailongma.dlna.cling.controlpoint.ControlPoint;
import com.telvotra.android.vertical_s_bailongma.dlna.cling.model.meta.Service;

import java.util.Map;

/** Asks the renderer's ConnectionManager what it plays: 1 when it takes the MIME type, else 0. */
public class GetProtocolInfoCallback extends ActionCallback {
    private final String mMime;
    private final Handler mHandler;

    public GetProtocolInfoCallback(Service service, ControlPoint controlPoint, String mime, Handler handler) {
        super(service, "GetProtocolInfo");
        mMime = mime;
        mHandler = handler;
    }

    @Override
    public void success(Map<String, String> output) {
        // A sink entry looks like "http-get:*:video/mp4:*", with the MIME type between colons;
        // searching for ":video/mp4:" needs the whole type, so "video/mp4" does not match
        // "video/mp4v". A null Sink becomes the text "null" and matches nothing.
        String sink = "," + output.get("Sink") + ",";
        mHandler.sendEmptyMessage(sink.contains(":" + mMime + ":") ? 1 : 0);
    }

    @Override
    public void failure(String defaultMsg) {
        mHandler.sendEmptyMessage(0);
    }
}
