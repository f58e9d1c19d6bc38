package com.telvotra.android.vertical_s_bailongma.content;

/**
 * A file to download: its url, the folder (ending with a separator) it is saved in, the name it is
 * saved under (null for FilesDownloader's own) and its priority (higher first).
 */
public class DownloadContent {

    public String url;
    public String dir;
    public String name;
    public int priority;

    /**
     * name stays null and priority 0 until set. dir must end with a separator.
     */
    public DownloadContent(String url, String dir) {
        this.url = url;
        this.dir = dir;
    }
}
