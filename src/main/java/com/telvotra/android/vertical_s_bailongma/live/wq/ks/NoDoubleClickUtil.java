package com.telvotra.android.vertical_s_bailongma.live.wq.ks;

import android.os.SystemClock;

/** Tells a change that follows the last one too closely to be a new one. */
public class NoDoubleClickUtil {

    private static final long MIN_INTERVAL = 300;
    private static long sLastChange;

    /** True when the last change was less than 300 ms ago. */
    public static synchronized boolean isDoubleChanged() {
        long now = SystemClock.uptimeMillis();
        boolean isDouble = now - sLastChange < MIN_INTERVAL;
        // Every call moves the mark, a double one too, so taps 200 ms apart keep counting as
        // double.
        sLastChange = now;
        return isDouble;
    }
}
