package com.tencent;

import java.util.ArrayList;
import java.util.List;

/** Stand-in for Tencent IM: a message of elements, from its sender, in a conversation. */
public class TIMMessage {
    private final List<TIMElem> mElems = new ArrayList<>();
    String mSender;
    TIMConversation mConversation;
    long mTimestamp = System.currentTimeMillis() / 1000;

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

    /** The same message as another user's client gets it: in their view of the conversation. */
    TIMMessage copyIn(TIMConversation conversation) {
        TIMMessage copy = new TIMMessage();
        copy.mElems.addAll(mElems);
        copy.mSender = mSender;
        copy.mTimestamp = mTimestamp;
        copy.mConversation = conversation;
        return copy;
    }
}
