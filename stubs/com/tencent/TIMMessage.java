package com.tencent;

import java.util.ArrayList;
import java.util.List;

/** Stand-in for Tencent IM: a message of elements, from its sender, in a conversation. */
public class TIMMessage {
    private final List<TIMElem> mElems = new ArrayList<>();
    String mSender;
    TIMConversation mConversation;
    long mTimestamp = System.currentTimeMillis() / 1000;
    TIMMessageStatus mStatus = TIMMessageStatus.Sending;
    /** The message as the IM server keeps it; itself until the server has it. */
    TIMMessage mOrigin = this;
    private TIMOfflinePushSettings mOfflinePushSettings;

    /** Adds the element; 0 when it is added. */
    public int addElement(TIMElem elem) {
        mElems.add(elem);
        return 0;
    }

    public int getElementCount() {
        return mElems.size();
    }

    public TIMElem getElement(int index) {
        return mElems.get(index);
    }

    /** The sender's identifier. */
    public String getSender() {
        return mSender;
    }

    /** The conversation the message is in, as its receiver sees it. */
    public TIMConversation getConversation() {
        return mConversation;
    }

    /** When it was sent, in seconds. */
    public long timestamp() {
        return mTimestamp;
    }

    public TIMMessageStatus status() {
        return mOrigin.mStatus;
    }

    /** Deletes the message from its conversation. */
    public boolean remove() {
        mOrigin.mStatus = TIMMessageStatus.HasDeleted;
        return true;
    }

    public void setOfflinePushSettings(TIMOfflinePushSettings settings) {
        mOfflinePushSettings = settings;
    }

    /** The same message as another user's client gets it: in their view of the conversation. */
    TIMMessage copyIn(TIMConversation conversation) {
        TIMMessage copy = new TIMMessage();
        copy.mElems.addAll(mElems);
        copy.mSender = mSender;
        copy.mTimestamp = mTimestamp;
        copy.mConversation = conversation;
        copy.mOrigin = mOrigin;
        return copy;
    }
}
