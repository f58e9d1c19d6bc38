package com.telvotra.android.vertical_s_bailongma.dlna.cling.transport;

import com.telvotra.android.vertical_s_bailongma.dlna.cling.model.meta.Device;
import com.telvotra.android.vertical_s_bailongma.dlna.cling.registry.Registry;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stands in for the local network Cling's transport talks over (SSDP search and announcements, SOAP
 * control): the devices on it, in this process. A device that joins or leaves is announced to every
 * registry at once.
 */
public class Network {
    private static final List<Device> sDevices = new CopyOnWriteArrayList<>();
    private static final List<Registry> sRegistries = new CopyOnWriteArrayList<>();

    public static void join(Device device) {
        sDevices.add(device);
        for (Registry registry : sRegistries) {
            registry.addDevice(device);
        }
    }

    public static void leave(Device device) {
        sDevices.remove(device);
        for (Registry registry : sRegistries) {
            registry.removeDevice(device);
        }
    }

    public static List<Device> getDevices() {
        return sDevices;
    }

    public static void attach(Registry registry) {
        sRegistries.add(registry);
    }

    public static void detach(Registry registry) {
        sRegistries.remove(registry);
    }
}
