package com.telvotra.android.vertical_s_bailongma.live.txy.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tencent.TIMElemType;
import com.tencent.TIMMessage;
import com.tencent.TIMTextElem;
import com.telvotra.android.vertical_s_bailongma.R;
import com.telvotra.android.vertical_s_bailongma.content.LiveUserInfoContent;
import com.telvotra.android.vertical_s_bailongma.im.model.ChatMsgInfo;
import com.telvotra.android.vertical_s_bailongma.im.model.ImExtUserInfo;
import com.telvotra.android.vertical_s_bailongma.live.txy.AvLiveActivity;
import com.telvotra.android.vertical_s_bailongma.ui.adapters.AbsListAdapter;
import com.waqu.android.framework.session.Session;
import com.waqu.android.framework.store.model.Live;
import com.waqu.android.framework.store.model.UserInfo;
import com.waqu.android.framework.utils.PrefsUtil;

/**
 * The room's chat: one row per message, the sender's name and the text, or a notice on its own;
 * and the room's button bar under it (chat input, gifts, the user's wabi and wadiamonds, shares, and
 * the anchor's flash, camera switch, mic and control sheet).
 */
public class LiveHallChatView extends RelativeLayout {

    private final ListView mChatLv;
    private final ChatAdapter mAdapter;
    private final View mButtonBar;
    private final TextView mPropertyTv;
    private final TextView mShareTv;
    private final View mFlashBtn;
    private final View mMicBtn;
    private final View mImBtn;
    private final View mGiftBagBtn;
    private Live mLive;
    private double mWaCoinRat;
    private int mSendWaCoinInterval;
    private int mSendWaCoinPerCount;
    private int mMyWaCoin;

    /**
     * Every button casts the context to AvLiveActivity, and the flash line does so at once, so
     * this view can only be inflated inside that activity.
     */
    public LiveHallChatView(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflate(context, R.layout.include_live_hall_chat_view, this);
        mChatLv = (ListView) findViewById(R.id.lv_live_chat);
        mAdapter = new ChatAdapter(context);
        mChatLv.setAdapter(mAdapter);
        mButtonBar = findViewById(R.id.ll_chat_buttons);
        mPropertyTv = (TextView) findViewById(R.id.tv_my_property);
        mShareTv = (TextView) findViewById(R.id.tv_live_share_count);
        mFlashBtn = findViewById(R.id.tv_live_flash);
        mMicBtn = findViewById(R.id.tv_live_mic);
        mImBtn = findViewById(R.id.tv_live_im);
        mGiftBagBtn = findViewById(R.id.tv_live_gift_bag);
        findViewById(R.id.tv_chat_input).setOnClickListener(v -> ((AvLiveActivity) getContext()).getLiveInputHelper().showInputView());
        mFlashBtn.setOnClickListener(v -> ((AvLiveActivity) getContext()).switchFlash());
        // Flash is enabled only on the back camera; setFlashAble changes it later.
        setFlashAble(!((AvLiveActivity) getContext()).isFrontCamera());
        findViewById(R.id.tv_live_camera).setOnClickListener(v -> ((AvLiveActivity) getContext()).switchCamera());
        findViewById(R.id.tv_live_menu).setOnClickListener(v -> ((AvLiveActivity) getContext()).showControlMenu());
        findViewById(R.id.tv_live_gift).setOnClickListener(v -> ((AvLiveActivity) getContext()).getLiveGiftHelper().showGiftBoardView("gift"));
    }

    /** Shows the button bar once the room's info has come. */
    public void initButtonView(LiveUserInfoContent content) {
        mButtonBar.setVisibility(VISIBLE);
        updateMyProperty();
    }

    /**
     * Flash, camera and the control sheet are for the anchor only; the gift bag shows only to a
     * viewer who has a gift pack.
     */
    public void setLive(Live live, boolean isLiveCreater, boolean hasGiftPack) {
        mLive = live;
        mFlashBtn.setVisibility(isLiveCreater ? VISIBLE : GONE);
        findViewById(R.id.tv_live_menu).setVisibility(isLiveCreater ? VISIBLE : GONE);
        findViewById(R.id.tv_live_camera).setVisibility(isLiveCreater ? VISIBLE : GONE);
        mGiftBagBtn.setVisibility(!isLiveCreater && hasGiftPack ? VISIBLE : GONE);
    }

    public void setReceiveTypeView(Live live, ImExtUserInfo imExtUserInfo) {
        mLive = live;
    }

    public void initMicControl(boolean hasMic) {
        mMicBtn.setVisibility(hasMic ? VISIBLE : GONE);
    }

    public void changeWaCoinReward(double rat) {
        mWaCoinRat = rat;
    }

    public void setSendWaCoinParam(int interval, int perCount) {
        mSendWaCoinInterval = interval;
        mSendWaCoinPerCount = perCount;
    }

    public void switchFlashMode(boolean isFlashMode) {
        mFlashBtn.setSelected(isFlashMode);
    }

    public void setFlashAble(boolean isFlashAble) {
        mFlashBtn.setEnabled(isFlashAble);
    }

    public void showImEntrance() {
        mImBtn.setVisibility(VISIBLE);
    }

    /** The gift bag is gone once the user has recharged. */
    public void setGiftBagVisible() {
        mGiftBagBtn.setVisibility(GONE);
    }

    /**
     * The count shown is the one stored under flag_live_share_count, and 0 until one is stored.
     */
    public void changeShareLiveCount() {
        mShareTv.setText(getResources().getString(R.string.live_share_count, PrefsUtil.getCommonIntPrefs("flag_live_share_count", 0)));
    }

    /** Wabi the user got: from a reward, or from the system. */
    public void addWaCoinBySystem(boolean isFromReward, int count) {
        mMyWaCoin += count;
        updateMyProperty();
    }

    /**
     * Wabi are counted here, starting at 0 and growing only through addWaCoinBySystem; wadiamonds
     * come from the session user, and are 0 when there is none.
     */
    public void updateMyProperty() {
        UserInfo userInfo = Session.getInstance().getCurUserInfo();
        mPropertyTv.setText(getResources().getString(R.string.live_my_property, mMyWaCoin,
                userInfo == null ? 0 : userInfo.payWadiamond));
    }

    /** The wabi the user has not sent yet go before a PK starts; this room sends wabi one by one, so none wait. */
    public void sendPrePkWabi() {
    }

    /** Drops the wabi waiting to be sent; this room sends wabi one by one, so none wait. */
    public void clearWbCoinCache() {
    }

    /** While the soft input shows, the input bar takes the button bar's place. */
    public void updateChatMsgLayout(boolean isShowSoftInput) {
        // Until setLive has given a live, the button bar is left as it is.
        if (mLive != null) {
            mButtonBar.setVisibility(isShowSoftInput ? GONE : VISIBLE);
        }
    }

    /** Adds the message as a row and shows it: a text with its sender, or a notice. */
    public ChatMsgInfo addChatRoomMsg(TIMMessage message) {
        ChatMsgInfo info = new ChatMsgInfo();
        info.setMessage(message);
        // A custom element holds the sender's info and any other element is the content; with
        // several of one kind, the last one wins.
        for (int i = 0; i < message.getElementCount(); i++) {
            if (message.getElement(i).getType() == TIMElemType.Custom) {
                info.setExtElem(message.getElement(i));
            } else {
                info.setElem(message.getElement(i));
            }
        }
        // The list is refreshed and scrolled to the new last row right after each add.
        mAdapter.add(info);
        notifyChatDataChanged();
        scrollToBottom();
        return info;
    }

    public void notifyChatDataChanged() {
        mAdapter.notifyDataSetChanged();
    }

    public void scrollToBottom() {
        mChatLv.setSelection(mAdapter.getCount() - 1);
    }

    private static class ChatAdapter extends AbsListAdapter<ChatMsgInfo> {

        ChatAdapter(Context context) {
            super(context);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Rows are reused, so both branches set the name's visibility and the text, or a
            // reused row would keep the last message's.
            View row = convertView != null ? convertView
                    : LayoutInflater.from(mContext).inflate(R.layout.list_item_live_chat, parent, false);
            ChatMsgInfo info = getList().get(position);
            ImExtUserInfo ext = info.getIMUserInfo();
            TextView nameTv = (TextView) row.findViewById(R.id.tv_chat_name);
            TextView textTv = (TextView) row.findViewById(R.id.tv_chat_text);
            if (info.getElem() instanceof TIMTextElem) {
                nameTv.setVisibility(VISIBLE);
                // The nickname when the sender's info has one, else the sender's id, followed by a
                // full-width colon.
                nameTv.setText((ext != null && ext.nickName != null ? ext.nickName : info.getMessage().getSender()) + "：");
                textTv.setText(((TIMTextElem) info.getElem()).getText());
            } else {
                nameTv.setVisibility(GONE);
                // A notice: the nickname and the data, or the data alone; empty when the message
                // had no sender info.
                textTv.setText(ext == null ? "" : ext.nickName != null ? ext.nickName + " " + ext.data : ext.data);
            }
            return row;
        }
    }
}
