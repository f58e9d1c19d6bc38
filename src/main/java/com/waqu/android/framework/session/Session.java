package com.waqu.android.framework.session;

import android.content.Context;

import com.google.gson.Gson;
import com.waqu.android.framework.store.model.UserInfo;

import java.io.File;

/**
 * The app's session: where its files live on this device, and the signed-in user, kept in the
 * session's preferences so that it outlasts the process.
 */
public class Session {

    private static final Session sInstance = new Session();

    private Context mContext;

    private UserInfo mUserInfo;

    public static Session getInstance() {
        return sInstance;
    }

    public void init(Context context) {
        // Holding the application context keeps the session from holding an activity.
        mContext = context.getApplicationContext();
        // Cleared so the next read loads the user again from preferences.
        mUserInfo = null;
    }

    public Context getContext() {
        return mContext;
    }

    /** The app's folder on external storage, or its private files folder when there is none. */
    public String getRootPath() {
        // Null when external storage is not available.
        File root = mContext.getExternalFilesDir(null);
        if (root == null) {
            root = mContext.getFilesDir();
        }
        // Its result is ignored; a folder that already exists is fine.
        root.mkdirs();
        return root.getAbsolutePath();
    }

    /** The signed-in user, one instance until the next login, or null when nobody is signed in. */
    public synchronized UserInfo getCurUserInfo() {
        // Read once and kept. While nobody is signed in, preferences are read again on every call.
        if (mUserInfo == null) {
            String json = mContext.getSharedPreferences("session", Context.MODE_PRIVATE).getString("user_info", null);
            // A plain Gson with no @Expose filter, so every field is written and read.
            mUserInfo = json == null ? null : new Gson().fromJson(json, UserInfo.class);
        }
        return mUserInfo;
    }

    /** Whether the uid is the signed-in user's. */
    public boolean isCurrentUser(String uid) {
        UserInfo userInfo = getCurUserInfo();
        // A null uid never matches, whatever the argument.
        return userInfo != null && userInfo.uid != null && userInfo.uid.equals(uid);
    }

    /** The signed-in user, as getCurUserInfo. */
    public UserInfo getUserInfo() {
        return getCurUserInfo();
    }

    public boolean isLogined() {
        return getCurUserInfo() != null;
    }

    /** Signs the user in, or keeps the signed-in user's changes; null signs out. */
    public synchronized void login(UserInfo userInfo) {
        // Memory changes at once and preferences are written in the background. Putting null
        // removes the entry, so login(null) signs out for later processes too.
        mUserInfo = userInfo;
        mContext.getSharedPreferences("session", Context.MODE_PRIVATE).edit()
                .putString("user_info", userInfo == null ? null : new Gson().toJson(userInfo)).apply();
    }
}
