package com.telvotra.android.vertical_s_bailongma.live.wq.ks;

import android.graphics.SurfaceTexture;
import android.hardware.Camera;

import com.waqu.android.framework.utils.LogUtil;

import java.io.IOException;

/**
 * The device camera of the live: opened on the front one when there is one, its preview size
 * (cameraWidth x cameraHeight, the largest up to 1280 wide) and its angle to the screen.
 */
public class CameraManager {

    public Camera mCamera;
    public int cameraWidth;
    public int cameraHeight;
    public int angle;
    private boolean mIsFront = true;

    /** Opens the camera of the side, or the other one when the device has none there. */
    public boolean openCamera(boolean front) {
        // Any open camera is released first; answers false when the device has no camera or it
        // cannot be opened, such as when it is in use.
        releaseCamera();
        int id = findCamera(front ? Camera.CameraInfo.CAMERA_FACING_FRONT : Camera.CameraInfo.CAMERA_FACING_BACK);
        if (id < 0) {
            id = findCamera(front ? Camera.CameraInfo.CAMERA_FACING_BACK : Camera.CameraInfo.CAMERA_FACING_FRONT);
        }
        if (id < 0) {
            return false;
        }
        try {
            mCamera = Camera.open(id);
        } catch (RuntimeException e) {
            LogUtil.e(e);
            return false;
        }
        Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(id, info);
        // Taken from the camera actually opened, which may be on the other side.
        mIsFront = info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT;
        // The clockwise rotation in degrees, 0, 90, 180 or 270, that makes the camera image
        // upright in the screen's natural orientation.
        angle = info.orientation;
        Camera.Size best = null;
        // The widest size up to 1280: of 1920x1080, 1280x720 and 640x480 it picks 1280x720. With
        // none that narrow, the preview size and cameraWidth/cameraHeight stay as they were.
        for (Camera.Size size : mCamera.getParameters().getSupportedPreviewSizes()) {
            if (size.width <= 1280 && (best == null || size.width > best.width)) {
                best = size;
            }
        }
        if (best != null) {
            Camera.Parameters parameters = mCamera.getParameters();
            parameters.setPreviewSize(best.width, best.height);
            mCamera.setParameters(parameters);
            cameraWidth = best.width;
            cameraHeight = best.height;
        }
        return true;
    }

    private static int findCamera(int facing) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
            Camera.getCameraInfo(i, info);
            if (info.facing == facing) {
                return i;
            }
        }
        return -1;
    }

    public boolean getIsFront() {
        return mIsFront;
    }

    public void startPreview(SurfaceTexture surfaceTexture) {
        try {
            mCamera.setPreviewTexture(surfaceTexture);
            mCamera.startPreview();
        } catch (IOException e) {
            LogUtil.e(e);
        }
    }

    /** Hands the camera's preview frames to the callback. */
    public void actionDetect(Camera.PreviewCallback callback) {
        mCamera.setPreviewCallback(callback);
    }

    public void releaseCamera() {
        if (mCamera != null) {
            // The callback is removed before stopping, so no frame reaches it from a released
            // camera.
            mCamera.setPreviewCallback(null);
            mCamera.stopPreview();
            mCamera.release();
            mCamera = null;
        }
    }
}
