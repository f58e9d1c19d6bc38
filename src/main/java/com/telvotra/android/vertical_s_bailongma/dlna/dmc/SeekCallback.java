/*
 * Seeks the renderer to a relative time and sends 16 to the Handler whether the seek succeeds or
 * fails, so the caller hears back once either way. A failure also shows a short toast on the
 * activity.
 */
package com.telvotra.android.vertical_s_bailongma.dlna.dmc;

import android.app.Activity;
import android.os.Handler;
import android.widget.Toast;

import com.telvotra.android.vertical_s_bailongma.dlna.cling.controlpoint.ActionCallback;
import com.telvotra.android.vertical_s_bailongma.dlna.cling.model.meta.Service;

import java.util.Map;

/** Moves the renderer to the time "H:MM:SS"; then 16, with a toast on the activity when it fails. */
public class SeekCallback extends ActionCallback {
    private final Activity mActivity;
    private final Handler mHandler;

    public SeekCallback(Activity activity, Service service, String time, Handler handler) {
        // REL_TIME makes the target a position within the current track; time should be in
        // DlnaUtils.secToTime's form, e.g. 125 seconds gives 0:02:05.
        super(service, "Seek", "Unit", "REL_TIME", "Target", time);
        mActivity = activity;
        mHandler = handler;
    }

    @Override
    public void success(Map<String, String> output) {
        mHandler.sendEmptyMessage(16);
    }

    @Override
    public void failure(String defaultMsg) {
        mHandler.sendEmptyMessage(16);
        // The activity may be null, and then the failure reaches the caller only through the
        // handler; runOnUiThread shows the toast whichever thread reports the failure.
        if (mActivity != null) {
            mActivity.runOnUiThread(() -> Toast.makeText(mActivity, "投屏快进失败", Toast.LENGTH_SHORT).show());
        }
    }
}
