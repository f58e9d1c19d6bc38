package com.telvotra.android.vertical_s_bailongma.dlna.content;

import com.telvotra.android.vertical_s_bailongma.dlna.cling.model.meta.Device;

/** A renderer found on the network, as the device list shows it (by its name). */
public class DeviceItem {
    private final Device mDevice;

    public DeviceItem(Device device) {
        mDevice = device;
    }

    public Device getDevice() {
        return mDevice;
    }

    @Override
    public boolean equals(Object o) {
        // Items are equal only for the very same Device object. The Device's own hash still agrees
        // with that.
        return o instanceof DeviceItem && ((DeviceItem) o).mDevice == mDevice;
    }

    @Override
    public int hashCode() {
        return mDevice.hashCode();
    }

    @Override
    public String toString() {
        // The device list shows this text.
        return mDevice.getDisplayString();
    }
}
