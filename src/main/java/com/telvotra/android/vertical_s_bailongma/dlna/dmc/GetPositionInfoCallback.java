/*
 * Runs the renderer's GetPositionInfo action and reports to a Handler: on success it copies
 * TrackDuration and RelTime from the action output into a message's Bundle, on failure it sends an
 * empty message. The activity argument is not kept.
 */
package com.telvotra.android.vertical_s_bailongma.dlna.dmc;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.telvotra.android.vertical_s_bailongma.dlna.cling.controlpoint.ActionCallback;
import com.telvotra.android.vertical_s_bailongma.dlna.cling.model.meta.Service;

import java.util.Map;

/**
 * Reads the renderer's position: 24 with the Bundle strings "duration" and "progress" (H:MM:SS),
 * or 22 when the renderer does not answer.
 */
public class GetPositionInfoCallback extends ActionCallback {
    private final Handler mHandler;

    public GetPositionInfoCallback(Service service, Handler handler, Activity activity) {
        super(service, "GetPositionInfo");
        mHandler = handler;
    }

    @Override
    public void success(Map<String, String> output) {
        // obtainMessage ties the message to mHandler, so sendToTarget delivers it there; a key
        // missing from the output gives a null string in the Bundle.
        Message msg = mHandler.obtainMessage(24);
        Bundle data = new Bundle();
        data.putString("duration", output.get("TrackDuration"));
        data.putString("progress", output.get("RelTime"));
        msg.setData(data);
        msg.sendToTarget();
    }

    @Override
    public void failure(String defaultMsg) {
        mHandler.sendEmptyMessage(22);
    }
}
