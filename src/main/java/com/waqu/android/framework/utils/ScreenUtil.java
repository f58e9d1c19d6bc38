/*
 * Reads the screen's pixel size and density from the context's display metrics, and converts dips
 * to pixels.
 */
package com.waqu.android.framework.utils;

import android.content.Context;

public class ScreenUtil {

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    public static float getDensity(Context context) {
        return context.getResources().getDisplayMetrics().density;
    }

    public static int dip2px(Context context, float dip) {
        // Adding 0.5 before truncating rounds positive values: 7 dip at density 1.5 is 10.5, plus
        // 0.5 gives 11.
        return (int) (dip * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
