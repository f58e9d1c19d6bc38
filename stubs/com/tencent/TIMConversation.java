package com.tencent;

/** Stand-in for Tencent IM: a conversation with a user (C2C) or in a group, as one user sees it. */
public class TIMConversation {
    private final TIMConversationType mType;
    private final String mPeer;

    TIMConversation(TIMConversationType type, String peer) {
        mType = type;
        mPeer = peer;
    }

    public TIMConversationType getType() {
        return mType;
    }

    /** The other user, or the group's id. */
    public String getPeer() {
        return mPeer;
    }

    /**
     * Sends the message as the signed-in user through the IM server, which hands it to the
     * listeners of every member of the conversation, the sender included. Fails with 6014 when
     * nobody is signed in and with 10007 in a group the sender is not a member of.
     */
    public void sendMessage(TIMMessage msg, TIMValueCallBack<TIMMessage> callBack) {
        String sender = TIMManager.getInstance().getLoginUser();
        int code = sender == null ? 6014 : ImServer.getInstance().send(sender, mType, mPeer, msg);
        TIMManager.getInstance().post(() -> {
            if (code == 0) {
                callBack.onSuccess(msg);
            } else {
                callBack.onError(code, code == 6014 ? "not logged in" : "not a group member");
            }
        });
    }
}
