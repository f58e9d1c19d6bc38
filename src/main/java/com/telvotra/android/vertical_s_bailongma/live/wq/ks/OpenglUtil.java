/*
 * Holds the fixed quad and texture-coordinate tables and builds GL objects for the camera render.
 * getRotation picks a table by angle and copies it before flipping, so the shared constants are
 * never changed. initTextureID and loadProgram need a current GLES20 context, and loadShader only
 * serves loadProgram.
 */
package com.telvotra.android.vertical_s_bailongma.live.wq.ks;

import android.opengl.GLES20;

/** GLES20 helpers of the camera render: the quad, texture coordinates, programs and textures. */
public class OpenglUtil {

    /**
     * Strip order: bottom-left, bottom-right, top-left, top-right in clip space. Each texture
     * table below gives the (u, v) of these same four corners in turn.
     */
    public static final float[] CUBE = {-1f, -1f, 1f, -1f, -1f, 1f, 1f, 1f};

    /**
     * The bottom-left corner samples (0, 1), so the picture's first row is drawn at the top of the
     * quad.
     */
    public static final float[] TEXTURE_NO_ROTATION = {0f, 1f, 1f, 1f, 0f, 0f, 1f, 0f};

    private static final float[] TEXTURE_ROTATED_90 = {1f, 1f, 1f, 0f, 0f, 1f, 0f, 0f};
    private static final float[] TEXTURE_ROTATED_180 = {1f, 0f, 0f, 0f, 1f, 1f, 0f, 1f};
    private static final float[] TEXTURE_ROTATED_270 = {0f, 0f, 0f, 1f, 1f, 0f, 1f, 1f};

    /** The texture coordinates for the camera's angle, flipped as asked. */
    public static float[] getRotation(int angle, boolean flipHorizontal, boolean flipVertical) {
        // Any angle other than 90, 180 or 270, such as 0 or 45, falls back to no rotation.
        float[] rotated = angle == 90 ? TEXTURE_ROTATED_90 : angle == 180 ? TEXTURE_ROTATED_180
                : angle == 270 ? TEXTURE_ROTATED_270 : TEXTURE_NO_ROTATION;
        // The clone keeps the flips from writing into the static tables that every caller shares.
        float[] coords = rotated.clone();
        for (int i = 0; i < coords.length; i += 2) {
            if (flipHorizontal) {
                // Even indices hold u and odd indices hold v. For example, flipping 90's first
                // pair (1, 1) horizontally gives (0, 1).
                coords[i] = 1f - coords[i];
            }
            if (flipVertical) {
                coords[i + 1] = 1f - coords[i + 1];
            }
        }
        return coords;
    }

    /** A new RGBA texture of the size, to draw into. */
    public static int[] initTextureID(int width, int height) {
        int[] ids = new int[1];
        // The new texture is left bound to GL_TEXTURE_2D on the active unit when the method
        // returns.
        GLES20.glGenTextures(1, ids, 0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, ids[0]);
        GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
        // Null data allocates width by height RGBA storage without filling it, ready to be a
        // render target.
        GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_RGBA, width, height, 0, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, null);
        return ids;
    }

    /** Compiles and links the two shaders; 0 when they do not build. */
    public static int loadProgram(String vertexSource, String fragmentSource) {
        int vertex = loadShader(GLES20.GL_VERTEX_SHADER, vertexSource);
        int fragment = loadShader(GLES20.GL_FRAGMENT_SHADER, fragmentSource);
        int program = GLES20.glCreateProgram();
        GLES20.glAttachShader(program, vertex);
        GLES20.glAttachShader(program, fragment);
        GLES20.glLinkProgram(program);
        int[] linked = new int[1];
        GLES20.glGetProgramiv(program, GLES20.GL_LINK_STATUS, linked, 0);
        // The shaders can be deleted here because attached shaders are kept until the program is
        // deleted. A shader that fails to compile shows up as a failed link.
        GLES20.glDeleteShader(vertex);
        GLES20.glDeleteShader(fragment);
        if (linked[0] == 0) {
            GLES20.glDeleteProgram(program);
            return 0;
        }
        return program;
    }

    /**
     * Compile status is not read here, so loadProgram's link check is what reports a shader that
     * did not build.
     */
    private static int loadShader(int type, String source) {
        int shader = GLES20.glCreateShader(type);
        GLES20.glShaderSource(shader, source);
        GLES20.glCompileShader(shader);
        return shader;
    }
}
