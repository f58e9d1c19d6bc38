/*
 * Two helpers that do not depend on each other: an MD5 digest of a byte array, and a stream copy
 * between two paths. Both catch their failures, log them through LogUtil and return null or false
 * instead of throwing.
 */
package com.telvotra.android.vertical_s_bailongma.utils;

import com.waqu.android.framework.utils.LogUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class ImageUtil {

    public static byte[] getMD5(byte[] data) {
        try {
            // Returns the 16-byte digest. Null comes back only when the runtime offers no MD5.
            return MessageDigest.getInstance("MD5").digest(data);
        } catch (NoSuchAlgorithmException e) {
            LogUtil.e(e);
            return null;
        }
    }

    /** Copies the file at srcPath to dstPath, making its folder; false when nothing was copied. */
    public static boolean copy(String srcPath, String dstPath) {
        File dst = new File(dstPath);
        // dstPath must have a parent folder. If mkdirs fails, opening the output throws, and that
        // exception is caught below.
        dst.getParentFile().mkdirs();
        try (InputStream in = new FileInputStream(srcPath); OutputStream out = new FileOutputStream(dst)) {
            byte[] buffer = new byte[8192];
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            return true;
        } catch (IOException e) {
            LogUtil.e(e);
            // Deletes dst, so a false result leaves no partial copy behind.
            dst.delete();
            return false;
        }
    }
}
