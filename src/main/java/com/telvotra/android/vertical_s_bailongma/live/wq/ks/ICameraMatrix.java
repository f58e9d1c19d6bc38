/*
 * Draws the camera frame into an offscreen texture on the GL thread. The caller calls init, then
 * initCameraFrameBuffer and onOutputSizeChanged with the same size, then setTextureTransformMatrix
 * and onDrawToTexture for each frame. destroyFramebuffers and destroy free the GL objects
 * separately. Every call needs a current GL context.
 */
package com.telvotra.android.vertical_s_bailongma.live.wq.ks;

import android.content.Context;
import android.opengl.GLES11Ext;
import android.opengl.GLES20;

import com.telvotra.android.vertical_s_bailongma.live.wq.st.TextureRotationUtil;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

/**
 * Draws the camera's OES texture, with the SurfaceTexture's transform, into a frame buffer of the
 * camera's size, whose texture the screen is drawn from and whose pixels are read for publishing.
 */
public class ICameraMatrix {

    /**
     * The vertex shader passes each vertex through and multiplies its texture coordinate by the
     * matrix from textureTransform.
     */
    private static final String VERTEX = "attribute vec4 position;\nattribute vec4 inputTextureCoordinate;\n"
            + "uniform mat4 textureTransform;\nvarying vec2 textureCoordinate;\nvoid main() {\n"
            + "  gl_Position = position;\n  textureCoordinate = (textureTransform * inputTextureCoordinate).xy;\n}";
    /**
     * The fragment shader samples the external OES texture, which requires the extension line at
     * its head.
     */
    private static final String FRAGMENT = "#extension GL_OES_EGL_image_external : require\nprecision mediump float;\n"
            + "varying vec2 textureCoordinate;\nuniform samplerExternalOES inputImageTexture;\n"
            + "void main() {\n  gl_FragColor = texture2D(inputImageTexture, textureCoordinate);\n}";

    private final FloatBuffer mCubeBuffer;
    private final FloatBuffer mTextureBuffer;
    /**
     * setTextureTransformMatrix stores the caller's array without copying it, so changes the
     * caller makes to it appear in the next draw.
     */
    private float[] mTextureTransform = new float[16];
    private int mProgram;
    private int[] mFrameBuffers;
    private int[] mFrameTextures;
    private int mWidth;
    private int mHeight;

    public ICameraMatrix(Context context) {
        // Both buffers hold two floats per vertex, which matches the size of 2 that
        // onDrawToTexture gives glVertexAttribPointer.
        mCubeBuffer = floatBuffer(TextureRotationUtil.CUBE);
        mTextureBuffer = floatBuffer(OpenglUtil.TEXTURE_NO_ROTATION);
    }

    /**
     * The buffer is direct and in native byte order, with 4 bytes per float. Its position is reset
     * to 0 so that GL reads from the first value.
     */
    static FloatBuffer floatBuffer(float[] values) {
        FloatBuffer buffer = ByteBuffer.allocateDirect(values.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        ((Buffer) buffer.put(values)).position(0);
        return buffer;
    }

    /** A new OES texture for the camera's SurfaceTexture. */
    public static int getExternalOESTextureID() {
        // Sets linear filtering and clamp-to-edge wrapping on the new texture. The ID is meant to
        // be handed to the camera's SurfaceTexture.
        int[] texture = new int[1];
        GLES20.glGenTextures(1, texture, 0);
        GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, texture[0]);
        GLES20.glTexParameterf(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameterf(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
        return texture[0];
    }

    /** Builds the program; the front camera's picture is flipped to read like a mirror. */
    public void init(boolean isFront) {
        // Replaces the texture coordinates with those from OpenglUtil.getRotation: no rotation,
        // flipped for the front camera.
        mProgram = OpenglUtil.loadProgram(VERTEX, FRAGMENT);
        ((Buffer) mTextureBuffer.put(OpenglUtil.getRotation(0, isFront, false))).position(0);
    }

    /**
     * Any previous frame buffer is deleted first. The new one takes OpenglUtil's texture as its
     * colour target, and is then unbound so other drawing goes to the screen again.
     */
    public void initCameraFrameBuffer(int width, int height) {
        destroyFramebuffers();
        mFrameBuffers = new int[1];
        mFrameTextures = OpenglUtil.initTextureID(width, height);
        GLES20.glGenFramebuffers(1, mFrameBuffers, 0);
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, mFrameBuffers[0]);
        GLES20.glFramebufferTexture2D(GLES20.GL_FRAMEBUFFER, GLES20.GL_COLOR_ATTACHMENT0, GLES20.GL_TEXTURE_2D, mFrameTextures[0], 0);
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
    }

    /**
     * This size sets only the viewport, so it should equal the size given to
     * initCameraFrameBuffer.
     */
    public void onOutputSizeChanged(int width, int height) {
        mWidth = width;
        mHeight = height;
    }

    public void setTextureTransformMatrix(float[] matrix) {
        mTextureTransform = matrix;
    }

    /** Draws the camera texture into the frame buffer, which stays bound for reading; answers its texture. */
    public int onDrawToTexture(int textureId) {
        // The frame buffer must exist already, because mFrameBuffers is null until
        // initCameraFrameBuffer runs.
        GLES20.glViewport(0, 0, mWidth, mHeight);
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, mFrameBuffers[0]);
        GLES20.glUseProgram(mProgram);
        // The attribute locations are looked up again on every frame.
        int position = GLES20.glGetAttribLocation(mProgram, "position");
        int coordinate = GLES20.glGetAttribLocation(mProgram, "inputTextureCoordinate");
        GLES20.glVertexAttribPointer(position, 2, GLES20.GL_FLOAT, false, 0, mCubeBuffer);
        GLES20.glEnableVertexAttribArray(position);
        GLES20.glVertexAttribPointer(coordinate, 2, GLES20.GL_FLOAT, false, 0, mTextureBuffer);
        GLES20.glEnableVertexAttribArray(coordinate);
        // The transpose argument is false, since the matrix is used column-major as a
        // SurfaceTexture gives it.
        GLES20.glUniformMatrix4fv(GLES20.glGetUniformLocation(mProgram, "textureTransform"), 1, false, mTextureTransform, 0);
        // The camera texture is bound to unit 0, and the sampler is pointed at that unit.
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, textureId);
        GLES20.glUniform1i(GLES20.glGetUniformLocation(mProgram, "inputImageTexture"), 0);
        // Four vertices drawn as a strip make one quad covering the viewport.
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
        GLES20.glDisableVertexAttribArray(position);
        GLES20.glDisableVertexAttribArray(coordinate);
        return mFrameTextures[0];
    }

    /**
     * Both arrays are set to null, so repeated calls, including the one at the start of
     * initCameraFrameBuffer, do nothing.
     */
    public void destroyFramebuffers() {
        if (mFrameBuffers != null) {
            GLES20.glDeleteTextures(1, mFrameTextures, 0);
            GLES20.glDeleteFramebuffers(1, mFrameBuffers, 0);
            mFrameBuffers = null;
            mFrameTextures = null;
        }
    }

    /**
     * Only the program is deleted here; the frame buffer is freed by destroyFramebuffers.
     */
    public void destroy() {
        GLES20.glDeleteProgram(mProgram);
    }
}
