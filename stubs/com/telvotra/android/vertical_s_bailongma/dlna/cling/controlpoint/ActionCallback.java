package com.telvotra.android.vertical_s_bailongma.dlna.cling.controlpoint;

import com.telvotra.android.vertical_s_bailongma.dlna.cling.model.meta.Service;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for Cling's ActionCallback: one action of a service, with its input arguments given as
 * name, value pairs; ControlPoint.execute runs it and calls success with the output arguments, or
 * failure.
 */
public abstract class ActionCallback {
    final Service mService;
    final String mAction;
    final Map<String, String> mInput = new HashMap<>();

    protected ActionCallback(Service service, String action, String... input) {
        mService = service;
        mAction = action;
        for (int i = 0; i + 1 < input.length; i += 2) {
            mInput.put(input[i], input[i + 1]);
        }
    }

    public abstract void success(Map<String, String> output);

    public abstract void failure(String defaultMsg);
}
