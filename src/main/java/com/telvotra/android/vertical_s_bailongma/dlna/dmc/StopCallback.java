/*
 * Sends the renderer's Stop action and gives the caller no result: success does nothing, and a
 * failure only writes its message to the debug log.
 */
package com.telvotra.android.vertical_s_bailongma.dlna.dmc;

import com.waqu.android.framework.utils.LogUtil;
import com.telvotra.android.vertical_s_bailongma.dlna.cling.controlpoint.ActionCallback;
import com.telvotra.android.vertical_s_bailongma.dlna.cling.model.meta.Service;

import java.util.Map;

/** Tells the renderer to stop; a refusal only goes to the log. */
public class StopCallback extends ActionCallback {

    public StopCallback(Service service) {
        // Only the action name is passed, with no further strings.
        super(service, "Stop");
    }

    @Override
    public void success(Map<String, String> output) {
    }

    @Override
    public void failure(String defaultMsg) {
        LogUtil.d("Stop failed: " + defaultMsg);
    }
}
