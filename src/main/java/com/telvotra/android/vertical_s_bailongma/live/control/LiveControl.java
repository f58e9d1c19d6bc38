package com.telvotra.android.vertical_s_bailongma.live.control;

import android.content.Context;
import android.os.Handler;
import android.view.View;

import com.telvotra.android.vertical_s_bailongma.live.txy.AvLiveActivity;
import com.telvotra.android.vertical_s_bailongma.live.txy.listener.OnCameraChangeListener;
import com.telvotra.android.vertical_s_bailongma.live.txy.listener.OnRoomActionListener;
import com.telvotra.android.vertical_s_bailongma.live.wq.ICamera;
import com.waqu.android.framework.store.model.Live;

/**
 * The control of a live room's audio and video, by the live's source: publishing for its anchor,
 * playing for a viewer. The room hands it the live and its handler, which gets 3 (check the
 * stream), 4 (the room's picture is up) and 2 (the stream is not getting out).
 */
public abstract class LiveControl {

    protected AvLiveActivity mAvLiveActivity;
    protected String mSourceType;
    protected OnRoomActionListener onRoomActionListener;
    protected OnCameraChangeListener onCameraChangeListener;
    /**
     * Starts true: the camera opens as the front one.
     */
    protected boolean currentCameraIsFront = true;
    /**
     * Null until setHandler. The control posts 3, 4 and 2 to it, with the meanings the class
     * comment gives.
     */
    protected Handler mHandler;
    /**
     * Null until setLive.
     */
    protected Live mLive;

    public void setLive(Live live) {
        mLive = live;
    }

    public void setHandler(Handler handler) {
        mHandler = handler;
    }

    public abstract void initControl();

    public abstract boolean isAvContentAvailable();

    public abstract void setOnRoomActionListener(OnRoomActionListener listener);

    public abstract void setOnCameraChangeListener(OnCameraChangeListener listener);

    public abstract void setFpsChangeListener(ICamera.FpsChangeListener fpsChangeListener);

    public abstract void setBeauty(int value, float progress);

    public abstract void showSticker(String path);

    public abstract void setMirror(boolean isMirror);

    public abstract void onSwitchCamera();

    public abstract void autoFocusCamera();

    /** Turns the flash on or off, and answers its new mode. */
    public abstract String setFlashMode();

    /** Starts the control on the room's video view. */
    public abstract void onCreate(Context context, View videoView);

    public abstract void onResume();

    public abstract void onPause();

    public abstract void onStop();

    public abstract void onDestroy();

    public abstract void enterRoom(int intent, boolean isRoomCreater);

    public abstract void exitRoom();

    /** The network changed: 0 none, 1 Wi-Fi, 2 mobile. */
    public abstract void setNetType(int netType);

    public abstract boolean hostRequestView(String identifier);

    public abstract void checkStreamReport();

    public abstract void recordVideo(boolean isStart);

    public abstract void pushStreamAction(boolean isPause);
}
