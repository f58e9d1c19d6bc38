package com.telvotra.android.vertical_s_bailongma.utils;

import android.text.TextUtils;

/** Sizes of the videos the app records and plays. */
public class VideoSaveCameraUtil {

    /** Width over height of a size such as "1280*720"; 0.75 when it is empty, not two parts or has a zero. */
    public static float getAspectRatio(String videoSize) {
        if (!TextUtils.isEmpty(videoSize)) {
            String[] wh = videoSize.split("\\*");
            // Parts after the second are ignored. A part that is not a number throws
            // NumberFormatException.
            if (wh.length > 1 && Float.parseFloat(wh[0]) != 0 && Float.parseFloat(wh[1]) != 0) {
                // For example, "720*1280" gives 0.5625 and "1280*720" about 1.78.
                return Float.parseFloat(wh[0]) / Float.parseFloat(wh[1]);
            }
        }
        return 0.75f;
    }
}
