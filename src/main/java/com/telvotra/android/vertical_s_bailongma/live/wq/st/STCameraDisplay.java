/*
 * Wires one CameraManager and one CameraRender to the given GLSurfaceView and forwards the ICamera
 * calls to them. The render's request-render callback both counts a frame and asks the view to
 * draw, so the fps counts only the frames it requests. Lifecycle calls keep the camera and the GL
 * thread in step: the camera opens before the view resumes, and the view pauses before the camera
 * is released.
 */
package com.telvotra.android.vertical_s_bailongma.live.wq.st;

import android.content.Context;
import android.hardware.Camera;
import android.opengl.GLSurfaceView;
import android.os.SystemClock;

import com.telvotra.android.vertical_s_bailongma.live.control.LivePublish;
import com.telvotra.android.vertical_s_bailongma.live.wq.ICamera;
import com.telvotra.android.vertical_s_bailongma.live.wq.ks.CameraManager;
import com.telvotra.android.vertical_s_bailongma.live.wq.ks.CameraRender;

/**
 * The anchor's camera display: the camera, rendered on the GLSurfaceView by CameraRender, which
 * pushes each frame to LivePublish. The SenseTime SDK is not here: the beautify and sticker
 * settings are kept, not applied. The frames rendered each second are the fps.
 */
public class STCameraDisplay implements ICamera {

    private final GLSurfaceView mGLSurfaceView;
    private final CameraManager mCameraManager = new CameraManager();
    private final CameraRender mRender;
    private boolean mBeautifyEnabled;
    private boolean mStickerEnabled;
    /**
     * Indexed by setBeautyParam, so indices run 0 to 5; any other index throws
     * ArrayIndexOutOfBoundsException.
     */
    private final float[] mBeautyParams = new float[6];
    private String mStickerPath;
    private FpsChangeListener mFpsChangeListener;
    /**
     * 0 until the first counted frame, which marks that first window as not to be reported.
     */
    private long mFpsSecondStart;
    private int mFrames;

    public STCameraDisplay(Context context, GLSurfaceView glSurfaceView, LivePublish livePublish) {
        mGLSurfaceView = glSurfaceView;
        mRender = new CameraRender(context, mCameraManager, livePublish, glSurfaceView);
        mRender.setRequestRenderListener(() -> {
            countFrame();
            mGLSurfaceView.requestRender();
        });
        // The client version must be set before setRenderer, which starts the GL thread.
        mGLSurfaceView.setEGLContextClientVersion(2);
        mGLSurfaceView.setRenderer(mRender);
        // With RENDERMODE_WHEN_DIRTY, a frame is drawn only when the render listener calls
        // requestRender.
        mGLSurfaceView.setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
    }

    private void countFrame() {
        long now = SystemClock.uptimeMillis();
        mFrames++;
        // The frame that closes a window is counted in it. For example, with a window started at
        // 5000 ms and 25 frames after it, a 26th frame at 6010 ms reports 26 and starts a new
        // window at 6010.
        if (now - mFpsSecondStart >= 1000) {
            // The first window began at 0 rather than at a real frame, so its count is not
            // reported.
            if (mFpsChangeListener != null && mFpsSecondStart > 0) {
                mFpsChangeListener.onFpsChanged(mFrames);
            }
            mFpsSecondStart = now;
            mFrames = 0;
        }
    }

    @Override
    public void enableBeautify(boolean isEnable) {
        mBeautifyEnabled = isEnable;
    }

    @Override
    public void enableSticker(boolean isEnable) {
        mStickerEnabled = isEnable;
    }

    @Override
    public void setBeautyParam(int index, float value) {
        mBeautyParams[index] = value;
    }

    @Override
    public void setShowSticker(String path) {
        mStickerPath = path;
        mRender.setShowSticker(path);
    }

    /** Opens the other side's camera and renders it anew. */
    @Override
    public void switchCamera() {
        mCameraManager.openCamera(!mCameraManager.getIsFront());
        // Pausing and resuming the view makes it build its EGL surface again and call the
        // renderer's surface callbacks with the newly opened camera.
        mGLSurfaceView.onPause();
        mGLSurfaceView.onResume();
    }

    @Override
    public void autoFocus() {
        // The camera is null between onPause and onResume, so focus requests are dropped then; the
        // null callback means the result is ignored.
        if (mCameraManager.mCamera != null) {
            mCameraManager.mCamera.autoFocus(null);
        }
    }

    @Override
    public Camera getCamera() {
        return mCameraManager.mCamera;
    }

    @Override
    public boolean isFrontCamera() {
        return mCameraManager.getIsFront();
    }

    @Override
    public void onResume() {
        // Reopens only after onPause released the camera, keeping the side last used.
        if (mCameraManager.mCamera == null) {
            mCameraManager.openCamera(mCameraManager.getIsFront());
        }
        mGLSurfaceView.onResume();
    }

    /** Lets the camera go; the render keeps its helpers, which onResume's new surface sets up again. */
    @Override
    public void onPause() {
        // GLSurfaceView.onPause waits for the GL thread to pause, so drawing stops before the
        // camera it draws from is released.
        mGLSurfaceView.onPause();
        mCameraManager.releaseCamera();
    }

    @Override
    public void onDestroy() {
        mRender.deleteTextures();
        mRender.onDestroy();
    }

    @Override
    public void setFpsChangeListener(FpsChangeListener listener) {
        mFpsChangeListener = listener;
    }
}
