package com.telvotra.android.vertical_s_bailongma.dlna.cling.controlpoint;

import com.telvotra.android.vertical_s_bailongma.dlna.cling.model.meta.Device;
import com.telvotra.android.vertical_s_bailongma.dlna.cling.registry.Registry;
import com.telvotra.android.vertical_s_bailongma.dlna.cling.transport.Network;

import java.util.Map;

/**
 * Stand-in for Cling's ControlPoint: searches the stand-in's network and runs actions on its
 * devices, at once on the caller's thread (Cling answers on its own threads).
 */
public class ControlPoint {
    private final Registry mRegistry;

    public ControlPoint(Registry registry) {
        mRegistry = registry;
    }

    /** Every device on the network answers and goes into the registry, which tells its listeners. */
    public void search() {
        for (Device device : Network.getDevices()) {
            mRegistry.addDevice(device);
        }
    }

    /** Runs the callback's action on its device; a device that has left the network fails it. */
    public void execute(ActionCallback callback) {
        Device device = callback.mService.getDevice();
        Map<String, String> output;
        try {
            if (!Network.getDevices().contains(device)) {
                throw new Exception("device unreachable: " + device.getDisplayString());
            }
            output = device.invoke(callback.mService, callback.mAction, callback.mInput);
        } catch (Exception e) {
            callback.failure(e.getMessage());
            return;
        }
        callback.success(output);
    }
}
