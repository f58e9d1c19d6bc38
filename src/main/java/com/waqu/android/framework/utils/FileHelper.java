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

    /** The avatar show's roles, actions and dresses, each in a folder of its own kind. */
    public static String getWaquShowDir() {
        return getDir("waqushow");
    }

    /** The AR archives. */
    public static String getArDir() {
        return getDir("ar");
    }

    /** Deletes the file or folder (with what it holds) at the path; false when nothing was deleted. */
    public static boolean delete(String path) {
        return delete(new File(path));
    }

    private static boolean delete(File file) {
        // listFiles gives null for a plain file or a missing path, so those go straight to their
        // own delete.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
        // Children are deleted first because a folder that still holds anything cannot be deleted;
        // a child that stays makes this false.
        return file.delete();
    }

    private static String getDir(String name) {
        File dir = new File(Session.getInstance().getRootPath(), name);
        // The result is ignored because mkdirs also returns false when the folder already exists.
        dir.mkdirs();
        return dir.getAbsolutePath() + File.separator;
    }
}
