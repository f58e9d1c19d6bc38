/*
 * Each call hashes the url with MD5, hands FilesDownloader a batch holding only that file under
 * that hash as its name, and starts it at once, so separate calls download side by side, each on
 * its own thread. The saved path depends only on the url and the folder: the same pair always
 * lands on the same file, and a second call for it waits on the first and then downloads it again.
 */
package com.telvotra.android.vertical_s_bailongma.live.helper;

import com.telvotra.android.vertical_s_bailongma.content.DownloadContent;

import java.io.File;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Collections;

/**
 * Downloads single files in the background, each as a FilesDownloader batch of its own: a file is
 * saved in its folder under the MD5 (hex) of its url. The listener is called on the download's thread.
 */
public class GifDownloader {

    /**
     * Holds no state, so one shared instance serves every caller.
     */
    private static final GifDownloader sInstance = new GifDownloader();

    public interface DownloadListener {
        void onComplete(File file);

        void onFailed(String md5);
    }

    public static GifDownloader getInstance() {
        return sInstance;
    }

    /**
     * priority only orders files within a batch, and each batch here holds one file, so it does
     * not order one call against another.
     */
    public void addDownloadTask(int priority, String url, String dir, DownloadListener listener) {
        String md5 = md5(url);
        DownloadContent content = new DownloadContent(url, dir);
        // With a name set, FilesDownloader uses it instead of its hash-code fallback.
        content.name = md5;
        content.priority = priority;
        FilesDownloader downloader = new FilesDownloader();
        downloader.addUrls(Collections.singletonList(content));
        downloader.startDownload(new FilesDownloader.FilesDownloadListener() {
            @Override
            public void onComplete() {
            }

            @Override
            public void onSingleComplete(String fileName, String dirPath) {
                // Called once, for the single file, with the folder and the md5 name joined back
                // into one path.
                listener.onComplete(new File(dirPath, fileName));
            }

            @Override
            public void onFailed(String msg, String failedUrl) {
                // The listener gets the url's hash, not the error text.
                listener.onFailed(md5);
            }
        });
    }

    private static String md5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            // Signum 1 keeps the number positive; %032x pads leading zeros so every hash is 32 hex
            // digits.
            return String.format("%032x", new BigInteger(1, digest));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
