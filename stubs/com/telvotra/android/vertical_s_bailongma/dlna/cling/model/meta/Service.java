package com.telvotra.android.vertical_s_bailongma.dlna.cling.model.meta;

import com.telvotra.android.vertical_s_bailongma.dlna.cling.model.types.ServiceType;

/** Stand-in for Cling's Service: one service of a device; the device runs its actions. */
public class Service {
    private final Device mDevice;
    private final ServiceType mServiceType;

    public Service(Device device, ServiceType serviceType) {
        mDevice = device;
        mServiceType = serviceType;
    }

    public Device getDevice() {
        return mDevice;
    }

    public ServiceType getServiceType() {
        return mServiceType;
    }
}
