package com.telvotra.android.vertical_s_bailongma.live.helper;

import com.telvotra.android.vertical_s_bailongma.content.DownloadContent;
import com.telvotra.android.vertical_s_bailongma.im.model.ImExtUserInfo;
import com.telvotra.android.vertical_s_bailongma.utils.ThreadPool;
import com.telvotra.android.vertical_s_bailongma.waqushow.ui.WaquShow;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Downloads a batch of files, one after another and the higher priority first, on a background
 * thread. Each is saved in its folder under its name, or else under the hash code of the url's last
 * path segment without its extension (".../abc.png" gives String.valueOf("abc".hashCode())). The
 * listener is called on that background thread: once per file saved (with its name and its folder,
 * without a trailing separator), then onComplete when all are saved, or onFailed at the first file
 * that fails, which ends the batch. complete is set once the batch's last file is saved, before it
 * is reported. A file that another batch is saving waits until that one is saved and what its
 * listener queued on ThreadPool for it (unpacking, deleting) has run, then is downloaded again.
 */
public class FilesDownloader {

    private static final int TIMEOUT = 15000;

    /**
     * Files being saved by any batch. It is guarded by its own monitor, which hold and release
     * wait and notify on.
     */
    private static final Set<File> sSaving = new HashSet<>();

    private final List<DownloadContent> mContents = new ArrayList<>();

    /** What an avatar show download is for, and whom to tell when it is all there. */
    public volatile ImExtUserInfo mTempXiu;
    public volatile WaquShow.PreviewShow mPreviewShow;
    public volatile WaquShowDownLoadHelper.DownloadWaquShowListener mListener;
    public volatile boolean complete;

    public interface FilesDownloadListener {
        void onComplete();

        void onSingleComplete(String fileName, String dirPath);

        void onFailed(String msg, String url);
    }

    /** Adds files to the next batch. */
    public synchronized void addUrls(List<DownloadContent> contents) {
        if (contents != null) {
            mContents.addAll(contents);
        }
    }

    public void saveTempValue(ImExtUserInfo tempXiu, WaquShow.PreviewShow previewShow,
                              WaquShowDownLoadHelper.DownloadWaquShowListener listener) {
        mTempXiu = tempXiu;
        mPreviewShow = previewShow;
        mListener = listener;
    }

    /** Starts downloading the files added so far; the next addUrls begins a new batch. */
    public synchronized void startDownload(FilesDownloadListener listener) {
        // Copied and cleared under the lock, so files added while this batch runs go to the next
        // batch.
        List<DownloadContent> batch = new ArrayList<>(mContents);
        mContents.clear();
        // Highest priority first. Equal priorities keep the order they were added in, because
        // Collections.sort is stable.
        Collections.sort(batch, (a, b) -> b.priority - a.priority);
        new Thread(() -> {
            for (DownloadContent content : batch) {
                // A name set on the content wins over the one taken from the url.
                File file = new File(content.dir, content.name != null ? content.name : fileName(content.url));
                // Blocks this thread while another batch holds the same file.
                hold(file);
                try {
                    download(content.url, file);
                } catch (IOException | RuntimeException e) {
                    // A failed file is released at once, since no listener work follows it. The
                    // rest of the batch is not tried.
                    release(file);
                    if (listener != null) {
                        listener.onFailed(String.valueOf(e.getMessage()), content.url);
                    }
                    return;
                }
                // True only for the batch's last file, and set before onSingleComplete so the
                // listener can read it. An empty batch leaves it as it was and goes straight to
                // onComplete.
                complete = content == batch.get(batch.size() - 1);
                if (listener != null) {
                    listener.onSingleComplete(file.getName(), file.getParent());
                }
                // Released through the pool, queued after whatever the listener put on ThreadPool
                // during onSingleComplete.
                ThreadPool.execute(() -> release(file));
            }
            if (listener != null) {
                listener.onComplete();
            }
        }, "FilesDownloader").start();
    }

    private static void hold(File file) {
        synchronized (sSaving) {
            // add is false while another batch holds the file. wait gives up the lock until a
            // release wakes every waiter to try again.
            while (!sSaving.add(file)) {
                try {
                    sSaving.wait();
                } catch (InterruptedException ignored) {
                    // nothing interrupts a batch; the file is still to be saved
                }
            }
        }
    }

    private static void release(File file) {
        synchronized (sSaving) {
            sSaving.remove(file);
            sSaving.notifyAll();
        }
    }

    /** The name a url's file is saved under. */
    private static String fileName(String url) {
        // With no '/', lastIndexOf gives -1, so the whole url becomes the name.
        String name = url.substring(url.lastIndexOf('/') + 1);
        if (name.lastIndexOf('.') >= 0) {
            name = name.substring(0, name.lastIndexOf('.'));
        }
        // Only the last dot is cut: "a.b.png" hashes "a.b". Urls whose segments match share a
        // file: ".../x/abc.png" and ".../y/abc.jpg" both hash "abc".
        return String.valueOf(name.hashCode());
    }

    /** Saves the url's body to a temporary file first, so a failed download leaves an older copy whole. */
    private static void download(String url, File file) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setConnectTimeout(TIMEOUT);
        connection.setReadTimeout(TIMEOUT);
        try {
            // Any answer but 200 fails the file.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + connection.getResponseCode());
            }
            // mkdirs answers false when the folder already exists. A folder that cannot be made
            // fails at the FileOutputStream.
            file.getParentFile().mkdirs();
            // The temporary file sits next to the target, so the rename stays on one file system.
            File tmp = new File(file.getPath() + ".tmp");
            try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(tmp)) {
                byte[] buffer = new byte[8192];
                for (int read; (read = in.read(buffer)) != -1; ) {
                    out.write(buffer, 0, read);
                }
            }
            // The file shows up whole, and only after this rename.
            if (!tmp.renameTo(file)) {
                throw new IOException("cannot save " + file);
            }
        } finally {
            // Runs on every outcome, an HTTP error included.
            connection.disconnect();
        }
    }
}
