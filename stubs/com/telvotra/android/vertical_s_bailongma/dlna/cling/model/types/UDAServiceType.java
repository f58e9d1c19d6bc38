package com.telvotra.android.vertical_s_bailongma.dlna.cling.model.types;

/** Stand-in for Cling's UDAServiceType: a standard UPnP service type, such as "AVTransport". */
public class UDAServiceType extends ServiceType {

    public UDAServiceType(String type) {
        super("schemas-upnp-org", type);
    }
}
