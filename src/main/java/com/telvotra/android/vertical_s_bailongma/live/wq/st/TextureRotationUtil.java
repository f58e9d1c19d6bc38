package com.telvotra.android.vertical_s_bailongma.live.wq.st;

/** The full-screen quad, as x, y pairs from the bottom left. */
public class TextureRotationUtil {

    /**
     * The same order as OpenglUtil.CUBE: bottom left, bottom right, top left, top right, for a
     * triangle strip.
     */
    public static final float[] CUBE = {-1f, -1f, 1f, -1f, -1f, 1f, 1f, 1f};
}
