package com.telvotra.android.vertical_s_bailongma.pgc.upload.service;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.telvotra.android.vertical_s_bailongma.config.ParamBuilder;
import com.telvotra.android.vertical_s_bailongma.config.WaquAPI;
import com.telvotra.android.vertical_s_bailongma.live.model.UploadLiveData;
import com.telvotra.android.vertical_s_bailongma.live.txy.invite_live.manager.UploadLiveControler;
import com.waqu.android.framework.utils.LogUtil;

import java.io.File;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * The app's uploads. The live cover upload posts each file of UploadLiveControler's list to the
 * server on its own thread and tells the controller's handler how it went; the other uploads are
 * held while a live starts (stop) and go on afterwards (startUpload).
 */
public class UploadHelper {

    private static final UploadHelper sInstance = new UploadHelper();

    /**
     * volatile so that a thread reading it sees the latest stop or startUpload without a lock.
     */
    private volatile boolean mPaused;
    private Thread mLiveUpload;

    public static UploadHelper getInstance() {
        return sInstance;
    }

    /** Holds the other uploads, for the reason given. */
    public void stop(int reason) {
        // The reason is not kept; every reason holds uploads the same way.
        mPaused = true;
    }

    public void startUpload() {
        mPaused = false;
    }

    /** Drops the live cover upload under way; its result is not told. */
    public synchronized void stopLiveUpload() {
        if (mLiveUpload != null) {
            mLiveUpload.interrupt();
            mLiveUpload = null;
        }
    }

    /**
     * mLiveUpload holds only the newest thread, so stopLiveUpload reaches only that one.
     */
    public synchronized void startUploadLive() {
        Handler handler = UploadLiveControler.getInstance().getHandler();
        mLiveUpload = new Thread(() -> {
            for (UploadLiveData data : UploadLiveControler.getInstance().getList()) {
                boolean uploaded = upload(data);
                // The interrupt is checked only between files. A stop during a post lets that post
                // finish, but its result is not sent and no further file goes. With no handler the
                // first file is still posted, then the thread ends.
                if (Thread.currentThread().isInterrupted() || handler == null) {
                    return;
                }
                // 135 on success, 134 on failure. The data goes under "action_upload_live_path",
                // and on success its path is already the uploaded url.
                Message message = handler.obtainMessage(uploaded ? 135 : 134);
                Bundle bundle = new Bundle();
                bundle.putSerializable("action_upload_live_path", data);
                message.setData(bundle);
                handler.sendMessage(message);
            }
        });
        mLiveUpload.start();
    }

    /** Posts the file; on success the data's path becomes the uploaded file's address. */
    private static boolean upload(UploadLiveData data) {
        try {
            File file = new File(data.path);
            ParamBuilder builder = new ParamBuilder();
            builder.append("name", file.getName());
            HttpURLConnection connection = (HttpURLConnection) new URL(WaquAPI.getInstance().parseGetUrl(
                    builder.getParamList(), WaquAPI.getInstance().UPLOAD_LIVE_COVER)).openConnection();
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            try (OutputStream out = connection.getOutputStream()) {
                out.write(Files.readAllBytes(file.toPath()));
            }
            // The reply must be a JSON object with a boolean "success". An error status, a missing
            // field or other JSON throws and counts as a failure.
            JsonObject answer = JsonParser.parseReader(new InputStreamReader(connection.getInputStream(), StandardCharsets.UTF_8)).getAsJsonObject();
            data.success = answer.get("success").getAsBoolean();
            if (data.success) {
                data.path = answer.get("url").getAsString();
            }
            return data.success;
        } catch (Exception e) {
            LogUtil.e(e);
            return false;
        }
    }
}
