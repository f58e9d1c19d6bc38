package com.waqu.android.framework.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.utils.DiskCacheUtils;
import com.nostra13.universalimageloader.utils.MemoryCacheUtils;

import java.util.List;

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
        // Unlike the three-argument loadImage, this sets no placeholder for a null or empty uri.
        ImageLoader.getInstance().displayImage(toUri(uri), imageView, new DisplayImageOptions.Builder()
                .showImageOnLoading(placeholder).showImageOnFail(placeholder)
                .cacheInMemory(true).cacheOnDisk(true).build());
    }

    /** The picture at the path, decoded at a sample size that keeps it at least width x height. */
    public static Bitmap getSampleBmp(String path, int width, int height) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        // With inJustDecodeBounds set, only the size is read into outWidth and outHeight, and no
        // pixels are decoded.
        BitmapFactory.decodeFile(path, options);
        options.inSampleSize = 1;
        // This doubles while the next halving still keeps both sides at or above the target. For
        // example, 4000x3000 for 1000x700 gives 4, a 1000x750 bitmap, since 8 would give 500x375.
        while (options.outWidth / (options.inSampleSize * 2) >= width && options.outHeight / (options.inSampleSize * 2) >= height) {
            options.inSampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(path, options);
    }

    /** The image as the memory cache holds it (of any size it was shown at), or null. */
    public static Bitmap getBitmapFromCache(String uri) {
        // The memory cache holds one entry per size the image was shown at, so several can match;
        // the first is returned.
        List<Bitmap> bitmaps = MemoryCacheUtils.findCachedBitmapsForImageUri(toUri(uri), ImageLoader.getInstance().getMemoryCache());
        return bitmaps.isEmpty() ? null : bitmaps.get(0);
    }

    /** Drops the image from the memory and disk caches, so that it is read again. */
    public static void removeCacheFromUrl(String uri) {
        MemoryCacheUtils.removeFromCache(toUri(uri), ImageLoader.getInstance().getMemoryCache());
        DiskCacheUtils.removeFromCache(toUri(uri), ImageLoader.getInstance().getDiskCache());
    }

    /** A plain file path becomes a file uri, which the loader can read. */
    private static String toUri(String uri) {
        // Only values starting with "/" change; http and other uris, and null, pass through as
        // they are.
        return uri != null && uri.startsWith("/") ? "file://" + uri : uri;
    }
}
