package com.telvotra.android.vertical_s_bailongma.live.wq.st;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;

import sensetime.STLicense;

/** The SenseTime licence: the app's "SenseME.lic" asset, which the SDK must accept. */
public class STLicenseUtils {

    public static boolean checkLicense(Context context) {
        try (InputStream in = context.getAssets().open("SenseME.lic")) {
            // A missing or unreadable asset counts as unlicensed, the same as a licence the SDK
            // rejects.
            return STLicense.verify(context, in.readAllBytes());
        } catch (IOException e) {
            return false;
        }
    }
}
