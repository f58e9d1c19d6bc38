/*
 * Runs the publishing side of a live room. It loads the native av library, then onCreate wires up
 * a microphone recorder, a LivePublish stream publisher and an STCameraDisplay preview that is
 * given that publisher. LiveControl's camera calls (beauty, stickers, switching, focus, flash) go
 * to the camera display; mirror and network changes go to the publisher. Several of these calls
 * use objects made in onCreate without a null check, so onCreate must run first. onDestroy takes
 * down the publisher, then the camera, then the recorder.
 */
package com.telvotra.android.vertical_s_bailongma.live.wq.control;

import android.annotation.TargetApi;
import android.content.Context;
import android.hardware.Camera;
import android.opengl.GLSurfaceView;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;

import com.telvotra.android.vertical_s_bailongma.R;
import com.telvotra.android.vertical_s_bailongma.live.control.LiveControl;
import com.telvotra.android.vertical_s_bailongma.live.control.LivePublish;
import com.telvotra.android.vertical_s_bailongma.live.txy.AvLiveActivity;
import com.telvotra.android.vertical_s_bailongma.live.txy.listener.OnCameraChangeListener;
import com.telvotra.android.vertical_s_bailongma.live.txy.listener.OnRoomActionListener;
import com.telvotra.android.vertical_s_bailongma.live.wq.ICamera;
import com.telvotra.android.vertical_s_bailongma.live.wq.WqRecorder.AudioRecorder;
import com.telvotra.android.vertical_s_bailongma.live.wq.st.STCameraDisplay;

/**
 * LiveControl wrap
 */
public class WqControl extends LiveControl {
    private AudioRecorder mAudioRecorder;
    private ICamera mCameraDisplay;
    private LivePublish mLivePublish;

    public WqControl(AvLiveActivity avLiveActivity, String sourceType) {
        this.mAvLiveActivity = avLiveActivity;
        this.mSourceType = sourceType;
        initControl();
    }

    @Override
    public void initControl() {
        // Runs from the constructor, so the library is loaded before onCreate.
        System.loadLibrary("wqavsdk");
    }

    @Override
    public boolean isAvContentAvailable() {
        return true;
    }

    @Override
    public void setOnRoomActionListener(OnRoomActionListener listener) {
        this.onRoomActionListener = listener;
    }

    @Override
    public void setOnCameraChangeListener(OnCameraChangeListener listener) {
        this.onCameraChangeListener = listener;
    }

    @Override
    public void setFpsChangeListener(ICamera.FpsChangeListener fpsChangeListener) {
        // Ignored before onCreate has made the camera display, and for a null listener.
        if (mCameraDisplay != null && fpsChangeListener != null)
            mCameraDisplay.setFpsChangeListener(fpsChangeListener);
    }

    @Override
    public void setBeauty(int value, float progress) {
        // Progress is divided by ten before it reaches the display, so 50 becomes 5.0.
        mCameraDisplay.setBeautyParam(value, progress/10.0f);
    }

    @Override
    public void showSticker(String path) {
        // A null or empty path turns stickers off and clears the sticker; any other path turns
        // them on and shows it.
        if (TextUtils.isEmpty(path)) {
            mCameraDisplay.enableSticker(false);
            mCameraDisplay.setShowSticker(null);
        } else {
            mCameraDisplay.enableSticker(true);
            mCameraDisplay.setShowSticker(path);
        }
    }

    @Override
    public void setMirror(boolean isMirror) {
        mLivePublish.setMirror(isMirror);
    }

    @Override
    public void onSwitchCamera() {
        mCameraDisplay.switchCamera();
        // The facing is read back from the display after the switch instead of being flipped here,
        // so the stored value follows the display's own state.
        currentCameraIsFront = mCameraDisplay.isFrontCamera();
        if (null != onCameraChangeListener) {
            onCameraChangeListener.onSwitchCameraComplete(currentCameraIsFront, 0);
        }
    }

    @Override
    public void autoFocusCamera() {
        mCameraDisplay.autoFocus();
    }

    @Override
    public String setFlashMode() {
        // With no open camera, nothing changes and off is reported.
        if (mCameraDisplay.getCamera() == null) {
            return Camera.Parameters.FLASH_MODE_OFF;
        }
        String flashMode;
        Camera.Parameters parameters = mCameraDisplay.getCamera().getParameters();
        // Torch goes to off, and any other mode, null included, goes to torch; the chosen mode is
        // applied and returned.
        if (Camera.Parameters.FLASH_MODE_TORCH.equals(parameters.getFlashMode())) {//已开启变为不开启
            flashMode = Camera.Parameters.FLASH_MODE_OFF;
            parameters.setFlashMode(flashMode);
        } else {//未开启变为开启
            flashMode = Camera.Parameters.FLASH_MODE_TORCH;
            parameters.setFlashMode(flashMode);
        }
        mCameraDisplay.getCamera().setParameters(parameters);
        return flashMode;
    }


    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    @Override
    public void onCreate(Context context, View videoView) {
        mAudioRecorder = new AudioRecorder();
        // The publisher is built first because the camera display takes it in its constructor; its
        // stream settings come from mLive.
        mLivePublish = new LivePublish(mLive.publishUrl, mLive.fps, mLive.hardCodeAble, mLive.bitRate, "c_waqu");
        mCameraDisplay = new STCameraDisplay(context, (GLSurfaceView) videoView.findViewById(R.id.gl_camera_view), mLivePublish);
        mCameraDisplay.enableBeautify(true);

        // Audio capture starts here and keeps running until onDestroy; onPause does not stop it.
        mAudioRecorder.startRecorder();
        mCameraDisplay.onResume();
        mLivePublish.startCheckStream();
        mLivePublish.setAvLiveHandler(mHandler);

        if (onCameraChangeListener != null) {
            onCameraChangeListener.onEnableCameraComplete(true, 0);
        }

        if (null != onRoomActionListener) {
            onRoomActionListener.onRoomViewCreated();
            // The recorder gets the room listener only if one is set at this point; a listener set
            // later through setOnRoomActionListener does not reach it.
            mAudioRecorder.setOnRoomActionListener(onRoomActionListener);
        }

        if (null != mHandler) {
            // Message 3 is posted ten seconds after creation.
            mHandler.sendEmptyMessageDelayed(3, 10000L);
        }
    }

    @Override
    public void onResume() {
        if (mCameraDisplay != null) {
            mCameraDisplay.onResume();
        }
    }

    @Override
    public void onPause() {
        // The camera is let go in the background; onResume opens it again. The microphone and the
        // publisher go on, so the live keeps its sound.
        if (mCameraDisplay != null) {
            mCameraDisplay.onPause();
        }
    }

    @Override
    public void onStop() {

    }

    @Override
    public void onDestroy() {
        // The publisher is destroyed first, then the camera is paused and destroyed, and audio is
        // released last.
        mLivePublish.destroy();
        mCameraDisplay.onPause();
        mCameraDisplay.onDestroy();
        mAudioRecorder.release();
    }

    @Override
    public void enterRoom(int intent, boolean isRoomCreater) {
        mHandler.sendEmptyMessage(4);
        if (null != onRoomActionListener) {
            onRoomActionListener.onRoomCreate(0);
        }
    }

    @Override
    public void exitRoom() {

    }

    @Override
    public void setNetType(int netType) {
        // Null-guarded, so a network change before onCreate is ignored.
        if (mLivePublish != null) {
            mLivePublish.onNetChange(netType);
        }
    }

    @Override
    public boolean hostRequestView(String identifier) {
        return true;
    }

    @Override
    public void checkStreamReport() {
    }

    @Override
    public void recordVideo(boolean isStart) {
        // Only stopping a recording posts message 1; starting does nothing here.
        if (!isStart && null != mHandler) {
            mHandler.sendEmptyMessage(1);
        }
    }

    @Override
    public void pushStreamAction(boolean isPause) {
    }
}
