package com.telvotra.android.vertical_s_bailongma.dlna.listener;

import com.telvotra.android.vertical_s_bailongma.dlna.content.DeviceItem;

/** Told when a device joins or leaves DlnaHelper's device list. */
public interface DeviceAdOrRemLis {
    /**
     * Both calls come only after the list and the popup have changed.
     */
    void onDeviceAdded(DeviceItem item);

    void onDeviceRemoved(DeviceItem item);
}
