package com.telvotra.android.vertical_s_bailongma.dlna.cling.android;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.telvotra.android.vertical_s_bailongma.dlna.cling.controlpoint.ControlPoint;
import com.telvotra.android.vertical_s_bailongma.dlna.cling.registry.Registry;

/**
 * Stand-in for Cling's AndroidUpnpServiceImpl: the Android service that runs the UPnP stack on the
 * stand-in's network and hands it out as its binder.
 */
public class AndroidUpnpServiceImpl extends Service {
    private Registry mRegistry;
    private ControlPoint mControlPoint;
    private final IBinder mBinder = new Binder();

    @Override
    public void onCreate() {
        super.onCreate();
        mRegistry = new Registry();
        mControlPoint = new ControlPoint(mRegistry);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    @Override
    public void onDestroy() {
        mRegistry.shutdown();
        super.onDestroy();
    }

    /**
     * Its binder gives only the registry and control point, unlike Cling's binder, which also
     * hands out the UPnP service and its configuration.
     */
    protected class Binder extends android.os.Binder implements AndroidUpnpService {
        @Override
        public Registry getRegistry() {
            return mRegistry;
        }

        @Override
        public ControlPoint getControlPoint() {
            return mControlPoint;
        }
    }
}
