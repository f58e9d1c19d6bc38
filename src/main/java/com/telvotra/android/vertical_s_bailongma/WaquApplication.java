package com.telvotra.android.vertical_s_bailongma;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiskCache;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.waqu.android.framework.session.Session;
import com.waqu.android.framework.utils.FileHelper;

import java.io.File;

public class WaquApplication extends Application {

    private static WaquApplication sInstance;
    private Activity mTopActivity;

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
        sInstance = this;
        Session.getInstance().init(this);
        initImageLoader();
        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle state) {
                mTopActivity = activity;
            }

            @Override
            public void onActivityResumed(Activity activity) {
                mTopActivity = activity;
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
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

    /**
     * The disk cache lives in FileHelper.getImagesDir() and names each file as the save code
     * expects: the url's MD5 in base 36, plus ".0".
     */
    private void initImageLoader() {
        Md5FileNameGenerator md5Name = new Md5FileNameGenerator();
        ImageLoader.getInstance().init(new ImageLoaderConfiguration.Builder(this)
                .diskCache(new UnlimitedDiskCache(new File(FileHelper.getImagesDir()), null,
                        imageUri -> md5Name.generate(imageUri) + ".0"))
                .defaultDisplayImageOptions(new DisplayImageOptions.Builder()
                        .cacheInMemory(true).cacheOnDisk(true).build())
                .build());
    }
}
