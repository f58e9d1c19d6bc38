/*
 * Keeps one GLES20 program that samples a 2D texture on unit 0 and draws it over a four-vertex
 * triangle strip. init must run on a thread with a current GL context before onDrawFrame, and
 * destroy deletes the program on that same context. Each draw hands the texture id to
 * LivePublish.uploadOutputFrame while unit 0 is active, then feeds the caller's vertex and
 * texture-coordinate buffers to the program.
 */
package com.telvotra.android.vertical_s_bailongma.live.wq.ks;

import android.content.Context;
import android.opengl.GLES20;

import com.telvotra.android.vertical_s_bailongma.live.control.LivePublish;

import java.nio.FloatBuffer;

/** Draws the published frame, put into a 2D texture, onto the screen's quad. */
public class ImageMatrix {

    /**
     * Passes the position through unchanged and keeps only the x and y of the texture coordinate.
     */
    private static final String VERTEX = "attribute vec4 position;\nattribute vec4 inputTextureCoordinate;\n"
            + "varying vec2 textureCoordinate;\nvoid main() {\n  gl_Position = position;\n"
            + "  textureCoordinate = inputTextureCoordinate.xy;\n}";
    private static final String FRAGMENT = "precision mediump float;\nvarying vec2 textureCoordinate;\n"
            + "uniform sampler2D inputImageTexture;\nvoid main() {\n"
            + "  gl_FragColor = texture2D(inputImageTexture, textureCoordinate);\n}";

    /**
     * Stays 0 until init, and is 0 as well when loadProgram fails to link.
     */
    private int mProgram;

    public ImageMatrix(Context context) {
    }

    public void init() {
        mProgram = OpenglUtil.loadProgram(VERTEX, FRAGMENT);
    }

    public void onDrawFrame(int textureId, FloatBuffer vertexBuffer, FloatBuffer textureBuffer) {
        GLES20.glUseProgram(mProgram);
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        // The call comes after glActiveTexture, so any binding it makes goes to unit 0, the unit
        // the sampler is set to below.
        LivePublish.uploadOutputFrame(textureId);
        int position = GLES20.glGetAttribLocation(mProgram, "position");
        int coordinate = GLES20.glGetAttribLocation(mProgram, "inputTextureCoordinate");
        // Two floats per vertex with stride 0, so each buffer must hold eight tightly packed
        // floats for the four strip vertices, as OpenglUtil.CUBE does.
        GLES20.glVertexAttribPointer(position, 2, GLES20.GL_FLOAT, false, 0, vertexBuffer);
        GLES20.glEnableVertexAttribArray(position);
        GLES20.glVertexAttribPointer(coordinate, 2, GLES20.GL_FLOAT, false, 0, textureBuffer);
        GLES20.glEnableVertexAttribArray(coordinate);
        GLES20.glUniform1i(GLES20.glGetUniformLocation(mProgram, "inputImageTexture"), 0);
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
        // Disabling the arrays after the draw keeps them from staying enabled for the next program
        // that uses this context.
        GLES20.glDisableVertexAttribArray(position);
        GLES20.glDisableVertexAttribArray(coordinate);
    }

    public void destroy() {
        GLES20.glDeleteProgram(mProgram);
    }
}
