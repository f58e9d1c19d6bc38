/*
 * Implements the room's chat input bar: showInputView opens it and shifts the overlay's top view,
 * hideInputView closes it and shifts the top view back, and the send button's listener runs
 * sendText. sendText sends the trimmed text to the live's IM group, together with a custom element
 * that carries the user's uid and nickname. setLive must have stored a live first, because the
 * target group is that live's chatroomId. A mute recorded on the activity blocks both opening the
 * bar and sending.
 */
package com.telvotra.android.vertical_s_bailongma.live.helper;

import android.view.View;
import android.widget.EditText;

import com.tencent.TIMConversationType;
import com.tencent.TIMManager;
import com.tencent.TIMMessage;
import com.tencent.TIMTextElem;
import com.tencent.TIMValueCallBack;
import com.telvotra.android.vertical_s_bailongma.R;
import com.telvotra.android.vertical_s_bailongma.im.model.ImExtUserInfo;
import com.telvotra.android.vertical_s_bailongma.live.model.VoiceGift;
import com.telvotra.android.vertical_s_bailongma.live.txy.AvLiveActivity;
import com.waqu.android.framework.session.Session;
import com.waqu.android.framework.store.model.Live;
import com.waqu.android.framework.store.model.UserInfo;
import com.waqu.android.framework.utils.CommonUtil;
import com.waqu.android.framework.utils.StringUtil;

/**
 * The room's chat input bar (R.id.ll_live_input): while it is open the overlay makes room for it,
 * and its send puts the text, with the sender's name, into the live's chat room through IM, which
 * hands it to everyone in the room.
 */
public class LiveInputHelper {

    private final AvLiveActivity mActivity;
    private final View mInputBar;
    private final EditText mInputEt;
    private Live mLive;
    private VoiceGift mVoiceGift;
    private String mChatBadge;
    private String mChatEffect;

    /**
     * The ids are looked up on the activity, so this must run after the room's layout is set;
     * AvLiveActivity builds it right after setContentView.
     */
    public LiveInputHelper(AvLiveActivity activity) {
        mActivity = activity;
        mInputBar = activity.findViewById(R.id.ll_live_input);
        mInputEt = (EditText) activity.findViewById(R.id.et_live_input);
        activity.findViewById(R.id.tv_live_send).setOnClickListener(v -> sendText());
    }

    /**
     * Until this runs, mLive is null and sendText does nothing.
     */
    public void setLive(Live live, VoiceGift voiceGift) {
        mLive = live;
        mVoiceGift = voiceGift;
    }

    public void setChatBadge(String chatBadge) {
        mChatBadge = chatBadge;
    }

    public void setChatEffect(String chatEffect) {
        mChatEffect = chatEffect;
    }

    /** Opens the bar, unless the user may not talk in the room. */
    public void showInputView() {
        // Passing true means a muted user sees the mute reason as a toast and the bar stays
        // closed.
        if (mActivity.isForbidden(true)) {
            return;
        }
        mInputBar.setVisibility(View.VISIBLE);
        mInputEt.requestFocus();
        mActivity.getLiveHallShowFragment().updateTopView(true);
    }

    /** Closes the bar; false when it was not open. */
    public boolean hideInputView() {
        // Returning false lets the activity's back handling go on to the next panel in its chain.
        if (mInputBar.getVisibility() != View.VISIBLE) {
            return false;
        }
        mInputBar.setVisibility(View.GONE);
        mActivity.getLiveHallShowFragment().updateTopView(false);
        return true;
    }

    private void sendText() {
        String text = mInputEt.getText().toString().trim();
        // Whitespace-only input trims to empty and is dropped. The mute is checked again here
        // because one can arrive while the bar is already open.
        if (StringUtil.isNull(text) || mLive == null || mActivity.isForbidden(true)) {
            return;
        }
        UserInfo userInfo = Session.getInstance().getCurUserInfo();
        ImExtUserInfo ext = new ImExtUserInfo();
        // With no signed-in user, the custom element goes out with null uid and nickname.
        ext.uid = userInfo == null ? null : userInfo.uid;
        ext.nickName = userInfo == null ? null : userInfo.nickName;
        TIMMessage message = new TIMMessage();
        TIMTextElem textElem = new TIMTextElem();
        textElem.setText(text);
        message.addElement(textElem);
        // The text element goes first and the user-info element second; the room's listener scans
        // every element for the custom one.
        message.addElement(ext.toElem());
        TIMManager.getInstance().getConversation(TIMConversationType.Group, mLive.chatroomId)
                .sendMessage(message, new TIMValueCallBack<TIMMessage>() {
                    @Override
                    public void onError(int code, String desc) {
                        // On failure the text stays in the field, so the user can send it again.
                        CommonUtil.showToast("发送失败");
                    }

                    @Override
                    public void onSuccess(TIMMessage sent) {
                        // The field is cleared and the bar closed only once IM confirms the send.
                        mInputEt.setText("");
                        hideInputView();
                    }
                });
    }
}
