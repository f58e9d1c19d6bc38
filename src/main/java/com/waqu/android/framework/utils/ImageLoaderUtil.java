package com.waqu.android.framework.utils;

import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

/**
 * Loads images through the Universal Image Loader set up by the application.
 */
public class ImageLoaderUtil {

    /** Loads the image into the memory and disk caches and hands it to the listener. */
    public static void preLoadImage(String uri, ImageLoadingListener listener) {
        ImageLoader.getInstance().loadImage(toUri(uri), listener);
    }

    /** Shows the image in the view; a null uri clears it. */
    public static void loadImage(String uri, ImageView imageView) {
        ImageLoader.getInstance().displayImage(toUri(uri), imageView);
    }

    /** Shows the image in the view, with the placeholder while it loads, when it fails and for no uri. */
    public static void loadImage(String uri, ImageView imageView, int placeholder) {
        ImageLoader.getInstance().displayImage(toUri(uri), imageView, new DisplayImageOptions.Builder()
                .showImageOnLoading(placeholder).showImageOnFail(placeholder).showImageForEmptyUri(placeholder)
                .cacheInMemory(true).cacheOnDisk(true).build());
    }

    /** Shows the image in the view, with the placeholder while it loads and when it fails. */
    public static void loadBigImage(String uri, ImageView imageView, int placeholder) {
        ImageLoader.getInstance().displayImage(toUri(uri), imageView, new DisplayImageOptions.Builder()
                .showImageOnLoading(placeholder).showImageOnFail(placeholder)
                .cacheInMemory(true).cacheOnDisk(true).build());
    }

    /** A plain file path becomes a file uri, which the loader can read. */
    private static String toUri(String uri) {
        return uri != null && uri.startsWith("/") ? "file://" + uri : uri;
    }
}
