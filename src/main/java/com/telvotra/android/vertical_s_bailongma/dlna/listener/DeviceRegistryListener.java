/*
 * Reacts to remote devices appearing in and leaving the registry by adding or removing a
 * DeviceItem in DlnaHelper's shared list, which the devices popup's adapter shows. It then
 * refreshes the popup and calls the listener. Both paths act only when the list actually changes,
 * so a device reported twice is added once, and an unlisted device is never reported as removed.
 */
package com.telvotra.android.vertical_s_bailongma.dlna.listener;

import com.telvotra.android.vertical_s_bailongma.dlna.cling.model.meta.Device;
import com.telvotra.android.vertical_s_bailongma.dlna.cling.registry.Registry;
import com.telvotra.android.vertical_s_bailongma.dlna.cling.registry.RegistryListener;
import com.telvotra.android.vertical_s_bailongma.dlna.content.DeviceItem;
import com.telvotra.android.vertical_s_bailongma.dlna.helper.DlnaHelper;
import com.telvotra.android.vertical_s_bailongma.dlna.ui.DevicesPopupWindow;

import java.util.List;

/**
 * Keeps DlnaHelper's device list in step with the registry, and tells the listener and the
 * devices popup of each change.
 */
public class DeviceRegistryListener implements RegistryListener {
    /**
     * May be null; both callbacks check it before use.
     */
    private final DeviceAdOrRemLis mListener;

    public DeviceRegistryListener(DeviceAdOrRemLis listener) {
        mListener = listener;
    }

    @Override
    public void remoteDeviceAdded(Registry registry, Device device) {
        DeviceItem item = new DeviceItem(device);
        List<DeviceItem> items = DlnaHelper.getInstance().mDeviceItems;
        // contains relies on DeviceItem's equals, so a new wrapper around an already listed device
        // matches it and is skipped.
        if (!items.contains(item)) {
            items.add(item);
            // The list changes before the refresh, so the popup's adapter, which is backed by this
            // same list, redraws the new contents.
            DevicesPopupWindow.refresh();
            if (mListener != null) {
                mListener.onDeviceAdded(item);
            }
        }
    }

    @Override
    public void remoteDeviceRemoved(Registry registry, Device device) {
        DeviceItem item = new DeviceItem(device);
        // remove reports whether an equal item was present; only then are the popup and the
        // listener told.
        if (DlnaHelper.getInstance().mDeviceItems.remove(item)) {
            DevicesPopupWindow.refresh();
            if (mListener != null) {
                mListener.onDeviceRemoved(item);
            }
        }
    }
}
