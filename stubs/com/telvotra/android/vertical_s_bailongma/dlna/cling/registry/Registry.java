package com.telvotra.android.vertical_s_bailongma.dlna.cling.registry;

import com.telvotra.android.vertical_s_bailongma.dlna.cling.model.meta.Device;
import com.telvotra.android.vertical_s_bailongma.dlna.cling.transport.Network;

import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * Stand-in for Cling's Registry: the devices found on the stand-in's network, told to its listeners
 * (each listener once, however often it is added) as they come and go.
 */
public class Registry {
    private final Set<RegistryListener> mListeners = new CopyOnWriteArraySet<>();
    private final CopyOnWriteArrayList<Device> mDevices = new CopyOnWriteArrayList<>();

    public Registry() {
        Network.attach(this);
    }

    public void addListener(RegistryListener listener) {
        mListeners.add(listener);
    }

    public void removeListener(RegistryListener listener) {
        mListeners.remove(listener);
    }

    public void addDevice(Device device) {
        if (mDevices.addIfAbsent(device)) {
            for (RegistryListener listener : mListeners) {
                // Listeners are told at once on the caller's thread; Cling tells them on its
                // registry listener executor's threads.
                listener.remoteDeviceAdded(this, device);
            }
        }
    }

    public void removeDevice(Device device) {
        if (mDevices.remove(device)) {
            for (RegistryListener listener : mListeners) {
                listener.remoteDeviceRemoved(this, device);
            }
        }
    }

    public void removeAllRemoteDevices() {
        for (Device device : mDevices) {
            removeDevice(device);
        }
    }

    /** Nothing pauses the registry's upkeep here (pause() is not called), so there is nothing to resume. */
    public void resume() {
    }

    /** Leaves the network and forgets its devices without telling the listeners. */
    public void shutdown() {
        Network.detach(this);
        mDevices.clear();
    }
}
