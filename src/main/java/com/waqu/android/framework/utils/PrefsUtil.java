/*
 * Reads and writes string, int and boolean values in the private "common" preferences file of the
 * session's context. Each save goes through apply, so a later read sees the value at once while
 * the write to disk happens in the background.
 */
package com.waqu.android.framework.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.waqu.android.framework.session.Session;
import com.waqu.android.framework.store.model.UserInfo;

/** The app's common settings, kept in one shared-preferences file. */
public class PrefsUtil {

    /**
     * The file is looked up again on each call, so the session must hold a context before any of
     * these methods run.
     */
    private static SharedPreferences getCommonPrefs() {
        return Session.getInstance().getContext().getSharedPreferences("common", Context.MODE_PRIVATE);
    }

    public static String getCommonStringPrefs(String key, String defValue) {
        return getCommonPrefs().getString(key, defValue);
    }

    public static void saveCommonStringPrefs(String key, String value) {
        getCommonPrefs().edit().putString(key, value).apply();
    }

    /**
     * A value of another type stored under the key makes getInt throw ClassCastException instead
     * of returning the default.
     */
    public static int getCommonIntPrefs(String key, int defValue) {
        return getCommonPrefs().getInt(key, defValue);
    }

    public static void saveCommonIntPrefs(String key, int value) {
        getCommonPrefs().edit().putInt(key, value).apply();
    }

    /** Keeps the user's value of the key, such as the lsid of the live they last started. */
    public static void setLiveLsid(UserInfo userInfo, String key, String lsid) {
        // The uid is joined after an underscore: key "k" with uid "u1" is stored as "k_u1". With
        // no user the key ends in a bare underscore, "k_".
        saveCommonStringPrefs(key + "_" + (userInfo == null ? "" : userInfo.uid), lsid);
    }

    public static boolean getCommonBooleanPrefs(String key, boolean defValue) {
        return getCommonPrefs().getBoolean(key, defValue);
    }

    public static void saveCommonBooleanPrefs(String key, boolean value) {
        getCommonPrefs().edit().putBoolean(key, value).apply();
    }
}
