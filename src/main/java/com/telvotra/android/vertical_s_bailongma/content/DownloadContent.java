package com.telvotra.android.vertical_s_bailongma.content;

/** A file to download: its url and the folder (ending with a separator) it is saved in. */
public class DownloadContent {

    public String url;
    public String dir;

    public DownloadContent(String url, String dir) {
        this.url = url;
        this.dir = dir;
    }
}
