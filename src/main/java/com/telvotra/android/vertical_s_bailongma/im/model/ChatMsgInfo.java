package com.telvotra.android.vertical_s_bailongma.im.model;

import com.tencent.TIMCustomElem;
import com.tencent.TIMElem;
import com.tencent.TIMMessage;

/** One row of a chat: the IM message, its shown element and the app's data of its custom element. */
public class ChatMsgInfo {
    private TIMMessage mMessage;
    private TIMElem mElem;
    private TIMElem mExtElem;

    public TIMMessage getMessage() {
        return mMessage;
    }

    public void setMessage(TIMMessage message) {
        mMessage = message;
    }

    /** The element the row shows: a text or an image; null for a notice. */
    public TIMElem getElem() {
        return mElem;
    }

    public void setElem(TIMElem elem) {
        mElem = elem;
    }

    public void setExtElem(TIMElem extElem) {
        mExtElem = extElem;
    }

    /** The sender's name and the notice or gift the message carries, or null. */
    public ImExtUserInfo getIMUserInfo() {
        // Parsed again on each call, and getView calls it twice for a notice row; null when the
        // element is missing, not custom, or unreadable.
        return mExtElem instanceof TIMCustomElem ? ImExtUserInfo.fromElem((TIMCustomElem) mExtElem) : null;
    }
}
