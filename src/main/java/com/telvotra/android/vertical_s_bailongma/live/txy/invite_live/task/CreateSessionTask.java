/*
 * Packs every field of a new live session into one POST body up front and hands the server's
 * answer to the listener. The constructor fills mParams once, and getPostParams returns that same
 * map on every call, so the body is fixed when the task is built. Unlike the close, delete and
 * revoke tasks, onSuccess does not check the answer. Request errors and auth failures both end in
 * onCreateSessionFail.
 */
package com.telvotra.android.vertical_s_bailongma.live.txy.invite_live.task;

import android.content.Context;
import android.support.v4.util.ArrayMap;

import com.android.volley.VolleyError;
import com.telvotra.android.vertical_s_bailongma.config.PostParams;
import com.telvotra.android.vertical_s_bailongma.config.WaquAPI;
import com.telvotra.android.vertical_s_bailongma.content.LiveUserInfoContent;
import com.waqu.android.framework.lib.GsonRequestWrapper;

/**
 * Creates the anchor's live session on the server: its cover, title, time, chat room and settings.
 * Every answer goes to onCreateSessionSuccess (its msg names a refusal); a failed request to
 * onCreateSessionFail.
 */
public class CreateSessionTask extends GsonRequestWrapper<LiveUserInfoContent> {

    public interface CreateSeesionListener {
        void onCreateSessionSuccess(LiveUserInfoContent content);

        void onCreateSessionFail();
    }

    /**
     * The field initializer runs before the constructor body, so the puts below always have a map
     * to write into.
     */
    private final ArrayMap<String, String> mParams = PostParams.getPostParams();
    private final CreateSeesionListener mListener;

    public CreateSessionTask(Context context, String cover, String title, String time, String chatRoomId,
                             boolean isLive, String topic, String source, boolean acceptWabi, boolean activateMic,
                             boolean autoShowCity, boolean openSignedMatch, CreateSeesionListener listener) {
        mParams.put("cover", cover);
        mParams.put("title", title);
        mParams.put("time", time);
        mParams.put("chatroomId", chatRoomId);
        // Booleans are sent as text from String.valueOf: true becomes "true" and false becomes
        // "false". The same holds for the three flags below.
        mParams.put("isLive", String.valueOf(isLive));
        mParams.put("topic", topic);
        mParams.put("source", source);
        mParams.put("acceptWabi", String.valueOf(acceptWabi));
        mParams.put("activateMic", String.valueOf(activateMic));
        mParams.put("autoShowCity", String.valueOf(autoShowCity));
        mParams.put("openSignedMatch", String.valueOf(openSignedMatch));
        mListener = listener;
    }

    @Override
    protected String generalUrl() {
        return WaquAPI.getInstance().CREATE_LIVE;
    }

    @Override
    protected ArrayMap<String, String> getPostParams() {
        // This is the same instance on every call and holds what the constructor put in it.
        return mParams;
    }

    @Override
    protected boolean needRetry() {
        return false;
    }

    @Override
    protected void onSuccess(LiveUserInfoContent response) {
        // The answer is passed on unchecked, so the listener must handle a null content and one
        // whose success is false, reading msg for the refusal.
        mListener.onCreateSessionSuccess(response);
    }

    @Override
    protected void onError(int statusCode, VolleyError error) {
        mListener.onCreateSessionFail();
    }

    @Override
    protected void onAuthFailure(int statusCode) {
        mListener.onCreateSessionFail();
    }
}
