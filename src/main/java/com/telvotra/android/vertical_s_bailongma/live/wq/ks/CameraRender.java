/*
 * Renders the camera preview through OpenGL and feeds each frame to a live publisher.
 * onSurfaceChanged binds the camera to a SurfaceTexture backed by an external texture, then builds
 * the matrices, textures and vertex buffers. Each frame-available callback asks the listener to
 * request a render. onDrawFrame then latches the frame, draws it through ICameraMatrix, reads
 * pixels back with TexureToBufferHelper, mirrors them for the front camera, hands them to
 * LivePublish and draws mOutTextureId on screen with ImageMatrix. onSurfaceChanged must have run
 * with a camera present before any draw, and the render listener must be set before preview
 * starts.
 */
package com.telvotra.android.vertical_s_bailongma.live.wq.ks;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.os.Handler;
import android.os.HandlerThread;
import android.text.TextUtils;

import com.waqu.android.framework.utils.LogUtil;
import com.waqu.android.framework.utils.PrefsUtil;
import com.telvotra.android.vertical_s_bailongma.live.control.LivePublish;
import com.telvotra.android.vertical_s_bailongma.live.wq.st.TextureRotationUtil;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class CameraRender  implements GLSurfaceView.Renderer, SurfaceTexture.OnFrameAvailableListener, Camera.PreviewCallback {

    /**
     * Recreated on every accepted onSurfaceChanged around mTextureId; the previous instance is
     * released only after its replacement has its listener set.
     */
    private SurfaceTexture mSurfaceTexture;
    /**
     * Starts at 0, then holds the external texture that receives camera frames; deleteTextures's
     * GL-thread task sets it to -1.
     */
    private int mTextureId;
    private CameraManager mCameraManager;
    private Context mContext;
    private LivePublish mLivePublish;
    private ICameraMatrix mCameraMatrix;
    private ImageMatrix  mImageMatrix;
    /**
     * Allocated on first use in changeImageDisplaySize; sceenAutoFit may overwrite its contents
     * right afterwards.
     */
    private FloatBuffer mVertexBuffer;
    private final FloatBuffer mTextureBuffer;
    private int mSurfaceWidth;
    private int mSurfaceHeight;
    /**
     * A single texture sized to the camera resolution, reallocated on each surface change and
     * drawn on screen at the end of onDrawFrame.
     */
    private int[] mOutTextureId;
    private GLSurfaceView mGLSurfaceView;
    private TexureToBufferHelper mBufferhelper;

    private float[] textureCords;

    private RequestRenderListener requestRenderListener;

    /**
     * Started in the constructor and quit in onDestroy; it runs the jobs posted by onDectBeauty.
     */
    private HandlerThread detectThread = new HandlerThread("detect");

    private Handler detectHandler;
    // 表示是否正在检测
    boolean isDetecting;

    /**
     * Only Java-side setup happens here; the camera texture, SurfaceTexture and output texture are
     * created later in onSurfaceChanged on the GL thread.
     */
    public CameraRender(Context context, CameraManager cameraManager, LivePublish livePublish, GLSurfaceView glSurfaceView){
        mContext =context;
        mLivePublish = livePublish;
        mGLSurfaceView = glSurfaceView;
        mCameraManager = cameraManager;
        mCameraMatrix =new ICameraMatrix(context);
        mImageMatrix = new ImageMatrix(context);
        // Direct, native-order storage at 4 bytes per float so GL can read it; it starts with
        // unrotated coordinates and onSurfaceChanged refills it. The Buffer cast makes position()
        // bind to the Buffer method, which exists on older runtimes too.
        mTextureBuffer = ByteBuffer
                .allocateDirect(OpenglUtil.TEXTURE_NO_ROTATION.length * 4)
                .order(ByteOrder.nativeOrder())
                .asFloatBuffer();
        ((Buffer) mTextureBuffer.put(OpenglUtil.TEXTURE_NO_ROTATION)).position(0);
        // start must come before getLooper, which returns null for a thread that is not alive.
        detectThread.start();
        detectHandler = new Handler(detectThread.getLooper());
        mBufferhelper = new TexureToBufferHelper();
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {

    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        // Skips the whole setup when no camera is open or the double-change check reports true,
        // leaving any earlier textures and buffers in place.
        if (mCameraManager.mCamera == null ||NoDoubleClickUtil.isDoubleChanged()){
            return;
        }
        mSurfaceWidth = width;
        mSurfaceHeight = height;
        GLES20.glClearColor(0, 0, 0, 1);
        GLES20.glEnable(GLES20.GL_DEPTH_TEST);
        // Texture coordinates follow the camera's rotation angle; only the front camera passes
        // true as the third argument.
        if(mCameraManager.getIsFront()){
            textureCords = OpenglUtil.getRotation(mCameraManager.angle, false, true);
        }else{
            textureCords = OpenglUtil.getRotation(mCameraManager.angle, false, false);
        }

        ((Buffer) mTextureBuffer).clear();
        ((Buffer) mTextureBuffer.put(textureCords)).position(0);

        SurfaceTexture oldSurfaceTexture = mSurfaceTexture;
        // On the first call mTextureId is 0, and GL silently ignores a request to delete texture
        // 0.
        GLES20.glDeleteTextures(1, new int[]{mTextureId}, 0);
        mTextureId = ICameraMatrix.getExternalOESTextureID();
        mSurfaceTexture = new SurfaceTexture(mTextureId);
        mSurfaceTexture.setOnFrameAvailableListener(this);
        if (oldSurfaceTexture != null) {
            oldSurfaceTexture.release();
        }
        // Preview starts on the new SurfaceTexture so camera frames land in the freshly created
        // external texture.
        mCameraManager.startPreview(mSurfaceTexture);
        mCameraManager.actionDetect(this);
        mCameraMatrix.init(mCameraManager.getIsFront());
        mImageMatrix.init();
        mCameraMatrix.initCameraFrameBuffer(mCameraManager.cameraWidth,mCameraManager.cameraHeight);
        mCameraMatrix.onOutputSizeChanged(mCameraManager.cameraWidth,mCameraManager.cameraHeight);

        if (mOutTextureId != null) {
            GLES20.glDeleteTextures(1, mOutTextureId, 0);
        }
        // The previous output texture is deleted first so repeated surface changes do not pile up
        // textures.
        mOutTextureId = OpenglUtil.initTextureID(mCameraManager.cameraWidth, mCameraManager.cameraHeight);
        GLES20.glViewport(0, 0, width, height);
        // Must run before sceenAutoFit, which writes into mVertexBuffer without allocating it.
        changeImageDisplaySize(width, height);
        sceenAutoFit(width, height,mCameraManager.cameraWidth ,mCameraManager.cameraHeight ,mCameraManager.angle);
        mBufferhelper.onOutputSizeChanged(mCameraManager.cameraWidth, mCameraManager.cameraHeight);

        initBeautyParam();

    }

    @Override
    public void onDrawFrame(GL10 gl) {
        GLES20.glClearColor(0, 0, 0, 0);
        GLES20.glClear(GLES20.GL_DEPTH_BUFFER_BIT | GLES20.GL_COLOR_BUFFER_BIT);
        // Latches the newest camera frame; the transform matrix read next belongs to that frame,
        // so this order matters.
        updateTexture();

        float[] mtx = new float[16];
        mSurfaceTexture.getTransformMatrix(mtx);
        mCameraMatrix.setTextureTransformMatrix(mtx);

        if(Util.isFiltered){
            Util.isFiltered = false;
            if(TextUtils.isEmpty(Util.filterPath)){

            }
        }

        mCameraMatrix.onDrawToTexture(mTextureId);

        //只会作用于读像素操作
        GLES20.glViewport(0, 0, mSurfaceWidth, mSurfaceHeight);

            // Pixels are read back before framebuffer 0 is bound for the screen pass.
            mBufferhelper.readOriginPixels();
        if(mCameraManager.getIsFront()){
            long st = System.currentTimeMillis();
            // Front-camera output is mirrored in place at camera size before sendData ships it.
            Util.mirror(mLivePublish.getOutputBuffer(), mCameraManager.cameraWidth, mCameraManager.cameraHeight);
            LogUtil.d("---------mirror time: " + (System.currentTimeMillis() - st));
        }
        mLivePublish.sendData();

        // Binding 0 returns to the window surface so the final draw lands on screen.
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
        GLES20.glViewport(0, 0, mSurfaceWidth, mSurfaceHeight);
        mImageMatrix.onDrawFrame(mOutTextureId[0], mVertexBuffer, mTextureBuffer);
    }

    /**
     * Synchronized on this like onFrameAvailable, so latching a frame never overlaps the
     * frame-available callback.
     */
    private synchronized void updateTexture(){
        mSurfaceTexture.updateTexImage();
    }

    /**
     * SurfaceTexture calls this for each new camera frame; requestRenderListener is used without a
     * null check, so it must already be set.
     */
    @Override
    public synchronized void onFrameAvailable(SurfaceTexture surfaceTexture) {
        requestRenderListener.startRequestRender();
    }


    public void setRequestRenderListener(RequestRenderListener requestRenderListener) {
        this.requestRenderListener = requestRenderListener;
    }

    /**
     * Scales the quad by ratioMax so the image covers the surface in both directions. Example: a
     * 1080x2160 surface at angle 90 with a 1280x720 camera becomes 2160x1080 output, ratioMax is
     * 1.6875, the scaled image is 2160x1215, and the rotated branch gives ratioWidth 1215/1080 =
     * 1.125 and ratioHeight 1.0.
     */
    private void changeImageDisplaySize(int width, int height) {
        int outputWidth = width;
        int outputHeight = height;
        if (mCameraManager.angle == 270 || mCameraManager.angle == 90) {
            outputWidth = height;
            outputHeight = width;
        }
        float ratio1 = (float) outputWidth / mCameraManager.cameraWidth;
        float ratio2 = (float) outputHeight / mCameraManager.cameraHeight;
        float ratioMax = Math.max(ratio1, ratio2);
        int imageWidthNew = Math.round(mCameraManager.cameraWidth * ratioMax);
        int imageHeightNew = Math.round(mCameraManager.cameraHeight * ratioMax);
        float ratioWidth = imageWidthNew / (float) outputWidth;
        float ratioHeight = imageHeightNew / (float) outputHeight;
        // The ratios are swapped back here because they were computed in camera orientation while
        // the vertices are in screen orientation.
        if (mCameraManager.angle == 270 || mCameraManager.angle == 90) {
            ratioWidth = imageHeightNew / (float) outputHeight;
            ratioHeight = imageWidthNew / (float) outputWidth;
        }
        float[] cube = new float[]{
                TextureRotationUtil.CUBE[0] * ratioWidth, TextureRotationUtil.CUBE[1] * ratioHeight,
                TextureRotationUtil.CUBE[2] * ratioWidth, TextureRotationUtil.CUBE[3] * ratioHeight,
                TextureRotationUtil.CUBE[4] * ratioWidth, TextureRotationUtil.CUBE[5] * ratioHeight,
                TextureRotationUtil.CUBE[6] * ratioWidth, TextureRotationUtil.CUBE[7] * ratioHeight,
        };
        if (mVertexBuffer == null) {
            mVertexBuffer = ByteBuffer.allocateDirect(cube.length * 4)
                    .order(ByteOrder.nativeOrder())
                    .asFloatBuffer();
        }
        ((Buffer) mVertexBuffer).clear();
        ((Buffer) mVertexBuffer.put(cube)).position(0);
    }
    /**
     * Only an angle of 90 or 270 changes anything. The camera size is swapped to screen
     * orientation, and the vertex buffer is rebuilt from base CUBE values only when the width
     * ratio exceeds the height ratio by at least 0.0001 and the camera is not wider than the
     * screen.
     */
    public void sceenAutoFit(int screenW, int screenH, int cameraW, int cameraH, int angle) {
        if (angle == 90 || angle == 270) {
            int temp = cameraW;
            cameraW = cameraH;
            cameraH = temp;
            float ratioW = screenW * 1f / cameraW;
            float ratioH = screenH * 1f / cameraH;
            if (ratioW - ratioH < 0.0001 || cameraW > screenW) {

            } else {
                //按照W方向填充
                if (ratioW > ratioH) {
                    float offsetY = cameraH * ratioW * 1.0f - cameraH;
                    // This reduces to (ratioW - 1) / 2; the first two vertices' y values drop by
                    // it and the last two rise by it. Example: a 1080x1800 screen with a 1280x720
                    // camera gives 720x1280, ratioW 1.5, ratioH 1.40625, offsetY 640 and
                    // offsetYRatio 0.25.
                    float offsetYRatio = offsetY / (cameraH * 2.0f);
                    float[] cube = new float[]{
                            OpenglUtil.CUBE[0], OpenglUtil.CUBE[1] - offsetYRatio, OpenglUtil.CUBE[2], OpenglUtil.CUBE[3] - offsetYRatio,
                            OpenglUtil.CUBE[4], OpenglUtil.CUBE[5] + offsetYRatio, OpenglUtil.CUBE[6], OpenglUtil.CUBE[7] + offsetYRatio,
                    };
                    ((Buffer) mVertexBuffer).clear();
                    ((Buffer) mVertexBuffer.put(cube)).position(0);
                } else {
                    //按照H方向填充
                }
            }
        } else {

        }
    }


    /**
     * Camera preview frames go through the same one-at-a-time detect gate as the reset calls.
     */
    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        onDectBeauty(data, mCameraManager.cameraWidth, mCameraManager.cameraHeight);
    }

    // 用假数据重置检测状态
    public void callFackDataDetect() {
        // Each pass clears isDetecting first, so all five calls post a job to the detect thread.
        for (int i = 0; i < 5; i++) {
            byte[] data = new byte[6];
            isDetecting = false;
            onDectBeauty(data, 2, 2);
        }
    }

    private void onDectBeauty(final byte[] data, final int cameraWidth, final int cameraHeight){
        // Only one job is queued at a time; calls that arrive while a job is pending are dropped
        // until the detect thread clears the flag.
        if (!isDetecting){
            isDetecting = true;
            detectHandler.post(new Runnable() {
                @Override
                public void run() {
                    isDetecting = false;
                }
            });
        }
    }

    /**
     * GL deletes must run on the GL thread, so the cleanup is queued on the GLSurfaceView; the -1
     * check skips queueing once an earlier cleanup task has run.
     */
    public void deleteTextures(){
        if (mTextureId != -1){
            mGLSurfaceView.queueEvent(new Runnable() {
                @Override
                public void run() {
                    mCameraMatrix.destroyFramebuffers();
                    mCameraMatrix.destroy();
                    mImageMatrix.destroy();
                    mBufferhelper.destroy();
                    GLES20.glDeleteTextures(1, new int[]{mTextureId}, 0);
                    mTextureId = -1;
                    if (mOutTextureId != null) {
                        GLES20.glDeleteTextures(1, mOutTextureId, 0);
                        mOutTextureId = null;
                    }
                    // Once these are null, onSurfaceChanged and onDrawFrame would dereference
                    // them, so no further surface change or draw may follow.
                    mCameraMatrix = null;
                    mImageMatrix = null;
                    mBufferhelper = null;
                }
            });
        }
    }

    /**
     * The SurfaceTexture is released and the detect thread ends here; GL textures are freed by
     * deleteTextures.
     */
    public void onDestroy(){
        if (mSurfaceTexture != null) {
            mSurfaceTexture.release();
            mSurfaceTexture = null;
        }
        // quit stops the looper without running jobs still queued, so a pending detect job never
        // clears isDetecting.
        detectThread.quit();
    }

    private void initBeautyParam(){
        boolean isFront = mCameraManager.getIsFront();
        if (isFront){
        }else {
        }
        // Each level is stored as a string preference with a default; Float.parseFloat throws
        // NumberFormatException if a stored value is not a number.
        float beautyLevel = Float.parseFloat(PrefsUtil.getCommonStringPrefs("flag_live_beauty_level", "7.4"));
        float whiten = Float.parseFloat(PrefsUtil.getCommonStringPrefs("flag_live_whiten_level", "2"));
        float eye = Float.parseFloat(PrefsUtil.getCommonStringPrefs("flag_live_eye_level", "1.3"));
        float face = Float.parseFloat(PrefsUtil.getCommonStringPrefs("flag_live_face_level", "1.1"));
        float whole = Float.parseFloat(PrefsUtil.getCommonStringPrefs("flag_live_redden_level", "3.6"));
    }

    public void setShowSticker(final String showSticker){
        mGLSurfaceView.queueEvent(new Runnable() {
            @Override
            public void run() {
            }
        });
    }

    /**
     * Receives one startRequestRender call per frame-available notification, on whatever thread
     * SurfaceTexture delivers it.
     */
    public interface RequestRenderListener {
        void startRequestRender();
    }
}
