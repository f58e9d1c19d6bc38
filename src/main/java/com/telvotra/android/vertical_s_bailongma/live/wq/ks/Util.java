package com.telvotra.android.vertical_s_bailongma.live.wq.ks;

import java.nio.ByteBuffer;

/** The render's filter switch, and mirroring of RGBA frames. */
public class Util {

    /** A new filter was chosen (filterPath; empty for none) and is not applied yet. */
    public static boolean isFiltered;
    public static String filterPath;

    /** Flips each row of the RGBA frame left to right, in place. */
    public static void mirror(ByteBuffer frame, int width, int height) {
        for (int y = 0; y < height; y++) {
            // Each pixel is 4 bytes, so row y starts at y * width * 4; at width 720, row 2 starts
            // at byte 5760.
            int row = y * width * 4;
            // Stops at the middle, so an odd width leaves the centre pixel in place.
            for (int left = 0, right = width - 1; left < right; left++, right--) {
                int a = row + left * 4;
                int b = row + right * 4;
                int pixel = frame.getInt(a);
                frame.putInt(a, frame.getInt(b));
                frame.putInt(b, pixel);
            }
        }
    }
}
