/*
 * Sets up the process-wide state when the app starts and keeps it for the rest of the code: a
 * static instance, the session, the image loader's disk cache, a QavsdkControl, a main-thread
 * message handler and the IM sign-in. onCreate does these in a fixed order: the session is
 * initialised before the current user is read from it, and TIMManager is initialised before the
 * stored user's uid is signed in. A lifecycle callback keeps mTopActivity pointing at the activity
 * last created or resumed, so other code can reach the foreground screen through getTopActivity().
 */
package com.telvotra.android.vertical_s_bailongma;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiskCache;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.tencent.TIMManager;
import com.telvotra.android.vertical_s_bailongma.live.txy.control.QavsdkControl;
import com.waqu.android.framework.session.Session;
import com.waqu.android.framework.store.model.UserInfo;
import com.waqu.android.framework.utils.CommonUtil;
import com.waqu.android.framework.utils.FileHelper;

import java.io.File;

public class WaquApplication extends Application {

    /**
     * Set in onCreate, so getInstance() returns null to anything that calls it before the
     * Application has been created.
     */
    private static WaquApplication sInstance;
    /**
     * Written only from the lifecycle callbacks below, which run on the main thread; it is a
     * strong reference, cleared when its own activity is destroyed.
     */
    private Activity mTopActivity;

    private QavsdkControl mQavsdkControl;

    private Handler mMainMessageHandler;

    public static WaquApplication getInstance() {
        return sInstance;
    }

    /** The activity last created or resumed, until it is destroyed. */
    public Activity getTopActivity() {
        return mTopActivity;
    }

    /** Whether a service of this app with the class name runs. */
    public static boolean isRuningService(Context context, String className) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Integer.MAX_VALUE asks for every running service the system will list; the match is on
        // the exact class name that getClassName() returns, so callers pass the fully qualified
        // name.
        for (ActivityManager.RunningServiceInfo info : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (info.service.getClassName().equals(className)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Set before the init calls below, so any of them that calls getInstance() gets this
        // object rather than null.
        sInstance = this;
        Session.getInstance().init(this);
        initImageLoader();
        mQavsdkControl = new QavsdkControl(this);
        // Messages other than 1006 are consumed too: returning true from the callback keeps the
        // Handler's own handleMessage from running for any message.
        mMainMessageHandler = new Handler(Looper.getMainLooper(), msg -> {
            if (msg.what == 1006) {
                // The IM sign-in is gone: the user is signed out and asked to sign in again.
                Session.getInstance().login(null);
                TIMManager.getInstance().login(null);
                CommonUtil.showToast("登录已失效，请重新登录");
            }
            return true;
        });
        // TIMManager is initialised before any login call on it; a user saved in the session is
        // signed in to IM at start, and with nobody signed in IM stays signed out.
        TIMManager.getInstance().init(this);
        UserInfo userInfo = Session.getInstance().getCurUserInfo();
        if (userInfo != null) {
            TIMManager.getInstance().login(userInfo.uid);
        }
        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle state) {
                mTopActivity = activity;
            }

            @Override
            public void onActivityResumed(Activity activity) {
                // Resume also sets it, so coming back to an older activity makes that one the top
                // again.
                mTopActivity = activity;
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                // Only the current top is cleared; destroying an activity lower in the stack
                // leaves the top as it is.
                if (mTopActivity == activity) {
                    mTopActivity = null;
                }
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle state) {
            }
        });
    }

    public QavsdkControl getQavsdkControl() {
        return mQavsdkControl;
    }

    /** The app's main-thread messages: 1006, the IM sign-in is gone. */
    public Handler getMainMessageHandler() {
        return mMainMessageHandler;
    }

    /**
     * The disk cache lives in FileHelper.getImagesDir() and names each file as the save code
     * expects: the url's MD5 in base 36, plus ".0".
     */
    private void initImageLoader() {
        Md5FileNameGenerator md5Name = new Md5FileNameGenerator();
        // Every display caches in memory and on disk by default; the disk cache has no size limit
        // and no reserve folder (the null argument).
        ImageLoader.getInstance().init(new ImageLoaderConfiguration.Builder(this)
                .diskCache(new UnlimitedDiskCache(new File(FileHelper.getImagesDir()), null,
                        imageUri -> md5Name.generate(imageUri) + ".0"))
                .defaultDisplayImageOptions(new DisplayImageOptions.Builder()
                        .cacheInMemory(true).cacheOnDisk(true).build())
                .build());
    }
}
