package com.telvotra.android.vertical_s_bailongma.live.txy.control;

import android.content.Context;

import com.tencent.av.sdk.AVContext;

/** The Tencent AV SDK as the app holds it: started with the app; a new live leaves the last room. */
public class QavsdkControl {

    private final AVContext mAVContext;
    private boolean mIsInitSuccess;

    public QavsdkControl(Context context) {
        mAVContext = AVContext.createInstance(context);
        // The start result arrives in a callback. Until it runs, getIsInitSuccess answers false,
        // and any result other than 0 keeps it false.
        mAVContext.start(result -> mIsInitSuccess = result == 0);
    }

    public boolean getIsInitSuccess() {
        return mIsInitSuccess;
    }

    public void exitRoom() {
        mAVContext.exitRoom();
    }
}
