package com.waqu.android.framework.utils;

import android.content.res.Resources;
import android.os.Build;

/** What the device's system bars look like. */
public class DeviceUtil {

    /** Whether the system shows an on-screen navigation bar. */
    public static boolean hasNavBar() {
        Resources res = Resources.getSystem();
        int id = res.getIdentifier("config_showNavigationBar", "bool", "android");
        // getIdentifier returns 0 when the platform lacks this resource, so such a device counts
        // as having no navigation bar.
        return id > 0 && res.getBoolean(id);
    }

    /**
     * Whether the navigation buttons share one bar with the status bar, as on tablets before
     * Android 4.2.
     */
    public static boolean hasCombBar() {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1
                && Resources.getSystem().getConfiguration().smallestScreenWidthDp >= 600;
    }
}
