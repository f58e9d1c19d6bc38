/*
 * Drives the overlay of a live room: it inflates its layout once, lends its views to activity
 * helpers and the RoomGiftsManager singleton, then loads the room through LiveInfoTask and sets up
 * header, chat, games, ad, risk banner and top comment from the reply. Timed UI changes travel as
 * what-codes through LiveHandler, which drops every pending message once the fragment or activity
 * is gone. The room host can tap the room id to toggle a frame-rate and CPU readout, fed by a
 * background thread that samples /proc. initView must run before anything posts to mHandler,
 * because it is where the handler is created.
 */
package com.telvotra.android.vertical_s_bailongma.live.txy.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tencent.TIMMessage;
import com.waqu.android.framework.analytics.Analytics;
import com.waqu.android.framework.session.Session;
import com.waqu.android.framework.store.model.Anchor;
import com.waqu.android.framework.store.model.Guardianship;
import com.waqu.android.framework.store.model.Live;
import com.waqu.android.framework.store.model.Message;
import com.waqu.android.framework.utils.CommonUtil;
import com.waqu.android.framework.utils.ImageLoaderUtil;
import com.waqu.android.framework.utils.LogUtil;
import com.waqu.android.framework.utils.PrefsUtil;
import com.waqu.android.framework.utils.StringUtil;
import com.telvotra.android.vertical_s_bailongma.R;
import com.telvotra.android.vertical_s_bailongma.WaquApplication;
import com.telvotra.android.vertical_s_bailongma.components.WeakHandler;
import com.telvotra.android.vertical_s_bailongma.config.ParamBuilder;
import com.telvotra.android.vertical_s_bailongma.content.LiveUserInfoContent;
import com.telvotra.android.vertical_s_bailongma.im.content.UserFaceContent;
import com.telvotra.android.vertical_s_bailongma.im.model.ChatMsgInfo;
import com.telvotra.android.vertical_s_bailongma.im.model.ImExtUserInfo;
import com.telvotra.android.vertical_s_bailongma.live.helper.LiveOnMicHelper;
import com.telvotra.android.vertical_s_bailongma.live.helper.LiveWaCoinPkHelper;
import com.telvotra.android.vertical_s_bailongma.live.manager.RoomGiftsManager;
import com.telvotra.android.vertical_s_bailongma.live.model.Risk;
import com.telvotra.android.vertical_s_bailongma.live.model.TopComment;
import com.telvotra.android.vertical_s_bailongma.live.txy.AvLiveActivity;
import com.telvotra.android.vertical_s_bailongma.live.txy.LivePortraitActivity;
import com.telvotra.android.vertical_s_bailongma.live.txy.LiveUtil;
import com.telvotra.android.vertical_s_bailongma.live.txy.invite_live.task.LiveInfoTask;
import com.telvotra.android.vertical_s_bailongma.live.txy.invite_live.task.UserInfoTask;
import com.telvotra.android.vertical_s_bailongma.live.txy.view.AbstractGiftView;
import com.telvotra.android.vertical_s_bailongma.live.txy.view.LiveAttendView;
import com.telvotra.android.vertical_s_bailongma.live.txy.view.LiveBrokerView;
import com.telvotra.android.vertical_s_bailongma.live.txy.view.LiveCreaterExistDialog;
import com.telvotra.android.vertical_s_bailongma.live.txy.view.LiveGiftView;
import com.telvotra.android.vertical_s_bailongma.live.txy.view.LiveHallChatView;
import com.telvotra.android.vertical_s_bailongma.live.txy.view.LiveJoinEnterView;
import com.telvotra.android.vertical_s_bailongma.live.txy.view.LiveNewEnterEfView;
import com.telvotra.android.vertical_s_bailongma.live.txy.view.LiveRainView;
import com.telvotra.android.vertical_s_bailongma.live.txy.view.LiveRedPackView;
import com.telvotra.android.vertical_s_bailongma.live.txy.view.LiveRiskView;
import com.telvotra.android.vertical_s_bailongma.live.txy.view.LiveShowGestureGiftView;
import com.telvotra.android.vertical_s_bailongma.live.txy.view.LiveUserHeader;
import com.telvotra.android.vertical_s_bailongma.live.txy.view.LiveWaCoinAnimateView;
import com.telvotra.android.vertical_s_bailongma.live.txy.view.OnLineSeatMemberView;
import com.telvotra.android.vertical_s_bailongma.live.view.LiveGlobalTipView;
import com.telvotra.android.vertical_s_bailongma.popwindow.live.fragment.OnLineTopFragment;
import com.telvotra.android.vertical_s_bailongma.ui.CommonWebviewActivity;
import com.telvotra.android.vertical_s_bailongma.ui.LoginControllerActivity;
import com.telvotra.android.vertical_s_bailongma.ui.widget.ExpandableLayout;
import com.telvotra.android.vertical_s_bailongma.utils.SdkLevelUtil;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

import org.apache.http.NameValuePair;

/**
 * Its own LiveInfoListener callbacks, onGetLiveInfoSuccess and onGetLiveInfoFail further down,
 * serve only the re-query started from the end-of-live dialog, and both leave the room. The first
 * load in getLiveInfoData uses a separate anonymous listener instead.
 */
public class LiveHallShowFragment extends LiveHallBaseFragment implements LiveInfoTask.LiveInfoListener,View.OnClickListener{

    /**
     * Callback handed to LiveAttendView; the implementation in registerListeners uses the passed
     * string as the state to open OnLineTopFragment with or to switch it to.
     */
    public interface ShowOnlineTopFragmentListener{
        public void show(String uid);
    }

    private LiveUserHeader mLiveUserHeader;
    private LiveAttendView mLiveAttendView;
    public LiveBrokerView mLiveAgentView;
    private RelativeLayout mGuardIndex;
    private OnLineSeatMemberView mOnLineSeatMemberView;
    private LiveRiskView mLiveRiskView;
    private LinearLayout mLivePkRedPkgLayout;

    private LiveHallChatView mLiveChatView;
    private LiveWaCoinAnimateView mLiveWabiCoinView;
    private LiveGiftView mLiveGiftView;
    private FrameLayout mContainer;
    private ImageButton mWarringBtn;
    private TextView mWarringContentTv;
    private ImageButton mWhiteCardBtn;
    private RelativeLayout mContainerRlayout;


    /**
     * Last white-card notice; setWhiteContent stores it and reads its lastDuration, and a tap on
     * mWhiteCardBtn shows its data text.
     */
    private ImExtUserInfo mWhiteCardUserInfo;
    private ImageView mCloseAvBtn;
    private LinearLayout mTopCommentLayout;
    private RelativeLayout mTopCommentBgLayout;
    private ImageView mShowLoveLeftTopImg;
    private ImageView mShowLoveLeftBottomImg;
    private TextView mShowLoveNickName;
    private ImageView mShowLoveRightTopImg;
    private TextView mShowLoveDesc;
    private ImageView mSetLoveBtn;
    /**
     * Top comment currently on screen, kept so that showUserAvatar and both love boards can reuse
     * it after showLove returns.
     */
    private TopComment mShowLoveInfo;
    private ImageView mLiveRedPkgTaskIv;
    private ImageView mNoticeAttend;
    /**
     * URL behind the host's red-packet task icon, set only by initRedPkgButton when the host has
     * no running PK.
     */
    public String mRedPkgTaskUrl;
    /**
     * Taken from the yingbf html5Url in setGameInfo and passed to the game helper by showGameView.
     */
    public String mWinAllUrl;
    /**
     * Non-empty only after setWaquShowShop found a skin URL; onTap uses it to pick the clothes
     * board over the gift board for the host, and the handler opens it.
     */
    public String mWaquShowSkinUrl;

    /**
     * Created on the first attend-view callback; afterwards it is only shown, hidden or switched,
     * never added a second time.
     */
    private OnLineTopFragment onLineTopFragment;
    private ExpandableLayout mExpandableLayout;
    private RelativeLayout mYingbafangEntrance;
    private RelativeLayout mZuanzuanleEntrance;
    /**
     * True when the live info reply carried zuanzuanle data; forwarded to the game helper by
     * showGameView.
     */
    public boolean mShowZuanzuanleTab;
    private View mTopView;
    private Animation mSlideInTopAnimate, mSlideOutTopAnimate;

    private ImageView mLiveOp;
    /**
     * Full ad link built by setLiveAd with its query parameters; a tap on the ad opens it in a web
     * view.
     */
    private String mLiveOpUrl;
    /**
     * What-codes for LiveHandler. Each is posted by this class and handled in handleMessage;
     * calling removeMessages with the same code cancels a pending one before it is scheduled
     * again.
     */
    private static final int HIDE_WHITE_CARD = 1;
    private static final int HIDE_WARRING_MSG = 2;
    private static final int SHOW_NOTICE_ATTEND = 3;
    private static final int REMOVE_NOTICE_ATTEND = 4;
    private static final int SHOW_GIFT_BAG = 5;
    private static final int SHOW_GIFT_BOARD = 6;
    private static final int SHOW_CLOTHES_BOARD = 7;
    private static final int SHOW_LOOPER_MSG = 8;
    private static final int HIDE_RISK_VIEW = 9;

    private TextView mRoomIdTv;
    private TextView mFrameRadio;
    private TextView mCpuRadio;
    /**
     * Created on the first startShowCpuInfo; formats a rate to at most two decimals with US
     * symbols, so the decimal point is always a dot and Float.valueOf can parse the text back.
     */
    private DecimalFormat df;
    /**
     * Last accepted CPU rate; returned again whenever a new sample is rejected.
     */
    private float mCurrentCpuRate = 0F;
    /**
     * Volatile because the UI thread writes it while the sampling thread reads it as its loop
     * condition.
     */
    private volatile Thread mCpuInfoThread;

    private AbstractGiftView mShowGestureGiftView;
    private AbstractGiftView mShowGlobalTipView;
    private AbstractGiftView mShowRainView;
    private AbstractGiftView mLiveRedPackView;
    private AbstractGiftView mNewEnterEfView;
    private AbstractGiftView mEnterView;
    private View mEmptyView;
    private LiveCreaterExistDialog mEndLiveDialog;
    private ImageView mLivePkStatusIv;
    private LiveWaCoinPkHelper mWaCoinPkHelper;
    private LiveOnMicHelper mLiveOnLineHelper;

    private LiveHandler mHandler;
    /**
     * Loop notice text and its period in milliseconds, both taken from the live info reply;
     * showLooperMsg reads them each time it fires.
     */
    private String loopMsg;
    private int loopInterval;

    /**
     * Stores the live under the key extra_live in a one-entry argument bundle.
     */
    public static LiveHallShowFragment getInstance(Live live) {
        LiveHallShowFragment showFragment = new LiveHallShowFragment();
        Bundle bundle = new Bundle(1);
        bundle.putSerializable("extra_live",live);
        showFragment.setArguments(bundle);
        return showFragment;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // Hides the online top panel whenever the fragment stops being visible to the user.
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser == false){
            hideOnlineTopFragment();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // View tree, listeners, the live info request and the follow-hint timer are set up only
        // the first time; later calls reuse the cached root as it is.
        if(mRootView == null){
            mRootView = (ViewGroup) inflater.inflate(R.layout.live_hall_show_view,null);
            initView();

            // An extra view, when one is supplied, goes in at index 0 so it lies beneath every
            // view of the inflated layout.
            View waquShowView = getWaquShowView();
            if (waquShowView != null) {
                mRootView.addView(waquShowView, 0);
            }

            registerListeners();
            getLiveInfoData();
            showNoticeAttend();
        }

        // A cached root may still hang on the previous container. It is detached first because a
        // view can have only one parent, and returning it while still attached would make the new
        // container's addView throw.
        ViewGroup root = (ViewGroup) mRootView.getParent();
        if (root != null) {
            root.removeView(mRootView);
        }
        return mRootView;
    }

    private void showNoticeAttend(){
        // Only for viewers who are not the host and who do not follow the anchor. The delay is a
        // stored value in seconds, default 60, and -1 turns the hint off; 60 becomes a 60000 ms
        // delay, after which the handler shows the hint and hides it again 30000 ms later.
        if (mUserInfo != null && !mUserInfo.isLiveCreater && mLive != null && mLive.anchor != null && !mLive.anchor.isFocus ){
            if((PrefsUtil.getCommonIntPrefs("no_focus_show_hand_second_interval", 60)) != -1) {
                mHandler.sendEmptyMessageDelayed(SHOW_NOTICE_ATTEND, PrefsUtil.getCommonIntPrefs("no_focus_show_hand_second_interval", 60) * 1000);
            }
        }
    }

    private void initView() {
        // The handler is created before anything else, because the live info callbacks, the follow
        // hint and onTap all post to it.
        mHandler = new LiveHandler(this);
        mEmptyView = mRootView.findViewById(R.id.view_empty);
        mContainer = (FrameLayout) mRootView
                .findViewById(R.id.v_root_container);
        mContainerRlayout = (RelativeLayout) mRootView.findViewById(R.id.rlayout_container);
        mLivePkRedPkgLayout = (LinearLayout) mRootView.findViewById(R.id.ll_pk_red_pkg);
        mLiveUserHeader = (LiveUserHeader) mRootView
                .findViewById(R.id.luh_header);
        mLiveAttendView = (LiveAttendView) mRootView
                .findViewById(R.id.lav_attend_view);
        mLiveAgentView = (LiveBrokerView) mRootView
                .findViewById(R.id.lav_agent_view);
        mGuardIndex = (RelativeLayout) mRootView.findViewById(R.id.guard_index);
        mOnLineSeatMemberView = (OnLineSeatMemberView) mRootView.findViewById(R.id.v_on_line_member);
        mLiveRiskView = (LiveRiskView) mRootView.findViewById(R.id.lrv_risk_view);
        mLiveChatView = (LiveHallChatView) mRootView
                .findViewById(R.id.lchv_chat);
        mLiveWabiCoinView = (LiveWaCoinAnimateView) mRootView
                .findViewById(R.id.lwv_wabi_coin);
        mLiveWabiCoinView.seLiveAttendView(mLiveUserHeader,mLiveAttendView);
        mLiveGiftView = (LiveGiftView) mRootView
                .findViewById(R.id.lgv_gift_view);
        mCloseAvBtn = (ImageView) mRootView.findViewById(R.id.qav_topbar_hangup);
        mWarringBtn = (ImageButton) mRootView.findViewById(R.id.btn_warring_card);
        mWarringContentTv = (TextView) mRootView.findViewById(R.id.tv_warring_content);
        mWhiteCardBtn = (ImageButton) mRootView.findViewById(R.id.btn_white_card);
        mTopCommentLayout = (LinearLayout) mRootView.findViewById(R.id.llayout_hall_bottom);
        mTopCommentBgLayout  = (RelativeLayout) mRootView.findViewById(R.id.rlayout_top_comment);
        mShowLoveLeftTopImg = (ImageView) mRootView.findViewById(R.id.img_left_top);
        mShowLoveLeftBottomImg = (ImageView) mRootView.findViewById(R.id.img_left_bottom);
        mShowLoveRightTopImg = (ImageView) mRootView.findViewById(R.id.img_right_top);
        mShowLoveNickName = (TextView) mRootView.findViewById(R.id.tv_nike_name);
        mShowLoveDesc = (TextView) mRootView.findViewById(R.id.tv_show_love_desc);
        mSetLoveBtn = (ImageView) mRootView.findViewById(R.id.img_set_love);
        mLiveRedPkgTaskIv = (ImageView) mRootView.findViewById(R.id.iv_live_red_pkg);
        mLivePkStatusIv = (ImageView) mRootView.findViewById(R.id.iv_live_pk_status);
        mNoticeAttend = (ImageView) mRootView.findViewById(R.id.live_notice_attend);
        mExpandableLayout = (ExpandableLayout)mRootView.findViewById(R.id.el_game_entrance);
        mYingbafangEntrance = (RelativeLayout)mRootView.findViewById(R.id.rl_game_ybf);
        mZuanzuanleEntrance = (RelativeLayout)mRootView.findViewById(R.id.rl_game_zzl);
        // The game, on-mic and face helpers belong to the activity; this fragment only lends them
        // its views, so they keep working through the activity after setup.
        mActivity.getLiveGameHelper().setEntranceView(mExpandableLayout);
        mTopView = mRootView.findViewById(R.id.llayout_live_top);
        mSlideInTopAnimate = AnimationUtils.loadAnimation(mActivity, R.anim.slide_in_top);
        mSlideOutTopAnimate = AnimationUtils.loadAnimation(mActivity, R.anim.slide_out_top);
        mLiveOp = (ImageView) mRootView.findViewById(R.id.live_op);
        mRoomIdTv = (TextView) mRootView.findViewById(R.id.tv_anchor_roomId);
        mFrameRadio = (TextView) mRootView.findViewById(R.id.tv_frame_radio);
        mCpuRadio = (TextView) mRootView.findViewById(R.id.tv_cpu_radio);
        mLiveOnLineHelper = mActivity.getLiveOnMicHelper();
        mLiveOnLineHelper.setOnLineSeatView(mOnLineSeatMemberView);
        mLiveOnLineHelper.seLiveChatView(mLiveChatView);
        mActivity.getLiveFaceHelper().setSeatMemberView(mOnLineSeatMemberView);

        // The same button opens the top-comment settings for the host and the top-comment board
        // for viewers; onClick makes the same split.
        if (mUserInfo != null && mUserInfo.isLiveCreater) {
            mSetLoveBtn.setImageResource(R.drawable.ic_setting_white_s);
        } else {
            mSetLoveBtn.setImageResource(R.drawable.ic_show_love);
        }

        // Effect views: all but the red pack view are built in code, while that one comes from the
        // layout. Every one is handed to the RoomGiftsManager singleton, and updateEnterEffect
        // later queues entry effects on that same manager.
        mShowGestureGiftView = new LiveShowGestureGiftView(mActivity);
        mShowGlobalTipView = new LiveGlobalTipView(mActivity);
        mShowRainView = new LiveRainView(mActivity);
        mLiveRedPackView = (LiveRedPackView) mRootView.findViewById(R.id.v_live_red_pack);
        mNewEnterEfView = new LiveNewEnterEfView(mActivity);
        mEnterView = new LiveJoinEnterView(mActivity);
        RoomGiftsManager.getInstance().setGiftLayout(mShowGestureGiftView);
        RoomGiftsManager.getInstance().setGlobalGift(mShowGlobalTipView);
        RoomGiftsManager.getInstance().setRainGift(mShowRainView);
        RoomGiftsManager.getInstance().setRedPackageGift(mLiveRedPackView);
        RoomGiftsManager.getInstance().setNewEnterEf(mNewEnterEfView);
        RoomGiftsManager.getInstance().setEnterView(mEnterView);

    }

        private void registerListeners() {
        // Every plain click lands in onClick, which tells the views apart by identity.
        mLiveOp.setOnClickListener(this);
        mYingbafangEntrance.setOnClickListener(this);
        mZuanzuanleEntrance.setOnClickListener(this);
        mCloseAvBtn.setOnClickListener(this);
        mWarringBtn.setOnClickListener(this);
        mWhiteCardBtn.setOnClickListener(this);
        mEmptyView.setOnClickListener(this);
        mNoticeAttend.setOnClickListener(this);
            mShowLoveNickName.setOnClickListener(this);
            mSetLoveBtn.setOnClickListener(this);
            mGuardIndex.setOnClickListener(this);
        mRoomIdTv.setOnClickListener(this);
        mLiveRedPkgTaskIv.setOnClickListener(this);
        mLivePkStatusIv.setOnClickListener(this);

        mLiveAttendView.setCallBack(new ShowOnlineTopFragmentListener() {
            @Override
            public void show(String type) {
                try {
                    // The first call creates the panel and adds it to R.id.container, but only
                    // when the live has both a chatroom id and an lsid and the activity is alive.
                    // Later calls switch its state and show it again. Both paths hide the default
                    // waqu show, which hideOnlineTopFragment undoes, and commitAllowingStateLoss
                    // lets the commit run even after the activity has saved its state.
                    if (onLineTopFragment == null) {
                        if (mLive == null || !StringUtil.isNotNull(mLive.chatroomId) || !StringUtil.isNotNull(mLive.lsid) || mActivity == null || mActivity.isFinishing()) {
                            return;
                        }
                        onLineTopFragment = OnLineTopFragment.getInstance(mLive, type);
                        mActivity.getSupportFragmentManager().beginTransaction().add(R.id.container, onLineTopFragment).commitAllowingStateLoss();
                        mActivity.getWaquShowHelper().hideDefaultWaquShow(1, null);
                    } else {
                        if (mActivity == null || mActivity.isFinishing()) {
                            return;
                        }
                        onLineTopFragment.changeState(type);
                        mActivity.getSupportFragmentManager().beginTransaction().show(onLineTopFragment).commitAllowingStateLoss();
                        mActivity.getWaquShowHelper().hideDefaultWaquShow(1, null);
                    }
                } catch (Exception e) {
                    LogUtil.e(e);
                }
            }
        });

        // The arrow icon follows the panel state, and game entries are filled in only when the
        // panel opens.
        mExpandableLayout.setListener(new ExpandableLayout.ExpandableListener() {
            @Override
            public void onExpanded() {
                mRootView.findViewById(R.id.header_indicator).setBackgroundResource(R.drawable.right_purple_arrow);
                mActivity.getLiveGameHelper().fillExpandedGameEntrance();
            }

            @Override
            public void onCollapsed() {
                mRootView.findViewById(R.id.header_indicator).setBackgroundResource(R.drawable.left_purple_arrow);
            }
        });
    }

    public LiveWaCoinPkHelper getLivePkHelper(){
        // Built on first use; mLivePkStatusIv must already be found by initView, since the helper
        // keeps the view it gets here.
        if (mWaCoinPkHelper == null){
            mWaCoinPkHelper = new LiveWaCoinPkHelper(mActivity,mLivePkStatusIv);
        }
        return mWaCoinPkHelper;
    }

    @Override
    public void onTap() {
        super.onTap();
        // A tap opens the clothes board for the host when a skin URL is known, and the gift board
        // otherwise. Both go through the handler, so they run on a later pass of the message loop.
        if (mUserInfo != null && mUserInfo.isLiveCreater && StringUtil.isNotNull(mWaquShowSkinUrl)){
            mHandler.sendEmptyMessage(SHOW_CLOTHES_BOARD);
        } else {
            mHandler.sendEmptyMessage(SHOW_GIFT_BOARD);
        }
    }

    public void showGuardIndex(){
        mGuardIndex.setVisibility(View.VISIBLE);
    }

    public void setGuard(Guardianship guardianship){
        // The guard is replaced only when the current live already carries one; a live without
        // guardianship ignores the call.
        if (mLive == null || mLive.guardianship == null){
            return;
        }
        mLive.guardianship = guardianship;
    }

    public void cancleGuardDialog(){
        if (mLiveAgentView != null){
            mLiveAgentView.cancleGuardDialog();
        }
    }

    public boolean hasInit() {
        return mRootView != null;
    }

    public void setAttendAnchorStatus(Anchor anchor) {
        if (mLiveUserHeader != null) {
            mLiveUserHeader.setAttendLiveStatus(anchor);
            // The follow flag is copied into the live so later readers see the new state; this
            // happens only when the header exists.
            mLive.anchor.isFocus = anchor.isFocus;
        }
    }

    private void getLiveInfoData() {
        // Loads room data for mLive.lsid. On success the reply is checked in order: a kicked user
        // sees the kick message and the activity closes, while a missing reply or live logs
        // liveStatus -1 and closes. Otherwise the new live replaces mLive and the room is set up.
        LiveInfoTask liveInfoTask = new LiveInfoTask(mActivity,mLive.lsid,false,true,true,new LiveInfoTask.LiveInfoListener(){

            @Override
            public void onGetLiveInfoSuccess(LiveUserInfoContent content) {
                if (mActivity == null || mActivity.isFinishing()) {
                    return;
                }
                if (content != null && content.isKicked){

                    if (StringUtil.isNotNull(content.kickMsg)){
                        CommonUtil.showToast(content.kickMsg);
                    }
                    mActivity.finish();
                    return;
                }
                if (content == null || content.live == null) {
                    Analytics.getInstance().event("lls",
                            "lsid:" + mLive.lsid,
                            "plt:" + (mLive != null ? mLive.source : ""),
                            "seq:" + mActivity.getSeqId(),
                            "liveStatus:" + -1);
                    if (mActivity != null) {
                        CommonUtil.showToast("获取直播信息失败");
                        mActivity.finish();
                    }
                } else {
                    // Read before mLive is replaced, because the live object in the reply would
                    // not carry this flag over.
                    boolean isShowDialog = mLive.showFirstRechargeDialog;
                    mLive = content.live;
                    mActivity.setLive(mLive);
                    // A first message from the server shows in chat as a custom notice before
                    // anything else is set up.
                    if (StringUtil.isNotNull(content.firstMsg)){
                        TIMMessage message = new TIMMessage();
                        message.addElement(ImExtUserInfo.getCustomNoticeElem(content.firstMsg));
                        addChatRoomMsg(message);
                    }

                    mActivity.isHelp = content.isHelp;
                    // Any status other than 100 shows the end dialog and skips every view setup
                    // below.
                    if (mLive.liveStatus != 100) {
                        showEndLiveDialog();
                    } else {
                        mContainerRlayout.setVisibility(View.VISIBLE);
                        mActivity.getWaquShowHelper().setDefaultXiuInfo(content.xiu);
                        if (!mActivity.isLoadingViewShow()) {
                            mActivity.getWaquShowHelper().showWelcomeAnimation();
                        }

                        // The setters below run on the replaced mLive, so chat, header, attend and
                        // agent views all receive the live object from the reply.
                        updateForbidInfo(content);
                        setGameInfo(content);
                        setLiveMicInfo(content);

                        //购买挂件
                        mActivity.getLiveInputHelper().setChatBadge(content.bigBadge);
                        initRedPkgButton(content);

                        updateRiskInfo(content.risk);

                        if (mLiveChatView != null) {
                            mLiveChatView.initButtonView(content);
                        }
                        mActivity.getLiveInputHelper().setLive(mLive, content.voiceGift);
                        mLiveChatView.setLive(mLive, mUserInfo.isLiveCreater, content.giftPackMoney > 0);
                        mLiveUserHeader.setLive(mLive, mUserInfo.isLiveCreater, mActivity.getRefer());
                        mLiveAttendView.setLive(mLive);
                        mLiveAgentView.setAgent(mActivity, mLive);
                        mLiveChatView.changeWaCoinReward(content.wacoinRat);
                        // A negative share count leaves the stored value alone; zero or more is
                        // saved, and the chat view refreshes its share count from it.
                        if (content.ownShareNum >= 0) {
                            PrefsUtil.saveCommonIntPrefs("flag_live_share_count", content.ownShareNum);
                            changeShareLiveCount();
                        }
                        if (mLiveOnLineHelper != null && content.mic != null) {
                            mLiveOnLineHelper.updateOnLineMicInfo(content.mic, true);
                        }

                        showLove(content.topComment);
                        setLiveAd(content);
                        setAnchorRoomId();

                        setWaquShowShop(content);

                        //进场特效、飞屏特效
                        mActivity.getLiveInputHelper().setChatEffect(content.chatEffect);

                        //新进场特效
                        updateEnterEffect(content);

                        //设置赠送哇币参数
                        mLiveChatView.setSendWaCoinParam(content.wacoinSendInterval, content.wacoinSendPerCount);

                        //首充打开红包
                        if (isShowDialog) {
                            // The red packet view opens one second later through the handler, and
                            // is dropped if the activity is finishing by then.
                            mHandler.sendEmptyMessageDelayed(SHOW_GIFT_BAG, 1000);
                        }

                        //循环文字消息
                        if (mHandler != null && content.loopInterval >= 1000 && StringUtil.isNotNull(content.loopMsg)) {
                            // Periods under 1000 ms turn the loop off. With 5000 the notice first
                            // appears after five seconds, and showLooperMsg then repeats it every
                            // five seconds.
                            loopInterval = content.loopInterval;
                            loopMsg = content.loopMsg;
                            mHandler.sendEmptyMessageDelayed(SHOW_LOOPER_MSG, loopInterval);
                        }

                        // The success event logs the live status from the reply; both failure
                        // paths log -1 instead.
                        Analytics.getInstance().event("lls",
                                "lsid:" + content.live.lsid,
                                "plt:" + (mLive != null ? mLive.source : ""),
                                "seq:" + mActivity.getSeqId(),
                                "liveStatus:" + content.live.liveStatus);
                    }
                }
            }

            @Override
            public void onGetLiveInfoFail() {
                // Request failure: logs the event, shows a toast and closes the activity.
                Analytics.getInstance().event("lls",
                        "lsid:" + mLive.lsid,
                        "plt:" + (mLive != null ? mLive.source : ""),
                        "seq:" + mActivity.getSeqId(),
                        "liveStatus:" + -1);
                CommonUtil.showToast("获取直播信息失败");
                if (mActivity != null) {
                    mActivity.finish();
                }
            }
        });
        liveInfoTask.start(LiveUserInfoContent.class);
    }

    private void initRedPkgButton(LiveUserInfoContent content) {
        if (content != null){
            //主播且没有开通红包，才显示红包任务
            if (mUserInfo != null && mUserInfo.isLiveCreater) {
                // For the host, a running PK takes the place of the task icon; without one, the
                // task icon shows exactly when liveTaskUrl is non-empty.
                if (content.wacoinPk != null) {
                    getLivePkHelper().showPkStatusView(content.wacoinPk);
                } else {
                    mRedPkgTaskUrl = content.liveTaskUrl;
                    if (StringUtil.isNull(mRedPkgTaskUrl)) {
                        mLiveRedPkgTaskIv.setVisibility(View.GONE);
                    } else {
                        mLiveRedPkgTaskIv.setVisibility(View.VISIBLE);
                    }
                }
            } else {
                // Viewers get the task icon and the PK icon hidden first; only the PK helper can
                // bring the PK icon back, when a PK is running.
                mLiveRedPkgTaskIv.setVisibility(View.GONE);
                mLivePkStatusIv.setVisibility(View.GONE);
                if (content.wacoinPk != null) {
                    getLivePkHelper().showPkStatusView(content.wacoinPk);
                }
            }
        }
    }

    public LinearLayout getPkRedPkgLayout(){
        return mLivePkRedPkgLayout;
    }

    private void setAnchorRoomId() {
        // The label shows only for a positive room id, formatted with the waqu_number string;
        // otherwise it is hidden, which also removes the host's tap target for the frame-rate
        // toggle.
        if (mLive != null && mLive.anchor != null && mLive.anchor.roomId > 0) {
            mRoomIdTv.setText(String.format(getString(R.string.waqu_number), String.valueOf(mLive.anchor.roomId)));
            mRoomIdTv.setVisibility(View.VISIBLE);
        } else {
            mRoomIdTv.setVisibility(View.GONE);
        }
    }

    private void updateForbidInfo(LiveUserInfoContent content) {
        // A forbidden user is muted through the activity; a default reason is filled in when the
        // server sends none.
        if (content.isForbid && mActivity != null) {
            ImExtUserInfo forbidInfo = new ImExtUserInfo();
            forbidInfo.isForbid = true;
            if (StringUtil.isNotNull(content.forbidReason)) {
                forbidInfo.forbidReason = content.forbidReason;
            } else {
                forbidInfo.forbidReason = "您已被禁言";
            }
            mActivity.forbid(forbidInfo);
        }
    }

    private void setGameInfo(LiveUserInfoContent content) {
        // The game panel appears only for viewers, and only when at least one game is present.
        // Missing entrances are hidden here, and this method never makes them visible again.
        if ((mUserInfo != null) && !mUserInfo.isLiveCreater && ((content.zuanzuanle != null) || (content.yingbf != null))){
            mExpandableLayout.setVisibility(View.VISIBLE);
            if(content.zuanzuanle == null){
                mZuanzuanleEntrance.setVisibility(View.GONE);
            }
            mShowZuanzuanleTab = content.zuanzuanle != null;
            if(content.yingbf == null){
                mYingbafangEntrance.setVisibility(View.GONE);
            }else {
                mWinAllUrl = content.yingbf.html5Url;
            }
            mActivity.getLiveGameHelper().updateGameInfo(content.zuanzuanle, content.yingbf,false);
        }else {
            mExpandableLayout.setVisibility(View.GONE);
        }
    }

    private void setLiveMicInfo(LiveUserInfoContent content){
        if(content.isHaveMic){
            mOnLineSeatMemberView.setVisibility(View.VISIBLE);
        }else {
            mOnLineSeatMemberView.setVisibility(View.GONE);
        }
        mLiveChatView.initMicControl(content.isHaveMic);
    }

    private void setWaquShowShop(LiveUserInfoContent content) {
        if(mActivity == null || mActivity.isFinishing()){
            return ;
        }
        // The skin URL is stored only when present, so an earlier value stays if a later reply
        // lacks one; the shop entry is shown or hidden to match.
        if(mUserInfo != null && StringUtil.isNotNull(content.showSkinUrl)){
            mWaquShowSkinUrl =  content.showSkinUrl;
            mActivity.getLiveGiftHelper().setWaquShowShopVisiable(View.VISIBLE);
        }else {
            mActivity.getLiveGiftHelper().setWaquShowShopVisiable(View.GONE);
        }
    }

    private void setLiveAd(LiveUserInfoContent content) {
        // Does nothing without ad data or a user; the ad button shows only when both picture and
        // link exist.
        if(mUserInfo != null && content.liveOp != null){
            if(StringUtil.isNotNull(content.liveOp.pic) && StringUtil.isNotNull(content.liveOp.url)){
                mLiveOp.setVisibility(View.VISIBLE);
                ImageLoaderUtil.loadImage(content.liveOp.pic, mLiveOp, R.color.transparent);
                // The link gets a time stamp, then every pair from ParamBuilder, then lsid and
                // anchor uid when present. For link u, one pair k=v, lsid L and anchor A the
                // result is u?time=<millis>&k=v&lsid=L&anchor=A.
                StringBuilder liveOpBuilder = new StringBuilder(content.liveOp.url + "?time=" + System.currentTimeMillis());
                ParamBuilder paramBuilder  = new ParamBuilder();
                for(int i = 0;i < paramBuilder.getParamList().size();i++){
                    NameValuePair nameValuePair = paramBuilder.getParamList().get(i);
                    liveOpBuilder.append("&");
                    liveOpBuilder.append(nameValuePair.getName());
                    liveOpBuilder.append("=");
                    liveOpBuilder.append(nameValuePair.getValue());
                }
                if(content.live != null) {
                    if (StringUtil.isNotNull(content.live.lsid)) {
                        liveOpBuilder.append("&lsid=");
                        liveOpBuilder.append(content.live.lsid);
                    }
                    if (StringUtil.isNotNull(content.live.anchor.uid)) {
                        liveOpBuilder.append("&anchor=");
                        liveOpBuilder.append(content.live.anchor.uid);
                    }
                }
                mLiveOpUrl = liveOpBuilder.toString();
                LogUtil.d("---liveop= "+mLiveOpUrl);
            }else {
                mLiveOp.setVisibility(View.GONE);
            }
        }
    }

    /**
     * 进场特效、飞屏特效
     * @param content
     */
    private void updateEnterEffect(LiveUserInfoContent content) {
        // No effect for the host, without an effect message, or once the activity has shown one;
        // the flag lives on the activity, so a new fragment in the same activity does not replay
        // it.
        if(content.enterEffectMsg == null || mUserInfo == null || mUserInfo.isLiveCreater || mActivity.hasShowEnterEffect){
            return ;
        }
        // Queued when the device SDK level meets the entry effect's minVersion, or whenever a join
        // effect exists.
        if((content.enterEffectMsg.enterEffect != null  && SdkLevelUtil.greatAndEquals(content.enterEffectMsg.enterEffect.minVersion)) || content.enterEffectMsg.joinEffect != null){
            mActivity.hasShowEnterEffect = true;
            RoomGiftsManager.getInstance().addGift2Queue(content.enterEffectMsg);
        }
    }

    public void addFragmentChildView(View v) {
        if (mContainer != null) {
            // A view already in the container is removed and added again, which moves it to the
            // end of the child list and so draws it on top.
            if (v.getParent() != null) {
                mContainer.removeView(v);
            }
            mContainer.addView(v);
        }
    }

    public void removeFragmentChildView(View v) {
        if (mContainer != null) {
            mContainer.removeView(v);
        }
    }

    public void removeNoticeAttend(){
        if (mActivity == null || mActivity.isFinishing()){
            return ;
        }
        // Hides the follow hint and cancels a pending show, so a tap or the 30 s timeout ends it
        // until showNoticeAttend schedules it again.
        if (mNoticeAttend.getVisibility() == View.VISIBLE){
            mNoticeAttend.setVisibility(View.GONE);
            mHandler.removeMessages(SHOW_NOTICE_ATTEND);
        }
    }

    /**
     * 显示最顶部评论
     */
    public void showLove(TopComment topComment){
        // Nothing happens without a comment or when the show_top_comment preference is off; the
        // preference defaults to on.
        if(topComment == null || !PrefsUtil.getCommonBooleanPrefs("show_top_comment", true)){
            return;
        }

        mShowLoveInfo = topComment;
        // The host's settings helper and the viewers' board helper are each given the comment.
        if(mUserInfo != null && mUserInfo.isLiveCreater){
            mActivity.getLiveSetShowLoveHelper().updateLoveView(topComment);
        } else {
            mActivity.getLiveShowLoveHelper().updateLoveView(topComment);
        }
        mTopCommentLayout.setVisibility(View.VISIBLE);
        // All three images start hidden and are switched on one by one below, so a comment without
        // images never shows ones left over from an earlier comment.
        mShowLoveLeftTopImg.setVisibility(View.GONE);
        mShowLoveLeftBottomImg.setVisibility(View.GONE);
        mShowLoveRightTopImg.setVisibility(View.GONE);
        //判断是否主播设置秀场置顶
        if(StringUtil.isNull(topComment.uid)){
            // With no uid the comment text shows alone, without nickname or images.
            mShowLoveNickName.setVisibility(View.GONE);
            mShowLoveDesc.setText(mShowLoveInfo.comment);
        }else {
            if (StringUtil.isNotNull(mShowLoveInfo.avatarTop)) {
                mShowLoveLeftTopImg.setVisibility(View.VISIBLE);
                ImageLoaderUtil.loadImage(mShowLoveInfo.avatarTop, mShowLoveLeftTopImg,R.drawable.transparent);
            }
            if (StringUtil.isNotNull(mShowLoveInfo.avatarBelow)) {
                mShowLoveLeftBottomImg.setVisibility(View.VISIBLE);
                ImageLoaderUtil.loadImage(mShowLoveInfo.avatarBelow, mShowLoveLeftBottomImg,R.drawable.transparent);
            }
            if (StringUtil.isNotNull(mShowLoveInfo.btnTop)) {
                mShowLoveRightTopImg.setVisibility(View.VISIBLE);
                ImageLoaderUtil.loadImage(mShowLoveInfo.btnTop, mShowLoveRightTopImg,R.drawable.transparent);
            }

            //顶部fragment背景
            if (StringUtil.isNotNull(mShowLoveInfo.btnColor)) {
                // The server colour is hex without a hash: FF0000 becomes #FF0000 and draws a 2 px
                // red border. mutate() keeps the stroke change from reaching other views that
                // share this drawable's state.
                int colorValue = Color.parseColor("#" + mShowLoveInfo.btnColor);
                GradientDrawable  topCommentBgDrawable = (GradientDrawable)mTopCommentBgLayout.getBackground();
                topCommentBgDrawable.mutate();
                topCommentBgDrawable.setStroke(2, colorValue);
            }
            mShowLoveNickName.setVisibility(View.VISIBLE);
            String showLoveName = mShowLoveInfo.nickName;
            // An empty nickname shows a colon; a name over eight characters keeps its first eight
            // plus three dots, so a ten-character name shows eight characters and an ellipsis.
            if (StringUtil.isNull(mShowLoveInfo.nickName)) {
                showLoveName = ":";
            } else if (mShowLoveInfo.nickName.length() > 8) {
                showLoveName = mShowLoveInfo.nickName.substring(0, 8) + "...";
            }
            mShowLoveNickName.setText(showLoveName);
            mShowLoveDesc.setText(mShowLoveInfo.comment);
            //强制将TextView获取焦点
            mShowLoveDesc.requestFocus();
        }
    }

    public void showEndLiveDialog() {
        if (mActivity == null || mActivity.isFinishing()) {
            return;
        }
        // One dialog is reused and cannot be cancelled with back; a call while it is already
        // showing does nothing, so dialogs never stack.
        if (mEndLiveDialog == null) {
            mEndLiveDialog = new LiveCreaterExistDialog(mActivity);
            mEndLiveDialog.setCancelable(false);
        } else if (mEndLiveDialog.isShowing()) {
            return;
        }

        mEndLiveDialog.showDialog(-1, "此直播已结束，\n继续观看其他精彩直播", "确定", "",
                new LiveCreaterExistDialog.LiveDialogListener() {

                    @Override
                    public void posListener() {
                        // Confirm re-queries the live with this fragment as listener; its
                        // onGetLiveInfoSuccess and onGetLiveInfoFail then leave the room.
                        LiveInfoTask liveInfoTask = new LiveInfoTask(mActivity,
                                mLive.lsid, false, LiveHallShowFragment.this);
                        liveInfoTask.start(LiveUserInfoContent.class);
                        if (!mActivity.isFinishing()) {
                            mEndLiveDialog.dismiss();
                        }
                    }

                    @Override
                    public void cancleListener() {
                        if (!mActivity.isFinishing()) {
                            mEndLiveDialog.dismiss();
                        }
                    }
                });
    }

    /**
     * 软键盘弹出或收起时，调整顶部栏和聊天区域
     */
    public void updateTopView(boolean isShowSoftInput) {
        // With the keyboard up, the top bar slides out and is hidden; with it down, the bar slides
        // back in. clearAnimation stops any running animation so the new one starts from its
        // beginning.
        if (mTopView != null) {
            mTopView.setVisibility(isShowSoftInput ? View.GONE : View.VISIBLE);
            mTopView.clearAnimation();
            mTopView.startAnimation(isShowSoftInput ? mSlideOutTopAnimate : mSlideInTopAnimate);
        }

        if (mLiveChatView != null) {
            // The height change is posted to the chat view's queue, so it runs after the current
            // work on the UI thread; scrolling to the bottom afterwards keeps the newest message
            // in sight in the smaller or larger area.
            mLiveChatView.post(() -> {
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mLiveChatView.getLayoutParams();
                layoutParams.height = WaquApplication.getInstance().getResources()
                        .getDimensionPixelSize(isShowSoftInput ? R.dimen.small_chat_height : R.dimen.org_chat_height);
                mLiveChatView.setLayoutParams(layoutParams);
                mLiveChatView.scrollToBottom();
            });
        }

        if (mLiveWabiCoinView != null) {
            mLiveWabiCoinView.updateTopWaCoinAnimateView(isShowSoftInput);
        }

        if (mLiveChatView != null) {
            mLiveChatView.updateChatMsgLayout(isShowSoftInput);
        }

        //强制将TextView获取焦点
        if (!isShowSoftInput && mShowLoveDesc != null) {
            mShowLoveDesc.requestFocus();
        }
    }

    @Override
    public void onGetLiveInfoSuccess(LiveUserInfoContent content) {
        LogUtil.d("------获取信息  直播结束");
        // Reached only from the end dialog's re-query; the room is left with the fresh live, or
        // with null when the reply lacks one.
        if (content != null && content.live != null) {
            mActivity.onCloseExitRoom(content.live);
        } else {
            mActivity.onCloseExitRoom(null);
        }
    }

    public void sendWaCoin(int count) {
        if (mLiveWabiCoinView != null) {
            mLiveWabiCoinView.startSendWaCoinCountAnimate(count);
        }
    }

    public void notifyChatDataChanged() {
        if (mLiveChatView != null) {
            mLiveChatView.notifyChatDataChanged();
        }
    }

    public ChatMsgInfo addChatRoomMsg(TIMMessage message) {
        if (mLiveChatView != null) {
            // Returns what the chat view produced, or null before the chat view exists.
            return mLiveChatView.addChatRoomMsg(message);
        }
        return null;
    }

    public void refreshGroupMembers(UserFaceContent content) {
        if (mLiveAttendView != null) {
            mLiveAttendView.refreshGroupMember(content);
        }
    }

    //切换闪光灯状态
    public void switchFlashMode(boolean isFlashMode) {
        if (mLiveChatView != null) {
            mLiveChatView.switchFlashMode(isFlashMode);
        }
    }

    public void setFlashAble(boolean isFlashAble) {
        if (mLiveChatView != null) {
            mLiveChatView.setFlashAble(isFlashAble);
        }
    }

    public void showImEntrance() {
        if (mLiveChatView != null) {
            mLiveChatView.showImEntrance();
        }
    }

    /**
     * 发送PK前的哇币
     */
    public void sendPrePkWabi() {
        if (mLiveChatView != null) {
            mLiveChatView.sendPrePkWabi();
        }
    }

    /**
     * 更新在线人数
     */
    public void updateOnlineCount(int onlinecount) {
        if (mLiveAttendView != null) {
            mLiveAttendView.updateOnlineCount(onlinecount);
        }
    }

    /**
     * 更新粉丝数量
     */
    public void updateFansCount(int focusCount) {
        if (mLiveUserHeader != null) {
            mLiveUserHeader.updateFansCount(focusCount);
        }
    }

    public void setReceiveTypeView(Live live, ImExtUserInfo imExtUserInfo) {
        // A null live is ignored entirely; otherwise it replaces mLive before both views are
        // updated.
        if (live != null) {
            mLive = live;

            if (mLiveAttendView != null) {
                mLiveAttendView.setReceiveTypeView(live, imExtUserInfo);
            }
            if (mLiveChatView != null) {
                mLiveChatView.setReceiveTypeView(live, imExtUserInfo);
            }
        }
    }

    public void updateRiskInfo(Risk risk) {
        if (mLiveRiskView != null) {
            // A null risk hides the banner. For viewers, a reward status hides it again after 10
            // s; the pending hide is removed first, so each update restarts the ten seconds
            // instead of adding a second timer.
            if (risk == null) {
                mLiveRiskView.setVisibility(View.GONE);
            } else {
                mLiveRiskView.setRiskInfo(mUserInfo.isLiveCreater, mLive.lsid, risk);
                if (!mUserInfo.isLiveCreater && Risk.STATUS_REWARD.equals(risk.status)) {
                    mHandler.removeMessages(HIDE_RISK_VIEW);
                    mHandler.sendEmptyMessageDelayed(HIDE_RISK_VIEW, 10 * 1000);
                }
            }
        }
    }

    /**
     * 更新哇币奖励
     */
    public void changeWaCoinReward(double rat) {
        if (mLiveChatView != null) {
            mLiveChatView.changeWaCoinReward(rat);
        }
    }

    public int getFansCount() {
        return mLiveUserHeader != null ? mLiveUserHeader.getFocusCount() : 0;
    }

    /**
     * 主播哇币数量更新
     */
    public void updateWabiCount(long wabiNum) {
        if (mLiveAttendView != null) {
            // The attend view returns the amount to animate; the host sees the coin animation only
            // when that amount is positive.
            long showWabiNum = mLiveAttendView.updateWabiCount(wabiNum);
            if (mUserInfo != null && mUserInfo.isLiveCreater && showWabiNum > 0 && mLiveWabiCoinView != null) {
                mLiveWabiCoinView.startAnchorAnimate(showWabiNum);
            }
        }
    }

    /**
     * 主播哇钻更新
     */
    public void updateWadiamondCount(long wadiamond) {
        if (mLiveAttendView != null) {
            mLiveAttendView.updateWaDiamond(wadiamond);
        }
    }

    /**
     * 奖励哇币和自己哇币
     */
    public void addWaCoinBySystem(boolean isFromReward, int count) {
        // Viewers only: the host, an unknown user or a missing chat view turn this into a no-op.
        if (mUserInfo == null || mUserInfo.isLiveCreater || mLiveChatView == null) {
            return;
        }
        mLiveChatView.addWaCoinBySystem(isFromReward, count);
    }

    /**
     * 哇币星星动画
     */
    public void startWaCoinStarAnimate() {
        if (mLiveWabiCoinView != null) {
            mLiveWabiCoinView.startWaCoinStarAnimate();
        }
    }

    public void startAnimateFromLeft(ImExtUserInfo info) {
        if (mLiveGiftView != null) {
            mLiveGiftView.startGiftAnimate(info, mLive);
        }
    }

    /**
     * 星星动画
     */
    public void startStarAnimate() {
        if (mLiveWabiCoinView != null) {
            mLiveWabiCoinView.startStarAnimate();
        }
    }

    public int getOnlineCount() {
        return mLiveAttendView != null ? mLiveAttendView.getOnlineCount() : 0;
    }

    public void setClickPortrait(boolean isClickPortrait) {
        if (mLiveUserHeader != null) {
            mLiveUserHeader.isClickPortrait = isClickPortrait;
        }
    }

    public boolean isClickPortrait() {
        return mLiveUserHeader != null && mLiveUserHeader.isClickPortrait;
    }
    /**
     * 显示严重提示信息
     */
    public void setWarringContent(String content) {
        // The text is parked in the button's content description; a tap on the button reads it
        // back and passes it to showWarringContent.
        mWarringBtn.setContentDescription(content);
        mWarringBtn.setVisibility(View.VISIBLE);
    }

    /**
     * 显示白卡提示信息
     */
    public void setWhiteContent(ImExtUserInfo extUserInfo) {
        // The button hides itself after lastDuration milliseconds; a newer notice cancels the
        // previous timer first, so only the latest duration counts.
        mWhiteCardUserInfo = extUserInfo;
        mWhiteCardBtn.setVisibility(View.VISIBLE);
        mHandler.removeMessages(HIDE_WHITE_CARD);
        mHandler.sendEmptyMessageDelayed(HIDE_WHITE_CARD, mWhiteCardUserInfo.lastDuration);
    }

    @Override
    public void onGetLiveInfoFail() {
        // Also reached only from the end dialog's re-query; the room is left with no live.
        mActivity.onCloseExitRoom(null);
    }

    public void updateMyProperty() {
        if (mLiveChatView != null) {
            mLiveChatView.updateMyProperty();
        }
    }

    public void onMemberExit() {
        if (mLiveChatView != null) {
            mLiveChatView.clearWbCoinCache();
        }
    }

    public void updateGiftBagVisible() {
        if (mLiveChatView != null) {
            mLiveChatView.setGiftBagVisible();
        }
    }

    @Override
    public boolean onBackPressed() {
        // Returns false when a visible online top panel was just hidden, and true when there was
        // nothing to hide.
        return hideOnlineTopFragment();
    }

    /**
     * 停止头像光波纹的动画
     */
    public void stopRippleAnimation() {
        if (mOnLineSeatMemberView != null) {
            mOnLineSeatMemberView.stopRippleAnimation();
        }
    }

    @Override
    public void onFragmentPause() {
        super.onFragmentPause();
        // Leaving the fragment returns the chat to its layout for the hidden keyboard.
        if (mLiveChatView != null) {
            mLiveChatView.updateChatMsgLayout(false);
        }
    }

    @Override
    public void onClick(View v) {
        // Close always dismisses the online top panel first, then opens the host's or the member's
        // close dialog.
        if (v == mCloseAvBtn) {
            hideOnlineTopFragment();
            if (mUserInfo.isLiveCreater) {
                mActivity.hostCloseAlertDialog();
            } else {
                mActivity.memberCloseAlertDialog();
            }
        } else if (v == mWarringBtn) {
            // Shows the text stored in the button's content description by setWarringContent.
            showWarringContent(mWarringBtn.getContentDescription());
        } else if (v == mWhiteCardBtn) {
            showWarringContent(mWhiteCardUserInfo.data);
        } else if (v == mNoticeAttend){
            removeNoticeAttend();
        } else if (v== mEmptyView)
        {
            // A tap on the blank area hides the panel, asks the camera to focus and returns the
            // chat to its normal layout.
            hideOnlineTopFragment();
            if (mActivity == null || mActivity.isFinishing()){
                return ;
            }
            mActivity.autoCaremaFoucs();
            if (mLiveChatView != null) {
                mLiveChatView.updateChatMsgLayout(false);
            }
        }else if (v == mShowLoveNickName){
            showUserAvatar();
        }else if (v == mSetLoveBtn){
            if(mUserInfo == null){
                return ;
            }
            if(mUserInfo.isLiveCreater){
                showSetLoveBoardView();
            } else {
                showLoveBoardView();
            }
        }else if (v== mGuardIndex){
            // Hides the guard tip and clears the flag_first_become_guard preference.
            mGuardIndex.setVisibility(View.GONE);
            PrefsUtil.saveCommonBooleanPrefs("flag_first_become_guard", false);
        }else if (v == mLiveOp){
            if (mUserInfo != null){
                // Users for whom isSidUser is true go to login; others open the built ad link in a
                // web view, with info set to uid!<anchor uid>#lsid!<lsid> and empty parts left
                // blank.
                if (mUserInfo.isSidUser()){
                    LoginControllerActivity.invoke(mActivity, 0, mActivity.getRefer(), mLive, "", "op");
                } else  {
                    if (StringUtil.isNotNull(mLiveOpUrl)){
                        Message message = new Message();
                        message.url = mLiveOpUrl;
                        message.refer = "pcwv";
                        message.source = mActivity.getRefer();
                        message.info = ("uid!" + (mLive != null && mLive.anchor != null && StringUtil.isNotNull(mLive.anchor.uid) ? mLive.anchor.uid : "") + "#lsid!" + (mLive != null  ? mLive.lsid : ""));
                        CommonWebviewActivity.invoke(mActivity, message);
                    }
                }

            }
        }else if (v == mZuanzuanleEntrance){
            showGameView("zuanzuanle");
        }else if (v == mYingbafangEntrance){
            showGameView("yingbafang");
        }else if (v == mRoomIdTv){
            // Host only: the frame-rate label's visibility serves as the toggle state, so one tap
            // starts the sampling thread and shows both labels, and the next stops it and hides
            // them.
            if (mUserInfo != null && mUserInfo.isLiveCreater) {
                if (mFrameRadio.getVisibility() == View.VISIBLE) {
                    mFrameRadio.setVisibility(View.GONE);
                    mCpuRadio.setVisibility(View.GONE);
                    stopShowCpuInfo();
                } else {
                    mFrameRadio.setVisibility(View.VISIBLE);
                    mActivity.setFpsListener();
                    startShowCpuInfo();
                    mCpuRadio.setVisibility(View.VISIBLE);
                }
            }
        } else if (v == mLiveRedPkgTaskIv) {
            // The click is logged even when no task URL is known and nothing opens.
            Analytics.getInstance().event("btncli", "type:open_red_pkg_task");
            if (StringUtil.isNotNull(mRedPkgTaskUrl)) {
                mActivity.getLiveGameHelper().showGameView("red_pkg_task", mRedPkgTaskUrl);
            }
        } else if (v == mLivePkStatusIv){
            Analytics.getInstance().event("btncli", "type:live_pk");
            getLivePkHelper().setNextPkIvClick();
        }
    }

    private void showGameView(String gameType){
        // The game panel collapses first; when LiveUtil.canBuy returns true the method stops there
        // and no game opens.
        mExpandableLayout.hide();
        if (LiveUtil.canBuy(mActivity, 0, mActivity.getRefer(), mLive, mActivity.getString(R.string.login_tip_game), "game", "live_inside", "wadiamond")){
            return ;
        }
        if (mLiveChatView != null) {
            mLiveChatView.updateChatMsgLayout(false);
        }
        mActivity.getLiveGameHelper().showGameView(mShowZuanzuanleTab, gameType, mWinAllUrl);
    }

    public boolean hideOnlineTopFragment() {
        // Only a panel that is added and currently visible is hidden; an exception from the
        // transaction is logged and the call still returns false.
        if(onLineTopFragment != null && onLineTopFragment.isAdded() && onLineTopFragment.isVisible()){
            try {
                mActivity.getSupportFragmentManager().beginTransaction().hide(onLineTopFragment).commitAllowingStateLoss();
                mActivity.getWaquShowHelper().showDefaultWaquShow(1,null);
            }catch (Exception e){
                LogUtil.e(e);
            }
            return false;
        }
        return  true;
    }

    private void showUserAvatar() {
        // Logged-out users go to login. Nothing happens without a top comment or when the current
        // user wrote it; otherwise the author's profile is fetched and opened.
        if(!Session.getInstance().isLogined()){
            LoginControllerActivity.invoke(mActivity, 0, mActivity.getRefer(), mLive, mActivity.getString(R.string.login_tip_start_live), "chat");
            return ;
        }
        if(mShowLoveInfo == null || Session.getInstance().isCurrentUser(mShowLoveInfo.uid)){
            return;
        }
        UserInfoTask userInfoTask = new UserInfoTask(mActivity, mShowLoveInfo.uid, new UserInfoTask.LiveUserInfoListener() {
            @Override
            public void getUserInfoSuccess(LiveUserInfoContent content) {
                if (content != null && content.anchor != null) {
                    // Guard and anchor uids fall back to empty strings when the live or those
                    // fields are missing.
                    String guardUid = "";
                    String liveAnchorUid = "";
                    if (mLive != null) {
                        if (mLive.guardianship != null && StringUtil.isNotNull(mLive.guardianship.uid)) {
                            guardUid = mLive.guardianship.uid;
                        }
                        if (StringUtil.isNotNull(mLive.uid)) {
                            liveAnchorUid = mLive.uid;
                        }
                    }
                    LivePortraitActivity.invoke(mActivity, content.anchor, guardUid, liveAnchorUid, mLive == null ? "" : mLive.lsid, mUserInfo.isLiveCreater, mActivity.getRefer(), "chat");
                }
            }

            // A failed profile lookup is ignored.
            @Override
            public void getUserInfoFail() {

            }
        });

        userInfoTask.start(LiveUserInfoContent.class);
    }


    private void showLoveBoardView() {
        // The click is counted before the checks, so blocked taps are logged too; canBuy returning
        // true or a forbidden user keeps the board closed.
        Analytics.getInstance().event("btncli", "type:top", "source:" + mActivity.getSourceRefer());
        if(LiveUtil.canBuy(mActivity, 0, mActivity.getRefer(), mLive, mActivity.getString(R.string.login_tip_start_live), "chat", "live_inside", "wadiamond") || mActivity.isForbidden(true)){
            return ;
        }
        if (mLiveChatView != null) {
            mLiveChatView.updateChatMsgLayout(false);
        }
        mActivity.getLiveShowLoveHelper().showLove();
        mActivity.getLiveShowLoveHelper().updateLoveView(mShowLoveInfo);
    }

    private void showSetLoveBoardView() {
        // Host version: no purchase or mute checks, and the event is logged after the board opens.
        if (mLiveChatView != null) {
            mLiveChatView.updateChatMsgLayout(false);
        }
        mActivity.getLiveSetShowLoveHelper().showLove();
        mActivity.getLiveSetShowLoveHelper().updateLoveView(mShowLoveInfo);
        Analytics.getInstance().event("btncli", "type:set", "source:" + mActivity.getSourceRefer());
    }

    /**
     * 显示警告内容
     */
    public void showWarringContent(CharSequence content) {
        // Shows the text for 3000 ms; each call cancels the pending hide, so the latest text
        // always gets the full three seconds.
        mWarringContentTv.setVisibility(View.VISIBLE);
        mWarringContentTv.setText(content);
        mHandler.removeMessages(HIDE_WARRING_MSG);
        mHandler.sendEmptyMessageDelayed(HIDE_WARRING_MSG,3000);
    }

    public void showLooperMsg(){
        // Posts the notice and schedules itself again, so the loop runs until SHOW_LOOPER_MSG is
        // removed or the handler clears all of its messages.
        if(StringUtil.isNotNull(loopMsg) && loopInterval >= 1000){
            TIMMessage message = new TIMMessage();
            message.addElement(ImExtUserInfo.getCustomNoticeElem(loopMsg));
            addChatRoomMsg(message);
            mHandler.sendEmptyMessageDelayed(SHOW_LOOPER_MSG, loopInterval);
        }
    }

    /**
     * Holds the fragment through WeakHandler; a null owner or a finishing activity clears every
     * pending message, which also ends the loop notice and the hint timers.
     */
    private static class LiveHandler extends WeakHandler<LiveHallShowFragment>{
        private LiveHandler(LiveHallShowFragment owner) {
            super(owner);
        }

        @Override
        public void handleMessage(android.os.Message msg) {
            LiveHallShowFragment fragment = getOwner();
            if (fragment == null || fragment.mActivity == null || fragment.mActivity.isFinishing()) {
                removeCallbacksAndMessages(null);
                return;
            }
            AvLiveActivity activity = fragment.mActivity;
            switch (msg.what) {
                case HIDE_WHITE_CARD:
                    fragment.mWhiteCardBtn.setVisibility(View.GONE);
                    break;
                case HIDE_WARRING_MSG:
                    fragment.mWarringContentTv.setVisibility(View.GONE);
                    break;
                case SHOW_NOTICE_ATTEND:
                    fragment.mNoticeAttend.setVisibility(View.VISIBLE);
                    // The follow hint stays for 30 s unless tapped first.
                    sendEmptyMessageDelayed(REMOVE_NOTICE_ATTEND,30000);
                    break;
                case REMOVE_NOTICE_ATTEND:
                    fragment.removeNoticeAttend();
                    break;
                case SHOW_GIFT_BAG:
                    activity.getLiveGiftBagHelper().showLiveRedPackView();
                    break;
                case SHOW_GIFT_BOARD:
                    // A forbidden user gets no gift board.
                    if (activity.isForbidden(true)) {
                        return;
                    }
                    activity.getLiveGiftHelper().showGiftBoardView("xiu");
                    //主动将最上层的TextView搞成刷新状态，保持滚动效果一直存在
                    fragment.mShowLoveDesc.requestFocus();
                    break;
                case SHOW_CLOTHES_BOARD:
                    if (fragment.mUserInfo != null) {
                        // The clothes board needs a full login, so isSidUser users see the login
                        // screen instead.
                        if (fragment.mUserInfo.isSidUser()) {
                            LoginControllerActivity.invoke(activity, 0, activity.getRefer(), fragment.mLive, "登陆即可换装", "op");
                        } else {
                            if (StringUtil.isNotNull(fragment.mWaquShowSkinUrl)) {
                                activity.getLiveGameHelper().showGameView("waqu_show_shop",fragment.mWaquShowSkinUrl);
                            }
                            
                        }
                    }
                    break;
                case SHOW_LOOPER_MSG:
                    fragment.showLooperMsg();
                    break;
                case HIDE_RISK_VIEW:
                    // Posted only by updateRiskInfo, for viewers with a reward status.
                    fragment.mLiveRiskView.hideView();
                default:
                    break;
            }
        }
    }

    /**
     * 更新分享次数显示
     */
    public void changeShareLiveCount() {
        if (mLiveChatView != null) {
            mLiveChatView.changeShareLiveCount();
        }
    }

    /**
     * 获取当前进程CPU使用率
     */
    private float getProcessCpuRate() {

        // Takes two readings one second apart on the calling thread, which blocks meanwhile. The
        // /proc/stat total includes idle time, so the result is this process's share of all CPU
        // time: a total going from 1000 to 1400 and a process time going from 50 to 70 give 100 *
        // 20 / 400 = 5.0.
        long totalCpuTime1 = getTotalCpuTime();
        long processCpuTime1 = getAppCpuTime();
        try {
            Thread.sleep(1000);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        long totalCpuTime2 = getTotalCpuTime();
        long processCpuTime2 = getAppCpuTime();
        // Equal totals, or a result outside 0 to 100, keep the previous rate.
        if (totalCpuTime1 != totalCpuTime2) {
            float cpuRate = 100 * (float) (processCpuTime2 - processCpuTime1) / (totalCpuTime2 - totalCpuTime1);
            if (cpuRate >= 0 && cpuRate <= 100) {
                // Formatting and parsing back rounds to two decimals, so 12.3456 becomes 12.35.
                mCurrentCpuRate = Float.valueOf(df.format(cpuRate));
            }
        }
        return mCurrentCpuRate;
    }

    public void setFps(final int fps) {
        // Can be called from any thread; the label itself is written on the UI thread.
        mActivity.runOnUiThread(() -> mFrameRadio.setText(String.format("    帧率： %1$s", fps)));
    }

    private void startShowCpuInfo() {
        if (df == null) {
            df = new DecimalFormat("#.##", DecimalFormatSymbols.getInstance(Locale.US));
        }
        // Each start stores its new thread in the field, so a thread from an earlier start sees it
        // has been replaced and leaves its loop.
        mCpuInfoThread = new Thread() {

            @Override
            public void run() {
                super.run();
                // The loop runs until stopShowCpuInfo clears the field, or a new start puts its own
                // thread there. interrupt() alone may only cut short a sleep, because the
                // InterruptedException is logged and the loop continues. Each pass takes about 1.5
                // seconds: one second inside getProcessCpuRate plus this 500 ms pause.
                while (mCpuInfoThread == this) {
                    float currInfo = getProcessCpuRate();
                    // The thread also ends when the activity is finishing or the label is gone.
                    if (mActivity == null || mActivity.isFinishing() || mCpuRadio == null) {
                        return;
                    }
                    // The label is written on the UI thread with the value captured in this pass.
                    mActivity.runOnUiThread(() -> mCpuRadio.setText(String.format("    CPU： %1$s", currInfo)));

                    try {
                        sleep(500);
                    } catch (InterruptedException e) {
                        LogUtil.e(e);
                    }
                }
            }
        };
        mCpuInfoThread.start();
    }

    private void stopShowCpuInfo() {
        // Interrupting ends a sleep early, and clearing the field ends the loop at its next check.
        // Called from the toggle, from onPause and from onDestroy.
        if (mCpuInfoThread != null) {
            try {
                mCpuInfoThread.interrupt();
            }catch (Exception e){
                LogUtil.e(e);
            }
            mCpuInfoThread = null;
        }
    }

    /**
     * 获取系统总CPU使用时间
     */
    private long getTotalCpuTime() {
        String[] cpuInfos = null;
        try {
            // Only the first line is read, the aggregate line over all CPUs.
            BufferedReader reader = new BufferedReader(new InputStreamReader(
                    new FileInputStream("/proc/stat")), 1000);
            String load = reader.readLine();
            reader.close();
            cpuInfos = load.split(" ");
        } catch (IOException ex) {
            ex.printStackTrace();
            return 0;
        }
        // Sums fields 2 through 8 of the first "/proc/stat" line. Index 1 is skipped because the
        // line starts with "cpu" followed by two spaces, so splitting on a single space leaves an
        // empty token at index 1. If the read fails, 0 is returned, and getProcessCpuRate keeps
        // its previous rate.
        return Long.parseLong(cpuInfos[2])
                + Long.parseLong(cpuInfos[3]) + Long.parseLong(cpuInfos[4])
                + Long.parseLong(cpuInfos[6]) + Long.parseLong(cpuInfos[5])
                + Long.parseLong(cpuInfos[7]) + Long.parseLong(cpuInfos[8]);
    }

    /**
     * 获取应用占用的CPU时间
     */
    private long getAppCpuTime() {
        String[] cpuInfos = null;
        // Reads this process's own stat line; indices 13 to 16 are utime, stime, cutime and cstime
        // in clock ticks, the same unit as the totals from /proc/stat.
        int pid = android.os.Process.myPid();
        try {
            BufferedReader reader = new BufferedReader(new InputStreamReader(
                    new FileInputStream("/proc/" + pid + "/stat")), 1000);
            String load = reader.readLine();
            reader.close();
            cpuInfos = load.split(" ");
        } catch (IOException ex) {
            ex.printStackTrace();
            return 0;
        }
        return Long.parseLong(cpuInfos[13])
                + Long.parseLong(cpuInfos[14]) + Long.parseLong(cpuInfos[15])
                + Long.parseLong(cpuInfos[16]);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // When request code 138 comes back OK, gift bag visibility is refreshed and, for a
        // logged-in user, pending loop notices are dropped, which ends the loop.
        if (requestCode == 138 && resultCode == Activity.RESULT_OK) {
            updateGiftBagVisible();
            if (mHandler != null && Session.getInstance().isLogined()) {
                mHandler.removeMessages(SHOW_LOOPER_MSG);
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stopping again after onPause does nothing, because the field is already null by then.
        stopShowCpuInfo();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Leaving the screen stops the CPU thread while both labels keep their last values; the
        // next tap on the room id hides them.
        stopShowCpuInfo();
    }
}
