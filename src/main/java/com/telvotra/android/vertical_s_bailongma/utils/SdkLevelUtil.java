package com.telvotra.android.vertical_s_bailongma.utils;

import android.os.Build;

/** Checks of the Android version the app runs on. */
public class SdkLevelUtil {

    /**
     * The version constants are plain ints fixed at build time, so these checks also run on older
     * devices.
     */
    public static boolean isHoneycombOrLater() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB;
    }

    public static boolean isICSOrLater() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH;
    }

    public static boolean isJellyBeanOrLater() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN;
    }

    /** Whether the device runs the given API level or a later one. */
    public static boolean greatAndEquals(int sdkInt) {
        return Build.VERSION.SDK_INT >= sdkInt;
    }
}
