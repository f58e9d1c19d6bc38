/*
 * Declares the camera preview operations a live control uses: beauty and sticker effects,
 * switching and focus, access to the underlying Camera, lifecycle calls, and a listener told when
 * the frame rate changes.
 */
package com.telvotra.android.vertical_s_bailongma.live.wq;

import android.hardware.Camera;

/**
 * Describe: 摄像头
 */
public interface ICamera {

    void enableBeautify(boolean isEnable);

    void enableSticker(boolean isEnable);

    void setBeautyParam(int index, float value);

    void setShowSticker(String path);

    void switchCamera();

    void autoFocus();

    Camera getCamera();

    boolean isFrontCamera();

    void onResume();

    void onPause();

    void onDestroy();

    void setFpsChangeListener(FpsChangeListener listener);

    /**
     * 回调接口
     */
    interface FpsChangeListener {
        /**
         * fps改变时调用
         *
         * @param fps
         */
        void onFpsChanged(int fps);
    }
}
