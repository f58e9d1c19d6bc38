package com.telvotra.android.vertical_s_bailongma.live.txy;

import android.app.Activity;

import com.telvotra.android.vertical_s_bailongma.ui.LoginControllerActivity;
import com.waqu.android.framework.session.Session;
import com.waqu.android.framework.store.model.Live;
import com.waqu.android.framework.store.model.UserInfo;
import com.waqu.android.framework.utils.PrefsUtil;

/** Checks and values shared by the live screens. */
public class LiveUtil {

    /** Keeps the anchor's fans count from before the live, to tell the fans won at its end. */
    public static void saveBeforeLiveFansCount(int fansCount) {
        // Each save overwrites the last, so only the most recent count is kept.
        PrefsUtil.saveCommonIntPrefs("before_live_fans_count", fansCount);
    }

    /**
     * Buying in a live needs a signed-in account: without one this opens the sign-in screen with the
     * tip and answers true, meaning the caller stops; false lets the purchase go on.
     */
    public static boolean canBuy(Activity activity, int requestCode, String refer, Live live, String tip,
                                 String source, String position, String currency) {
        UserInfo userInfo = Session.getInstance().getCurUserInfo();
        // A sid user counts as not signed in, the same as having no user at all.
        if (userInfo == null || userInfo.isSidUser()) {
            LoginControllerActivity.invoke(activity, requestCode, refer, live, tip, source);
            return true;
        }
        return false;
    }
}
