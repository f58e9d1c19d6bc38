/*
 * Drives a slide-in panel for a live room's adventure task, whose content depends on whether the
 * viewer created the room and on the task's status. setRiskInfo is the entry point: it stores the
 * room id and Risk, then picks the anchor or the viewer layout, and both reset the slide state so
 * the panel ends up slid in. The anchor can confirm finishing, which posts to the finish endpoint
 * and hides the panel on success. Viewers in the reward state pick one of up to three tip amounts.
 * The balance is deducted locally, the tip is posted and the balance is restored on any failure,
 * while a successful reply is routed to the room's gift display.
 */
package com.telvotra.android.vertical_s_bailongma.live.txy.view;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.support.v4.util.ArrayMap;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.waqu.android.framework.analytics.Analytics;
import com.waqu.android.framework.session.Session;
import com.waqu.android.framework.store.model.UserInfo;
import com.waqu.android.framework.utils.CommonUtil;
import com.waqu.android.framework.utils.LogUtil;
import com.waqu.android.framework.utils.StringUtil;
import com.telvotra.android.vertical_s_bailongma.R;
import com.telvotra.android.vertical_s_bailongma.components.SimpleGsonRequestWrapper;
import com.telvotra.android.vertical_s_bailongma.config.PostParams;
import com.telvotra.android.vertical_s_bailongma.config.WaquAPI;
import com.telvotra.android.vertical_s_bailongma.im.model.ImExtUserInfo;
import com.telvotra.android.vertical_s_bailongma.live.content.ResultInfoContent;
import com.telvotra.android.vertical_s_bailongma.live.manager.RoomGiftsManager;
import com.telvotra.android.vertical_s_bailongma.live.model.Risk;
import com.telvotra.android.vertical_s_bailongma.live.txy.AvLiveActivity;
import com.telvotra.android.vertical_s_bailongma.pay.ui.PayActivity;
import com.telvotra.android.vertical_s_bailongma.ui.LoginControllerActivity;
import com.telvotra.android.vertical_s_bailongma.ui.widget.CommonDialog;

public class LiveRiskView extends RelativeLayout implements View.OnClickListener {

    /**
     * Child views are looked up from include_live_risk_view in each constructor; the toggle,
     * status icon, finish icon and three reward slots send their clicks to onClick.
     */
    private ImageView mRiskSwitchBtn;
    private ImageView mRiskStatusIv;
    private TextView mRiskNameTv;
    private LinearLayout mRiskRewardLayout;
    private LinearLayout mFirstRewardLayout;
    private LinearLayout mSecondRewardLayout;
    private LinearLayout mThirdRewardLayout;
    private TextView mFirstRewardCountTv;
    private TextView mSecondRewardCountTv;
    private TextView mThirdRewardCountTv;
    private ImageView mRiskFinishIv;

    /**
     * Last non-null Risk given to setRiskInfo; hideView treats null as not running, and the click
     * handlers read it, so they rely on setRiskInfo having stored one.
     */
    private Risk mRisk;
    /**
     * True while the panel sits at translationX 0 (slid in); switchRiskView flips it and picks the
     * slide direction from its old value.
     */
    private boolean isShow;
    /**
     * Room id sent as "lsid" with both the finish and the tip requests; it is set together with
     * mRisk.
     */
    private String mLsid;


    /**
     * All three constructors repeat the same inflation, lookups and listener wiring, so a change
     * to the layout ids must be made in each of them.
     */
    public LiveRiskView(Context context) {
        super(context);
        inflate(getContext(), R.layout.include_live_risk_view, this);
        mRiskSwitchBtn = (ImageView) findViewById(R.id.img_risk_switch);
        mRiskStatusIv = (ImageView) findViewById(R.id.img_risk_status);
        mRiskNameTv = (TextView) findViewById(R.id.tv_risk_task_name);
        mRiskRewardLayout = (LinearLayout) findViewById(R.id.llayout_risk_reward);
        mFirstRewardLayout = (LinearLayout) findViewById(R.id.llayout_first_reward);
        mSecondRewardLayout = (LinearLayout) findViewById(R.id.llayout_second_reward);
        mThirdRewardLayout = (LinearLayout) findViewById(R.id.llayout_third_reward);
        mFirstRewardCountTv = (TextView) findViewById(R.id.tv_first_reward_count);
        mSecondRewardCountTv = (TextView) findViewById(R.id.tv_second_reward_count);
        mThirdRewardCountTv = (TextView) findViewById(R.id.tv_third_reward_count);
        mRiskFinishIv = (ImageView) findViewById(R.id.img_risk_finish);

        mRiskSwitchBtn.setOnClickListener(this);
        mRiskStatusIv.setOnClickListener(this);
        mRiskFinishIv.setOnClickListener(this);
        mFirstRewardLayout.setOnClickListener(this);
        mSecondRewardLayout.setOnClickListener(this);
        mThirdRewardLayout.setOnClickListener(this);
    }

    public LiveRiskView(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflate(getContext(), R.layout.include_live_risk_view, this);
        mRiskSwitchBtn = (ImageView) findViewById(R.id.img_risk_switch);
        mRiskStatusIv = (ImageView) findViewById(R.id.img_risk_status);
        mRiskNameTv = (TextView) findViewById(R.id.tv_risk_task_name);
        mRiskRewardLayout = (LinearLayout) findViewById(R.id.llayout_risk_reward);
        mFirstRewardLayout = (LinearLayout) findViewById(R.id.llayout_first_reward);
        mSecondRewardLayout = (LinearLayout) findViewById(R.id.llayout_second_reward);
        mThirdRewardLayout = (LinearLayout) findViewById(R.id.llayout_third_reward);
        mFirstRewardCountTv = (TextView) findViewById(R.id.tv_first_reward_count);
        mSecondRewardCountTv = (TextView) findViewById(R.id.tv_second_reward_count);
        mThirdRewardCountTv = (TextView) findViewById(R.id.tv_third_reward_count);
        mRiskFinishIv = (ImageView) findViewById(R.id.img_risk_finish);

        mRiskSwitchBtn.setOnClickListener(this);
        mRiskStatusIv.setOnClickListener(this);
        mRiskFinishIv.setOnClickListener(this);
        mFirstRewardLayout.setOnClickListener(this);
        mSecondRewardLayout.setOnClickListener(this);
        mThirdRewardLayout.setOnClickListener(this);

    }

    public LiveRiskView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        inflate(getContext(), R.layout.include_live_risk_view, this);
        mRiskSwitchBtn = (ImageView) findViewById(R.id.img_risk_switch);
        mRiskStatusIv = (ImageView) findViewById(R.id.img_risk_status);
        mRiskNameTv = (TextView) findViewById(R.id.tv_risk_task_name);
        mRiskRewardLayout = (LinearLayout) findViewById(R.id.llayout_risk_reward);
        mFirstRewardLayout = (LinearLayout) findViewById(R.id.llayout_first_reward);
        mSecondRewardLayout = (LinearLayout) findViewById(R.id.llayout_second_reward);
        mThirdRewardLayout = (LinearLayout) findViewById(R.id.llayout_third_reward);
        mFirstRewardCountTv = (TextView) findViewById(R.id.tv_first_reward_count);
        mSecondRewardCountTv = (TextView) findViewById(R.id.tv_second_reward_count);
        mThirdRewardCountTv = (TextView) findViewById(R.id.tv_third_reward_count);
        mRiskFinishIv = (ImageView) findViewById(R.id.img_risk_finish);
        

        mRiskSwitchBtn.setOnClickListener(this);
        mRiskStatusIv.setOnClickListener(this);
        mRiskFinishIv.setOnClickListener(this);
        mFirstRewardLayout.setOnClickListener(this);
        mSecondRewardLayout.setOnClickListener(this);
        mThirdRewardLayout.setOnClickListener(this);
    }

    /**
     * 设置冒险信息
     */
    public void setRiskInfo(boolean isLiveCreater, String lsid, Risk risk) {
        // A null Risk hides the whole view but keeps the previous lsid and Risk, so hideView later
        // judges by the old Risk; otherwise the creator flag decides which layout routine runs.
        if(null ==risk) {
            setVisibility(GONE);
        } else {
            this.mLsid = lsid;
            this.mRisk = risk;
            if(isLiveCreater) { //主播
                setAnchorRiskInfo();
            } else {
                setUserRiskInfo();
            }
        }
    }

    /**
     * 主播探险
     */
    private void setAnchorRiskInfo() {
        // For the anchor only the running state changes anything; in the reward state or any other
        // status the view keeps whatever visibility and content it already had.
        switch(mRisk.status) {
            case Risk.STATUS_START: //冒险中
                setVisibility(VISIBLE);
                // Forcing false makes switchRiskView flip it to true and animate from
                // risk_menu_min_width to 0, so the panel always ends slid in with the close icon,
                // whatever state it was in before.
                isShow = false;
                switchRiskView();
                mRiskStatusIv.setVisibility(VISIBLE);
                mRiskStatusIv.setImageResource(R.drawable.ic_risk_logo);
                mRiskFinishIv.setVisibility(VISIBLE);
                mRiskNameTv.setVisibility(VISIBLE);
                mRiskNameTv.setText(mRisk.name);

                break;
            case Risk.STATUS_REWARD: //冒险结束
                break;
        }
    }

    /**
     * 粉丝探险
     */
    private void setUserRiskInfo() {
        // Viewers never get the finish icon; the view is made visible first and is hidden again by
        // the default branch for any other status.
        setVisibility(VISIBLE);
        mRiskFinishIv.setVisibility(GONE);
        switch(mRisk.status) {
            case Risk.STATUS_START: //冒险中
                isShow = false;
                switchRiskView();
                mRiskNameTv.setVisibility(VISIBLE);
                mRiskNameTv.setText(mRisk.name);
                mRiskStatusIv.setVisibility(VISIBLE);
                mRiskStatusIv.setImageResource(R.drawable.ic_risk_logo);
                // The reward row stays hidden while the task runs, so the tip slots cannot be
                // clicked until the reward state.
                mRiskRewardLayout.setVisibility(GONE);

                break;
            case Risk.STATUS_REWARD: //冒险结束
                isShow = false;
                switchRiskView();
                mRiskNameTv.setVisibility(GONE);
                mRiskStatusIv.setVisibility(VISIBLE);
                mRiskStatusIv.setImageResource(R.drawable.ic_risk_award);
                mRiskRewardLayout.setVisibility(VISIBLE);
                // Tip amounts are filled in after the row is made visible; with no options
                // setRewardDiamond hides the row again.
                setRewardDiamond();

                break;
            default:
                setVisibility(GONE);
                break;
        }
    }

    /**
     * 不在冒险中时隐藏
     */
    public void hideView() {
        // Keeps a running adventure on screen; a null Risk or any other status hides the view.
        if(null == mRisk
                || !Risk.STATUS_START.equals(mRisk.status)) {
            setVisibility(GONE);
        }
    }

    /**
     * 设置打赏蛙钻信息
     */
    private void setRewardDiamond() {
        // Null or empty options hide the whole reward row; the first slot's own visibility is
        // never set here, so it keeps what the layout gives it.
        if(CommonUtil.isEmpty(mRisk.tipOptions)) {
            mRiskRewardLayout.setVisibility(GONE);
        } else {
            // Only the first three options have slots, and a slot without an option is hidden.
            // Option i goes to slot i, which matches the indexes onClick passes to rewardAnchor.
            mSecondRewardLayout.setVisibility(mRisk.tipOptions.size() > 1 ? VISIBLE : GONE);
            mThirdRewardLayout.setVisibility(mRisk.tipOptions.size() > 2 ? VISIBLE : GONE);
            // Each label is the option prefixed with "X". For example, options [10, 50] leave the
            // third slot gone and show "X10" and "X50", while five options fill only the first
            // three slots.
            switch (Math.min(mRisk.tipOptions.size(), 3)) {
                case 1:
                    mFirstRewardCountTv.setText(String.format("X%1$s", mRisk.tipOptions.get(0)));
                    break;
                case 2:
                    mFirstRewardCountTv.setText(String.format("X%1$s", mRisk.tipOptions.get(0)));
                    mSecondRewardCountTv.setText(String.format("X%1$s", mRisk.tipOptions.get(1)));
                    break;
                case 3:
                    mFirstRewardCountTv.setText(String.format("X%1$s", mRisk.tipOptions.get(0)));
                    mSecondRewardCountTv.setText(String.format("X%1$s", mRisk.tipOptions.get(1)));
                    mThirdRewardCountTv.setText(String.format("X%1$s", mRisk.tipOptions.get(2)));
                    break;
            }
        }
    }


    @Override
    public void onClick(View v) {
        // The toggle button and the status icon both just collapse or expand the panel.
        if(v == mRiskSwitchBtn
                || v == mRiskStatusIv) {
            switchRiskView();
        } else if(v == mRiskFinishIv) {
            showRiskDialog();
        } else if(v == mFirstRewardLayout) {
            rewardAnchor(0);
        } else if(v == mSecondRewardLayout) {
            rewardAnchor(1);
        } else if(v == mThirdRewardLayout) {
            rewardAnchor(2);
        }
    }
    /**
     * 切换探险
     */
    private void switchRiskView() {
        // The slide distance is the risk_menu_min_width dimension in pixels. Collapsing moves the
        // view right by that amount with ic_risk_open shown; expanding moves it back to 0 with
        // ic_risk_close shown. Both run over 200 ms.
        int rightMargin = getResources().getDimensionPixelSize(R.dimen.risk_menu_min_width);
        ObjectAnimator slideAnimator;
        if (isShow) {
            isShow = false;
            slideAnimator = ObjectAnimator.ofFloat(this, "translationX", 0, rightMargin);
            mRiskSwitchBtn.setImageResource(R.drawable.ic_risk_open);
        } else {
            isShow = true;
            mRiskSwitchBtn.setImageResource(R.drawable.ic_risk_close);
            slideAnimator = ObjectAnimator.ofFloat(this, "translationX", rightMargin, 0);
        }
        slideAnimator.setDuration(200);
        slideAnimator.start();
    }

    /**
     * 点击完成冒险弹窗
     */
    private void showRiskDialog() {
        // Asks the anchor to confirm before anything is sent; both buttons close the dialog, and
        // only the positive one sends the finish report.
        final CommonDialog dialog = new CommonDialog(getContext());
        dialog.setMessage("确认完成冒险吗?");
        dialog.setPositiveListener(R.string.app_sure, new OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.hideDialog();
                reportRiskFinish();
            }
        });
        dialog.setCancelListener(R.string.app_cancel, new OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.hideDialog();
            }
        });
        dialog.showDialog();
    }

    /**
     * 冒险完成上报
     */
    private void reportRiskFinish() {
        // Posts lsid and riskId to FINISH_RISK_URL with retry turned off. A reply with the success
        // flag hides the panel. Otherwise a toast shows the server's msg when present, or a
        // default retry prompt, and the panel stays so the anchor can confirm again.
        new SimpleGsonRequestWrapper<ResultInfoContent>() {

            @Override
            protected String generalUrl() {
                return WaquAPI.getInstance().FINISH_RISK_URL;
            }

            @Override
            protected ArrayMap<String, String> getPostParams() {
                ArrayMap<String, String> params = PostParams.getPostParams();
                params.put("lsid", mLsid);
                params.put("riskId", mRisk.riskId);
                return params;
            }

            @Override
            protected boolean needRetry() {
                return false;
            }

            @Override
            protected void onSuccess(ResultInfoContent response) {
                if(null!= response
                        && response.success) {
                    CommonUtil.showToast("冒险完成,等待粉丝打赏");
                    setVisibility(GONE);
                    LogUtil.d("------33333 risk view gone for anchor finish risk");
                } else {
                    String failMsg = "确认完成失败,请重试";
                    if(null!= response
                            && StringUtil.isNotNull(response.msg)) {
                        failMsg = response.msg;
                    }
                    CommonUtil.showToast(failMsg);
                }
            }
        }.start(1, ResultInfoContent.class);
    }


    /**
     * 打赏
     */
    private void rewardAnchor(final int index) {
        // Clicks on a slot with no matching option do nothing, for example index 2 when only two
        // amounts exist.
        if(!CommonUtil.isEmpty(mRisk.tipOptions) && index < mRisk.tipOptions.size()) {
            final UserInfo userInfo = Session.getInstance().getCurUserInfo();
            // The view's context must be an AvLiveActivity, or this cast throws; the activity
            // supplies the refer values, the login and pay entry points and the balance refresh.
            final AvLiveActivity activity = (AvLiveActivity) getContext();
            // With no user, or a sid user, the login screen opens instead of a tip being sent.
            if (userInfo == null || userInfo.isSidUser()) {
                LoginControllerActivity.invoke(activity, 0,
                        activity.getRefer(), activity.getLive(),
                        activity.getString(R.string.login_tip_start_live), "chat");
            } else {
                final int wadiamond = mRisk.tipOptions.get(index).intValue();
                // A tip equal to the balance is allowed and only a larger one opens the recharge
                // prompt; for example, a balance of 20 with an option of 30 prompts, while a
                // balance of 30 proceeds.
                if (wadiamond > userInfo.payWadiamond) {
                    final LiveCreaterExistDialog payDialog = new LiveCreaterExistDialog(getContext());
                    // Logs that the recharge dialog was shown; the confirm button logs a second
                    // event, with type recharge, after opening the pay screen.
                    Analytics.getInstance().event("chipps",
                            "refer:recharge_dia_mic",
                            "source:" + activity.getSourceRefer());
                    payDialog.showDialog(
                            -1, "蛙钻不足，是否去充值?", "去充值", "暂不充值", new LiveCreaterExistDialog.LiveDialogListener() {
                        @Override
                        public void posListener() {
                            if (!activity.isFinishing()) {
                                payDialog.dismiss();
                            }
                            PayActivity.invoke(activity, "wadiamond", activity.getRefer() + "_top", 138);
                            Analytics.getInstance().event("btncli", "refer:recharge_dia_mic", "type:recharge", "source:" + activity.getSourceRefer());

                        }

                        @Override
                        public void cancleListener() {
                            if (!activity.isFinishing()) {
                                payDialog.dismiss();
                            }
                        }
                    });
                } else {
                    reportRiskReward(wadiamond, activity, userInfo);
                }

            }
        }
    }

    /**
     * 上报打赏，失败时退回蛙钻
     */
    private void reportRiskReward(final int wadiamond, final AvLiveActivity activity, final UserInfo userInfo) {
        // The balance is cut before the request so the display updates at once, and every failure
        // path below adds the same amount back. For example, a balance of 100 with a tip of 30
        // shows 70 immediately and returns to 100 on a network error or on a reply without
        // success.
        userInfo.payWadiamond -= wadiamond;
        activity.updateMyWaDiamond();
        new SimpleGsonRequestWrapper<ResultInfoContent>() {

            @Override
            protected String generalUrl() {
                return WaquAPI.getInstance().DONATE_RISK_URL;
            }

            @Override
            protected ArrayMap<String, String> getPostParams() {
                ArrayMap<String, String> params = PostParams.getPostParams();
                params.put("lsid", mLsid);
                params.put("riskId", mRisk.riskId);
                params.put("num", String.valueOf(wadiamond));
                return params;
            }

            @Override
            protected boolean needRetry() {
                return false;
            }

            // Network and server errors refund the local deduction and show the refund toast.
            @Override
            protected void onError(int status, VolleyError error) {
                userInfo.payWadiamond += wadiamond;
                activity.updateMyWaDiamond();
                CommonUtil.showToast("打赏失败,蛙钻已退回");
            }

            @Override
            protected void onSuccess(ResultInfoContent response) {
                if(null!= response
                         && response.success) {
                    // Only a successful reply passes its gift message on to the room display, and
                    // the deducted balance stays deducted.
                    sendImMsg(response.imMsg);
                } else {
                    userInfo.payWadiamond += wadiamond;
                    activity.updateMyWaDiamond();
                    String failMsg = "打赏失败,蛙钻已退回";
                    if(null!= response
                            && StringUtil.isNotNull(response.msg)) {
                        failMsg = response.msg;
                    }
                    CommonUtil.showToast(failMsg);
                }
            }
        }.start(1, ResultInfoContent.class);
    }

    /**
     * 解析消息
     * @param extUserInfo 消息内容
     */
    private void sendImMsg(ImExtUserInfo extUserInfo) {
        // Routes the returned gift by kind: a left-in gift animates through the activity and, if
        // it is rain, is also queued; full-screen gifts go to their own queue; waquXiu gifts join
        // the gift queue. A null message or any other kind is ignored.
        if(null != extUserInfo) {
            if(extUserInfo.isLeftInGift()) {
                ((AvLiveActivity)getContext()).startGiftAnimate(extUserInfo);
                if (extUserInfo.isRain) {
                    RoomGiftsManager.getInstance().addGift2Queue(extUserInfo);
                }
            } else if(extUserInfo.isFullScreenGift()){
                RoomGiftsManager.getInstance().addFullScreenGift2Queue(extUserInfo);
            } else if(extUserInfo.isWaquXiu()){
                RoomGiftsManager.getInstance().addGift2Queue(extUserInfo);
            }
        }
    }
}
