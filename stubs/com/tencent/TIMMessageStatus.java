package com.tencent;

/** Stand-in for Tencent IM: where a message stands. */
public enum TIMMessageStatus {
    Sending, SendSucc, SendFail, HasDeleted
}
