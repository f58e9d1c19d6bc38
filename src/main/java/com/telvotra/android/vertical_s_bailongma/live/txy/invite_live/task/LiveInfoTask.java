package com.telvotra.android.vertical_s_bailongma.live.txy.invite_live.task;

import android.app.Activity;

import com.android.volley.VolleyError;
import com.telvotra.android.vertical_s_bailongma.config.ParamBuilder;
import com.telvotra.android.vertical_s_bailongma.config.WaquAPI;
import com.telvotra.android.vertical_s_bailongma.content.LiveUserInfoContent;
import com.waqu.android.framework.lib.GsonRequestWrapper;

/**
 * Gets a live and what its room shows for the signed-in user. A failed request, or an answer that
 * cannot be read, goes to onGetLiveInfoFail; every answer that comes goes to onGetLiveInfoSuccess.
 */
public class LiveInfoTask extends GsonRequestWrapper<LiveUserInfoContent> {

    public interface LiveInfoListener {
        void onGetLiveInfoSuccess(LiveUserInfoContent content);

        void onGetLiveInfoFail();
    }

    private final String mLsid;
    private final LiveInfoListener mListener;

    public LiveInfoTask(Activity activity, String lsid, boolean isPreview, LiveInfoListener listener) {
        // The short form passes false for isEnter and withUser.
        this(activity, lsid, isPreview, false, false, listener);
    }

    /** The flags are the callers' own; the server answers the whole info in every case. */
    public LiveInfoTask(Activity activity, String lsid, boolean isPreview, boolean isEnter, boolean withUser,
                        LiveInfoListener listener) {
        mLsid = lsid;
        mListener = listener;
    }

    @Override
    protected String generalUrl() {
        ParamBuilder builder = new ParamBuilder();
        // lsid is the only query parameter; the flags never reach the request.
        builder.append("lsid", mLsid);
        return WaquAPI.getInstance().parseGetUrl(builder.getParamList(), WaquAPI.getInstance().LIVE_INFO);
    }

    @Override
    protected void onSuccess(LiveUserInfoContent response) {
        // Passed on as it came, with no success check; the listener reads it.
        mListener.onGetLiveInfoSuccess(response);
    }

    @Override
    protected void onError(int statusCode, VolleyError error) {
        mListener.onGetLiveInfoFail();
    }

    @Override
    protected void onAuthFailure(int statusCode) {
        mListener.onGetLiveInfoFail();
    }
}
