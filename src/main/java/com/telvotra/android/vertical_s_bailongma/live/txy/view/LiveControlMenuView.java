/*
 * Builds the broadcaster's bottom menu of live-room actions and routes each tap to a listener, to
 * helper objects owned by the hosting activity, or to logic in this view. Every tap first hides
 * the menu, including a tap on the view's own background. showView refreshes labels and icons from
 * the activity's current Live before sliding the panel in, so state changed elsewhere appears on
 * the next open. Switching the room's gift mode takes two steps: changeLiveType asks for
 * confirmation in a dialog, then switchLiveMode posts the change and hands a successful reply back
 * to the activity.
 */
package com.telvotra.android.vertical_s_bailongma.live.txy.view;

import android.content.Context;
import android.support.v4.util.ArrayMap;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.tencent.av.sdk.AVVideoCtrl;
import com.waqu.android.framework.analytics.Analytics;
import com.waqu.android.framework.lib.GsonRequestWrapper;
import com.waqu.android.framework.store.model.Live;
import com.waqu.android.framework.utils.CommonUtil;
import com.waqu.android.framework.utils.PrefsUtil;
import com.waqu.android.framework.utils.StringUtil;
import com.telvotra.android.vertical_s_bailongma.R;
import com.telvotra.android.vertical_s_bailongma.config.PostParams;
import com.telvotra.android.vertical_s_bailongma.config.WaquAPI;
import com.telvotra.android.vertical_s_bailongma.live.content.ResultInfoContent;
import com.telvotra.android.vertical_s_bailongma.ui.widget.CommonDialog;

public class LiveControlMenuView extends AbsBaseLiveView implements View.OnClickListener{
    /**
     * Panel that slides in from the bottom; the rest of this view's area acts as a tap-to-dismiss
     * backdrop.
     */
    private LinearLayout mMenuContentLayer;
    private TextView mMessageMenuTv,mMicMenuTv,mBeautMenuTv,mChangeLiveMenuTv,mMirrorMenuTv;
    private TextView mRistMenuTv;
    /**
     * Created on the first mode-switch request and reused afterwards, with its texts and buttons
     * reset on each use.
     */
    private CommonDialog mCommonDialog;
    /**
     * Receives only the message-item tap; every other item is handled here or by activity helpers.
     */
    private OnMenuClick mListener;

    public LiveControlMenuView(Context context) {
        super(context);
        initView();
    }

    public LiveControlMenuView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public LiveControlMenuView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView();
    }

    private void initView(){
        // Inflates into this view itself, so the ids looked up below belong to the menu layout.
        LayoutInflater.from(mAvLiveActivity).inflate(R.layout.layer_live_menu, this);
        mMessageMenuTv = findViewById(R.id.tv_message_menu);
        mMicMenuTv = findViewById(R.id.tv_mic_menu);
        mBeautMenuTv = findViewById(R.id.tv_beaut_menu);
        mChangeLiveMenuTv = findViewById(R.id.tv_change_live_menu);
        mMirrorMenuTv = findViewById(R.id.tv_mirror_menu);
        mRistMenuTv = (TextView) findViewById(R.id.tv_rist_menu);
        mMenuContentLayer = findViewById(R.id.layout_menu);

        mMessageMenuTv.setOnClickListener(this);
        mMicMenuTv.setOnClickListener(this);
        mBeautMenuTv.setOnClickListener(this);
        mChangeLiveMenuTv.setOnClickListener(this);
        mMirrorMenuTv.setOnClickListener(this);
        mRistMenuTv.setOnClickListener(this);
        // A tap on the view itself reaches onClick, where hideView runs and no item branch
        // matches, which closes the menu.
        setOnClickListener(this);
    }

    public void setOnMenuClickListener(OnMenuClick listener){
        this.mListener = listener;
    }

    /**
     * Both dialog texts depend on receiveWacoin: when true the dialog offers the diamond mode,
     * otherwise the ordinary mode with the tip below.
     */
    private void changeLiveType() {
        if (mCommonDialog == null) {
            mCommonDialog = new CommonDialog(mAvLiveActivity);
        }

        String tipWaCoin="切换普通直播后，将允许房间观众直接赠送主播蛙币和各种礼物。";
        // Captured once so the confirm button switches the same Live object that set the dialog
        // text.
        final Live live = mAvLiveActivity.getLive();
        mCommonDialog.setTitle(live.receiveWacoin?"切换蛙钻直播":"切换普通直播");
        mCommonDialog.setMessage(live.receiveWacoin?"切换蛙钻直播后，房间观众将无法直接赠送主播蛙币，主播已收到蛙币保留。":tipWaCoin);
        mCommonDialog.setPositiveListener("切换", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hidden before the request starts, so the failure toasts from switchLiveMode show
                // without the dialog over them.
                mCommonDialog.hideDialog();
                switchLiveMode(live);
            }
        });
        mCommonDialog.setCancelListener("放弃", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mCommonDialog.hideDialog();
            }
        });

        mCommonDialog.showDialog();
    }

    @Override
    public void showView() {
        // Only ever made visible here; when beauty is off the item keeps whatever visibility the
        // layout gave it.
        if(AVVideoCtrl.isEnableBeauty()){
            mBeautMenuTv.setVisibility(VISIBLE);
        }
        if(mAvLiveActivity!=null && mAvLiveActivity.getLive()!=null){
            // Label and icon name the mode the item would switch to, matching the choice that
            // changeLiveType offers.
            mChangeLiveMenuTv.setText(mAvLiveActivity.getLive().receiveWacoin ? "蛙钻直播" : "普通直播");
            mChangeLiveMenuTv.setCompoundDrawablesWithIntrinsicBounds(0,mAvLiveActivity.getLive().receiveWacoin?R.drawable.ic_change_live_diamond:R.drawable.ic_change_live_wacoin,0,0);
        }
        // Runs on every open, since the camera facing may have changed since the menu was last
        // shown.
        initMirrorMenu();
        super.showView();
        showViewAnim(mMenuContentLayer, getAnimation(R.anim.slide_from_bottom));
    }

    /**
     * Three icon states: hidden when the activity's source check is false, forbidden on the rear
     * camera, and on or off on the front camera by the saved flag, which defaults to true.
     */
    public void initMirrorMenu(){
        if(!mAvLiveActivity.isWaquSource()){
            mMirrorMenuTv.setVisibility(INVISIBLE);
        }else{
            if(mAvLiveActivity.isFrontCamera()){
                if(PrefsUtil.getCommonBooleanPrefs("flag_live_mirror", true)){
                    mMirrorMenuTv.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_live_mirror_on, 0, 0);
                }else{
                    mMirrorMenuTv.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_live_mirror_off, 0, 0);
                }
            }else{
                mMirrorMenuTv.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_live_mirror_forbid, 0, 0);
            }
        }
    }

    public void showMicMenu(boolean show){
        if(show){
            mMicMenuTv.setVisibility(VISIBLE);
        }else{
            mMicMenuTv.setVisibility(GONE);
        }
    }

    @Override
    public void onClick(View v) {
        // Hides first for every tap, so each action opens its own screen or dialog with the menu
        // already gone.
        hideView();
        if(v == mMessageMenuTv){
            if(mListener!=null){
                mListener.onMessageMenuClick();
            }
        }else if(v == mBeautMenuTv){
            mAvLiveActivity.getLiveBeautyHelper().showBeautyView();
        }else if(v == mMicMenuTv){
            mAvLiveActivity.getLiveOnMicHelper().showSettingView();
        }else if(v == mChangeLiveMenuTv){
            // Guards against a closing activity or a missing Live, since changeLiveType reads Live
            // fields and shows a dialog on the activity.
            if(mAvLiveActivity!=null && !mAvLiveActivity.isFinishing() && mAvLiveActivity.getLive()!=null){
                changeLiveType();
            }
        }else if(v == mRistMenuTv){
            if(mAvLiveActivity!=null && mAvLiveActivity.getLiveShowLoveHelper() != null){
                mAvLiveActivity.getLiveSetShowLoveHelper().showRiskSetting();
            }
        }else if(v == mMirrorMenuTv){
            // A rear-camera tap does nothing beyond hiding the menu, matching the forbidden icon
            // set in initMirrorMenu.
            if(mAvLiveActivity.isFrontCamera()){
                Analytics.getInstance().event("btncli", "type:mirror");
                // Flips the stored flag: with the default true, the first tap turns mirroring off,
                // saves false and shows the off icon; the next tap restores true.
                if(PrefsUtil.getCommonBooleanPrefs("flag_live_mirror", true)){
                    CommonUtil.showToast(mAvLiveActivity, "观众与你看到的是相反的了", Toast.LENGTH_SHORT);
                    mAvLiveActivity.setMirror(false);
                    PrefsUtil.saveCommonBooleanPrefs("flag_live_mirror", false);
                    mMirrorMenuTv.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_live_mirror_off, 0, 0);
                }else{
                    CommonUtil.showToast(mAvLiveActivity, "观众与你看到的是一样的了", Toast.LENGTH_SHORT);
                    mAvLiveActivity.setMirror(true);
                    PrefsUtil.saveCommonBooleanPrefs("flag_live_mirror", true);
                    mMirrorMenuTv.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_live_mirror_on, 0, 0);
                }
            }
        }
    }

    public interface OnMenuClick{
        void onMessageMenuClick();
    }

    private void switchLiveMode(final Live live){
        // Checked again because the tap comes after the dialog, and the activity may be finishing
        // by then.
        if(mAvLiveActivity==null || mAvLiveActivity.isFinishing()){
            return;
        }
        if(live==null || live.anchor==null){
            CommonUtil.showToast("切换失败");
            return;
        }
        new GsonRequestWrapper<ResultInfoContent>() {
            @Override
            protected String generalUrl() {
                return WaquAPI.getInstance().CHANGE_LIVE_MODE_URL;
            }

            @Override
            protected ArrayMap<String, String> getPostParams() {
                ArrayMap<String, String> params = PostParams.getPostParams();
                params.put("lsid", live.lsid);
                // Requests the mode named in the dialog: receiveWacoin true sends live_wadiamond,
                // false sends live_common.
                params.put("type", live.receiveWacoin ? "live_wadiamond" : "live_common");
                params.put("uid",live.anchor.uid);
                return params;
            }

            @Override
            protected void onAuthFailure(int errorCode) {
                CommonUtil.showToast("切换失败");
            }

            @Override
            protected void onError(int errorCode, VolleyError error) {
                CommonUtil.showToast("切换失败");
            }

            @Override
            protected boolean needRetry() {
                // No retry, so a failed switch surfaces once as a toast and the user can try again
                // from the menu.
                return false;
            }

            @Override
            protected void onSuccess(ResultInfoContent resultInfoContent) {
                // The reply arrives asynchronously; all UI work is skipped when the activity is
                // closing.
                if(mAvLiveActivity==null || mAvLiveActivity.isFinishing()){
                    return;
                }
                // Only a successful reply carrying imMsg changes the mode; any other reply shows
                // the server message, falling back to a generic failure text when that message is
                // empty or the body is null.
                if(resultInfoContent!=null && resultInfoContent.imMsg!=null){
                    if(resultInfoContent.success){
                        // The analytics tag comes from the mode the server confirms in imMsg, not
                        // from the mode that was requested.
                        Analytics.getInstance().event("btncli","type:change_"+("live_wadiamond".equals(resultInfoContent.imMsg.donate_type)?"wz":"wb"));
                        mAvLiveActivity.changeLiveMode(resultInfoContent.imMsg,false);
                    }else{
                        CommonUtil.showToast(StringUtil.isNull(resultInfoContent.msg)?"切换失败":resultInfoContent.msg);
                    }
                }else if(resultInfoContent!=null){
                    CommonUtil.showToast(StringUtil.isNull(resultInfoContent.msg)?"切换失败":resultInfoContent.msg);
                }else{
                    CommonUtil.showToast("切换失败");
                }
            }
        }.start(Request.Method.POST, ResultInfoContent.class);
    }
}
