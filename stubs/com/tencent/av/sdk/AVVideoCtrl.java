package com.tencent.av.sdk;

/** Stand-in for Tencent AV's video control: the stand-in's video supports beauty. */
public class AVVideoCtrl {

    public static boolean isEnableBeauty() {
        return true;
    }
}
