package com.tencent;

/** Stand-in for Tencent IM: the answer of a call. */
public interface TIMCallBack {
    void onError(int code, String desc);

    void onSuccess();
}
