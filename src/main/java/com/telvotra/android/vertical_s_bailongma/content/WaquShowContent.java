package com.telvotra.android.vertical_s_bailongma.content;

import com.google.gson.annotations.Expose;
import com.telvotra.android.vertical_s_bailongma.live.helper.WaquShowDownLoadHelper;
import com.telvotra.android.vertical_s_bailongma.live.model.WaquAr;
import com.waqu.android.framework.lib.data.DataContent;
import com.waqu.android.framework.utils.FileHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The avatar show's archives on the server: the urls of its role, action and dress archives (each
 * named by its id, such as ".../r1.zip", and holding the folder of that id), and the AR archives.
 */
public class WaquShowContent extends DataContent {
    @Expose
    public boolean success;
    @Expose
    public List<String> roles;
    @Expose
    public List<String> actions;
    @Expose
    public List<String> dresses;
    @Expose
    public List<WaquAr> ars;

    /** The role, action and dress archives, each saved under its own name in its kind's folder of the show. */
    public List<DownloadContent> generalDataContent() {
        // The list comes in the order roles, actions, dresses.
        List<DownloadContent> contents = new ArrayList<>();
        add(contents, roles, "role");
        add(contents, actions, "action");
        add(contents, dresses, "dress");
        return contents;
    }

    /** The AR archives, each saved as WaquShowDownLoadHelper.getArPath names it. */
    public List<DownloadContent> generalArDownloadContents() {
        List<DownloadContent> contents = new ArrayList<>();
        // A null ars gives an empty list.
        for (WaquAr ar : ars != null ? ars : new ArrayList<WaquAr>()) {
            DownloadContent content = new DownloadContent(ar.downloadUrl, FileHelper.getArDir());
            // Only the file name of getArPath is kept; the folder is always getArDir().
            content.name = new File(WaquShowDownLoadHelper.getArPath(ar)).getName();
            contents.add(content);
        }
        return contents;
    }

    private static void add(List<DownloadContent> contents, List<String> urls, String kind) {
        // A null list adds nothing.
        for (String url : urls != null ? urls : new ArrayList<String>()) {
            DownloadContent content = new DownloadContent(url, FileHelper.getWaquShowDir() + kind + File.separator);
            // The name is the text after the last '/', so ".../r1.zip" gives "r1.zip". A url
            // without '/' is kept whole.
            content.name = url.substring(url.lastIndexOf('/') + 1);
            contents.add(content);
        }
    }
}
