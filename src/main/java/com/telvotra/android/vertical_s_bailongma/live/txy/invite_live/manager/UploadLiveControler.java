package com.telvotra.android.vertical_s_bailongma.live.txy.invite_live.manager;

import android.os.Handler;

import com.telvotra.android.vertical_s_bailongma.live.model.UploadLiveData;

import java.util.ArrayList;
import java.util.List;

/**
 * The live cover uploads to make, and the handler that hears how each went: 135 with the uploaded
 * UploadLiveData as "action_upload_live_path", or 134 when it failed.
 */
public class UploadLiveControler {

    /**
     * One instance, made when the class loads; every caller shares its list and handler.
     */
    private static final UploadLiveControler sInstance = new UploadLiveControler();

    private List<UploadLiveData> mList = new ArrayList<>();
    private Handler mHandler;

    public static UploadLiveControler getInstance() {
        return sInstance;
    }

    public synchronized void setList(List<UploadLiveData> list) {
        // Keeps a copy, so later changes to the caller's list don't reach the uploads. A null list
        // throws here.
        mList = new ArrayList<>(list);
    }

    public synchronized List<UploadLiveData> getList() {
        // Returns a copy, so callers can walk it while another thread calls setList.
        return new ArrayList<>(mList);
    }

    public synchronized void setHandler(Handler handler) {
        mHandler = handler;
    }

    public synchronized Handler getHandler() {
        return mHandler;
    }
}
