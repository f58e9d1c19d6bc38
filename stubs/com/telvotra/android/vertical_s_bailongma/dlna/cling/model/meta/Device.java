package com.telvotra.android.vertical_s_bailongma.dlna.cling.model.meta;

import com.telvotra.android.vertical_s_bailongma.dlna.cling.model.types.ServiceType;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for Cling's Device: a named device and its services. A device on the stand-in's
 * network (such as the renderer stand-in) runs its services' actions in invoke.
 */
public class Device {
    protected final List<Service> mServices = new ArrayList<>();
    private final String mName;

    public Device(String name) {
        mName = name;
    }

    public String getDisplayString() {
        return mName;
    }

    public Service findService(ServiceType type) {
        for (Service service : mServices) {
            if (service.getServiceType().equals(type)) {
                return service;
            }
        }
        return null;
    }

    /** Runs an action of one of its services and gives its output arguments; throws when it refuses. */
    public Map<String, String> invoke(Service service, String action, Map<String, String> input) throws Exception {
        throw new Exception("401 Invalid Action: " + action);
    }
}
