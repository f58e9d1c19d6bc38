/*
 * Extracts a zip archive into a folder, one entry at a time. Each entry's path is resolved
 * canonically and checked against the canonical folder before anything is written. Directory
 * entries are only created, while file entries are streamed into a temp file beside their target
 * and then renamed onto it. The first failure ends the loop with an IOException, and entries
 * extracted before it stay in place.
 */
package com.telvotra.android.vertical_s_bailongma.utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class FileUtil {

    /**
     * Unzips the archive into the folder, made when missing; files already there are replaced, each
     * written whole before it takes its place. An entry whose path would leave the folder fails the
     * unzip.
     */
    public static void upZipFile(File zip, String folder) throws IOException {
        // Canonical paths resolve ".." and links, so the prefix check compares real locations.
        File dir = new File(folder).getCanonicalFile();
        try (ZipFile zipFile = new ZipFile(zip)) {
            for (Enumeration<? extends ZipEntry> entries = zipFile.entries(); entries.hasMoreElements(); ) {
                ZipEntry entry = entries.nextElement();
                File file = new File(dir, entry.getName()).getCanonicalFile();
                // The appended separator makes a sibling such as /data/out2 fail for the folder
                // /data/out. An entry named "../x" resolves to /data/x and is rejected.
                if (!file.getPath().startsWith(dir.getPath() + File.separator)) {
                    throw new IOException("entry outside the folder: " + entry.getName());
                }
                if (entry.isDirectory()) {
                    file.mkdirs();
                    continue;
                }
                // Archives need not list parent directories, so each file creates its own.
                file.getParentFile().mkdirs();
                File tmp = File.createTempFile("unzip", ".tmp", file.getParentFile());
                try (InputStream in = zipFile.getInputStream(entry); OutputStream out = new FileOutputStream(tmp)) {
                    byte[] buffer = new byte[8192];
                    for (int read; (read = in.read(buffer)) != -1; ) {
                        out.write(buffer, 0, read);
                    }
                }
                if (!tmp.renameTo(file)) {
                    // The temp file is removed so a failed rename leaves no temp file behind.
                    tmp.delete();
                    throw new IOException("cannot write " + file);
                }
            }
        }
    }
}
