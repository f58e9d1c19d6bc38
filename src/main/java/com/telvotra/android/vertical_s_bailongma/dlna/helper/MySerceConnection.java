/*
 * Links the bound UPnP service to DlnaHelper. On connection it clears the shared device list,
 * stores the binder as the service both here and in the helper, registers the registry listener
 * and starts a device search. If the list then holds devices and the helper has no target, the
 * first one becomes the target. On disconnect only the helper's reference is cleared.
 */
package com.telvotra.android.vertical_s_bailongma.dlna.helper;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.telvotra.android.vertical_s_bailongma.dlna.cling.android.AndroidUpnpService;
import com.telvotra.android.vertical_s_bailongma.dlna.content.DeviceItem;
import com.telvotra.android.vertical_s_bailongma.dlna.listener.DeviceRegistryListener;

import java.util.List;

public class MySerceConnection implements ServiceConnection {
	private AndroidUpnpService mUpnpService;
	private DeviceRegistryListener mListener;
	private List<DeviceItem> mDeviceItems;

	public MySerceConnection(DeviceRegistryListener listener, List<DeviceItem> deviceItems){
		mListener = listener;
		mDeviceItems = deviceItems;
	}

	@Override
	public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
		if(mDeviceItems != null){
			mDeviceItems.clear();
		}

		// The binder has to implement AndroidUpnpService, or this cast throws.
		mUpnpService = (AndroidUpnpService) iBinder;
		DlnaHelper.getInstance().upnpService = (AndroidUpnpService) iBinder;

		// Refresh device list
		mUpnpService.getRegistry().addListener(mListener);
		// This also adds the helper's own listener. When it is the same object that
		// getServiceConnection passed in, it is added again, and the registry keeps it once.
		DlnaHelper.getInstance().addRegistryListener();
		mUpnpService.getControlPoint().search();

		// The list was cleared above, so a target is picked only if devices were added during the
		// listener registration or the search call.
		if(mDeviceItems != null && mDeviceItems.size() > 0){
			if(DlnaHelper.getInstance().mTargetDeviceItem == null){
				DlnaHelper.getInstance().mTargetDeviceItem = mDeviceItems.get(0);
				return;
			}
		}
	}

	@Override
	public void onServiceDisconnected(ComponentName componentName) {
		// The local mUpnpService keeps its reference.
		DlnaHelper.getInstance().upnpService = null;
	}
}
