package com.telvotra.android.vertical_s_bailongma.dlna.cling.android;

import com.telvotra.android.vertical_s_bailongma.dlna.cling.controlpoint.ControlPoint;
import com.telvotra.android.vertical_s_bailongma.dlna.cling.registry.Registry;

/** Stand-in for Cling's AndroidUpnpService (Cling is not served): the UPnP stack a bound service hands out. */
public interface AndroidUpnpService {
    Registry getRegistry();

    ControlPoint getControlPoint();
}
