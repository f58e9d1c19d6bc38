package com.telvotra.android.vertical_s_bailongma.snap;

import com.waqu.android.framework.session.Session;

import java.io.File;

/** Files of the snaps being made on this device. */
public class SnapHandler {

    /** The path of the JPEG of that name in the snap folder (made when missing). */
    public static String generalImgUrl(String name) {
        // For name "a" the path is <root>/snap/a.jpg.
        File dir = new File(Session.getInstance().getRootPath(), "snap");
        // Creates parent folders too; if the folder already exists, this does nothing.
        dir.mkdirs();
        return new File(dir, name + ".jpg").getAbsolutePath();
    }
}
