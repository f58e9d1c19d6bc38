package com.telvotra.android.vertical_s_bailongma.config;

import android.support.v4.util.ArrayMap;

import com.waqu.android.framework.session.Session;
import com.waqu.android.framework.store.model.UserInfo;

/** The public params every request carries: the signed-in user's uid, empty when nobody is. */
public class PostParams {

    public static ArrayMap<String, String> getPostParams() {
        // A new map on every call, so callers may add to it freely.
        ArrayMap<String, String> params = new ArrayMap<>();
        generalPubParams(params);
        return params;
    }

    public static void generalPubParams(ArrayMap<String, String> params) {
        UserInfo userInfo = Session.getInstance().getCurUserInfo();
        // "uid" is always present. It is "" when nobody is signed in, never null.
        params.put("uid", userInfo == null ? "" : userInfo.uid);
    }
}
