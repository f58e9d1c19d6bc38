/*
 * Plays one local or streamed video full screen with the ijk player, taking the address from the
 * launching intent's data URI. onCreate turns content URIs into a file path and title through the
 * content resolver, then posts the URI to mHandler, which hands it to the video view; the same
 * handler later hides the title overlay after OVERLAY_TIMEOUT. onPause stores the playback
 * position and pauses. onResume restarts and seeks back only while ScreenReceiver reports the
 * screen on. The controller's shown and hidden callbacks switch the system bars, and on completion
 * the activity either finishes or shows a dialog, depending on mIsInternal.
 */
package com.telvotra.android.vertical_s_bailongma.ui;

import android.annotation.TargetApi;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.WindowManager;
import android.widget.Toast;

import com.waqu.android.framework.analytics.Analytics;
import com.waqu.android.framework.utils.CommonUtil;
import com.waqu.android.framework.utils.DeviceUtil;
import com.waqu.android.framework.utils.LogUtil;
import com.waqu.android.framework.utils.StringUtil;
import com.telvotra.android.vertical_s_bailongma.R;
import com.telvotra.android.vertical_s_bailongma.ui.extendviews.ExtendIjkVideoView;
import com.telvotra.android.vertical_s_bailongma.ui.widget.CommonDialog;
import com.telvotra.android.vertical_s_bailongma.utils.SdkLevelUtil;

import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.player.IjkMediaPlayer;
import tv.danmaku.ijk.media.widget.MediaController;

import java.io.File;

/**
 * Acts as its own player error listener and as the back button's click listener; onClick finishes
 * for any view it is attached to.
 */
public class NativePlayerActivity extends BaseActivity implements IMediaPlayer.OnErrorListener, View.OnClickListener {

    private ExtendIjkVideoView mVideoView;
    /**
     * Registered in onCreate and unregistered in onDestroy; its screenOn flag decides whether
     * onResume may restart playback.
     */
    private ScreenReceiver mScreenReceiver;
    private long mPauseTime;
    /**
     * Playback position in milliseconds captured in onPause; onResume treats 0 as nothing to
     * resume, so a video paused at its very start is not restarted.
     */
    private long mStopDuration;
    /**
     * Message codes handled by mHandler: hide the title overlay, or open the URI carried in
     * msg.obj.
     */
    private static final int FLAG_HIDE_TITLE = 0x01;
    private static final int FLAG_PLAY_VIDEO = 0x02;
    /** 控条显示与消失的时间 */
    private static final int OVERLAY_TIMEOUT = 3000;
    /**
     * Stays -1 in the shown code, so the inequality in the visibility listener holds for every
     * value the system reports.
     */
    private int mUiVisibility = -1;

    /**
     * True only when started through invoke; other launching intents lack the extra and default to
     * false, which makes completion show the dialog instead of finishing.
     */
    private boolean mIsInternal;

    private MediaController mPlayController;

    /**
     * A null or empty url leaves the intent's data unset, so onCreate finds no URI and finishes at
     * once.
     */
    public static void invoke(Context context, String title, String url, boolean isOnLine) {
        Intent intent = new Intent(context, NativePlayerActivity.class);
        if (StringUtil.isNotNull(url)) {
            intent.setData(Uri.parse(url));
        }
        intent.putExtra("isOnLine", isOnLine);
        intent.putExtra("title", title);
        intent.putExtra("isInternal", true);
        context.startActivity(intent);
    }

    /**
     * Tag sent with the analytics event once playback is queued.
     */
    public String getRefer(){
        return "pnp";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layer_native_player);

        // Native player libraries are loaded before initView, whose video view will create the
        // player.
        IjkMediaPlayer.loadLibrariesOnce(null);
        IjkMediaPlayer.native_profileBegin("libijkplayer.so");

        // initView must run before setListener, because setListener attaches listeners to
        // mPlayController, which initView finds.
        initView();
        setListener();
        registerReceivers();

        Uri uri = getIntent().getData();
        mIsInternal = getIntent().getBooleanExtra("isInternal", false);
        String title = getIntent().getStringExtra("title");
        boolean isOnLine = getIntent().getBooleanExtra("isOnLine", false);
        // Content URIs are resolved through the resolver. The first query asks for the path and
        // the title; if it returns null or fails, a second query asks for the path alone.
        if (uri != null && "content".equals(uri.getScheme())) {
            Cursor cursor = null;
            try {
                try {
                    cursor = getContentResolver().query(uri, new String[]{"_data", "title"}, null, null, null);
                } catch (Exception e) {
                    LogUtil.e(e);
                }
                if (cursor == null)
                    cursor = getContentResolver().query(uri, new String[]{"_data"}, null, null, null);

                if (cursor != null) {
                    // The return value is not checked, so an empty cursor makes getString throw.
                    // The catch below then closes the cursor, clears uri and the activity finishes.
                    cursor.moveToFirst();
                    // Online content keeps its content URI for playback and takes only the title
                    // from the cursor.
                    if (!isOnLine)
                        uri = Uri.fromFile(new File(cursor.getString(0)));

                    // A second column exists only when the first query with the title column
                    // succeeded.
                    if (cursor.getColumnCount() > 1)
                        title = cursor.getString(1);

                    cursor.close();
                }
            } catch (Exception e) {
                LogUtil.e(e);
                uri = null;
                if (cursor != null)
                    cursor.close();
            }
        }

        // uri is null when the intent had no data or when content resolution threw.
        if (uri == null) {
            finish();
        } else {
            // With no usable title, the path is passed on; setTitle keeps the part after the last
            // slash, so "/sdcard/movies/a.mp4" shows as "a.mp4".
            if (!StringUtil.isNotNull(title)) {
                title = uri.getPath();
            }
            setTitle(title);
            // Opening is posted rather than called, so it runs on the main looper after onCreate
            // returns.
            mHandler.sendMessage(mHandler.obtainMessage(FLAG_PLAY_VIDEO, uri));
            Analytics.getInstance().event("ploc", "refer:" + getRefer(), "seq:" + getReferSeq());
        }
    }

    /**
     * Created without a looper argument, so it binds to the looper of the thread that builds the
     * activity.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case FLAG_HIDE_TITLE:
                    // Ends the always-show mode that setTitle switched on, letting the controller
                    // hide normally.
                    mPlayController.setAlongShow(false);
                    break;
                case FLAG_PLAY_VIDEO:
                    Uri uri = (Uri) msg.obj;
                    LogUtil.d("-----> open native video path : " + uri.toString());
                    mVideoView.setVideoURI(uri);
                    break;
            }
        }
    };

    private void initView() {
        mVideoView = (ExtendIjkVideoView) findViewById(R.id.video_view);
        mVideoView.setOnErrorListener(this);

        mPlayController = (MediaController) findViewById(R.id.ijk_video_controller);
        mVideoView.setMediaController(mPlayController);

        findViewById(R.id.mediacontroller_to_screen).setVisibility(View.INVISIBLE);

        // The system bars start hidden; the controller callbacks show them again while the
        // controls are visible.
        hideSystemUI(true);
    }

    /**
     * A null or empty path does nothing, so no overlay appears and no hide message is queued.
     */
    private void setTitle(String path) {
        if (!StringUtil.isNull(path)) {
            String name = path;
            if (path.contains("/")) {
                name = path.substring(path.lastIndexOf("/") + 1, path.length());
            }
            mPlayController.setFileName(name);
            mPlayController.setAlongShow(true);
            mHandler.sendEmptyMessageDelayed(FLAG_HIDE_TITLE, OVERLAY_TIMEOUT);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Resumes only after onPause stored a nonzero position, with the screen on and the player
        // idle; for example, a pause at 42000 ms leads to start() and then seekTo(42000).
        if (mScreenReceiver != null && mScreenReceiver.screenOn
                && !mVideoView.isPlaying() && mStopDuration != 0) {
            // Turns the pause timestamp into the elapsed pause time in milliseconds; nothing in
            // the shown code reads it afterwards.
            mPauseTime = System.currentTimeMillis() - mPauseTime;
            mVideoView.start();
            mVideoView.seekTo(mStopDuration);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        mPauseTime = System.currentTimeMillis();
        // The position is read before pause() so that onResume can seek back to it.
        mStopDuration = mVideoView.getCurrentPosition();
        mVideoView.pause();
        // The keep-screen-on flag is added back only when onResume actually restarts playback.
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mScreenReceiver != null)
            unregisterReceiver(mScreenReceiver);
    }

    private void registerReceivers() {
        mScreenReceiver = new ScreenReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_SCREEN_ON);
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        registerReceiver(mScreenReceiver, filter);
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private void setListener() {
        findViewById(R.id.title_left_back).setOnClickListener(this);

        PlayControllerStatusListener listener = new PlayControllerStatusListener();
        mPlayController.setOnShownListener(listener);
        mPlayController.setOnHiddenListener(listener);
        mVideoView.setOnCompletionListener(new PlayCompletionListener());
        // When the system bars become visible, the controller is shown for OVERLAY_TIMEOUT; its
        // shown and hidden callbacks then reveal and hide the bars again through hideSystemUI.
        if (SdkLevelUtil.isICSOrLater())
            getWindow().getDecorView().findViewById(android.R.id.content).setOnSystemUiVisibilityChangeListener(visibility -> {
                if (mUiVisibility != visibility && visibility == View.SYSTEM_UI_FLAG_VISIBLE) {
                    mPlayController.show(OVERLAY_TIMEOUT);
                }
            });
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    private void hideSystemUI(boolean hide) {
        // Only runs on Honeycomb or later devices that report a navigation bar; elsewhere the
        // visibility is never changed.
        if (SdkLevelUtil.isHoneycombOrLater() && DeviceUtil.hasNavBar()) {
            int visibility = 0;
            // On non-comb-bar Jelly Bean or later devices, the layout flags keep the content laid
            // out as if the bar were hidden, so it does not jump when the bar toggles.
            if (!DeviceUtil.hasCombBar() && SdkLevelUtil.isJellyBeanOrLater())
                visibility |= View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                        | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION;
            // Comb-bar devices only dim their bar (low profile), while other devices hide
            // navigation; with hide false only the layout flags remain, which brings the bar back.
            if (hide) {
                if (DeviceUtil.hasCombBar()) {
                    visibility |= View.SYSTEM_UI_FLAG_LOW_PROFILE;
                } else {
                    visibility |= View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
                }
            }
            mVideoView.setSystemUiVisibility(visibility);
        }
    }

    @Override
    public void onClick(View v) {
        finish();
    }

    /**
     * Links controller visibility to the system bars: controls shown means bars shown, controls
     * hidden means bars hidden.
     */
    private class PlayControllerStatusListener implements MediaController.OnShownListener, MediaController.OnHiddenListener {
        @Override
        public void onHidden() {
            hideSystemUI(true);
        }

        @Override
        public void onShown() {
            hideSystemUI(false);
        }
    }

    private class ScreenReceiver extends BroadcastReceiver {
        /**
         * Starts true, so a screen-on broadcast is not needed before the first resume.
         */
        private boolean screenOn = true;

        @Override
        public void onReceive(Context context, Intent intent) {
            if (Intent.ACTION_SCREEN_OFF.equals(intent.getAction())) {
                screenOn = false;
                // Pauses directly without storing the position; the stored mStopDuration from
                // onPause is what onResume uses.
                mVideoView.pause();
            } else if (Intent.ACTION_SCREEN_ON.equals(intent.getAction())) {
                screenOn = true;
            }
        }
    }

    /**
     * Shows a short failure toast and returns false, reporting the error as not handled to the
     * player.
     */
    @Override
    public boolean onError(IMediaPlayer mp, int what, int extra) {
        CommonUtil.showToast(mContext, "无法播放视频", Toast.LENGTH_SHORT);
        return false;
    }

    private class PlayCompletionListener implements IMediaPlayer.OnCompletionListener {
        @Override
        public void onCompletion(IMediaPlayer mp) {
            try {
                // Skips everything if the activity is already closing, so no dialog is attached to
                // a finishing window.
                if (isFinishing())
                    return;
                if (mIsInternal) {
                    finish();
                    return;
                }
                CommonDialog dialog = new CommonDialog(mContext);
                dialog.setTitle("去蛙趣视频看看兴趣视频?");
                // Neither back nor an outside touch closes the dialog; the user must pick one of
                // the two buttons, and both finish the activity.
                dialog.setCancelable(false);
                dialog.setCanceledOnTouchOutside(false);
                dialog.setPositiveListener("去看看", view -> {
                            finish();
                            LaunchActivity.invoke(mContext);
                        }
                );
                dialog.setCancelListener("不去了", view -> finish());
                dialog.showDialog();
            } catch (Exception e) {
                LogUtil.e(e);
            }
        }
    }

}
