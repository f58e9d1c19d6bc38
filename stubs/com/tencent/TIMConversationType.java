package com.tencent;

/** Stand-in for Tencent IM: one-to-one or group conversations. */
public enum TIMConversationType {
    C2C, Group
}
