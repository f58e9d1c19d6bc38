/*
 * Lets a signed-in user set a title, cover and options, then start a live broadcast or publish a
 * preview while a camera preview runs behind the form. A tap on start or a share button runs
 * shareAndStartLive and checkStatus. A local cover is uploaded first through UploadHelper, and the
 * flow resumes in uploadLivePicResult. createChatRoom then makes an IM group, and createLive asks
 * the server for a session through CreateSessionTask. onCreateSessionSuccess either opens
 * ShareActivity, whose return through the broadcast receiver or onResume resumes the flow, or goes
 * straight to doStartLiveOrForectLive, which closes this screen and opens AvLiveActivity. The
 * async steps share pd, mShareType, mCoverPath and mLiveTime, and server error 115 is handled by
 * closing or revoking the earlier live and calling createLive again.
 */
package com.telvotra.android.vertical_s_bailongma.live.txy.invite_live;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.tencent.TIMGroupManager;
import com.tencent.TIMValueCallBack;
import com.waqu.android.framework.analytics.Analytics;
import com.waqu.android.framework.session.Session;
import com.waqu.android.framework.store.model.Live;
import com.waqu.android.framework.store.model.UserInfo;
import com.waqu.android.framework.utils.CommonUtil;
import com.waqu.android.framework.utils.FileHelper;
import com.waqu.android.framework.utils.ImageLoaderUtil;
import com.waqu.android.framework.utils.LogUtil;
import com.waqu.android.framework.utils.NetworkUtil;
import com.waqu.android.framework.utils.PrefsUtil;
import com.waqu.android.framework.utils.ScreenUtil;
import com.waqu.android.framework.utils.StringUtil;
import com.telvotra.android.vertical_s_bailongma.R;
import com.telvotra.android.vertical_s_bailongma.WaquApplication;
import com.telvotra.android.vertical_s_bailongma.account.auth.thirdparty.SinaAuth;
import com.telvotra.android.vertical_s_bailongma.components.WeakHandler;
import com.telvotra.android.vertical_s_bailongma.content.LivePosterAvailableContent;
import com.telvotra.android.vertical_s_bailongma.content.LiveUserInfoContent;
import com.telvotra.android.vertical_s_bailongma.live.content.ResultInfoContent;
import com.telvotra.android.vertical_s_bailongma.live.model.Poster;
import com.telvotra.android.vertical_s_bailongma.live.model.UploadLiveData;
import com.telvotra.android.vertical_s_bailongma.live.txy.AvLiveActivity;
import com.telvotra.android.vertical_s_bailongma.live.txy.LiveUtil;
import com.telvotra.android.vertical_s_bailongma.live.txy.control.QavsdkControl;
import com.telvotra.android.vertical_s_bailongma.live.txy.invite_live.manager.UploadLiveControler;
import com.telvotra.android.vertical_s_bailongma.live.txy.invite_live.task.CloseLiveTask;
import com.telvotra.android.vertical_s_bailongma.live.txy.invite_live.task.CreateSessionTask;
import com.telvotra.android.vertical_s_bailongma.live.txy.invite_live.task.RevokeLiveTask;
import com.telvotra.android.vertical_s_bailongma.live.wq.st.STLicenseUtils;
import com.telvotra.android.vertical_s_bailongma.live.wq.st.STUtils;
import com.telvotra.android.vertical_s_bailongma.pgc.upload.service.UploadHelper;
import com.telvotra.android.vertical_s_bailongma.share.tencent.TencentAgent;
import com.telvotra.android.vertical_s_bailongma.ui.BaseActivity;
import com.telvotra.android.vertical_s_bailongma.ui.ShareActivity;
import com.telvotra.android.vertical_s_bailongma.ui.widget.CommonDialog;
import com.telvotra.android.vertical_s_bailongma.utils.ShortcutsUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Implements the callbacks of the three server tasks it starts, so each task reports back to this
 * activity; the OnClickListener serves every view registered in initView.
 */
public class InviteLiveActivity extends BaseActivity implements View.OnClickListener, CreateSessionTask.CreateSeesionListener, RevokeLiveTask.RevokeLiveListener, CloseLiveTask.CloseLiveListener {
    public static final String LIVE_TOPIC = "live_topic";
    public static final String CONTENT = "content";

    public static final int CHOOSE_TOPIC = 1;
    /**
     * Progress dialog for one start attempt; shareAndStartLive creates a new one each time and
     * cancleProgressDialog dismisses it and clears the field.
     */
    private ProgressDialog pd = null;
    private EditText mLiveName;
    private ImageView mCoverImg;
    /**
     * Cover source: a poster URL, a local file from the picker, or after upload the uploaded path.
     * A value containing "http" is treated as already remote, anything else as a local file to
     * upload and later delete.
     */
    private String mCoverPath;
    private TextView mLiveNameLimit;
    /**
     * -1 means no share; 0, 2 and 3 are the targets set by the three share buttons and passed to
     * ShareActivity. Every failed gate in shareAndStartLive and checkStatus puts it back to -1.
     */
    private int mShareType = -1;
    /**
     * Planned start in milliseconds; this class only ever sets it to 0, which means start now, and
     * sends it to the server as a string.
     */
    private long mLiveTime;

    private UserInfo userInfo;
    private String mChatRoomId;
    /**
     * One hour, 3,600,000 ms. A start time at least this far ahead counts as a preview rather than
     * an immediate live.
     */
    private long mInterval = 1 * 60 * 60 * 1000;
    private Live live;
    private boolean mAutoShowCity = true;
    private ImageButton mAutoShowCityButton;
    private ImageButton mAcceptButton;

    private Camera mCamera;
    /**
     * True while the preview runs, so initCamera stops it before changing parameters.
     */
    private boolean bIfPreview = false;
    private CheckBox mActivateMicCb;
    private CheckBox mActivateVoiceCb;
    private LivePosterAvailableContent mPosterContent;
    private Poster poster;
    private CommonDialog mSignDialog;
    /**
     * Set only by the positive button of the sign dialog; passed on to createLive.
     */
    private boolean mOpenSignedMatch;
    /**
     * The single upload item; paths holds it as the one-element list handed to
     * UploadLiveControler.
     */
    private UploadLiveData mLiveData;
    private List<UploadLiveData> paths;
    /**
     * Receives upload results once checkStatus registers it with UploadLiveControler.
     */
    private UploadLivePicHandler mHandler;

    /**
     * Opens the camera when the surface exists, applies parameters and starts the preview on each
     * surface change, and releases it when the surface goes away.
     */
    private SurfaceHolder.Callback callback = new SurfaceHolder.Callback() {
        @Override
        public void surfaceCreated(SurfaceHolder holder) {
            try {
                // Prefers the front camera and falls back to the back one; if neither is found the
                // id stays -1 and is passed to Camera.open unchanged.
                int cameraId = FindFrontCamera();
                if (cameraId == -1) {
                    cameraId = FindBackCamera();
                }
                mCamera = Camera.open(cameraId);
                if (mCamera != null) {
                    mCamera.setPreviewDisplay(holder);
                }
            } catch (Exception e) {
                // Releases a camera that opened but could not attach to the surface, so it is not
                // left held without a preview.
                if (mCamera != null) {
                    mCamera.release();
                    mCamera = null;
                }
                Log.d("-------fail", "fail");
                LogUtil.e(e);
            }
        }

        @Override
        public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            // The surface reports a change at least once after creation, so the preview is started
            // here rather than in surfaceCreated.
            initCamera();
        }

        @Override
        public void surfaceDestroyed(SurfaceHolder holder) {
            if (mCamera != null) {
                // The preview callback is detached and the preview stopped before release;
                // clearing bIfPreview keeps a later initCamera from calling stopPreview on a
                // camera that is gone.
                mCamera.setPreviewCallback(null);
                mCamera.stopPreview();
                bIfPreview = false;
                mCamera.release();
                mCamera = null;
            }
        }
    };

    public static void invoke(Context context) {
        context.startActivity(new Intent(context, InviteLiveActivity.class));
    }

    /**
     * initView reads the content back under CONTENT; without it the screen runs with no preset
     * cover, sign dialog or stream settings.
     */
    public static void invoke(Context context, LivePosterAvailableContent posterContent) {
        Intent intent = new Intent(context, InviteLiveActivity.class);
        intent.putExtra(CONTENT, posterContent);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.invite_live_activity_view);
        // Registered first so a share result is never missed; onDestroy unregisters it.
        registerBroadcastReceiver();
        initView();
        // Background uploads stop while this screen is open; onDestroy restarts them with
        // startUpload.
        UploadHelper.getInstance().stop(0);
        // Calls exitRoom on the application's QavsdkControl, if there is one, so no earlier room
        // stays joined while a new live is set up.
        exitRoom();
        STUtils.copyModelFiles(this);
        // A failed license check only warns; the screen still opens.
        if (!STLicenseUtils.checkLicense(mContext)) {
            runOnUiThread(() -> CommonUtil.showToast("请尽快升级到最新版本！"));
        }
    }

    private void exitRoom() {
        QavsdkControl qavsdkControl = WaquApplication.getInstance().getQavsdkControl();
        if (qavsdkControl != null) {
            qavsdkControl.exitRoom();
        }
    }

    /**
     * Reads the optional poster content, sets up the camera surface, binds views and click
     * handlers, and sets each toggle's starting state. onClick and checkStatus rely on paths,
     * mLiveData and mHandler created here.
     */
    private void initView() {
        paths = new ArrayList<>();
        mLiveData = new UploadLiveData();
        mHandler = new UploadLivePicHandler(this);
        mPosterContent = (LivePosterAvailableContent) getIntent().getSerializableExtra(CONTENT);
        // Opened without the poster extra (the plain invoke), mPosterContent is null: no cover, no
        // sign dialog, and the saved "accept_wabi" preference stays.
        if (mPosterContent != null && mPosterContent.poster != null) {
            poster = mPosterContent.poster;
        }
        // The sign dialog appears only when the content enables it and supplies text, which is
        // shown as HTML; cancelling leaves mOpenSignedMatch false.
        if (mPosterContent != null && mPosterContent.openSignedMatch && StringUtil.isNotNull(mPosterContent.signedMatchContent)) {
            mSignDialog = new CommonDialog(mContext);
            mSignDialog.setTitle("是否发起签约竞赛");
            mSignDialog.setMessage(mPosterContent.signedMatchContent);
            mSignDialog.setCancelListener(R.string.app_cancel, v -> {
                if (mSignDialog != null && mSignDialog.isShowing()) {
                    mSignDialog.dismiss();
                }
            });
            mSignDialog.setPositiveListener(R.string.app_sure, v -> {
                mOpenSignedMatch = true;
                if (mSignDialog != null && mSignDialog.isShowing()) {
                    mSignDialog.dismiss();
                }
            });
            mSignDialog.showHtmlDialog();
        }

        SurfaceView surfaceView = (SurfaceView) findViewById(R.id.surface_view);
        SurfaceHolder surfaceHolder = surfaceView.getHolder();
        surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        surfaceHolder.addCallback(callback);

        mLiveName = (EditText) findViewById(R.id.tv_create_live_name);
        RelativeLayout coverImgLayout = (RelativeLayout) findViewById(R.id.add_cover_layout);
        mCoverImg = (ImageView) findViewById(R.id.add_cover);
        mLiveName.addTextChangedListener(new EditChangedListener());
        mLiveNameLimit = (TextView) findViewById(R.id.live_name_count_limit);
        TextView startLive = (TextView) findViewById(R.id.start_live);

        ImageView sinaShare = (ImageView) findViewById(R.id.share_sina_weibo);
        ImageView qqShare = (ImageView) findViewById(R.id.share_qq);
        ImageView wxShare = (ImageView) findViewById(R.id.share_wx);
        ImageButton inviteLiveClose = (ImageButton) findViewById(R.id.invite_live_close);
        LinearLayout acceptWabiLayout = (LinearLayout) findViewById(R.id.accept_wabi_layout);
        mAcceptButton = (ImageButton) findViewById(R.id.accept_wabi_button);
        mActivateMicCb = (CheckBox) findViewById(R.id.cb_check_mic);
        mActivateVoiceCb = (CheckBox) findViewById(R.id.cb_check_voice);
        LinearLayout autoShowCityLayout = (LinearLayout) findViewById(R.id.auto_show_city_layout);
        mAutoShowCityButton = (ImageButton) findViewById(R.id.auto_show_city_button);
        // A preset poster makes its URL the cover at once; if that URL contains "http",
        // checkStatus uses it without uploading.
        if (poster != null) {
            mCoverPath = poster.url;
            mLiveData.path = mCoverPath;
            paths.clear();
            ImageLoaderUtil.loadBigImage(mCoverPath, mCoverImg, R.drawable.bg_video_loading);
        } else {
            mCoverImg.setImageResource(R.drawable.ic_img_loading);
        }
        inviteLiveClose.setOnClickListener(this);
        coverImgLayout.setOnClickListener(this);
        startLive.setOnClickListener(this);
        sinaShare.setOnClickListener(this);
        qqShare.setOnClickListener(this);
        wxShare.setOnClickListener(this);
        acceptWabiLayout.setOnClickListener(this);
        mAcceptButton.setOnClickListener(this);
        mAutoShowCityButton.setOnClickListener(this);
        autoShowCityLayout.setOnClickListener(this);
        setMicCheckListener();
        // The server value overwrites the saved "accept_wabi" preference each time the screen
        // opens with it. After that, the toggle in onClick changes it and createLive reads it.
        if (mPosterContent != null) {
            PrefsUtil.saveCommonBooleanPrefs("accept_wabi", mPosterContent.receiceWacoin);
        }
        // With server stream settings the mic or voice box is preset from activateMic. Without
        // them the voice box is hidden and getLiveSource returns "tencent" whatever the mic box
        // says.
        if (mPosterContent != null && mPosterContent.publish != null) {
            if (mPosterContent.activateMic) {
                mActivateMicCb.setChecked(true);
            } else {
                mActivateVoiceCb.setChecked(true);
            }
        } else {
            mActivateVoiceCb.setVisibility(View.GONE);
        }
        // Reads true when the preference was never saved.
        if (PrefsUtil.getCommonBooleanPrefs("accept_wabi", true)) {
            mAcceptButton.setImageResource(R.drawable.ic_checked_puple);
        } else {
            mAcceptButton.setImageResource(R.drawable.ic_uncheck_wabi);
        }
        if (mAutoShowCity) {
            mAutoShowCityButton.setImageResource(R.drawable.ic_checked_puple);
        } else {
            mAutoShowCityButton.setImageResource(R.drawable.ic_uncheck_wabi);
        }
        // Cached for createChatRoom, which makes this uid the group member, and for createRoom,
        // which stores the live id under this user.
        userInfo = Session.getInstance().getCurUserInfo();
    }

    /**
     * Makes the two boxes behave as a radio pair. Checking one unchecks the other and disables the
     * checked box, so it cannot be cleared by tapping it. It is enabled again only when the other
     * box gets checked.
     */
    private void setMicCheckListener() {
        mActivateMicCb.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (isChecked) {
                mActivateMicCb.setEnabled(false);
                mActivateVoiceCb.setChecked(false);
            } else {
                mActivateMicCb.setEnabled(true);
            }
        });
        mActivateVoiceCb.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (isChecked) {
                mActivateMicCb.setChecked(false);
                mActivateVoiceCb.setEnabled(false);
            } else {
                mActivateVoiceCb.setEnabled(true);
            }
        });
    }

    /**
     * Reapplies orientation and preview size and restarts the preview; any exception from the
     * camera is printed and not rethrown.
     */
    private void initCamera() {
        if (bIfPreview) {
            mCamera.stopPreview();
        }
        if (null != mCamera) {
            try {
                Camera.Parameters parameters = mCamera.getParameters();
                // Anything not landscape, portrait or undefined, rotates the display by 90
                // degrees; "orientation" and "rotation" are set as raw parameter entries next to
                // it.
                if (this.getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE) {
                    parameters.set("orientation", "portrait");
                    parameters.set("rotation", 90);
                    mCamera.setDisplayOrientation(90);
                } else {
                    parameters.set("orientation", "landscape");
                    mCamera.setDisplayOrientation(0);
                }
                Camera.Size size = getSuitableSize();
                parameters.setPreviewSize(size.width, size.height);
                mCamera.setParameters(parameters);
                mCamera.startPreview();
                bIfPreview = true;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Picks the supported preview size whose width/height ratio is closest to the screen's
     * height/width. Example: a 1080x1920 screen gives 1.778; given 640x480 (1.333) and 1280x720
     * (1.778), 1280x720 wins with distance 0. A tie keeps the earlier size because the comparison
     * is strict. Since distance starts at 3, the first listed size is returned when no ratio comes
     * within 3.
     */
    private Camera.Size getSuitableSize() {
        List<Camera.Size> sizes = mCamera.getParameters().getSupportedPreviewSizes();
        int pos = 0;
        float standardSizeRate = ((float) ScreenUtil.getScreenHeight(mContext)) / ScreenUtil.getScreenWidth(mContext);
        float distance = 3;
        for (int i = 0; i < sizes.size(); i++) {
            float rate = ((float) sizes.get(i).width) / sizes.get(i).height;
            float absRate = Math.abs(standardSizeRate - rate);
            if (distance > absRate) {
                pos = i;
            }
            if (distance > absRate) {
                distance = absRate;
            }
        }
        return sizes.get(pos);
    }

    @Override
    public String getRefer() {
        // Refer tag passed to the share and live screens.
        return "clive";
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs when the user comes back from sharing. If the broadcast receiver has not already
        // handled the return, the start resumes here and mShareType is cleared.
        if (!isShareReturn && mShareType != -1) {
            isShareReturn = true;
            doStartLiveOrForectLive();
            mShareType = -1;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Result code 132 carries the picked cover path under "photo_path". The path replaces the
        // single upload item and is previewed either from the network or as a local bitmap sampled
        // to 100dp; the request code is not checked.
        if (resultCode == 132) {
            if (data == null || data.getExtras() == null) {
                return;
            }
            mCoverPath = data.getExtras().getString("photo_path");
            paths.clear();
            mLiveData.path = mCoverPath;
            mLiveData.type = UploadLiveData.UPLOAD_LIVE_POSTER;
            paths.add(mLiveData);
            if (mCoverPath.contains("http")) {
                ImageLoaderUtil.loadBigImage(mCoverPath, mCoverImg, R.drawable.bg_video_loading);
            } else {
                mCoverImg.setImageBitmap(ImageLoaderUtil.getSampleBmp(mCoverPath,
                    ScreenUtil.dip2px(mContext, 100), ScreenUtil.dip2px(mContext, 100)));
            }


        }
        // For share targets 2 and 3 the result is also passed to that target's helper.
        if (mShareType == 2) {
            TencentAgent.getInstance().onActivityResult(requestCode, resultCode, data);
        } else if (mShareType == 3) {
            SinaAuth.getInstance().onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Last step of the flow. A start time at least mInterval ahead only reports the preview and
     * closes; otherwise createRoom opens the live. With mLiveTime 0 the difference is negative, so
     * the live branch is taken.
     */
    private void doStartLiveOrForectLive() {
        if (mLiveTime - System.currentTimeMillis() >= mInterval) {
            CommonUtil.showToast(mContext, "发布直播预告成功", Toast.LENGTH_LONG);
            cancleProgressDialog();
            finish();
        } else {
            cancleProgressDialog();
            createRoom();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.invite_live_close:
                finish();
                break;
            case R.id.share_sina_weibo:
                // Storing the target before starting is what later makes onCreateSessionSuccess go
                // through ShareActivity instead of starting at once.
                mShareType = 3;
                shareAndStartLive();
                break;
            case R.id.share_qq:
                mShareType = 2;
                shareAndStartLive();
                break;
            case R.id.share_wx:
                mShareType = 0;
                shareAndStartLive();
                break;
            case R.id.start_live:
                shareAndStartLive();
                break;
            case R.id.add_cover_layout:
                LiveCoverPicActivity.invoke(mContext, mCoverPath);
                break;
            case R.id.auto_show_city_layout:
            case R.id.auto_show_city_button:
                // Only flips the in-memory flag; unlike accept_wabi it is not saved and is true
                // again on every open.
                if (mAutoShowCity) {
                    mAutoShowCityButton.setImageResource(R.drawable.ic_uncheck_wabi);
                } else {
                    mAutoShowCityButton.setImageResource(R.drawable.ic_checked_puple);
                }
                mAutoShowCity = !mAutoShowCity;
                break;
            case R.id.accept_wabi_layout:
            case R.id.accept_wabi_button:
                // Toggles the saved preference itself, so the choice lasts until an open that
                // carries poster content overwrites it.
                if (PrefsUtil.getCommonBooleanPrefs("accept_wabi", true)) {
                    mAcceptButton.setImageResource(R.drawable.ic_uncheck_wabi);
                    PrefsUtil.saveCommonBooleanPrefs("accept_wabi", false);
                } else {
                    mAcceptButton.setImageResource(R.drawable.ic_checked_puple);
                    PrefsUtil.saveCommonBooleanPrefs("accept_wabi", true);
                }
                break;
        }
    }

    private void shareAndStartLive() {
        // First gate: the SDK must report init success and the network must be up. Either failure
        // shows a toast, clears mShareType and shows no dialog.
        if (!WaquApplication.getInstance().getQavsdkControl().getIsInitSuccess()) {
            CommonUtil.showToast(mContext, "系统正在准备中，请稍后重试", Toast.LENGTH_SHORT);
            mShareType = -1;
            return;
        }
        if (!NetworkUtil.isConnected(mContext)) {
            CommonUtil.showToast(mContext, "网络异常，请检查网络！", Toast.LENGTH_LONG);
            mShareType = -1;
            return;
        }
        pd = new ProgressDialog(mContext);
        if (mShareType != -1) {
            // The wording depends on whether a share target is set and on whether the start counts
            // as a preview.
            pd.setMessage(mLiveTime - System.currentTimeMillis() >= mInterval ? "分享并发布预告" : "分享并开启主播");
        } else {
            pd.setMessage(mLiveTime - System.currentTimeMillis() >= mInterval ? "发布预告" : "开启直播");
        }
        // Not cancelable, so it stays up until a callback or gate dismisses it.
        pd.setCancelable(false);
        pd.show();
        checkStatus();
    }

    /**
     * Second gate, run with the dialog showing: the user must be logged in and a cover chosen. A
     * remote cover skips the upload; a local one is uploaded first, and the flow resumes in
     * uploadLivePicResult through mHandler.
     */
    private void checkStatus() {
        if (!Session.getInstance().isLogined()) {
            CommonUtil.showToast(mContext, "请先登录", Toast.LENGTH_LONG);
            cancleProgressDialog();
            mShareType = -1;
            return;
        }
        if (StringUtil.isNull(mCoverPath)) {
            CommonUtil.showToast(mContext, "请选择封面图", Toast.LENGTH_LONG);
            cancleProgressDialog();
            mShareType = -1;
            return;
        }
        // Rebuilds the one-item list each time, so a repeated attempt never queues the cover
        // twice.
        paths.clear();
        paths.add(mLiveData);
        if (mCoverPath.contains("http")) {
            if (mLiveTime - System.currentTimeMillis() < mInterval) {
                // An immediate live sends start time 0 and needs a chat room first; a preview goes
                // straight to createLive without one.
                mLiveTime = 0;
                createChatRoom();
            } else {
                createLive();
            }
        } else {
            // Any earlier live upload is stopped before this one is queued together with the
            // handler that reports back.
            UploadHelper.getInstance().stopLiveUpload();
            UploadLiveControler.getInstance().setList(paths);
            UploadLiveControler.getInstance().setHandler(mHandler);
            UploadHelper.getInstance().startUploadLive();
        }
    }

    /**
     * Clearing pd makes a second call do nothing; while the activity is finishing the dialog is
     * left as is.
     */
    private void cancleProgressDialog() {
        if (pd != null && !isFinishing()) {
            pd.dismiss();
            pd = null;
        }
    }

    @Override
    public void onCreateSessionSuccess(LiveUserInfoContent response) {
        if (response == null) {
            CommonUtil.showToast(mContext, "出错了，请稍后尝试", Toast.LENGTH_LONG);
            cancleProgressDialog();
            return;
        }
        if (response.live != null) {
            live = response.live;
            live.chatroomId = mChatRoomId;
            live.hardCodeAble = mPosterContent != null && mPosterContent.hardCodeAble;
            // The else-if runs only when getLiveSource returned the server's own publishSource,
            // which requires mPosterContent and its publish to be set, so these reads have a
            // value.
            if ("tencent".equals(getLiveSource())) {
                live.source = "tencent";
            } else if (mPosterContent.publish != null) {
                live.fps = mPosterContent.publish.fps;
                live.bitRate = mPosterContent.publish.bitRate;
                live.publishUrl = mPosterContent.publish.publishUrl;
                live.source = mPosterContent.publish.publishSource;
            }
            if (response.live.liveStatus == 200) {
                Analytics.getInstance().event("notice", "lsid:" + response.live.lsid);
            }
            if (response.live.anchor != null) {
                LiveUtil.saveBeforeLiveFansCount(response.live.anchor.fansCount);
            }
        }
        if (response.success) {
            // With a share target the start is deferred: ShareActivity opens, and
            // doStartLiveOrForectLive runs on return through the receiver or onResume.
            if (mShareType >= 0) {
                ShareActivity.liveShare(live, this, mShareType, getRefer());
            } else {
                doStartLiveOrForectLive();
            }
        } else {
            if (response.msg == null) {
                cancleProgressDialog();
                CommonUtil.showToast(mContext, "出错了，请稍后尝试", Toast.LENGTH_LONG);
            } else if (response.msg.equals("101")) {
                cancleProgressDialog();
                CommonUtil.showToast(mContext, "还未进行手机验证", Toast.LENGTH_LONG);
                ApplyForAnchorActivity.invoke(mContext);
            } else if (response.msg.equals("105")) {
                cancleProgressDialog();
                CommonUtil.showToast(mContext, "您尚无权限进行直播", Toast.LENGTH_LONG);
                ApplyForAnchorActivity.invoke(mContext);
            } else if (response.msg.equals("110")) {
                cancleProgressDialog();
                CommonUtil.showToast(mContext, "您的手机号已经被注册", Toast.LENGTH_LONG);
            } else if (response.msg.equals("115")) {
                // Code 115: for an immediate start the earlier live is closed with the dialog
                // still up, and onCloseLiveSuccess calls createLive again. For a preview the
                // dialog closes and the user is asked to revoke; onRevokeLiveSuccess then retries
                // createLive.
                if (mLiveTime <= 0) {
                    new CloseLiveTask(
                            mContext, live, null, false, this).start(1, LiveUserInfoContent.class);
                } else {
                    cancleProgressDialog();
                    AlertDialog.Builder builder = new AlertDialog.Builder(
                            mContext);
                    builder.setMessage("你有一条预告尚未撤销，是否撤销预告？");
                    builder.setNegativeButton(
                            R.string.app_cancel,
                            (dialog, which) -> dialog
                                    .cancel());
                    builder.setPositiveButton(
                            R.string.app_sure,
                            (dialog, which) -> {
                                new RevokeLiveTask(
                                        mContext, live.lsid, this).start(1,
                                    ResultInfoContent.class);
                                dialog.cancel();
                            });
                    builder.create().show();
                }
            } else {
                cancleProgressDialog();
                CommonUtil.showToast(mContext, "出错了，请稍后尝试", Toast.LENGTH_LONG);
            }
        }

    }

    @Override
    public void onCreateSessionFail() {
        cancleProgressDialog();
        LogUtil.d("---create session  ---fail");
    }

    @Override
    public void onRevokeLiveFail() {
        cancleProgressDialog();
    }

    @Override
    public void onRevokeLiveSuccess() {
        createLive();
    }

    @Override
    public void onCloseLiveSuccess(LiveUserInfoContent normalContent) {
        createLive();
    }

    @Override
    public void onCloseLiveFail() {
        cancleProgressDialog();
    }

    @Override
    public void onCloseLivePre() {

    }

    /**
     * Caps the live name at 30 characters and rewrites the counter on every change, including the
     * change made by the trim itself.
     */
    private class EditChangedListener implements TextWatcher {
        private CharSequence temp;
        private int editStart;
        private int editEnd;
        private final int charMaxNum = 30;

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {
            temp = s;
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {
            mLiveNameLimit.setText(String.format("%1$s/30", s.length()));
        }

        @Override
        public void afterTextChanged(Editable s) {
            editStart = mLiveName.getSelectionStart();
            editEnd = mLiveName.getSelectionEnd();
            // temp is the sequence captured in beforeTextChanged. When it is over 30, the
            // character just before the cursor is removed; for example, with the cursor at 31 the
            // range 30 to 31 is deleted.
            if (temp.length() > charMaxNum) {
                s.delete(editStart - 1, editEnd);
                int tempSelection = editStart;
                mLiveName.setText(s);
                mLiveName.setSelection(tempSelection);
            }
        }
    }

    /**
     * Needs network and a live from the session. It then saves the live id for this user, lets go
     * of the camera and opens AvLiveActivity. The screen finishes in every outcome except the
     * network failure.
     */
    private void createRoom() {
        cancleProgressDialog();
        if (!NetworkUtil.isConnected(mContext)) {
            CommonUtil.showToast(mContext, R.string.net_error,
                    Toast.LENGTH_LONG);
            return;
        }
        ShortcutsUtil.hideSoftInput(InviteLiveActivity.this, mLiveName);
        if (live == null) {
            CommonUtil.showToast(InviteLiveActivity.this, "开启直播异常，请重新开启直播", Toast.LENGTH_SHORT);
            finish();
            return;
        }
        live.thumbnailUrl = mCoverPath;
        PrefsUtil.setLiveLsid(userInfo, "live_lsid", live.lsid);
        // The camera is released before AvLiveActivity starts instead of waiting for onDestroy.
        releaseCamera();
        finish();
        AvLiveActivity.invoke(mContext, true,
                live, InviteLiveActivity.this.getRefer(), 0, (mPosterContent == null || mPosterContent.useLocalAr));
    }

    /**
     * Release happens on a background thread. The camera is taken from the field here, on the UI
     * thread, so surfaceDestroyed or a second call finds it null and does not release it again.
     */
    private void releaseCamera() {
        Camera camera = mCamera;
        mCamera = null;
        bIfPreview = false;
        new Thread(() -> {
            if (camera != null) {
                camera.setPreviewCallback(null);
                camera.stopPreview();
                camera.release();
            }
        }).start();
    }

    /**
     * Returns "tencent" unless the server gave a publish source and the mic box is unchecked. For
     * example, with publishSource set, mic unchecked returns that source and mic checked returns
     * "tencent".
     */
    private String getLiveSource() {
        return (mPosterContent == null || mPosterContent.publish == null
                || StringUtil.isNull(mPosterContent.publish.publishSource)) ? "tencent"
                : (!mActivateMicCb.isChecked() ? mPosterContent.publish.publishSource
                : "tencent");
    }

    /**
     * Sends the session request. mChatRoomId is still null on the preview path, since only
     * createChatRoom sets it, and an immediate live sends its start time as "0". The result
     * arrives in onCreateSessionSuccess or onCreateSessionFail.
     */
    private void createLive() {
        CreateSessionTask createSessionTask = new CreateSessionTask(mContext,
                mCoverPath, mLiveName.getText().toString().trim(), String
                .valueOf(mLiveTime), mChatRoomId, true, "", getLiveSource(), PrefsUtil.getCommonBooleanPrefs("accept_wabi", true), mActivateMicCb.isChecked(), mAutoShowCity, mOpenSignedMatch, this);
        createSessionTask.start(1, LiveUserInfoContent.class);
    }

    /**
     * Creates an IM group whose only member is the current user, passing the current time in
     * milliseconds as text. Success stores the group id, which createLive sends and
     * onCreateSessionSuccess copies into the live.
     */
    private void createChatRoom() {
        List<String> members = new ArrayList<>();
        members.add(userInfo.uid);
        TIMGroupManager.getInstance().createGroup("ChatRoom", members, String.valueOf(System.currentTimeMillis()), new TIMValueCallBack<String>() {
            @Override
            public void onError(int code, String desc) {
                CommonUtil.showToast(mContext, "创建聊天室失败,请稍后重试" + code, Toast.LENGTH_SHORT);
                cancleProgressDialog();
                if (code == 6013 || code == 6014) {
                    if (WaquApplication.getInstance().getMainMessageHandler() != null) {
                        WaquApplication.getInstance().getMainMessageHandler().sendEmptyMessage(1006);
                    }
                }
            }

            @Override
            public void onSuccess(String groupId) {
                mChatRoomId = groupId;
                createLive();
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        releaseCamera();
        if (mShareBroadcastReceiver != null) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(mShareBroadcastReceiver);
        }
        // Only a local path is deleted; a URL cover has no file on the device.
        if (StringUtil.isNotNull(mCoverPath) && !mCoverPath.contains("http")) {
            if (new File(mCoverPath).exists()) {
                FileHelper.delete(mCoverPath);
            }
        }

        UploadHelper.getInstance().startUpload();
    }

    /**
     * 查找前置摄像头ID
     */
    private int FindFrontCamera() {
        int cameraCount = 0;
        int cameraId = -1;
        Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
        cameraCount = Camera.getNumberOfCameras();
        for (int camIdx = 0; camIdx < cameraCount; camIdx++) {
            Camera.getCameraInfo(camIdx, cameraInfo);
            if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                cameraId = camIdx;
                break;
            }
        }
        // -1 when no camera faces the front; surfaceCreated then tries the back camera.
        return cameraId;
    }

    /**
     * 查找后置摄像头ID
     */
    private int FindBackCamera() {
        int cameraCount = 0;
        int cameraId = -1;
        Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
        cameraCount = Camera.getNumberOfCameras();
        for (int camIdx = 0; camIdx < cameraCount; camIdx++) {
            Camera.getCameraInfo(camIdx, cameraInfo);
            if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
                cameraId = camIdx;
                break;
            }
        }
        // -1 when no camera faces the back either; surfaceCreated passes it to Camera.open
        // unchanged.
        return cameraId;
    }

    /**
     * Set by whichever of the receiver or onResume handles the share return first, so the other
     * one does not start the live a second time.
     */
    private boolean isShareReturn;
    /**
     * Listens on the local broadcast bus; success and failure both continue to the live start, so
     * a failed share still lets the broadcast go ahead.
     */
    private BroadcastReceiver mShareBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (!isShareReturn) {
                isShareReturn = true;
                if ("action_share_fail".equals(action)
                        || "action_share_success".equals(action)) {
                    mShareType = -1;
                    doStartLiveOrForectLive();
                }
            }
        }
    };

    private void registerBroadcastReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("action_share_fail");
        intentFilter.addAction("action_share_success");
        LocalBroadcastManager.getInstance(this).registerReceiver(mShareBroadcastReceiver,
                intentFilter);
    }

    /**
     * The dialog is dismissed first in both cases, so the chat room and session steps run without
     * it. On success the local cover file is deleted, the uploaded path becomes mCoverPath, and
     * the flow continues as in checkStatus. On failure only a toast is shown.
     */
    private void uploadLivePicResult(boolean isSuccess, UploadLiveData uploadLiveData) {
        cancleProgressDialog();
        if (isSuccess) {
            File coverFile = new File(mCoverPath);
            if (coverFile.exists()) {
                FileHelper.delete(mCoverPath);
            }
            if (uploadLiveData != null) {
                mCoverPath = uploadLiveData.path;
            }
            if (mLiveTime - System.currentTimeMillis() <= mInterval) {
                mLiveTime = 0;
                createChatRoom();
            } else {
                createLive();
            }
        } else {
            CommonUtil.showToast("封面上传失败，请重新选择上传");
        }
    }

    /**
     * Passes upload results on only while the activity exists and is not finishing, so a result
     * that arrives after the user left is dropped. Message 135 carries the uploaded item in its
     * bundle; 134 reports failure.
     */
    private static class UploadLivePicHandler extends WeakHandler<InviteLiveActivity> {

        private UploadLivePicHandler(InviteLiveActivity owner) {
            super(owner);
        }

        @Override
        public void handleMessage(Message msg) {
            InviteLiveActivity activity = getOwner();
            if (activity != null && !activity.isFinishing()) {
                switch (msg.what) {
                    case 135:
                        UploadLiveData uploadLiveData = (UploadLiveData) msg.getData().getSerializable("action_upload_live_path");
                        activity.uploadLivePicResult(true, uploadLiveData);
                        break;
                    case 134:
                        activity.uploadLivePicResult(false, null);
                        break;
                }
            }
        }
    }

}
