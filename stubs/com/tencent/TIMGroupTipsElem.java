package com.tencent;

/** Stand-in for Tencent IM: a tip the IM server sends to a group when a member joins or quits. */
public class TIMGroupTipsElem extends TIMElem {
    private final TIMGroupTipsType mTipsType;
    private final String mOpUser;
    private final long mMemberNum;

    public TIMGroupTipsElem(TIMGroupTipsType tipsType, String opUser, long memberNum) {
        mTipsType = tipsType;
        mOpUser = opUser;
        mMemberNum = memberNum;
    }

    public TIMGroupTipsType getTipsType() {
        return mTipsType;
    }

    /** The user who joined or quit. */
    public String getOpUser() {
        return mOpUser;
    }

    /** How many members the group has now. */
    public long getMemberNum() {
        return mMemberNum;
    }

    @Override
    public TIMElemType getType() {
        return TIMElemType.GroupTips;
    }
}
