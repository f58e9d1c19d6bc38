package com.telvotra.android.vertical_s_bailongma.ui;

import android.app.Activity;
import android.os.Bundle;

import com.telvotra.android.vertical_s_bailongma.R;
import com.telvotra.android.vertical_s_bailongma.ui.extendviews.BaseTitleBar;

/**
 * Base of the app's screens: each names its refer, and counts where it stands in the chain of
 * screens opened since the app started.
 */
public abstract class BaseActivity extends Activity {

    /**
     * Shared by every screen of the process and raised only in onCreate, on the main thread.
     */
    private static int sReferSeq;

    protected BaseActivity mContext;

    private int mReferSeq;

    /** The title bar of the screen's layout (id layer_title_bar), or null when it has none. */
    protected BaseTitleBar mTitleBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        // Every onCreate takes the next number, so a recreated screen gets a new, higher one.
        mReferSeq = ++sReferSeq;
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Only this overload sets the title bar; the other setContentView forms leave it null.
        mTitleBar = (BaseTitleBar) findViewById(R.id.layer_title_bar);
    }

    public abstract String getRefer();

    public int getReferSeq() {
        return mReferSeq;
    }
}
