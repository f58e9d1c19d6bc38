/*
 * Asks for one user's info with a GET whose query carries the uid, and hands the parsed answer to
 * the listener. No post params or retry setting are given. The url is built fresh each time
 * generalUrl is called.
 */
package com.telvotra.android.vertical_s_bailongma.live.txy.invite_live.task;

import android.content.Context;

import com.android.volley.VolleyError;
import com.telvotra.android.vertical_s_bailongma.config.ParamBuilder;
import com.telvotra.android.vertical_s_bailongma.config.WaquAPI;
import com.telvotra.android.vertical_s_bailongma.content.LiveUserInfoContent;
import com.waqu.android.framework.lib.GsonRequestWrapper;

/** Gets a user's card (the answer's anchor); a failed request goes to getUserInfoFail. */
public class UserInfoTask extends GsonRequestWrapper<LiveUserInfoContent> {

    public interface LiveUserInfoListener {
        void getUserInfoSuccess(LiveUserInfoContent content);

        void getUserInfoFail();
    }

    private final String mUid;
    private final LiveUserInfoListener mListener;

    public UserInfoTask(Context context, String uid, LiveUserInfoListener listener) {
        mUid = uid;
        mListener = listener;
    }

    @Override
    protected String generalUrl() {
        ParamBuilder builder = new ParamBuilder();
        // The uid goes under the key userUid and is added to USER_INFO by parseGetUrl.
        builder.append("userUid", mUid);
        return WaquAPI.getInstance().parseGetUrl(builder.getParamList(), WaquAPI.getInstance().USER_INFO);
    }

    @Override
    protected void onSuccess(LiveUserInfoContent response) {
        // The answer is passed on unchecked, so the listener must cope with a null content or one
        // that is not successful.
        mListener.getUserInfoSuccess(response);
    }

    @Override
    protected void onError(int statusCode, VolleyError error) {
        mListener.getUserInfoFail();
    }

    @Override
    protected void onAuthFailure(int statusCode) {
        mListener.getUserInfoFail();
    }
}
