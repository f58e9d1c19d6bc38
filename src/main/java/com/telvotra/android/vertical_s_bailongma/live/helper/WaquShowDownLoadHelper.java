/*
 * Fetches show archive download lists from the server and downloads, unpacks and deletes those
 * archives, and fetches AR archives that are kept packed. The bulk path runs GetAllXiusTask, which
 * hands show and AR entries to startDownloadZips at priority 0 and reports to nobody. The single
 * path runs GetXiuTask, which passes its result to startDownloadZip at priority 1; that path
 * checks the unpacked role, action and dress files with isWaquShowComplete before calling
 * DownloadWaquShowListener.onComplete. getArPath either returns a cached AR zip or downloads one
 * through GifDownloader, reporting through GetArContentListener.
 */
package com.telvotra.android.vertical_s_bailongma.live.helper;

import com.android.volley.VolleyError;
import com.waqu.android.framework.lib.GsonRequestWrapper;
import com.waqu.android.framework.utils.CommonUtil;
import com.waqu.android.framework.utils.FileHelper;
import com.waqu.android.framework.utils.LogUtil;
import com.waqu.android.framework.utils.PrefsUtil;
import com.waqu.android.framework.utils.StringUtil;
import com.telvotra.android.vertical_s_bailongma.config.ParamBuilder;
import com.telvotra.android.vertical_s_bailongma.config.WaquAPI;
import com.telvotra.android.vertical_s_bailongma.content.DownloadContent;
import com.telvotra.android.vertical_s_bailongma.content.WaquShowContent;
import com.telvotra.android.vertical_s_bailongma.im.model.ImExtUserInfo;
import com.telvotra.android.vertical_s_bailongma.live.model.WaquAr;
import com.telvotra.android.vertical_s_bailongma.utils.FileUtil;
import com.telvotra.android.vertical_s_bailongma.utils.ThreadPool;
import com.telvotra.android.vertical_s_bailongma.waqushow.ui.WaquShow;
import com.telvotra.android.vertical_s_bailongma.waqushow.ui.WaquShowAsset;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.List;

/**
 * 蛙趣秀资源下载工具类
 */
public class WaquShowDownLoadHelper {

    /**
     * 先删除旧版动作文件，然后，向服务器获取所有蛙趣秀压缩包的下载地址
     */
    public static void downloadWaquShowZips() {

        // The flag defaults to true, so the old action folder is deleted on the first call only;
        // after that the saved false value skips this block.
        if (PrefsUtil.getCommonBooleanPrefs("first_download_waqu_show", true)) {
            //删除旧版的动作文件
            FileHelper.delete(FileHelper.getWaquShowDir() + "action");
            PrefsUtil.saveCommonBooleanPrefs("first_download_waqu_show", false);
        }

        //发送请求,获取蛙趣秀压缩包下载地址
        // Every call starts a full request. The list of all show archives and AR archives comes
        // back and is downloaded in the background at priority 0.
        new GetAllXiusTask().start(WaquShowContent.class);
    }

    /**
     * @param id       请求的秀id，为空时不传
     * @param tempXiu  临时秀信息
     * @param listener 下载状态回调
     */
    public static void downloadWaquShowZip(ImExtUserInfo tempXiu, WaquShow.PreviewShow previewShow,
                                           String id, DownloadWaquShowListener listener) {
        new GetXiuTask(id, tempXiu, previewShow, listener).start(WaquShowContent.class);
    }

    /**
     * 获得AR压缩包的本地路径
     */
    public static String getArPath(WaquAr waquAr) {
        // The path depends on both id and version, so a new version gets a new file. For example,
        // arId "a1" with version "2" gives the AR dir followed by "a1_2.zip".
        return FileHelper.getArDir() + waquAr.arId + "_" + waquAr.version + ".zip";
    }

    /**
     * All three fields must be non-empty, since they build the local path and the download URL. A
     * zip already on disk is reported at once on the caller's thread, while a download reports
     * later from the downloader's callback.
     */
    public static void getArPath(WaquAr waquAr, GetArContentListener listener) {
        if (waquAr == null || StringUtil.isNull(waquAr.downloadUrl) || StringUtil.isNull(waquAr.version)
                || StringUtil.isNull(waquAr.arId)) {
            if (listener != null) {
                listener.onArFileDownloadFail();
            }
        } else {
            final String arPath = getArPath(waquAr);
            File file = new File(arPath);
            if (file.exists()) {
                if (listener != null) {
                    listener.onArFileDownloadSuccess(arPath);
                }
            } else {
                GifDownloader.getInstance().addDownloadTask(
                        0, waquAr.downloadUrl, FileHelper.getArDir(), new GifDownloader.DownloadListener() {
                            @Override
                            public void onComplete(File file) {
                                // The download lands in the AR dir under the downloader's own
                                // name. It is moved to arPath so the file-exists check above finds
                                // it next time, and a failed rename is reported as a failure.
                                boolean rename = file.renameTo(new File(arPath));
                                if (listener != null) {
                                    if (rename) {
                                        listener.onArFileDownloadSuccess(arPath);
                                    } else {
                                        listener.onArFileDownloadFail();
                                    }
                                }
                            }

                            @Override
                            public void onFailed(String md5) {
                                if (listener != null) {
                                    listener.onArFileDownloadFail();
                                }
                            }
                        });
            }
        }

    }

    /**
     * Exactly one of the two methods is called per getArPath call, and only when a listener was
     * given.
     */
    public static interface GetArContentListener {
        public void onArFileDownloadSuccess(String arPath);

        public void onArFileDownloadFail();
    }

    /**
     * Receives back the temporary user info and preview show that were passed to
     * downloadWaquShowZip, so the caller can match the result to its request.
     */
    public static interface DownloadWaquShowListener {
        public void onComplete(ImExtUserInfo tempXiu, WaquShow.PreviewShow previewShow);

        public void onFail();
    }

    /**
     * 获取所有蛙趣秀压缩包的下载地址
     */
    private static class GetAllXiusTask extends GsonRequestWrapper<WaquShowContent> {
        @Override
        protected String generalUrl() {
            ParamBuilder builder = new ParamBuilder();
            return WaquAPI.getInstance().parseGetUrl(builder.getParamList(), WaquAPI.getInstance().GET_ALL_XIUS);
        }

        @Override
        protected void onSuccess(WaquShowContent content) {

            if (content == null || !content.success) {

            } else {
                // The AR entries are added to the same list as the show archives, so one
                // FilesDownloader handles both in a single batch.
                List<DownloadContent> contents = content.generalDataContent();
                //生成ar下载链接，并放到下载网络请求列表中
                List<DownloadContent> arContents = content.generalArDownloadContents();
                if (!CommonUtil.isEmpty(arContents)) {
                    contents.addAll(arContents);
                }
                startDownloadZips(0, contents);
            }
        }

        /**
         * A failed bulk fetch is dropped, because no caller waits on this task.
         */
        @Override
        protected void onError(int errorCode, VolleyError error) {

        }

        @Override
        protected void onAuthFailure(int errorCode) {

        }
    }

    /**
     * 用一个请求id，换取几个蛙趣秀当前使用的压缩包的下载地址
     */
    private static class GetXiuTask extends GsonRequestWrapper<WaquShowContent> {
        /**
         * The listener is cleared after its first failure report, so this task reports failure
         * only once.
         */
        private String id;
        private DownloadWaquShowListener listener;
        private ImExtUserInfo tempXiu;
        private WaquShow.PreviewShow mPreviewShow;

        public GetXiuTask(String id, ImExtUserInfo tempXiu, WaquShow.PreviewShow previewShow,
                          DownloadWaquShowListener listener) {
            this.id = id;
            this.tempXiu = tempXiu;
            this.listener = listener;
            mPreviewShow = previewShow;
        }

        @Override
        protected String generalUrl() {
            ParamBuilder builder = new ParamBuilder();
            // The data parameter is added only when an id is given, so a null or empty id requests
            // the default shows.
            if (StringUtil.isNotNull(id)) {
                builder.append("data", id);
            }
            return WaquAPI.getInstance().parseGetUrl(builder.getParamList(), WaquAPI.getInstance().GET_XIU);
        }

        @Override
        protected void onSuccess(WaquShowContent content) {

            if (content == null || !content.success) {//请求秀失败
                if (listener != null) {
                    listener.onFail();
                    listener = null;
                }
            } else {
                // The current listener is passed on. If a failure already cleared it, the download
                // still runs but reports to nobody.
                startDownloadZip(1, content.generalDataContent(), tempXiu, mPreviewShow, listener);
            }
        }

        @Override
        protected void onError(int errorCode, VolleyError error) {
            if (listener != null) {
                listener.onFail();
                listener = null;
            }
        }

        @Override
        protected void onAuthFailure(int errorCode) {
            if (listener != null) {
                listener.onFail();
                listener = null;
            }
        }
    }

    /**
     * 开始下载列表中的zip压缩包，下载完成后解压并删除压缩包
     */
    private static void startDownloadZips(int priority, List<DownloadContent> downloadContents) {
        for (DownloadContent content : downloadContents) {
            content.priority = priority;
        }

        // A new downloader is made for each call, so batches share no state.
        FilesDownloader filesDownloader = new FilesDownloader();
        filesDownloader.addUrls(downloadContents);
        filesDownloader.startDownload(new FilesDownloader.FilesDownloadListener() {
            @Override
            public void onSingleComplete(final String zipName, final String dirPath) {
                // Archives whose dirPath is contained in the AR dir path are left packed, matching
                // getArPath, which looks AR files up as zips. Unpacking runs on ThreadPool, off
                // the download callback.
                if (StringUtil.isNotNull(dirPath) && !FileHelper.getArDir().contains(dirPath)) {
                    ThreadPool.execute(() -> {
                        try {
                            File zip = new File(dirPath + "/" + zipName);
                            if (zip.exists()) {
                                //zipName 后缀.zip
                                FileUtil.upZipFile(zip, dirPath + "/");
                                // Only the role directory's archives carry a nested dress.zip,
                                // which is unpacked into the shared dress directory. The nested
                                // path is built from the text before the first ".zip" in zipName,
                                // so a name that contains ".zip" earlier gives the wrong folder.
                                if ((FileHelper.getWaquShowDir() + "role").equals(dirPath)) {
                                    File dressZip = new File(dirPath + "/" + zipName.split(".zip")[0]
                                            + "/dress.zip");
                                    if (dressZip.exists()) {
                                        FileUtil.upZipFile(dressZip, FileHelper.getWaquShowDir() + "dress");
                                        LogUtil.d("下载蛙趣秀 删除压缩包状态 = ");
                                    }
                                }

                                // The zip is deleted only after it and any nested dress.zip have
                                // been unpacked; the result is only logged.
                                boolean deleteState = FileHelper.delete(dirPath + "/" + zipName);
                                LogUtil.d("下载蛙趣秀 删除压缩包状态 = " + deleteState);
                            }
                        } catch (IOException e) {
                            e.printStackTrace();
                            LogUtil.e(e);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    });

                }
            }

            @Override
            public void onFailed(String msg, final String url) {
                // A failed file in the bulk batch is only logged; the other files carry on.
                LogUtil.d("下载蛙趣秀 ： 下载失败 URL= " + url);
            }

            @Override
            public void onComplete() {
            }
        });
    }

    /**
     * 开始下载列表中的zip压缩包，解压后检查文件是否完整并回调
     */
    private static void startDownloadZip(int priority, List<DownloadContent> downloadContents,
                                         ImExtUserInfo tempXiu, WaquShow.PreviewShow previewShow, DownloadWaquShowListener listener) {

        for (DownloadContent content : downloadContents) {
            content.priority = priority;
        }

        FilesDownloader filesDownloader = new FilesDownloader();
        filesDownloader.addUrls(downloadContents);
        // The temp values and listener are stored on the downloader, and the callbacks below read
        // them from there. Clearing mListener once therefore silences every later callback from
        // this batch.
        filesDownloader.saveTempValue(tempXiu, previewShow, listener);
        filesDownloader.startDownload(new FilesDownloader.FilesDownloadListener() {
            @Override
            public void onSingleComplete(final String zipName, final String dirPath) {
                // Each finished archive is unpacked on a ThreadPool thread, so archives of one
                // batch may be unpacked at the same time. The check below sees whatever is on disk
                // at that moment.
                ThreadPool.execute(() -> {
                    try {
                        File zip = new File(dirPath + "/" + zipName);
                        if (zip.exists()) {
                            //zipName 后缀.zip
                            FileUtil.upZipFile(zip, dirPath);
                            // dressZipName is used only in the log line.
                            String dressZipName = "";
                            if ((FileHelper.getWaquShowDir() + "role").equals(dirPath)) {
                                File dressZip = new File(dirPath + "/" + zipName.split(".zip")[0]
                                        + "/dress.zip");
                                if (dressZip.exists()) {
                                    dressZipName = dressZip.getName();
                                    FileUtil.upZipFile(dressZip, FileHelper.getWaquShowDir() + "dress");
                                    LogUtil.d("下载蛙趣秀  单个   = 解压" + dressZipName);
                                }
                            }

                            // Success needs a preview show. Its role, action and dress ids are
                            // checked on disk after this archive's unpack, so the last archive to
                            // land is the one that finds everything in place.
                            boolean isUnZipComplete = false;
                            if (filesDownloader.mPreviewShow != null) {
                                isUnZipComplete = isWaquShowComplete(filesDownloader.mPreviewShow.roleId,
                                        filesDownloader.mPreviewShow.actionId, filesDownloader.mPreviewShow.dressIds);
                            }
                            boolean deleteState = FileHelper.delete(dirPath + "/" + zipName);
                            LogUtil.d("下载蛙趣秀  单个  删除压缩包状态 = " + deleteState);
                            LogUtil.d("下载蛙趣秀  单个  文件是否完整  状态 = " + isUnZipComplete + "   是否下载完成 = " + filesDownloader.complete);

                            // All three must hold: a listener not yet cleared, the batch marked
                            // complete, and the preview show's files present. The listener is then
                            // cleared so later single completions cannot report again.
                            if (filesDownloader.mListener != null && filesDownloader.complete && isUnZipComplete) {
                                filesDownloader.mListener.onComplete(filesDownloader.mTempXiu, filesDownloader.mPreviewShow);
                                filesDownloader.mListener = null;
                            }
                        } else {
                            // A reported archive that is not on disk counts as a failure. The
                            // listener is not cleared here, so later callbacks in the batch can
                            // still reach it.
                            if (filesDownloader.mListener != null) {
                                filesDownloader.mListener.onFail();
                            }
                        }
                    } catch (Exception e) {
                        if (filesDownloader.mListener != null) {
                            filesDownloader.mListener.onFail();
                        }

                        LogUtil.e(e);
                    }


                });
            }

            @Override
            public void onFailed(String msg, final String url) {
                // Any single failed file fails the whole request.
                if (filesDownloader.mListener != null) {
                    filesDownloader.mListener.onFail();
                }

                LogUtil.d("下载蛙趣秀 ： 下载失败 URL= " + url);
            }

            @Override
            public void onComplete() {
                // This only sets the flag again. Success is reported from onSingleComplete: the
                // downloader sets the flag before it reports the batch's last file, so that file's
                // unpack sees it.
                filesDownloader.complete = true;
            }
        });
    }

    //判断蛙趣秀的role文件夹内容是否完整
    private static boolean isWaquShowComplete(String roleId, String actionId, int[] dressIds) {
        // A null or empty roleId or actionId skips that check.
        if (StringUtil.isNotNull(roleId)) {
            if (!WaquShowAsset.isRoleExist(roleId)) {
                return false;
            }
        }
        if (StringUtil.isNotNull(actionId)) {
            if (!WaquShowAsset.isActionExist("action", actionId)) {
                return false;
            }
        }
        // When no dress ids are given, they come from the role's own dress list, and a null result
        // skips the dress checks. An id of -1 is skipped. For example, {3, -1, 7} checks dresses 3
        // and 7.
        if (dressIds == null) {
            dressIds = WaquShowAsset.parseRoleDressIds(roleId);
        }
        if (dressIds != null) {
            for (int dressId : dressIds) {
                if (dressId != -1) {
                    if (!WaquShowAsset.isDressExist(String.valueOf(dressId))) {
                        return false;
                    }
                }
            }
        }
        return true;
    }

    /**
     * Reads the file one byte at a time and appends each byte as one char. If the file cannot be
     * opened it returns "", and if reading fails partway it returns what was read so far, because
     * the exception is only printed.
     */
    public static String readJsonFile(String fileName) {
        StringBuilder builder = new StringBuilder();
        try {
            // 打开一个输入字节流来读取文件
            File jsonFile = new File(fileName);
            try (FileInputStream in = new FileInputStream(jsonFile)) {
                int tempbyte;
                while ((tempbyte = in.read()) != -1) {
                    builder.append((char) tempbyte);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return builder.toString();
    }

}
