package com.waqu.android.framework.session;

import android.content.Context;

import java.io.File;

/**
 * The app's session: where its files live on this device.
 */
public class Session {

    private static final Session sInstance = new Session();

    private Context mContext;

    public static Session getInstance() {
        return sInstance;
    }

    public void init(Context context) {
        mContext = context.getApplicationContext();
    }

    public Context getContext() {
        return mContext;
    }

    /** The app's folder on external storage, or its private files folder when there is none. */
    public String getRootPath() {
        File root = mContext.getExternalFilesDir(null);
        if (root == null) {
            root = mContext.getFilesDir();
        }
        root.mkdirs();
        return root.getAbsolutePath();
    }
}
