/*
 * Turns one close of a live into a single POST and a single listener call. The constructor stores
 * the live, the reason and the listener. onPreExecute tells the listener before the request, and
 * getPostParams builds the body. Each of onSuccess, onError and onAuthFailure ends in one listener
 * call.
 */
package com.telvotra.android.vertical_s_bailongma.live.txy.invite_live.task;

import android.content.Context;
import android.support.v4.util.ArrayMap;

import com.android.volley.VolleyError;
import com.telvotra.android.vertical_s_bailongma.config.PostParams;
import com.telvotra.android.vertical_s_bailongma.config.WaquAPI;
import com.telvotra.android.vertical_s_bailongma.content.LiveUserInfoContent;
import com.waqu.android.framework.lib.GsonRequestWrapper;
import com.waqu.android.framework.store.model.Live;

/**
 * Ends the anchor's live on the server: POSTs its lsid, with the reason when there is one. The
 * answer with success goes to onCloseLiveSuccess, anything else to onCloseLiveFail.
 */
public class CloseLiveTask extends GsonRequestWrapper<LiveUserInfoContent> {

    /**
     * onCloseLivePre is called from onPreExecute; the other two callbacks come from the result
     * hooks below.
     */
    public interface CloseLiveListener {
        void onCloseLiveSuccess(LiveUserInfoContent content);

        void onCloseLiveFail();

        void onCloseLivePre();
    }

    private final Live mLive;
    private final String mReason;
    private final CloseLiveListener mListener;

    /** isExit is the caller's own; the live is ended the same way in every case. */
    public CloseLiveTask(Context context, Live live, String reason, boolean isExit, CloseLiveListener listener) {
        mLive = live;
        mReason = reason;
        mListener = listener;
    }

    @Override
    protected void onPreExecute() {
        mListener.onCloseLivePre();
    }

    @Override
    protected String generalUrl() {
        return WaquAPI.getInstance().CLOSE_LIVE;
    }

    @Override
    protected ArrayMap<String, String> getPostParams() {
        // Starts from the common post params and adds lsid, so mLive must be non-null here or this
        // throws. With a null reason the body has no reason key at all.
        ArrayMap<String, String> params = PostParams.getPostParams();
        params.put("lsid", mLive.lsid);
        if (mReason != null) {
            params.put("reason", mReason);
        }
        return params;
    }

    @Override
    protected boolean needRetry() {
        return false;
    }

    @Override
    protected void onSuccess(LiveUserInfoContent response) {
        // A null answer counts as a failure, the same as one whose success flag is false, so
        // onCloseLiveSuccess never gets a null content.
        if (response != null && response.success) {
            mListener.onCloseLiveSuccess(response);
        } else {
            mListener.onCloseLiveFail();
        }
    }

    @Override
    protected void onError(int statusCode, VolleyError error) {
        mListener.onCloseLiveFail();
    }

    @Override
    protected void onAuthFailure(int statusCode) {
        mListener.onCloseLiveFail();
    }
}
