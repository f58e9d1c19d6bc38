package com.tencent;

/** Stand-in for Tencent IM's element types (only those the app reads). */
public enum TIMElemType {
    Text, Image, Custom, GroupTips
}
