package com.telvotra.android.vertical_s_bailongma;

import android.app.Application;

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

    public static WaquApplication getInstance() {
        return sInstance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        sInstance = this;
        Session.getInstance().init(this);
        initImageLoader();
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
