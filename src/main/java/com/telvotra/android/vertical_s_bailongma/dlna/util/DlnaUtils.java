package com.telvotra.android.vertical_s_bailongma.dlna.util;

import java.util.Locale;

public class DlnaUtils {

    /** A renderer's time "H:MM:SS" (a fraction after "." is dropped) in seconds; 0 when it is not a time. */
    public static int getRealTime(String time) {
        try {
            int sec = 0;
            // "1:02:03.500" gives 1*3600 + 2*60 + 3 = 3723; a lone "45" gives 45.
            for (String part : time.split("\\.")[0].split(":")) {
                sec = sec * 60 + Integer.parseInt(part.trim());
            }
            return sec;
        } catch (RuntimeException e) {
            // Null, empty or non-numeric input ends here as 0.
            return 0;
        }
    }

    /** Seconds as the time "H:MM:SS" a renderer seeks to. */
    public static String secToTime(long sec) {
        // 3723 gives "1:02:03"; hours do not wrap, so 90000 gives "25:00:00".
        return String.format(Locale.US, "%d:%02d:%02d", sec / 3600, sec / 60 % 60, sec % 60);
    }
}
