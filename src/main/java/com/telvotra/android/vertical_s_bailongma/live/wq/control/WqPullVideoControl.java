/*
 * Plays a live room's FLV pull stream in a WqPullLiveView for a viewer, and leaves the
 * publishing-side LiveControl calls empty. onCreate sets up the view, starts loading through
 * prepareStart and installs the player listeners. A prepared stream clears the error state and
 * signals the room, and completion shows the activity's live-exception dialog. Errors reload the
 * stream until the retry budget runs out and then show a retry or exit dialog, and info events
 * report buffering and first-frame times to analytics. setNetType restarts a failed pull when any
 * network type other than 0 arrives.
 */
package com.telvotra.android.vertical_s_bailongma.live.wq.control;

import android.content.Context;
import android.view.View;

import com.waqu.android.framework.analytics.Analytics;
import com.waqu.android.framework.utils.LogUtil;
import com.waqu.android.framework.utils.NetworkUtil;
import com.telvotra.android.vertical_s_bailongma.R;
import com.telvotra.android.vertical_s_bailongma.live.control.LiveControl;
import com.telvotra.android.vertical_s_bailongma.live.txy.AvLiveActivity;
import com.telvotra.android.vertical_s_bailongma.live.txy.listener.OnCameraChangeListener;
import com.telvotra.android.vertical_s_bailongma.live.txy.listener.OnRoomActionListener;
import com.telvotra.android.vertical_s_bailongma.live.txy.view.LiveCreaterExistDialog;
import com.telvotra.android.vertical_s_bailongma.live.wq.ICamera;
import com.telvotra.android.vertical_s_bailongma.live.wq.view.WqPullLiveView;

import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.player.IjkMediaPlayer;

/**
 * LiveControl wrap
 */
public class WqPullVideoControl extends LiveControl {

    private WqPullLiveView mWqPullLiveView;
    /**
     * Start time of the current buffering stall; it is set when buffering starts and read, then
     * reset to 0, when buffering ends.
     */
    private long mBufferingTime;
    /**
     * Counts remaining automatic retries; the third error in a row (with no picture shown between)
     * stops retrying and marks the pull as failed.
     */
    private int mErrorTryCount = 3;
    /**
     * Set by every prepareStart, so the first-frame time counts from the latest load or reload.
     */
    private long mStartLoadTime;
    /**
     * Becomes true only when the retry budget runs out; onPrepared and onCompletion clear it, and
     * setNetType restarts the pull only while it is set.
     */
    private boolean mPullErrored = false;

    public WqPullVideoControl(AvLiveActivity avLiveActivity, String sourceType) {
        this.mAvLiveActivity = avLiveActivity;
        this.mSourceType = sourceType;
        initControl();
    }


    @Override
    public void initControl() {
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

    }

    @Override
    public void setFpsChangeListener(ICamera.FpsChangeListener fpsChangeListener) {

    }

    @Override
    public void setBeauty(int value, float progress) {

    }

    @Override
    public void showSticker(String path) {

    }

    @Override
    public void setMirror(boolean isMirror) {

    }

    @Override
    public void onSwitchCamera() {

    }

    @Override
    public void autoFocusCamera() {

    }

    @Override
    public String setFlashMode() {
        // A viewer has no camera, so no flash mode is reported.
        return null;
    }

    @Override
    public void onCreate(Context context, View videoView) {
        // The cast needs the view found under v_pull_live_view to be a WqPullLiveView.
        mWqPullLiveView = (WqPullLiveView) videoView.findViewById(R.id.v_pull_live_view);
        mWqPullLiveView.enablePlayLive(true);
        mWqPullLiveView.setBufferSize(3);
        // Loading starts before the listeners below are installed.
        prepareStart();
        mWqPullLiveView.setAspectRatio(1);

        if (null != onRoomActionListener) {
            onRoomActionListener.onRoomViewCreated();
        }

        mWqPullLiveView.setOnPreparedListener(new IMediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(IMediaPlayer mp) {
                // A prepared stream ends the error state; message 4 goes to the handler, and the
                // room listener gets codes 3 and 5.
                mPullErrored = false;
                LogUtil.d("-------------pull onPrepared ");
                mHandler.sendEmptyMessage(4);
                if (null != onRoomActionListener) {
                    onRoomActionListener.onEndpointsUpdateInfo(3, null);
                    onRoomActionListener.onEndpointsUpdateInfo(5, null);
                }
            }
        });

        mWqPullLiveView.setOnCompletionListener(new IMediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(IMediaPlayer mp) {
                mPullErrored = false;
                LogUtil.d("---------------pull onCompletion ");
                if (mAvLiveActivity != null) {
                    // The end of the stream is shown as a live exception and is not retried.
                    mAvLiveActivity.showLiveExceptionDialog();
                }
            }
        });

        mWqPullLiveView.setOnErrorListener(new IMediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(IMediaPlayer iMediaPlayer, int what, int extra) {
                LogUtil.d("---------------pull onError " + what + " i1: " + extra);
                // The count is reset when the picture starts, so only three errors in a row show
                // the dialog instead of retrying.
                mErrorTryCount--;
                // Starting from 3, the first and second errors reload the stream (2 and then 1
                // left), and the third brings the count to 0 and fails the pull.
                if (mErrorTryCount > 0) {
                    prepareStart();
                } else {
                    mPullErrored = true;
                    // With no network, no dialog appears; setNetType restarts the pull once a
                    // connection comes back.
                    if (NetworkUtil.isConnected(mAvLiveActivity) && mAvLiveActivity != null) {
                        showPullErrorDialog();
                    }
                }
                // Returning true marks the error as handled by this listener.
                return true;
            }
        });

        mWqPullLiveView.setOnInfoListener(new IMediaPlayer.OnInfoListener() {
            @Override
            public boolean onInfo(IMediaPlayer mp, int what, int extra) {
                switch (what) {
                    case IMediaPlayer.MEDIA_INFO_BUFFERING_START:
                        LogUtil.d("------onInfo buffering start--- ");
                        mBufferingTime = System.currentTimeMillis();
                        break;
                    case IMediaPlayer.MEDIA_INFO_BUFFERING_END:
                        LogUtil.d("------onInfo buffering end--- ");
                        // Stall length: only stalls over one second are sent, so a 1500 ms stall
                        // goes out as rdt:1500 and an 800 ms one is dropped.
                        long bufferTime = System.currentTimeMillis() - mBufferingTime;
                        mBufferingTime = 0;
                        if (bufferTime > 1000) {
                            Analytics.getInstance().event("live_buft", "lsid:" + mLive.lsid, "rdt:" + bufferTime);
                        }
                        break;
                    case IMediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START:
                        // Time from the latest prepareStart to the first rendered frame.
                        Analytics.getInstance().event("live_rdt", "lsid:" + mLive.lsid, "rdt:" + (System.currentTimeMillis() - mStartLoadTime));
                        // The picture plays: a later error gets the full retry budget again.
                        mErrorTryCount = 3;
                        break;
                    default:
                        LogUtil.d("------onInfo what: " + what);
                        break;
                }
                return false;
            }
        });

    }

    public void prepareStart() {
        mStartLoadTime = System.currentTimeMillis();
        // Without a pull stream no path is set, but the load start time is still reset.
        if (mLive.pullStream != null) {
            mWqPullLiveView.setVideoPath(mLive.pullStream.flv);
        }
    }

    @Override
    public void onResume() {
    }

    @Override
    public void onPause() {
    }

    @Override
    public void onStop() {
    }

    @Override
    public void onDestroy() {
        mWqPullLiveView.stopPlayback();
        IjkMediaPlayer.native_profileEnd();
    }

    @Override
    public void enterRoom(int intent, boolean isRoomCreater) {
        // A viewer reports room creation with code 0 straight away, with nothing else to set up.
        if (null != onRoomActionListener) {
            onRoomActionListener.onRoomCreate(0);
        }

    }

    @Override
    public void exitRoom() {

    }

    @Override
    public void setNetType(int netType) {
        // retry pulling once the network comes back after repeated errors
        if (mPullErrored && netType != 0) {
            // Restores the full budget of three tries, and stops the current playback before
            // reloading.
            mErrorTryCount = 3;
            mWqPullLiveView.stopPlayback();
            prepareStart();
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
    }

    @Override
    public void pushStreamAction(boolean isPause) {
    }

    private void showPullErrorDialog() {
        // Retry reloads the stream and exit finishes the activity; each acts only while the
        // activity is not finishing.
        final LiveCreaterExistDialog loadErrorDialog = new LiveCreaterExistDialog(mAvLiveActivity);
        // Nothing is shown when the activity is already finishing.
        if (!mAvLiveActivity.isFinishing() && !loadErrorDialog.isShowing()) {
            loadErrorDialog.showDialog(R.drawable.ic_notice, "加载直播异常，请重试", "重试", "退出", new LiveCreaterExistDialog.LiveDialogListener() {
                @Override
                public void posListener() {
                    if (mAvLiveActivity != null && !mAvLiveActivity.isFinishing()) {
                        loadErrorDialog.dismiss();
                        // Retrying from the dialog does not reset mErrorTryCount, so an error
                        // before the picture starts shows the dialog again straight away.
                        prepareStart();
                    }
                }

                @Override
                public void cancleListener() {
                    if (mAvLiveActivity != null && !mAvLiveActivity.isFinishing()) {
                        loadErrorDialog.dismiss();
                        mAvLiveActivity.finish();
                    }
                }

            });
        }
    }
}
