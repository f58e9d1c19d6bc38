/*
 * Sends one POST that carries only the live's lsid on top of the common post params, and reports a
 * plain yes or no. The lsid is stored at construction. Each of the three result hooks ends in one
 * listener call, and no content is passed along.
 */
package com.telvotra.android.vertical_s_bailongma.live.txy.invite_live.task;

import android.content.Context;
import android.support.v4.util.ArrayMap;

import com.android.volley.VolleyError;
import com.telvotra.android.vertical_s_bailongma.config.PostParams;
import com.telvotra.android.vertical_s_bailongma.config.WaquAPI;
import com.telvotra.android.vertical_s_bailongma.live.content.ResultInfoContent;
import com.waqu.android.framework.lib.GsonRequestWrapper;

/** Revokes the anchor's announced live on the server. */
public class RevokeLiveTask extends GsonRequestWrapper<ResultInfoContent> {

    public interface RevokeLiveListener {
        void onRevokeLiveSuccess();

        void onRevokeLiveFail();
    }

    private final String mLsid;
    private final RevokeLiveListener mListener;

    public RevokeLiveTask(Context context, String lsid, RevokeLiveListener listener) {
        mLsid = lsid;
        mListener = listener;
    }

    @Override
    protected String generalUrl() {
        return WaquAPI.getInstance().REVOKE_LIVE;
    }

    @Override
    protected ArrayMap<String, String> getPostParams() {
        ArrayMap<String, String> params = PostParams.getPostParams();
        // The lsid is sent as given, so the caller must supply the live to revoke.
        params.put("lsid", mLsid);
        return params;
    }

    @Override
    protected boolean needRetry() {
        return false;
    }

    @Override
    protected void onSuccess(ResultInfoContent response) {
        // Success needs both a non-null answer and its success flag. Everything else, including a
        // null answer, is reported as a failure.
        if (response != null && response.success) {
            mListener.onRevokeLiveSuccess();
        } else {
            mListener.onRevokeLiveFail();
        }
    }

    @Override
    protected void onError(int statusCode, VolleyError error) {
        mListener.onRevokeLiveFail();
    }

    @Override
    protected void onAuthFailure(int statusCode) {
        mListener.onRevokeLiveFail();
    }
}
