package com.telvotra.android.vertical_s_bailongma;

import android.app.Application;

import com.nostra13.universalimageloader.cache.disc.impl.ext.LruDiskCache;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.waqu.android.framework.session.Session;
import com.waqu.android.framework.utils.FileHelper;
import com.waqu.android.framework.utils.LogUtil;

import java.io.File;
import java.io.IOException;

public class WaquApplication extends Application {

    private static final long IMAGE_CACHE_SIZE = 100 * 1024 * 1024;

    @Override
    public void onCreate() {
        super.onCreate();
        Session.getInstance().init(this);
        initImageLoader();
    }

    /**
     * The disk cache lives in FileHelper.getImagesDir() and names each file as the save code
     * expects: the url's MD5 in base 36, plus ".0".
     */
    private void initImageLoader() {
        ImageLoaderConfiguration.Builder builder = new ImageLoaderConfiguration.Builder(this)
                .defaultDisplayImageOptions(new DisplayImageOptions.Builder()
                        .cacheInMemory(true).cacheOnDisk(true).build());
        try {
            builder.diskCache(new LruDiskCache(new File(FileHelper.getImagesDir()),
                    new Md5FileNameGenerator(), IMAGE_CACHE_SIZE));
        } catch (IOException e) {
            LogUtil.e(e);
        }
        ImageLoader.getInstance().init(builder.build());
    }
}
