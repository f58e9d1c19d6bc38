/*
 * Each call builds a new dialog; its positive button closes it and opens PayActivity for
 * wadiamonds, passing 138, and its cancel button only closes it.
 */
package com.telvotra.android.vertical_s_bailongma.live.helper;

import com.telvotra.android.vertical_s_bailongma.live.txy.AvLiveActivity;
import com.telvotra.android.vertical_s_bailongma.live.txy.view.LiveCreaterExistDialog;
import com.telvotra.android.vertical_s_bailongma.pay.ui.PayActivity;

/** The first-recharge gift bag: it offers the bag, and a yes goes to the payment screen (138). */
public class LiveGiftBagHelper {

    private final AvLiveActivity mActivity;

    public LiveGiftBagHelper(AvLiveActivity activity) {
        mActivity = activity;
    }

    public void showLiveRedPackView() {
        LiveCreaterExistDialog dialog = new LiveCreaterExistDialog(mActivity);
        dialog.showDialog(-1, "首充即送豪华礼包", "去充值", "取消", new LiveCreaterExistDialog.LiveDialogListener() {
            @Override
            public void posListener() {
                dialog.dismiss();
                // The refer gets "_gift_bag" added, where the gift board's own top-up offer adds
                // "_gift".
                PayActivity.invoke(mActivity, "wadiamond", mActivity.getRefer() + "_gift_bag", 138);
            }

            @Override
            public void cancleListener() {
                dialog.dismiss();
            }
        });
    }
}
