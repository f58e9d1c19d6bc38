package com.tencent;

/** Stand-in for Tencent IM: the answer of a call that gives a value. */
public interface TIMValueCallBack<T> {
    void onError(int code, String desc);

    void onSuccess(T value);
}
