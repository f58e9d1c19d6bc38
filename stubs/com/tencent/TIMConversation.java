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

    private static boolean isTooLong(TIMMessage msg) {
        for (int i = 0; i < msg.getElementCount(); i++) {
            if (msg.getElement(i) instanceof TIMTextElem && ((TIMTextElem) msg.getElement(i)).getText().length() > 1000) {
                return true;
            }
        }
        return false;
    }

    /** The last count messages with the other user, newest first; the message to start from is not used. */
    public void getMessage(int count, TIMMessage last, TIMValueCallBack<java.util.List<TIMMessage>> callBack) {
        // Tencent IM reads back from the given message, or from the newest when it is null; here
        // every call starts from the newest.
        java.util.List<TIMMessage> messages = ImServer.getInstance().getMessages(TIMManager.getInstance().getLoginUser(), mPeer, count);
        java.util.List<TIMMessage> copies = new java.util.ArrayList<>();
        for (TIMMessage message : messages) {
            copies.add(message.copyIn(this));
        }
        TIMManager.getInstance().post(() -> callBack.onSuccess(copies));
    }

    /** Marks the conversation's messages read. */
    public void setReadMessage() {
        ImServer.getInstance().setRead(TIMManager.getInstance().getLoginUser(), mPeer);
    }

    /** How many of the other user's messages are not read yet. */
    public long getUnreadMessageNum() {
        return ImServer.getInstance().getUnread(TIMManager.getInstance().getLoginUser(), mPeer);
    }

    /** The other user, or the group's id. */
    public String getPeer() {
        return mPeer;
    }

    /**
     * Sends the message as the signed-in user through the IM server, which hands it to the
     * listeners of every member of the conversation, the sender included. Fails with 6014 when
     * nobody is signed in, 6200 with no network, 85 for a text over 1000 characters, 10007 in a
     * group the sender is not a member of and 6011 to a user IM does not know; a failed one-to-one
     * message stays in the sender's conversation, to be sent again.
     */
    public void sendMessage(TIMMessage msg, TIMValueCallBack<TIMMessage> callBack) {
        String sender = TIMManager.getInstance().getLoginUser();
        int refused = sender == null ? 6014 : !TIMManager.getInstance().isNetworkConnected() ? 6200 : isTooLong(msg) ? 85 : 0;
        int code = refused == 0 ? ImServer.getInstance().send(sender, mType, mPeer, msg)
                : ImServer.getInstance().fail(sender, mType, mPeer, msg, refused);
        TIMManager.getInstance().post(() -> {
            if (code == 0) {
                callBack.onSuccess(msg);
            } else {
                callBack.onError(code, "send failed: " + code);
            }
        });
    }
}
