package com.waqu.android.framework.utils;

import com.waqu.android.framework.session.Session;

import java.io.File;

/**
 * The app's folders under the session's root path; each path ends with a separator and exists.
 */
public class FileHelper {

    /** The image loader's disk cache. */
    public static String getImagesDir() {
        return getDir("images");
    }

    public static String getUpLoadImagesDir() {
        return getDir("upload_images");
    }

    /** The live covers taken with the camera or cropped. */
    public static String getLiveCoverDir() {
        return getDir("live_cover");
    }

    /** The downloaded pictures of the live room's effects. */
    public static String getGifLoadDir() {
        return getDir("gif");
    }

    /** Deletes the file at the path, when there is one. */
    public static void delete(String path) {
        new File(path).delete();
    }

    private static String getDir(String name) {
        File dir = new File(Session.getInstance().getRootPath(), name);
        dir.mkdirs();
        return dir.getAbsolutePath() + File.separator;
    }
}
