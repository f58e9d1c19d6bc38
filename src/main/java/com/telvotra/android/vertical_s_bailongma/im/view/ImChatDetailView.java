package com.telvotra.android.vertical_s_bailongma.im.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.tencent.TIMConversation;
import com.tencent.TIMConversationType;
import com.tencent.TIMElem;
import com.tencent.TIMElemType;
import com.tencent.TIMManager;
import com.tencent.TIMMessage;
import com.tencent.TIMMessageListener;
import com.tencent.TIMMessageStatus;
import com.tencent.TIMTextElem;
import com.tencent.TIMValueCallBack;
import com.waqu.android.framework.session.Session;
import com.waqu.android.framework.store.model.Live;
import com.waqu.android.framework.store.model.UserInfo;
import com.waqu.android.framework.utils.CommonUtil;
import com.waqu.android.framework.utils.LogUtil;
import com.waqu.android.framework.utils.NetworkUtil;
import com.waqu.android.framework.utils.StringUtil;
import com.telvotra.android.vertical_s_bailongma.R;
import com.telvotra.android.vertical_s_bailongma.WaquApplication;
import com.telvotra.android.vertical_s_bailongma.components.SimpleGsonRequestWrapper;
import com.telvotra.android.vertical_s_bailongma.config.ParamBuilder;
import com.telvotra.android.vertical_s_bailongma.config.WaquAPI;
import com.telvotra.android.vertical_s_bailongma.content.LiveUserInfoContent;
import com.telvotra.android.vertical_s_bailongma.im.adapter.ChatMsgListAdapter;
import com.telvotra.android.vertical_s_bailongma.im.helper.ImMessageUtil;
import com.telvotra.android.vertical_s_bailongma.im.model.ChatMsgInfo;
import com.telvotra.android.vertical_s_bailongma.im.presenter.LiveMsgActionPresenter;
import com.telvotra.android.vertical_s_bailongma.im.presenter.OnFailMsgClickListener;
import com.telvotra.android.vertical_s_bailongma.im.presenter.OnItemDeleteListener;
import com.telvotra.android.vertical_s_bailongma.live.selfmedia.content.PersonInfoContent;
import com.telvotra.android.vertical_s_bailongma.live.txy.AvLiveActivity;
import com.telvotra.android.vertical_s_bailongma.live.txy.LivePortraitActivity;
import com.telvotra.android.vertical_s_bailongma.live.txy.invite_live.task.UserInfoTask;
import com.telvotra.android.vertical_s_bailongma.ui.activitys.PersonalCenterActivity;
import com.telvotra.android.vertical_s_bailongma.ui.extendviews.BaseTitleBar;
import com.telvotra.android.vertical_s_bailongma.ui.widget.CommonDialog;
import com.telvotra.android.vertical_s_bailongma.ui.widget.ScrollOverListView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * One-to-one chat screen for a single peer: shows the conversation history, sends text, image and
 * custom messages, and refreshes when new messages for that peer arrive.
 */
public class ImChatDetailView extends RelativeLayout implements ScrollOverListView.OnPullDownListener, ImBottomContainerView.SendMsgListener, View.OnClickListener, OnItemDeleteListener, OnFailMsgClickListener {

    private static final int LOAD_DATA_COUNT = 20;

    private Context mContext;
    private ScrollOverListView mListView;
    private List<ChatMsgInfo> mList;
    public ImBottomContainerView mBottomContainerView;
    private UserInfo mToUserInfo;
    private UserInfo mUserInfo;
    private ChatMsgListAdapter mAdapter;
    private int msgCount = LOAD_DATA_COUNT;
    private boolean mIsLoading = false;
    private boolean mSendImAble = false;

    private TIMConversation conversation;

    private LiveMsgActionPresenter mListener;
    private String mRefer;

    public ImChatDetailView(Context context) {
        super(context);
        init(context);
    }

    public ImChatDetailView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    public ImChatDetailView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private BaseTitleBar mTitleBar;

    private void init(Context context) {
        mContext = context;
        LayoutInflater.from(mContext).inflate(R.layout.live_layer_chat_detail, this);
        mTitleBar = (BaseTitleBar) findViewById(R.id.layer_title_bar);
        mTitleBar.mImageLogo.setOnClickListener(this);
        mTitleBar.mImageSearch.setVisibility(View.VISIBLE);
        mTitleBar.mImageSearch.setImageResource(R.drawable.im_ic_user);
        mTitleBar.mImageSearch.setOnClickListener(this);
        mBottomContainerView = (ImBottomContainerView) findViewById(R.id.bar_bottom);
        mBottomContainerView.setOnSendMsgListener(this);
        mListView = (ScrollOverListView) findViewById(R.id.home_list);
        mAdapter = new ChatMsgListAdapter(mContext, "chat_detail");
        mListView.setShowHeader();
        mListView.setTranscriptMode(ListView.TRANSCRIPT_MODE_NORMAL);
        mListView.setAdapter(mAdapter);
        mListView.setOnPullDownListener(this);
        mAdapter.setOnChatMsgLongClickListener(this);
        mAdapter.setOnFailMsgClickListener(this);
        mListView.addTouchListener((v, event) -> {
            initBottomView();
            return false;
        });
        mUserInfo = Session.getInstance().getCurUserInfo();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        TIMManager.getInstance().addMessageListener(msgListener);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        TIMManager.getInstance().removeMessageListener(msgListener);
    }

    public void setChatInfo(boolean checkSendImAble, UserInfo userinfo, String refer) {
        mToUserInfo = userinfo;
        mRefer = refer;
        mTitleBar.mTitleContent.setText(mToUserInfo.nickName);
        mBottomContainerView.setToUserInfo(userinfo);
        conversation = TIMManager.getInstance().getConversation(TIMConversationType.C2C, mToUserInfo.uid);
        loadPersonInfo();
    }

    public void setLiveMsgActionListener(LiveMsgActionPresenter listener) {
        mListener = listener;
    }

    public void loadPersonInfo() {
        new SimpleGsonRequestWrapper<PersonInfoContent>() {

            @Override
            protected String generalUrl() {
                ParamBuilder pb = new ParamBuilder();
                pb.append("showUid", mToUserInfo.uid);
                return WaquAPI.getInstance().parseGetUrl(pb.getParamList(), WaquAPI.getInstance().USER_CENTER_URL);
            }

            @Override
            protected void onSuccess(PersonInfoContent response) {
                if (response != null) {
                    mSendImAble = response.sendImAble;
                    if (response.user != null) {
                        mToUserInfo.uid = response.user.uid;
                        mToUserInfo.picAddress = response.user.picAddress;
                        mToUserInfo.nickName = response.user.nickName;
                        mBottomContainerView.setToUserInfo(mToUserInfo);
                    }
                }
            }

        }.start(PersonInfoContent.class);
    }

    @Override
    public void onRefresh() {
        // Paging is capped: each pull adds 20 messages until msgCount reaches 200, after which the
        // pull only ends the refresh animation. Example: 20 → 40 → … → 200, then no further
        // growth.
        if (msgCount < LOAD_DATA_COUNT * 10) {
            // Set before loading so the success callback keeps the reading position instead of
            // jumping to the bottom.
            mIsLoading = true;
            msgCount += LOAD_DATA_COUNT;
            initData(true);
        } else {
            mListView.refreshComplete();
            mListView.loadMoreComplete();
        }
    }

    @Override
    public void onMore() {
    }

    private void showModifyInfoDialog() {
        CommonDialog dialog = new CommonDialog(mContext);
        dialog.setMessage("私信是认真的事，创作你的第一只剪辑，展现一下自己吧。");
        dialog.setPositiveListener(R.string.tip_know, v -> dialog.hideDialog());
        dialog.showDialog();
    }

    @Override
    public void sendTextMsg(TIMMessage msg) {
        // Sending is allowed only once the profile request has reported sendImAble; until it
        // answers, the flag stays false and the dialog is shown instead.
        if (mSendImAble) {
            for (int i = 0; i < msg.getElementCount(); i++) {
                TIMElem elem = msg.getElement(i);
                if (elem.getType() == TIMElemType.Text) {
                    ImMessageUtil.setOfflinePushSettings(msg, ((TIMTextElem) elem).getText());
                    break;
                }
            }
            // Reset the window to the newest 20 so the reload after sending shows the latest
            // messages at the bottom rather than an older page.
            msgCount = LOAD_DATA_COUNT;
            conversation.sendMessage(msg, new TIMValueCallBack<TIMMessage>() {
                @Override
                public void onError(int code, String desc) {
                    String showText = "发送失败!";
                    if (code == 85) {
                        showText = "消息太长";
                    } else if (code == 6011) {
                        showText = "对方账号不存在或未登陆过！";
                    } else if (code == 6200) {
                        showText = "木有找到网络！";
                    }
                    CommonUtil.showToast(showText);
                    initData(false);
                }

                @Override
                public void onSuccess(TIMMessage message) {
                    initData(false);
                }
            });
            // Reload right away so the outgoing message appears in its sending state; each
            // callback reloads again to show the final status.
            initData(false);
        } else {
            showModifyInfoDialog();
        }
    }

    @Override
    public void sendImageMsg(TIMMessage msg) {
        // Images are checked for a connection first, unlike text, so no send is attempted offline.
        if (!NetworkUtil.isConnected(mContext)) {
            CommonUtil.showToast("网络不可用,请检查网络设置!");
            return;
        }
        if (!mSendImAble) {
            showModifyInfoDialog();
            return;
        }
        ImMessageUtil.setOfflinePushSettings(msg, "[图片]");
        msgCount = LOAD_DATA_COUNT;
        conversation.sendMessage(msg, new TIMValueCallBack<TIMMessage>() {

            @Override
            public void onError(int code, String desc) {
                ((Activity) mContext).runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        initData(false);
                    }
                });
            }

            @Override
            public void onSuccess(TIMMessage message) {
                initData(false);
            }

        });
        initData(false);
    }

    public void initBottomView() {
        mBottomContainerView.hideMsgIputKeyboard();
        mBottomContainerView.initBottomView();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (mBottomContainerView != null) {
            mBottomContainerView.onActivityResult(requestCode, resultCode, data);
        }
    }

    public void clearCache() {
        if (mAdapter != null) {
            mAdapter.clean();
            mAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Reloads the newest msgCount messages and replaces the adapter list; does nothing until
     * setChatInfo has created the conversation.
     */
    public void initData(final boolean needSendBroadcast) {
        if (conversation == null) {
            LogUtil.d("conversation null");
            return;
        }
        conversation.getMessage(msgCount, null, new TIMValueCallBack<List<TIMMessage>>() {
            @Override
            public void onError(int code, String desc) {
                mIsLoading = false;
                mListView.refreshComplete();
                mListView.loadMoreComplete();
            }

            @Override
            public void onSuccess(List<TIMMessage> msgs) {
                mListView.refreshComplete();
                mListView.loadMoreComplete();
                // Row count before the reload, used to keep the same message in view after older
                // ones are prepended.
                int preCount = mListView.getCount();
                if (CommonUtil.isEmpty(msgs)) {
                    mIsLoading = false;
                    return;
                }
                // Marks the conversation read only when there was something to show.
                conversation.setReadMessage();
                mList = new ArrayList<>();
                getMsgList(msgs);
                if (CommonUtil.isEmpty(mList)) {
                    mIsLoading = false;
                    return;
                }
                // The fetched list is reversed so the oldest message is first and the newest sits
                // at the bottom of the list.
                Collections.reverse(mList);
                mAdapter.setList(mList);
                mAdapter.notifyDataSetChanged();
                if (mListView.getCount() > 1) {
                    if (mIsLoading) {
                        // New rows are added on top, so the difference in counts points at the
                        // message that was first before the load. Example: 20 rows before, 40
                        // after, selection 20. Out-of-range values fall back to the top.
                        int selection = mListView.getCount() - preCount;
                        mListView.setSelection(selection < 0 || selection >= mListView.getCount() ? 0 : selection);
                    } else {
                        // msgs is still in fetched order, so element 0 is the newest message; its
                        // type decides whether to wait before scrolling.
                        scrollBottom(msgs.get(0));
                    }
                }
                mIsLoading = false;
                if (needSendBroadcast) {
                    // Posted so the broadcast goes out on the UI thread after the list has been
                    // updated.
                    ImChatDetailView.this.post(() -> {
                        LocalBroadcastManager.getInstance(WaquApplication.getInstance())
                                .sendBroadcast(new Intent("action_im_message_change"));
                    });
                }
            }
        });

    }

    /**
     * Images get a one-second delay before the jump so their rows can lay out first; the fixed
     * position 130 is passed to setSelection either way.
     */
    private void scrollBottom(TIMMessage timMessage) {
        boolean isImage = false;
        for (int j = 0; j < timMessage.getElementCount(); j++) {
            TIMElem timElem = timMessage.getElement(j);
            if (timElem.getType() == TIMElemType.Image) {
                isImage = true;
                break;
            }
        }
        if (isImage) {
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    mListView.setSelection(130);
                }
            }, 1000);
        } else {
            mListView.setSelection(130);

        }
    }

    /**
     * Skips deleted messages and group tips; of each message's non-custom elements, only the last
     * one stays in the item.
     */
    private void getMsgList(List<TIMMessage> msgs) {
        for (TIMMessage msg : msgs) {
            if (msg.status() == TIMMessageStatus.HasDeleted) {
                continue;
            }
            // Only the first element is checked for group tips, so the message is assumed to have
            // at least one element.
            if (msg.getElement(0).getType() == TIMElemType.GroupTips) {
                continue;
            }
            ChatMsgInfo msgInfo = new ChatMsgInfo();
            msgInfo.setMessage(msg);
            for (int j = 0; j < msg.getElementCount(); j++) {
                TIMElem timElem = msg.getElement(j);
                if (timElem.getType() == TIMElemType.Custom) {
                    msgInfo.setExtElem(timElem);
                } else {
                    msgInfo.setElem(timElem);
                }
            }
            mList.add(msgInfo);
        }

    }

    /**
     * Appends one incoming message to the current list without refetching, so the position of a
     * user reading older messages is kept.
     */
    private void processMsg(TIMMessage msg) {
        ChatMsgInfo msgInfo = new ChatMsgInfo();
        msgInfo.setMessage(msg);
        boolean isImageMes = false;
        for (int j = 0; j < msg.getElementCount(); j++) {
            TIMElem timElem = msg.getElement(j);
            if (timElem.getType() == TIMElemType.Custom) {
                msgInfo.setExtElem(timElem);
            } else {
                if (TIMElemType.Image == timElem.getType()) {
                    isImageMes = true;
                }
                msgInfo.setElem(timElem);
            }
        }
        mList.add(msgInfo);
        mAdapter.notifyDataSetChanged();
        // Only image messages that arrive while the list is at its end trigger the delayed scroll.
        if (isImageMes && mListView.isScrollEnd()) {
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    mListView.setSelection(130);
                }
            }, 1000);
        }
    }

    @Override
    public void onClick(View view) {
        if (view == mTitleBar.mImageLogo) {
            // Inside the live activity the chat is an overlay and is hidden through the presenter;
            // anywhere else the whole Activity is closed.
            if (mContext instanceof AvLiveActivity) {
                if (mListener != null) {
                    mListener.hideChatDetailView();
                }
            } else {
                ((Activity) mContext).finish();
            }
        } else if (view == mTitleBar.mImageSearch) {
            // Live creators get the live user card; everyone else opens the peer's personal
            // center.
            if (mUserInfo != null && mUserInfo.isLiveCreater) {
                showUserCard();
            } else {
                PersonalCenterActivity.invoke(getContext(), mToUserInfo.uid, mRefer);
            }
        }
    }

    private void showUserCard() {
        UserInfoTask userInfoTask = new UserInfoTask(mContext, mToUserInfo.uid, new UserInfoTask.LiveUserInfoListener() {
            @Override
            public void getUserInfoSuccess(LiveUserInfoContent content) {
                if (content != null && content.anchor != null) {
                    try {
                        UserInfo userInfo = Session.getInstance().getUserInfo();
                        // Sid users get no card; the call silently does nothing for them.
                        if (!userInfo.isSidUser()) {
                            String guardUid = "";
                            String liveAnchorUid = "";
                            Live live = null;
                            if (mContext instanceof AvLiveActivity) {
                                live = ((AvLiveActivity) mContext).getLive();
                            }
                            if (live != null) {
                                if (live.guardianship != null && StringUtil.isNotNull(live.guardianship.uid)) {
                                    guardUid = live.guardianship.uid;
                                }
                                if (StringUtil.isNotNull(live.uid)) {
                                    liveAnchorUid = live.uid;
                                }
                            }
                            // Guard and anchor uids stay empty strings, and lsid is empty, when
                            // not inside a live activity.
                            LivePortraitActivity.invoke(mContext, content.anchor, guardUid, liveAnchorUid,
                                    live == null ? "" : live.lsid,
                                    userInfo.isLiveCreater, mRefer, "chat");
                        }
                    } catch (Exception e) {
                        LogUtil.e(e);
                    }
                }
            }

            @Override
            public void getUserInfoFail() {

            }
        });
        userInfoTask.start(LiveUserInfoContent.class);
    }

    @Override
    public void onDeleteMsg(int position) {
        ChatMsgInfo info = mList.get(position);
        info.getMessage().remove();
        mList.remove(info);
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void onSendFailMsg(int position) {
        ChatMsgInfo info = mList.get(position);
        TIMMessage message = info.getMessage();
        mList.remove(info);
        mAdapter.notifyDataSetChanged();
        if (info.getElem() != null) {
            if (info.getElem().getType() == TIMElemType.Image)
                sendImageMsg(message);
            else if (info.getElem().getType() == TIMElemType.Text)
                sendTextMsg(message);
        } else if (info.getIMUserInfo() != null) {
            if ("message_chat_big_video".equals(info.getIMUserInfo().type)) {
                sendCustomMsgToFriend(message);
                // Push settings are applied after the resend has already started.
                ImMessageUtil.setOfflinePushSettings(message, "[分享作品]");
            } else if ("message_chat_web".equals(info.getIMUserInfo().type)) {
                sendCustomMsgToFriend(message);
                ImMessageUtil.setOfflinePushSettings(message, "[分享活动]");
            }
        }
    }

    public void sendCustomMsgToFriend(TIMMessage msg) {
        msgCount = LOAD_DATA_COUNT;
        conversation.sendMessage(msg, new TIMValueCallBack<TIMMessage>() {
            @Override
            public void onError(int code, String desc) {
                CommonUtil.showToast("分享给好友失败!");
                initData(false);
            }

            @Override
            public void onSuccess(TIMMessage timMessage) {
                CommonUtil.showToast("分享给好友成功!");
                initData(false);
            }
        });
        initData(false);
    }

	/**
	 * Reacts only to the first message in a batch that belongs to this peer; other peers and group
	 * tips are skipped. Returning false leaves the messages to other listeners.
	 */
	private TIMMessageListener msgListener = new TIMMessageListener() {
		@Override
		public boolean onNewMessages(List<TIMMessage> messages) {
			// A hidden chat ignores incoming messages, so they stay unread.
			if (getVisibility() == View.GONE) {
				return false;
			}
			for (TIMMessage message : messages) {
				// One null check on the batch ends processing of the whole batch, not just that
				// message.
				if (mToUserInfo == null || StringUtil.isNull(mToUserInfo.uid) ||
						message == null || message.getConversation() == null) {
					return false;
				}
				if (!mToUserInfo.uid.equals(message.getConversation().getPeer())) {
					continue;
				}
				if (message.getElement(0).getType() == TIMElemType.GroupTips) {
					continue;
				}
				// If the list is empty or at its end, reload the newest page; otherwise append in
				// place so the user's scroll position is kept.
				if (CommonUtil.isEmpty(mList) || mListView.isScrollEnd()) {
					msgCount = LOAD_DATA_COUNT;
					initData(false);
				} else {
					processMsg(message);
				}
				conversation.setReadMessage();
				LocalBroadcastManager.getInstance(WaquApplication.getInstance())
						.sendBroadcast(new Intent("action_im_message_change"));
				break;
			}
			return false;
		}
	};
}
