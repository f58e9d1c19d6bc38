package sensetime;

import android.content.Context;

/**
 * Stand-in for the SenseTime SDK's licence check, which can't be had here: it can verify no
 * licence, so every licence is refused.
 */
public class STLicense {

    public static boolean verify(Context context, byte[] licence) {
        return false;
    }
}
