package com.tencent;

/** Stand-in for Tencent IM: what a message's push notification says when its receiver is away. */
public class TIMOfflinePushSettings {
    private String mDescr;

    public void setDescr(String descr) {
        mDescr = descr;
    }

    public String getDescr() {
        return mDescr;
    }
}
