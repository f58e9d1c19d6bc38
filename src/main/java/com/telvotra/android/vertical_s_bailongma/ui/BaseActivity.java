package com.telvotra.android.vertical_s_bailongma.ui;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

/**
 * Base of the app's screens: each names its refer, and counts where it stands in the chain of
 * screens opened since the app started.
 */
public abstract class BaseActivity extends Activity {

    private static int sReferSeq;

    protected Context mContext;

    private int mReferSeq;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        mReferSeq = ++sReferSeq;
    }

    public abstract String getRefer();

    public int getReferSeq() {
        return mReferSeq;
    }
}
