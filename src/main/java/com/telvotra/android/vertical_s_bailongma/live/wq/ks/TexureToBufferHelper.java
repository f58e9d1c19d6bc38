/*
 * onOutputSizeChanged must run before readOriginPixels, because it sets the size and gets the
 * buffer from LivePublish. Each read copies that many pixels of the currently bound frame buffer,
 * from its bottom-left corner, over the buffer's start.
 */
package com.telvotra.android.vertical_s_bailongma.live.wq.ks;

import android.opengl.GLES20;

import com.telvotra.android.vertical_s_bailongma.live.control.LivePublish;

import java.nio.ByteBuffer;

/** Reads the bound frame buffer's pixels (RGBA, the camera's size) into the publish buffer. */
public class TexureToBufferHelper {

    private ByteBuffer mBuffer;
    private int mWidth;
    private int mHeight;

    public void onOutputSizeChanged(int width, int height) {
        mWidth = width;
        mHeight = height;
        mBuffer = LivePublish.allocOutputBuffer(width, height);
    }

    public void readOriginPixels() {
        // glReadPixels writes from the buffer's position, so rewinding it puts each frame at
        // offset 0.
        mBuffer.position(0);
        GLES20.glReadPixels(0, 0, mWidth, mHeight, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, mBuffer);
    }

    public void destroy() {
        mBuffer = null;
    }
}
