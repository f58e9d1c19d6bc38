/*
 * Plays one short video (a Snap) inside a SnapPlayActivity, either from a cached file or through a
 * proxied network URL, and sizes the thumbnail, player and this view to the screen width. Player
 * callbacks (info, prepared, completion, error) drive the loading spinner, the thumbnail,
 * analytics and error dialogs. Error dialogs go through a weakly held handler, which drops them
 * once the activity is gone or finishing. Two pause flags are checked by every path that may
 * restart playback: a page pause from onPause/onResume and a scroll pause from
 * pauseVideo/continuePlay. Time spent paused is left out of the reported play time, and
 * stopPlaySnap reports that time and releases the player.
 */
package com.telvotra.android.vertical_s_bailongma.snap.controller;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Message;
import android.support.v4.view.GestureDetectorCompat;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.waqu.android.framework.analytics.Analytics;
import com.waqu.android.framework.store.model.Snap;
import com.waqu.android.framework.store.model.Topic;
import com.waqu.android.framework.utils.CommonUtil;
import com.waqu.android.framework.utils.ImageLoaderUtil;
import com.waqu.android.framework.utils.NetworkUtil;
import com.waqu.android.framework.utils.PrefsUtil;
import com.waqu.android.framework.utils.ScreenUtil;
import com.telvotra.android.vertical_s_bailongma.R;
import com.telvotra.android.vertical_s_bailongma.components.WeakHandler;
import com.telvotra.android.vertical_s_bailongma.keeper.HistoryKeeper;
import com.telvotra.android.vertical_s_bailongma.player.MediaPlayerWrapper;
import com.telvotra.android.vertical_s_bailongma.player.WqMediaPlayer;
import com.telvotra.android.vertical_s_bailongma.player.httpproxy.VideoCacheHttpProxy;
import com.telvotra.android.vertical_s_bailongma.snap.ui.SnapPlayActivity;
import com.telvotra.android.vertical_s_bailongma.snap.view.SnapPlayerView;
import com.telvotra.android.vertical_s_bailongma.ui.widget.CommonDialog;
import com.telvotra.android.vertical_s_bailongma.utils.SdkLevelUtil;
import com.telvotra.android.vertical_s_bailongma.utils.VideoSaveCameraUtil;

import tv.danmaku.ijk.media.player.IMediaPlayer;

public class SnapPlayController extends RelativeLayout implements WqMediaPlayer.OnInfoListener, WqMediaPlayer.OnPreparedListener, WqMediaPlayer.OnCompletionListener, WqMediaPlayer.OnErrorListener {

    /**
     * Handler message codes; PLAY_ERROR and PLAY_NET_ERROR carry the dialog title string in
     * msg.obj, and HIDE_CONTROLLER_DELAYED is posted with a 2000 ms delay by a single tap.
     */
    private static final int PLAY_ERROR = 1;// 视频播放错误
    private static final int PLAY_NET_ERROR = 3;// 无网络错误
    private static final int HIDE_CONTROLLER_DELAYED = 4; //延迟隐藏controller的消息

    private ImageView mSnapBg;//段子的图片
    private ProgressBar mLoadingPb;
    private SnapPlayActivity mActivity;
    private RelativeLayout mVideoTimePPRl;
    private GestureDetectorCompat mGestureDetector;
    private SnapPlayerView mWqIjkPlayer;//封装的IJKPlayer

    private Snap mSnap;//当前的短视频
    private SnapPlayHandler mHandler;
    private AlertDialog mPlayErrorDialog;//播放错误提示dialog
    private OnDoubleClickListener mOnDoubleClickListener;
    private ScreenReceiver mScreenReceiver;

    /**
     * 当前页面是否是Pause状态
     */
    private boolean isPagePause;

    /**
     * 滑动列表时是否是pause状态
     */
    private boolean isScrollPause;

    /**
     * Wall-clock ms of the first prepare, or 0 if playback has not started; each paused span moves
     * it later, and playEnd briefly reuses it to hold the duration.
     */
    private long mPlayStartTime;
    /**
     * Time of the latest pause; while it is nonzero, onPrepared treats a prepare as a re-prepare
     * and neither resets the start time nor sends the start event.
     */
    private long mPauseTime;

    /**
     * Start of the current buffering, used for the tm field reported when buffering ends.
     */
    private long loadingTime;
    /**
     * Position saved at a pause or at buffering start; a nonzero value at buffering end is
     * reported with the buffering time and then cleared.
     */
    private volatile long mSeekingPosition;

    public SnapPlayController(Context context) {
        super(context);
        init();
    }

    public SnapPlayController(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public SnapPlayController(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        registerReceivers();
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        unRegisterReceivers();
    }

    private void init() {
        // The cast requires the view to be inflated with a SnapPlayActivity context; any other
        // context throws ClassCastException here.
        mActivity = (SnapPlayActivity) getContext();
        inflate(getContext(), R.layout.include_snap_play_controller, this);
        mSnapBg = (ImageView) findViewById(R.id.img_snap_bg);
        mLoadingPb = (ProgressBar) findViewById(R.id.snap_play_pb_loading);
        mWqIjkPlayer = (SnapPlayerView) findViewById(R.id.ijk_player);
        // Probe size of 1024 * 1000 = 1,024,000 bytes of input read to detect the stream before
        // playback.
        mWqIjkPlayer.mVideoView.setProbesize(1024 * 1000L);
        mVideoTimePPRl = (RelativeLayout) findViewById(R.id.rl_mediacontroller_time_pp);

        // The handler holds the activity weakly and reaches this controller through it, so queued
        // messages do not keep a finished activity alive.
        mHandler = new SnapPlayHandler(mActivity);
        mGestureDetector = new GestureDetectorCompat(getContext(), new SnapGestureListener());
        registerListeners();
    }

    private void registerListeners() {
        //注册播放器监听回调
        mWqIjkPlayer.registerOnInfoListener(this);
        mWqIjkPlayer.registerOnPreparedListener(this);
        mWqIjkPlayer.registerOnCompletionListener(this);
        mWqIjkPlayer.registerOnErrorListener(this);
        //播放器设置
        mWqIjkPlayer.setLooping(true);
        mWqIjkPlayer.setAlongShow(true);
        mVideoTimePPRl.setVisibility(View.GONE);
        // Returning true consumes every touch, so the gesture detector receives the full sequence
        // from ACTION_DOWN that double-tap and confirmed single-tap detection need.
        setOnTouchListener((v, event) -> {
            mGestureDetector.onTouchEvent(event);
            return true;
        });
    }

    /**
     * A new receiver is created on each attach and unregistered in onDetachedFromWindow.
     */
    private void registerReceivers() {
        mScreenReceiver = new ScreenReceiver();
        final IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Intent.ACTION_SCREEN_OFF);
        intentFilter.addAction(Intent.ACTION_SCREEN_ON);
        mActivity.registerReceiver(mScreenReceiver, intentFilter);
    }

    private void unRegisterReceivers() {
        if (mScreenReceiver != null)
            mActivity.unregisterReceiver(mScreenReceiver);
    }

    private void showLoading(boolean isShow) {
        if (isShow) {
            mLoadingPb.setVisibility(View.VISIBLE);
        } else {
            mLoadingPb.setVisibility(View.GONE);
        }
    }

    /**
     * Swaps only the snap used by analytics, history and retry; playback is not restarted.
     */
    public void refreshSnap(Snap snap) {
        this.mSnap = snap;
    }

    /**
     * 播放snap
     */
    public void playSnap(Snap snap) {
        this.mSnap = snap;
        // The cache is looked up by qudianId; an empty result sends playback to the network path.
        String playableUri = VideoCacheHttpProxy.getCachedPath(mSnap.qudianId);
        if (TextUtils.isEmpty(playableUri)) {
            startDownloadPlay();
        } else {
            startLocalPlay(playableUri);
        }

        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mSnapBg.getLayoutParams();
        // Image height scaled to the screen width with integer math, multiplying first: a 720x1280
        // snap on a 1080 px screen gives 1080 * 1280 / 720 = 1920; with width <= 0 the formula
        // reduces to the snap height as is.
        if (mSnap.width <= 0) {
            layoutParams.height = ScreenUtil.getScreenWidth(getContext()) * mSnap.height / ScreenUtil.getScreenWidth(getContext());
        } else {
            layoutParams.height = ScreenUtil.getScreenWidth(getContext()) * mSnap.height / mSnap.width;
        }

        //缩略图显示
        ImageLoaderUtil.loadImage(mSnap.imgUrl, mSnapBg);

        //视频View的大小
        mWqIjkPlayer.setVideoSize(ScreenUtil.getScreenWidth(mActivity), layoutParams.height, 1);
        //背景
        mWqIjkPlayer.setBackgroundSize(ScreenUtil.getScreenWidth(mActivity), layoutParams.height);
        //视频背景区域的大小
        if (getLayoutParams() != null) {
            getLayoutParams().height = layoutParams.height;
        }
    }

    /**
     * 播放缓存文件
     */
    private void startLocalPlay(String path) {
        mWqIjkPlayer.getVideoView().setVideoPath(path);
    }

    private void startDownloadPlay() {
        if (!NetworkUtil.isConnected(mActivity)) {
            // Without a connection, no URL is built; the handler shows a network-error dialog
            // instead.
            mHandler.sendMessage(mHandler.obtainMessage(PLAY_NET_ERROR, getResources().getString(R.string.net_error)));
        } else {
            showLoading(true);
            // The proxy URL is built from the play URL and qudianId, the same key getCachedPath
            // looks up.
            String playableUri = VideoCacheHttpProxy.getInstance().getProxyUrl(mSnap.getPlayUrl(), mSnap.qudianId);

            // On mobile data, unless the flag_switch_mobile_play pref is true, a dialog asks first
            // and the method returns, so playback starts only from its continue button while the
            // spinner stays visible; with the pref set, only a toast is shown.
            if (NetworkUtil.isMobileAvailable()) {
                if (!PrefsUtil.getCommonBooleanPrefs("flag_switch_mobile_play", false)) {
                    CommonDialog commonDialog = new CommonDialog(mActivity);
                    commonDialog.setMessage(mActivity.getString(R.string.mobile_net_tip));
                    commonDialog.setPositiveListener("继续播放", v -> {
                        commonDialog.hideDialog();
                        Analytics.getInstance().event("plw", "wid:" + mSnap.qudianId, "type:ijkplay", "seq:" + mSnap.sequenceId, "ctag:", "wait:1");
                        mWqIjkPlayer.getVideoView().setVideoPath(playableUri);
                    });
                    commonDialog.setCancelListener("停止播放", v -> {
                        commonDialog.hideDialog();
                        Analytics.getInstance().event("plw", "wid:" + mSnap.qudianId, "type:ijkplay", "seq:" + mSnap.sequenceId, "ctag:", "wait:0");
                        // Stopping from this dialog also reports the play time and finishes the
                        // activity.
                        stopPlaySnap(true);
                    });
                    commonDialog.showDialog();
                    return;
                } else {
                    CommonUtil.showToast(mActivity, R.string.mobile_net_tip, Toast.LENGTH_SHORT);
                }
            }

            // IJK 播放
            mWqIjkPlayer.getVideoView().setVideoPath(playableUri);
        }
    }

    /**
     * onResume()
     */
    public void onResume() {
        // The time paused is left out of the playing time: its start moves on by that much.
        if (isPagePause && !isScrollPause && mPlayStartTime != 0) {
            mPlayStartTime += System.currentTimeMillis() - mPauseTime;
        }
        isPagePause = false;
        // While a scroll pause is still active the player stays paused; continuePlay starts it
        // later.
        if (!isScrollPause) {
            mWqIjkPlayer.start();
            // The keep-screen-on flag is set only while playing here and cleared again in onPause
            // and stopPlaySnap.
            mActivity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
    }

    /**
     * onPause()
     * Activity 的 Pause
     */
    public void onPause() {
        isPagePause = true;
        mPauseTime = System.currentTimeMillis();
        // The position is kept so that buffering after resume can report where it happened.
        mSeekingPosition = mWqIjkPlayer.getCurrentPosition();
        mWqIjkPlayer.pause();
        mActivity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    /**
     * 切换回当前正在播放的视频
     */
    public void continuePlay() {
        // Mirrors onResume: the paused span is taken off the play time here only if no page pause
        // is active, since onResume handles that case.
        if (isScrollPause && !isPagePause && mPlayStartTime != 0) {
            mPlayStartTime += System.currentTimeMillis() - mPauseTime;
        }
        isScrollPause = false;
        // Playback restarts only while the page is visible; otherwise onResume starts it.
        if (!mWqIjkPlayer.isPlaying() && !isPagePause) {
            mWqIjkPlayer.start();
        }
    }

    /**
     * 暂停视频
     */
    public void pauseVideo() {
        // Returns early if already paused or not playing, so a repeated call does not move
        // mPauseTime later and shorten the paused span.
        if (!mWqIjkPlayer.isPlaying() || isScrollPause || isPagePause) {
            return;
        }
        mPauseTime = System.currentTimeMillis();
        mSeekingPosition = mWqIjkPlayer.getCurrentPosition();
        mWqIjkPlayer.pause();
        isScrollPause = true;
    }

    @Override
    public boolean onInfo(MediaPlayerWrapper ijkplayer, int what, int extra) {
        switch (what) {
            case IMediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START: // 开始渲染视频
                // The first rendered frame hides the spinner and thumbnail; if either pause
                // happened during loading, the player is paused again because it may have started
                // on its own.
                showLoading(false);
                //只做暂停处理
                if (mWqIjkPlayer != null && (isPagePause || isScrollPause)) {
                    mWqIjkPlayer.pause();
                }
                mSnapBg.setVisibility(View.GONE);
                break;

            case IMediaPlayer.MEDIA_INFO_BUFFERING_START: // 开始缓冲
                showLoading(true);
                loadingTime = System.currentTimeMillis();
                // A position saved earlier by a pause is kept rather than overwritten by the
                // buffering position.
                if (mSeekingPosition == 0) {
                    mSeekingPosition = mWqIjkPlayer.getCurrentPosition();
                }
                break;

            case IMediaPlayer.MEDIA_INFO_BUFFERING_END: // 缓冲结束
                showLoading(false);
                // After buffering, playback resumes only when neither pause flag is set.
                if (isPagePause || isScrollPause) {
                    mWqIjkPlayer.pause();
                } else {
                    mWqIjkPlayer.start();
                }
                // Example: buffering from 10:00:00.000 to 10:00:01.500 at position 42000 reports
                // point:42000 and tm:1500.
                if (mSeekingPosition > 0) {
                    Analytics.getInstance().event("pli", "ctag:", "seq:" + mSnap.sequenceId, "point:" + mSeekingPosition, "wid:" + mSnap.qudianId, "tm:" + (System.currentTimeMillis() - loadingTime), "ft:20", "what:" + what, "extra:" + extra, "type:ijkplay");
                    mSeekingPosition = 0;
                }
                break;

            case 10001: // 视频旋转角度变化
                // extra carries the rotation angle in degrees; View.setRotation needs API 11
                // (Honeycomb) or later.
                if (SdkLevelUtil.isHoneycombOrLater())
                    mWqIjkPlayer.getVideoView().setRotation(extra);
                break;
        }
        // Every info code is reported as handled, including codes with no case.
        return true;
    }

    @Override
    public void onPrepared(MediaPlayerWrapper ijkplayer) {
        ijkplayer.setPlaybackSpeed(1.0f);
        int videoWidth = ijkplayer.mIjkMediaPlayer.getVideoWidth();
        int videoHeight;
        // A video width of 0 cannot be used as a divisor, so the height comes from the screen
        // width divided by the aspect ratio derived from mSnap.videoSize.
        if (videoWidth == 0) {
            videoHeight = (int) (ScreenUtil.getScreenWidth(mActivity) / VideoSaveCameraUtil.getAspectRatio(mSnap.videoSize));
        } else {
            // Example: a 1080x1920 stream on a 1080 px screen gives 1080 * 1920 / 1080 = 1920.
            videoHeight = ScreenUtil.getScreenWidth(mActivity) * ijkplayer.mIjkMediaPlayer.getVideoHeight() / videoWidth;
        }
        // Sizes are reset only when the real stream height differs from the one playSnap estimated
        // from the snap's metadata.
        if (videoHeight != getLayoutParams().height) {
            mWqIjkPlayer.setVideoSize(ScreenUtil.getScreenWidth(mActivity), videoHeight, 1);
            mWqIjkPlayer.setBackgroundSize(ScreenUtil.getScreenWidth(mActivity), videoHeight);
            getLayoutParams().height = videoHeight;
        }
        // mPauseTime is 0 only before any pause since the last playEnd, so the start time and istp
        // event are set once per play.
        if (mPauseTime == 0) {
            mPlayStartTime = System.currentTimeMillis();
            Topic topic = mSnap.getTopic();
            Analytics.getInstance().event("istp", "iid:" + mSnap.qudianId, "tid:" + (topic == null ? "" : topic.cid), "ctag:" + mSnap.ctag,
                    "seq:" + mSnap.sequenceId);
        }
        //记录播放历史
        new HistoryKeeper().recordSnapHis(mSnap);
        //切换播放控制栏的显示
        mWqIjkPlayer.toggleMediaControlsVisiblity();
    }

    @Override
    public void onCompletion(MediaPlayerWrapper ijkplayer) {
        // On completion the thumbnail is shown again over the player.
        mSnapBg.setVisibility(View.VISIBLE);
    }

    @Override
    public boolean onError(MediaPlayerWrapper ijkplayer, int what, int extra) {
        // The failure is reported, then a dialog is posted through the handler so it shows only if
        // the activity is still alive; returning true marks the error as handled.
        Analytics.getInstance().event("pvf", "what:" + what, "extra:" + extra, "ft:20", "wid:" + mSnap.qudianId, "ctag:", "seq:" + mSnap.sequenceId);
        mHandler.sendMessage(mHandler.obtainMessage(PLAY_ERROR, getResources().getString(R.string.VideoView_error_text_unknown)));
        return true;
    }

    /**
     * 停止播放
     */
    public void stopPlaySnap(boolean finished) {
        // Playback stops before playEnd, and playEnd still reads the pause flags and times, which
        // stop does not reset.
        mWqIjkPlayer.stopPlayback();
        mActivity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        playEnd();
        // A pending hide message is removed so the handler does not touch the time bar after the
        // stop.
        mHandler.removeMessages(HIDE_CONTROLLER_DELAYED);
        if (mWqIjkPlayer != null) {
            mWqIjkPlayer.destroy();
        }
        // true also closes the page, as from the mobile dialog's stop button and the error
        // dialog's 看别的 button.
        if (finished) {
            mActivity.finish();
        }
    }


    /**
     * 播放结束
     */
    private void playEnd() {
        // A start time of 0 means playback never started and stays 0; the report then sends a
        // duration of at least 1. A stop while paused ends the playing time at the pause.
        mPlayStartTime = mPlayStartTime == 0 ? 0 : (isPagePause || isScrollPause ? mPauseTime : System.currentTimeMillis()) - mPlayStartTime;
        // Example: started at 10:00:00 and stopped at 10:00:30 without pausing, sd is 30000.
        if (mSnap != null) {
            Topic topic = mSnap.getTopic();
            Analytics.getInstance().event("ist", "seq:" + mSnap.sequenceId, "tid:" + (topic == null ? "" : topic.cid), "sd:" + (mPlayStartTime > 0 ? mPlayStartTime : 1), "ctag:" + mSnap.ctag, "iid:" + mSnap.qudianId);
        }
        // Resetting all three makes the next prepare count as a new play and send istp again.
        mPlayStartTime = mPauseTime = mSeekingPosition = 0;
    }

    private void showErrorDialog(boolean isNet, String msg) {
        // No dialog is shown if the player is playing or buffering again by the time the message
        // is handled.
        if (mWqIjkPlayer.isPlaying() || mWqIjkPlayer.isBuffering()) {
            return;
        }
        // The dialog is built once; later calls reshow it with the title and isNet value captured
        // the first time.
        if (mPlayErrorDialog != null) {
            if (!mPlayErrorDialog.isShowing() && !mActivity.isFinishing()) {
                mPlayErrorDialog.show();
            }
        } else {
            AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
            builder.setTitle(msg);
            builder.setPositiveButton("看别的", (dialogInterface, i) -> {
                if (isNet)
                    Analytics.getInstance().event("pes", "wid:" + mSnap.qudianId, "type:ijkplay", "seq:" + mSnap.sequenceId, "ctag:", "try:0");
                stopPlaySnap(true);
            });
            builder.setNegativeButton("再试试", (dialog, which) -> {
                if (isNet)
                    Analytics.getInstance().event("pes", "wid:" + mSnap.qudianId, "type:ijkplay", "seq:" + mSnap.sequenceId, "ctag:", "try:1");
                // Retry runs playSnap again, so the cache-or-network choice and sizing are redone.
                playSnap(mSnap);
            });
            // The dialog is shown only if the activity is not finishing.
            if (!mActivity.isFinishing())
                mPlayErrorDialog = builder.show();
        }
    }

    public void setOnDoubleClickListener(OnDoubleClickListener l) {
        mOnDoubleClickListener = l;
    }

    /**
     * Drops messages once the activity is gone or finishing, or when it has no controller.
     */
    private static class SnapPlayHandler extends WeakHandler<SnapPlayActivity> {
        public SnapPlayHandler(SnapPlayActivity owner) {
            super(owner);
        }

        @Override
        public void handleMessage(Message msg) {
            SnapPlayActivity owner = getOwner();
            if (owner == null || owner.isFinishing())
                return;
            SnapPlayController playController = owner.getPlayController();
            if (playController == null)
                return;
            switch (msg.what) {
                case PLAY_ERROR:
                    playController.showErrorDialog(false, (String) msg.obj);
                    break;
                case PLAY_NET_ERROR:
                    playController.showErrorDialog(true, (String) msg.obj);
                    break;
                case HIDE_CONTROLLER_DELAYED:
                    // Hides the time bar 2000 ms after a single tap showed it.
                    playController.mVideoTimePPRl.setVisibility(View.GONE);
                    break;
            }
        }
    }

    private class ScreenReceiver extends BroadcastReceiver {
        /**
         * The flag is tracked, but only screen-off acts; screen-on does not resume playback.
         */
        private boolean screenOn = true;

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(Intent.ACTION_SCREEN_OFF)) {
                screenOn = false;
                mWqIjkPlayer.pause();
            } else if (intent.getAction().equals(Intent.ACTION_SCREEN_ON)) {
                screenOn = true;
            }
        }
    }

    private class SnapGestureListener extends GestureDetector.SimpleOnGestureListener {

        @Override
        public boolean onDoubleTap(MotionEvent e) {
            // The double tap is passed on if a listener is set; the return value is the superclass
            // default.
            if (mOnDoubleClickListener != null)
                mOnDoubleClickListener.onDoubleClick(e);
            return super.onDoubleTap(e);
        }

        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            // Removing the pending hide before toggling makes each show last a full 2000 ms from
            // the latest tap.
            mHandler.removeMessages(HIDE_CONTROLLER_DELAYED);
            if (mVideoTimePPRl.getVisibility() == View.VISIBLE) {
                mVideoTimePPRl.setVisibility(View.GONE);
            } else {
                mVideoTimePPRl.setVisibility(View.VISIBLE);
                mHandler.sendEmptyMessageDelayed(HIDE_CONTROLLER_DELAYED, 2000);
            }
            return super.onSingleTapConfirmed(e);
        }
    }

    /**
     * Receives the double tap's MotionEvent, set through setOnDoubleClickListener.
     */
    public interface OnDoubleClickListener {
        void onDoubleClick(MotionEvent e);
    }
}
