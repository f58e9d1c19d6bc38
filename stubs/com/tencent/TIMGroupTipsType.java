package com.tencent;

/** Stand-in for Tencent IM: what a group tip tells. */
public enum TIMGroupTipsType {
    Join, Quit
}
