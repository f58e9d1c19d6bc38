package com.waqu.wqedit;

import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Stands in for the maker's native video-edit SDK (not served): only its frame grab, done with the
 * host's MediaMetadataRetriever.
 */
public class WqEditInterface {

    private static final WqEditInterface sInstance = new WqEditInterface();

    private final Operation mOperation = new Operation();

    public static WqEditInterface getInstance() {
        return sInstance;
    }

    public Operation getOperation() {
        return mOperation;
    }

    public static class Operation {

        /**
         * Writes the video's frame at timeMs (the nearest key frame) to outJpg as a JPEG, 1/scale of
         * its size, and answers whether it did. mode is the SDK's own; only 1 is used and it is
         * not read here.
         */
        public boolean grabberImageFromVideoFile(String videoPath, long timeMs, int mode, int scale, String outJpg) {
            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            try {
                retriever.setDataSource(videoPath);
                Bitmap frame = retriever.getFrameAtTime(timeMs * 1000, MediaMetadataRetriever.OPTION_CLOSEST_SYNC);
                if (frame == null) {
                    return false;
                }
                if (scale > 1) {
                    frame = Bitmap.createScaledBitmap(frame, Math.max(1, frame.getWidth() / scale), Math.max(1, frame.getHeight() / scale), true);
                }
                try (OutputStream out = new FileOutputStream(outJpg)) {
                    return frame.compress(Bitmap.CompressFormat.JPEG, 90, out);
                }
            } catch (IOException | RuntimeException e) {
                return false;
            } finally {
                try {
                    retriever.release();
                } catch (IOException | RuntimeException ignored) {
                }
            }
        }
    }
}
