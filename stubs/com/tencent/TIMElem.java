package com.tencent;

/** Stand-in for Tencent IM: one element of a message. */
public abstract class TIMElem {
    public abstract TIMElemType getType();
}
