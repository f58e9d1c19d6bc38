package com.telvotra.android.vertical_s_bailongma.dlna.cling.registry;

import com.telvotra.android.vertical_s_bailongma.dlna.cling.model.meta.Device;

/** Stand-in for Cling's RegistryListener: told when a device on the network is found or is gone. */
public interface RegistryListener {
    void remoteDeviceAdded(Registry registry, Device device);

    void remoteDeviceRemoved(Registry registry, Device device);
}
