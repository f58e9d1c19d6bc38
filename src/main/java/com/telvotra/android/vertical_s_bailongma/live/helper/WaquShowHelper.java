package com.telvotra.android.vertical_s_bailongma.live.helper;

import com.telvotra.android.vertical_s_bailongma.waqushow.model.WaquXiuDefaultInfo;

/**
 * The room's avatar show, as the overlay drives it: the default show info, whether the default show
 * is hidden (by whom, as a bit of a mask) and whether the welcome was asked for. The show itself
 * plays what this keeps.
 */
public class WaquShowHelper {

    private WaquXiuDefaultInfo mDefaultXiuInfo;
    private int mHideMask;
    private boolean mWelcomeShown;

    public void setDefaultXiuInfo(WaquXiuDefaultInfo info) {
        mDefaultXiuInfo = info;
    }

    /** Hides the default show for the reason bit; it is shown again when every reason is gone. */
    public void hideDefaultWaquShow(int reason, Runnable onDone) {
        mHideMask |= reason;
        if (onDone != null) {
            onDone.run();
        }
    }

    public void showDefaultWaquShow(int reason, Runnable onDone) {
        mHideMask &= ~reason;
        if (onDone != null) {
            onDone.run();
        }
    }

    public boolean isNeedHide() {
        return mHideMask != 0;
    }

    public void showWelcomeAnimation() {
        mWelcomeShown = true;
    }
}
