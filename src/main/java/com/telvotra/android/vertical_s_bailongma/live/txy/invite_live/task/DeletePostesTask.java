/*
 * Builds the comma-joined id list once in the constructor and sends it as the only extra post
 * param. A null answer, an answer without success, a request error and an auth failure all end in
 * onDeletePostersFail. Only a successful answer reaches onDeletePostersSuccess.
 */
package com.telvotra.android.vertical_s_bailongma.live.txy.invite_live.task;

import android.content.Context;
import android.support.v4.util.ArrayMap;

import com.android.volley.VolleyError;
import com.telvotra.android.vertical_s_bailongma.config.PostParams;
import com.telvotra.android.vertical_s_bailongma.config.WaquAPI;
import com.telvotra.android.vertical_s_bailongma.live.content.ResultInfoContent;
import com.telvotra.android.vertical_s_bailongma.live.model.Poster;
import com.waqu.android.framework.lib.GsonRequestWrapper;

import java.util.List;

/** Deletes the user's posters on the server: POSTs their ids, joined by commas, as "ids". */
public class DeletePostesTask extends GsonRequestWrapper<ResultInfoContent> {

    public interface DeletePostersListener {
        void onDeletePostersSuccess();

        void onDeletePostersFail();
    }

    private final String mIds;
    private final DeletePostersListener mListener;

    public DeletePostesTask(Context context, List<Poster> posters, DeletePostersListener listener) {
        StringBuilder ids = new StringBuilder();
        // A comma goes before every id but the first, chosen by whether the builder is still
        // empty: ids 7, 9 and 12 give "7,9,12". A null list throws here, and an empty one leaves
        // no ids.
        for (Poster poster : posters) {
            ids.append(ids.length() == 0 ? "" : ",").append(poster.id);
        }
        mIds = ids.toString();
        mListener = listener;
    }

    @Override
    protected String generalUrl() {
        return WaquAPI.getInstance().LIVE_POSTER_DELETE;
    }

    @Override
    protected ArrayMap<String, String> getPostParams() {
        ArrayMap<String, String> params = PostParams.getPostParams();
        // mIds was fixed at construction, so changes made to the posters list after that are not
        // sent.
        params.put("ids", mIds);
        return params;
    }

    @Override
    protected boolean needRetry() {
        return false;
    }

    @Override
    protected void onSuccess(ResultInfoContent response) {
        if (response != null && response.success) {
            mListener.onDeletePostersSuccess();
        } else {
            mListener.onDeletePostersFail();
        }
    }

    @Override
    protected void onError(int statusCode, VolleyError error) {
        mListener.onDeletePostersFail();
    }

    @Override
    protected void onAuthFailure(int statusCode) {
        mListener.onDeletePostersFail();
    }
}
