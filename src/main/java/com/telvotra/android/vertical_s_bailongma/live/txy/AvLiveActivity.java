/*
 * Runs the live room. onCreate reads the extras that invoke writes, builds the panel helpers and
 * the overlay fragment, then joins the IM chat room and, for a "wq" live, starts the audio/video
 * control. The IM listener routes the group's messages: group tips update the online count, gifts
 * from other users go through showGiftMsg, and plain messages and left-in gifts go to the chat
 * list. Helpers call back through the getters, and forbid/isForbidden hold the mute state that the
 * input bar checks. onDestroy removes the listener, stops the control and quits the group.
 */
package com.telvotra.android.vertical_s_bailongma.live.txy;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.BroadcastReceiver;
import android.content.IntentFilter;
import android.hardware.Camera;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.WindowManager;

import com.tencent.TIMCallBack;
import com.tencent.TIMConversationType;
import com.tencent.TIMCustomElem;
import com.tencent.TIMElemType;
import com.tencent.TIMGroupManager;
import com.tencent.TIMGroupTipsElem;
import com.tencent.TIMManager;
import com.tencent.TIMMessage;
import com.tencent.TIMMessageListener;
import com.telvotra.android.vertical_s_bailongma.R;
import com.telvotra.android.vertical_s_bailongma.content.LiveUserInfoContent;
import com.telvotra.android.vertical_s_bailongma.im.model.ImExtUserInfo;
import com.telvotra.android.vertical_s_bailongma.im.presenter.LiveMsgActionPresenter;
import com.telvotra.android.vertical_s_bailongma.live.control.LiveControl;
import com.telvotra.android.vertical_s_bailongma.live.helper.LiveBeautyHelper;
import com.telvotra.android.vertical_s_bailongma.live.helper.LiveFaceHelper;
import com.telvotra.android.vertical_s_bailongma.live.helper.LiveGameHelper;
import com.telvotra.android.vertical_s_bailongma.live.helper.LiveGiftBagHelper;
import com.telvotra.android.vertical_s_bailongma.live.helper.LiveGiftHelper;
import com.telvotra.android.vertical_s_bailongma.live.helper.LiveInputHelper;
import com.telvotra.android.vertical_s_bailongma.live.helper.LiveOnMicHelper;
import com.telvotra.android.vertical_s_bailongma.live.helper.LiveShowLoveHelper;
import com.telvotra.android.vertical_s_bailongma.live.helper.WaquShowHelper;
import com.telvotra.android.vertical_s_bailongma.live.manager.RoomGiftsManager;
import com.telvotra.android.vertical_s_bailongma.live.txy.fragment.LiveHallShowFragment;
import com.telvotra.android.vertical_s_bailongma.live.txy.invite_live.task.CloseLiveTask;
import com.telvotra.android.vertical_s_bailongma.live.txy.listener.OnCameraChangeListener;
import com.telvotra.android.vertical_s_bailongma.live.txy.listener.OnRoomActionListener;
import com.telvotra.android.vertical_s_bailongma.live.txy.view.LiveControlMenuView;
import com.telvotra.android.vertical_s_bailongma.live.txy.view.LiveCreaterExistDialog;
import com.telvotra.android.vertical_s_bailongma.live.txy.view.LiveLoadingView;
import com.telvotra.android.vertical_s_bailongma.live.wq.control.WqControl;
import com.telvotra.android.vertical_s_bailongma.live.wq.control.WqPullVideoControl;
import com.telvotra.android.vertical_s_bailongma.ui.extendviews.LoadStatusView;
import com.waqu.android.framework.session.Session;
import com.waqu.android.framework.store.model.Live;
import com.waqu.android.framework.store.model.UserInfo;
import com.waqu.android.framework.utils.CommonUtil;
import com.waqu.android.framework.utils.StringUtil;

import java.util.List;

/**
 * The live room: the overlay fragment over the live, the loading view until the live's info has
 * come, and the room's panels (input bar, top-comment board, web panel). It joins the live's chat
 * room through IM and hands the overlay what IM delivers there: messages to the chat, members
 * joining or leaving to the online count.
 */
public class AvLiveActivity extends FragmentActivity implements LoadStatusView.OnLoadErrorListener,
        OnRoomActionListener, OnCameraChangeListener {

    public boolean isHelp;

    public boolean hasShowEnterEffect;

    /**
     * Set from the intent. True means the user is the anchor, which selects WqControl over
     * WqPullVideoControl and the anchor's leave dialog.
     */
    private boolean mIsCreater;
    private Live mLive;
    private String mSourceRefer;
    private int mSeqId;
    private LiveHallShowFragment mHallFragment;
    private LiveLoadingView mLoadingView;
    /**
     * Non-null only while the user is muted, because forbid keeps only an info whose isForbid is
     * set.
     */
    private ImExtUserInfo mForbidInfo;
    /**
     * Makes setFpsListener add its draw counter only once.
     */
    private boolean mFpsListening;
    /**
     * Starts true and is updated by the camera callbacks, which also turn the flash button on or
     * off.
     */
    private boolean mIsFrontCamera = true;
    private LiveControlMenuView mControlMenuView;
    private LiveControl mLiveControl;
    /**
     * Receives messages from the live control through setHandler: what 3 runs the control's
     * checkStreamReport, and what 2 shows the poor-network toast. Other what values are consumed
     * and ignored.
     */
    private final Handler mControlHandler = new Handler(Looper.getMainLooper(), msg -> {
        if (msg.what == 3 && mLiveControl != null) {
            mLiveControl.checkStreamReport();
        } else if (msg.what == 2) {
            CommonUtil.showToast("当前网络不佳，直播可能卡顿");
        }
        return true;
    });
    /**
     * Gives the control a network kind on each connectivity change: 0 when nothing is connected, 1
     * for Wi-Fi, and 2 for any other connected type, such as mobile.
     */
    private final BroadcastReceiver mNetReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (mLiveControl != null) {
                NetworkInfo info = ((ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
                mLiveControl.setNetType(info == null || !info.isConnected() ? 0
                        : info.getType() == ConnectivityManager.TYPE_WIFI ? 1 : 2);
            }
        }
    };
    private LiveBeautyHelper mLiveBeautyHelper;
    private LiveMsgActionPresenter mMsgPresenter;
    /**
     * Draws counted in the current second while the room counts its own fps; reset to 0 after each
     * report.
     */
    private int mFrames;

    private LiveGameHelper mLiveGameHelper;
    /**
     * These three helpers do not look up views when built, so they can be created as fields before
     * setContentView runs.
     */
    private final LiveOnMicHelper mLiveOnMicHelper = new LiveOnMicHelper(this);
    private final LiveFaceHelper mLiveFaceHelper = new LiveFaceHelper();
    private final WaquShowHelper mWaquShowHelper = new WaquShowHelper(this);
    private LiveGiftHelper mLiveGiftHelper;
    private LiveInputHelper mLiveInputHelper;
    private LiveShowLoveHelper mLiveShowLoveHelper;
    private LiveGiftBagHelper mLiveGiftBagHelper;

    /**
     * The extra keys written here must match those onCreate reads.
     */
    public static void invoke(Context context, boolean isCreater, Live live, String refer, int seqId, boolean useLocalAr) {
        Intent intent = new Intent(context, AvLiveActivity.class);
        intent.putExtra("is_creater", isCreater);
        intent.putExtra("live", live);
        intent.putExtra("refer", refer);
        intent.putExtra("seq_id", seqId);
        intent.putExtra("use_local_ar", useLocalAr);
        // Starting an activity from a context that is not an activity requires a new task.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mIsCreater = getIntent().getBooleanExtra("is_creater", false);
        mLive = (Live) getIntent().getSerializableExtra("live");
        mSourceRefer = getIntent().getStringExtra("refer");
        mSeqId = getIntent().getIntExtra("seq_id", 0);
        // A live without an lsid cannot be used, so the room closes before any view or IM work
        // starts.
        if (mLive == null || StringUtil.isNull(mLive.lsid)) {
            CommonUtil.showToast("获取直播信息失败");
            finish();
            return;
        }
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.layer_av_live);
        mLoadingView = (LiveLoadingView) findViewById(R.id.v_live_loading);
        mLoadingView.setData(mLive);
        // The helpers look up views in layer_av_live, so they have to be built after
        // setContentView.
        mLiveGameHelper = new LiveGameHelper(this);
        mLiveInputHelper = new LiveInputHelper(this);
        mLiveShowLoveHelper = new LiveShowLoveHelper(this);
        mLiveGiftBagHelper = new LiveGiftBagHelper(this);
        mLiveGiftHelper = new LiveGiftHelper(this);
        mLiveBeautyHelper = new LiveBeautyHelper(this);
        mMsgPresenter = new LiveMsgActionPresenter(this);
        mHallFragment = LiveHallShowFragment.getInstance(mLive);
        // commitNow attaches the fragment synchronously, so it exists before IM messages or the
        // control can call into it.
        getSupportFragmentManager().beginTransaction().add(R.id.v_live_hall, mHallFragment).commitNow();
        enterChatRoom();
        startLiveControl();
    }

    /**
     * A "wq" live's audio and video: the anchor publishes it with WqControl, a viewer plays it with
     * WqPullVideoControl; network changes go to the control.
     */
    private void startLiveControl() {
        if (!isWaquSource()) {
            return;
        }
        // Only reached for a "wq" live. The anchor publishes and a viewer pulls, both from
        // mLive.source.
        mLiveControl = mIsCreater ? new WqControl(this, mLive.source) : new WqPullVideoControl(this, mLive.source);
        mLiveControl.setLive(mLive);
        mLiveControl.setHandler(mControlHandler);
        mLiveControl.setOnRoomActionListener(this);
        mLiveControl.setOnCameraChangeListener(this);
        mLiveControl.onCreate(this, findViewById(R.id.fl_live_video));
        mLiveControl.enterRoom(0, mIsCreater);
        // Registered only when a control exists; onDestroy unregisters under the same condition.
        registerReceiver(mNetReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    /** Signs IM in as the user, listens to the chat room and joins it. */
    private void enterChatRoom() {
        UserInfo userInfo = Session.getInstance().getCurUserInfo();
        // With no signed-in user or no chatroom id, the room runs without chat.
        if (userInfo == null || StringUtil.isNull(mLive.chatroomId)) {
            return;
        }
        TIMManager.getInstance().login(userInfo.uid);
        // The listener is added before the join so that messages arriving right after joining are
        // not missed.
        TIMManager.getInstance().addMessageListener(mMessageListener);
        // A failed join only shows a toast; the room stays open, and chat messages from the group
        // will not arrive.
        TIMGroupManager.getInstance().applyJoinGroup(mLive.chatroomId, "", new TIMCallBack() {
            @Override
            public void onError(int code, String desc) {
                CommonUtil.showToast("进入聊天室失败");
            }

            @Override
            public void onSuccess() {
            }
        });
    }

    private final TIMMessageListener mMessageListener = new TIMMessageListener() {
        @Override
        public boolean onNewMessages(List<TIMMessage> messages) {
            for (TIMMessage message : messages) {
                // Skips messages that are not from this live's group, or that have no elements.
                if (mLive == null || message.getConversation() == null || message.getElementCount() == 0
                        || message.getConversation().getType() != TIMConversationType.Group
                        || !message.getConversation().getPeer().equals(mLive.chatroomId)) {
                    continue;
                }
                // A group-tips first element carries the group's member count, which becomes the
                // overlay's online count; such a message never reaches the chat list.
                if (message.getElement(0).getType() == TIMElemType.GroupTips) {
                    mHallFragment.updateOnlineCount((int) ((TIMGroupTipsElem) message.getElement(0)).getMemberNum());
                    continue;
                }
                ImExtUserInfo ext = null;
                // If a message holds several custom elements, the last one decides ext.
                for (int i = 0; i < message.getElementCount(); i++) {
                    if (message.getElement(i) instanceof TIMCustomElem) {
                        ext = ImExtUserInfo.fromElem((TIMCustomElem) message.getElement(i));
                    }
                }
                // Any gift marker counts: a show type, an entry or join effect, rain, or a point
                // list. Example: ext with isRain true and no show type is still a gift.
                boolean isGift = ext != null && (ext.showType != null || ext.enterEffect != null || ext.joinEffect != null
                        || ext.isRain || !CommonUtil.isEmpty(ext.pointList));
                // The sender's own gifts already played when the server answered.
                if (isGift && !Session.getInstance().isCurrentUser(message.getSender())) {
                    showGiftMsg(ext);
                }
                // Plain messages and left-in gifts are listed in chat; other gifts play as effects
                // only.
                if (!isGift || ext.isLeftInGift()) {
                    mHallFragment.addChatRoomMsg(message);
                }
            }
            return false;
        }
    };

    @Override
    protected void onResume() {
        super.onResume();
        if (mLiveControl != null) {
            mLiveControl.onResume();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (mLiveControl != null) {
            mLiveControl.onPause();
        }
        if (mHallFragment != null) {
            mHallFragment.onFragmentPause();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Done before quitting the group so the listener stops feeding the closing room.
        TIMManager.getInstance().removeMessageListener(mMessageListener);
        if (mLiveControl != null) {
            // Mirrors startLiveControl, which registers the receiver only after creating the
            // control.
            unregisterReceiver(mNetReceiver);
            mLiveControl.onDestroy();
        }
        if (mLive != null && StringUtil.isNotNull(mLive.chatroomId)) {
            // The quit result is ignored; the room is closing either way.
            TIMGroupManager.getInstance().quitGroup(mLive.chatroomId, new TIMCallBack() {
                @Override
                public void onError(int code, String desc) {
                }

                @Override
                public void onSuccess() {
                }
            });
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (mHallFragment != null) {
            mHallFragment.onActivityResult(requestCode, resultCode, data);
            // The presenter receives results only when the fragment exists.
            mMsgPresenter.onActivityResult(requestCode, resultCode, data);
        }
    }

    /** Back closes an open panel first, then the ranking; after that it asks to leave. */
    @Override
    public void onBackPressed() {
        // The anchor's control sheet is closed first.
        if (mControlMenuView != null && mControlMenuView.getVisibility() == View.VISIBLE) {
            mControlMenuView.hideView();
            return;
        }
        // Each hide returns true when it closed something, so one press closes a single panel in
        // this order. When the fragment's onBackPressed returns false, the press also ends here
        // without a leave dialog.
        if (mMsgPresenter.hide() || mLiveInputHelper.hideInputView() || mLiveShowLoveHelper.hideLove() || mLiveShowLoveHelper.hideRiskSetting()
                || mLiveGiftHelper.hideGiftBoardView() || mLiveBeautyHelper.hideBeautyView()
                || mLiveGameHelper.hideGameView()
                || !mHallFragment.onBackPressed()) {
            return;
        }
        if (mIsCreater) {
            hostCloseAlertDialog();
        } else {
            memberCloseAlertDialog();
        }
    }

    /** The anchor's control sheet; its message entry opens the room's messages. */
    public void showControlMenu() {
        if (mControlMenuView == null) {
            mControlMenuView = new LiveControlMenuView(this);
            // The sheet's menu item opens the room's messages through the presenter.
            mControlMenuView.setOnMenuClickListener(() -> mMsgPresenter.showMessages());
        }
        mControlMenuView.showView();
    }

    /** The risk settings panel's failed load: a tap on it loads again. */
    @Override
    public void onError() {
        // Both load-error callbacks reopen the risk settings panel, which loads it again.
        mLiveShowLoveHelper.showRiskSetting();
    }

    @Override
    public void onEmptyError() {
        mLiveShowLoveHelper.showRiskSetting();
    }

    /** A live of the maker's own source ("wq"), which the app publishes itself. */
    public boolean isWaquSource() {
        return mLive != null && "wq".equals(mLive.source);
    }

    public boolean isFrontCamera() {
        return mIsFrontCamera;
    }

    /** Whether viewers see the anchor's camera mirrored. */
    public void setMirror(boolean mirror) {
        if (mLiveControl != null) {
            mLiveControl.setMirror(mirror);
        }
    }

    /** The anchor's beauty level, 0 to 100, for the camera. */
    public void setBeauty(int progress) {
        if (mLiveControl != null) {
            // Maps the 0 to 100 slider onto 0 to 10 for the control; for example 50 becomes 5.0.
            mLiveControl.setBeauty(0, progress / 10f);
        }
    }

    /** Turns the flash on or off; the overlay shows which. */
    public void switchFlash() {
        if (mLiveControl != null) {
            // setFlashMode returns the new mode; the torch mode means the flash is now on.
            mHallFragment.switchFlashMode(Camera.Parameters.FLASH_MODE_TORCH.equals(mLiveControl.setFlashMode()));
        }
    }

    public void switchCamera() {
        if (mLiveControl != null) {
            mLiveControl.onSwitchCamera();
        }
    }

    /** The live has ended: the room says so, and its confirm closes the room. */
    public void showLiveExceptionDialog() {
        // Skips the dialog once the activity is finishing, since its window is going away.
        if (isFinishing()) {
            return;
        }
        LiveCreaterExistDialog dialog = new LiveCreaterExistDialog(this);
        // Not cancelable, so the only way out is the confirm, which closes the room.
        dialog.setCancelable(false);
        dialog.showDialog(-1, getString(R.string.live_ended), getString(R.string.app_sure), "",
                new LiveCreaterExistDialog.LiveDialogListener() {
                    @Override
                    public void posListener() {
                        dialog.dismiss();
                        onCloseExitRoom(mLive);
                    }

                    @Override
                    public void cancleListener() {
                    }
                });
    }

    @Override
    public void onRoomViewCreated() {
    }

    @Override
    public void onRoomCreate(int result) {
    }

    @Override
    public void onEndpointsUpdateInfo(int eventId, String[] identifiers) {
    }

    @Override
    public void onEnableCameraComplete(boolean isFront, int result) {
        // Enabling the camera is handled like a camera switch, so the flash button follows the
        // camera that was enabled.
        onSwitchCameraComplete(isFront, result);
    }

    /** Only the back camera has a flash. */
    @Override
    public void onSwitchCameraComplete(boolean isFront, int result) {
        mIsFrontCamera = isFront;
        // The front camera disables the flash control and the back camera enables it.
        mHallFragment.setFlashAble(!isFront);
    }

    /**
     * The live's mode changed, as the message's donate_type says (live_wadiamond: viewers pay in
     * wadiamonds; else in wabi): the live and the overlay follow, and with showTip the user is told.
     */
    public void changeLiveMode(ImExtUserInfo imMsg, boolean showTip) {
        // "live_wadiamond" sets receiveWacoin to false; any other donate_type, null included, sets
        // it to true.
        mLive.receiveWacoin = !"live_wadiamond".equals(imMsg.donate_type);
        mHallFragment.setReceiveTypeView(mLive, imMsg);
        if (showTip) {
            CommonUtil.showToast(mLive.receiveWacoin ? "已切换为普通直播" : "已切换为蛙钻直播");
        }
    }

    public LiveBeautyHelper getLiveBeautyHelper() {
        return mLiveBeautyHelper;
    }

    public boolean isCreater() {
        return mIsCreater;
    }

    public String getRefer() {
        // A fixed refer for this room, independent of the screen the room was opened from.
        return "plive";
    }

    /** The screen the room was opened from. */
    public String getSourceRefer() {
        return mSourceRefer;
    }

    /** Where the live stood in the list it was opened from. */
    public int getSeqId() {
        return mSeqId;
    }

    /** The live as the server now has it; its coming ends the loading. */
    public void setLive(Live live) {
        // Replaces the live from the intent; later sends and closes use this one. The loading view
        // is hidden here.
        mLive = live;
        mLoadingView.clearAnimation();
        mLoadingView.setVisibility(View.GONE);
    }

    public Live getLive() {
        return mLive;
    }

    public boolean isLoadingViewShow() {
        return mLoadingView != null && mLoadingView.getVisibility() == View.VISIBLE;
    }

    public LiveHallShowFragment getLiveHallShowFragment() {
        return mHallFragment;
    }

    /** Leaves the room, for the live given or for none. */
    public void onCloseExitRoom(Live live) {
        finish();
    }

    /** The anchor is asked, then the live is ended on the server and the room closes. */
    public void hostCloseAlertDialog() {
        LiveCreaterExistDialog dialog = new LiveCreaterExistDialog(this);
        dialog.showDialog(-1, getString(R.string.live_host_close_tip), getString(R.string.live_close_confirm),
                getString(R.string.app_cancel), new LiveCreaterExistDialog.LiveDialogListener() {
                    @Override
                    public void posListener() {
                        dialog.dismiss();
                        // Ends the live on the server with a single attempt; the room closes only
                        // after success.
                        new CloseLiveTask(AvLiveActivity.this, mLive, null, true, new CloseLiveTask.CloseLiveListener() {
                            @Override
                            public void onCloseLiveSuccess(LiveUserInfoContent content) {
                                onCloseExitRoom(content.live);
                            }

                            @Override
                            public void onCloseLiveFail() {
                                // On failure the room stays open so the anchor can try again.
                                CommonUtil.showToast("结束直播失败，请重试");
                            }

                            @Override
                            public void onCloseLivePre() {
                            }
                        }).start(1, LiveUserInfoContent.class);
                    }

                    @Override
                    public void cancleListener() {
                        dialog.dismiss();
                    }
                });
    }

    /** A viewer is asked, then leaves the room. */
    public void memberCloseAlertDialog() {
        LiveCreaterExistDialog dialog = new LiveCreaterExistDialog(this);
        dialog.showDialog(-1, getString(R.string.live_member_close_tip), getString(R.string.live_leave_confirm),
                getString(R.string.app_cancel), new LiveCreaterExistDialog.LiveDialogListener() {
                    @Override
                    public void posListener() {
                        dialog.dismiss();
                        // A viewer leaves without any server call.
                        onCloseExitRoom(mLive);
                    }

                    @Override
                    public void cancleListener() {
                        dialog.dismiss();
                    }
                });
    }

    public void autoCaremaFoucs() {
        if (mLiveControl != null) {
            mLiveControl.autoFocusCamera();
        }
    }

    /**
     * Reports the frames per second to the overlay: the camera's with a publishing control, else
     * how many frames the room drew in each second, while it is open.
     */
    public void setFpsListener() {
        // A live control supplies the camera's fps; without one the room counts its own drawn
        // frames.
        if (mLiveControl != null) {
            mLiveControl.setFpsChangeListener(fps -> mHallFragment.setFps(fps));
            return;
        }
        if (mFpsListening) {
            return;
        }
        mFpsListening = true;
        // Every draw of the window adds one, so a second with 58 draws reports 58.
        getWindow().getDecorView().getViewTreeObserver().addOnDrawListener(() -> mFrames++);
        Handler handler = new Handler(Looper.getMainLooper());
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Stops rescheduling once the activity is finishing, which ends the one-second
                // loop.
                if (!isFinishing()) {
                    mHallFragment.setFps(mFrames);
                    mFrames = 0;
                    handler.postDelayed(this, 1000);
                }
            }
        }, 1000);
    }

    /** The user may not talk in the room, for the info's reason. */
    public void forbid(ImExtUserInfo info) {
        // Passing null, or an info without isForbid, lifts the mute.
        mForbidInfo = info != null && info.isForbid ? info : null;
    }

    /** Whether the user may not talk in the room; with showTip, they are told why. */
    public boolean isForbidden(boolean showTip) {
        // The toast uses the stored reason, and appears only when showTip is set.
        if (mForbidInfo != null && showTip) {
            CommonUtil.showToast(mForbidInfo.forbidReason);
        }
        return mForbidInfo != null;
    }

    /**
     * Plays a gift message in the room by its kind: from the left (a rain one also rains), over the
     * whole screen, or in the effect views of RoomGiftsManager.
     */
    public void showGiftMsg(ImExtUserInfo info) {
        // Left-in gifts animate from the left; a rain gift is also queued in RoomGiftsManager.
        // Full-screen gifts go to that player's queue, and every other gift goes through
        // addGift2Queue, which picks a view by the gift's kind.
        if (info.isLeftInGift()) {
            startGiftAnimate(info);
            if (info.isRain) {
                RoomGiftsManager.getInstance().addGift2Queue(info);
            }
        } else if (info.isFullScreenGift()) {
            RoomGiftsManager.getInstance().addFullScreenGift2Queue(info);
        } else {
            RoomGiftsManager.getInstance().addGift2Queue(info);
        }
    }

    /** A gift of the user's: it comes in from the left. */
    public void startGiftAnimate(ImExtUserInfo info) {
        mHallFragment.startAnimateFromLeft(info);
    }

    /** The user's wadiamonds changed. */
    public void updateMyWaDiamond() {
        mHallFragment.updateMyProperty();
    }

    public LiveGameHelper getLiveGameHelper() {
        return mLiveGameHelper;
    }

    public LiveOnMicHelper getLiveOnMicHelper() {
        return mLiveOnMicHelper;
    }

    public LiveFaceHelper getLiveFaceHelper() {
        return mLiveFaceHelper;
    }

    public WaquShowHelper getWaquShowHelper() {
        return mWaquShowHelper;
    }

    public LiveInputHelper getLiveInputHelper() {
        return mLiveInputHelper;
    }

    public LiveGiftHelper getLiveGiftHelper() {
        return mLiveGiftHelper;
    }

    /** The anchor's top-comment board, the same board as the viewers'. */
    public LiveShowLoveHelper getLiveSetShowLoveHelper() {
        return mLiveShowLoveHelper;
    }

    public LiveShowLoveHelper getLiveShowLoveHelper() {
        return mLiveShowLoveHelper;
    }

    public LiveGiftBagHelper getLiveGiftBagHelper() {
        return mLiveGiftBagHelper;
    }
}
