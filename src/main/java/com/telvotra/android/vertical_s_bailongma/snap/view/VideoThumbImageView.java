package com.telvotra.android.vertical_s_bailongma.snap.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * One frame of a strip, the thumbIndex-th (from 1), for startTime ms of the video: it shows the
 * JPEG at thumbPath, read at most maxWidth wide once loadImage finds the file.
 */
public class VideoThumbImageView extends ImageView {

    private final String mThumbPath;
    private final int mMaxWidth;
    private final int mThumbIndex;
    private boolean mLoaded;

    /**
     * startTime is not kept.
     */
    public VideoThumbImageView(Context context, String thumbPath, int maxWidth, int thumbIndex, long startTime) {
        super(context);
        mThumbPath = thumbPath;
        mMaxWidth = maxWidth;
        mThumbIndex = thumbIndex;
    }

    public int getThumbIndex() {
        return mThumbIndex;
    }

    public boolean needLoad() {
        return !mLoaded;
    }

    /** Whether the frame's file is there. */
    public boolean checkThumb() {
        return new File(mThumbPath).isFile();
    }

    /**
     * This takes two decodes. The first reads only the bounds; then the sample size doubles until
     * the width fits maxWidth (taken as at least 1). 1280 wide with max 300 gives 8, a bitmap 160
     * wide.
     */
    public void loadImage() {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        decode(options);
        options.inSampleSize = 1;
        while (options.outWidth / options.inSampleSize > Math.max(1, mMaxWidth)) {
            options.inSampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        Bitmap bitmap = decode(options);
        // When the file cannot be read the frame stays unloaded, so needLoad stays true and a
        // later call can try again.
        if (bitmap != null) {
            setImageBitmap(bitmap);
            mLoaded = true;
        }
    }

    private Bitmap decode(BitmapFactory.Options options) {
        try (InputStream in = new FileInputStream(mThumbPath)) {
            return BitmapFactory.decodeStream(in, null, options);
        } catch (IOException e) {
            return null;
        }
    }
}
