/*
 * Tracks the room's wa-coin PK: showPkStatusView stores the latest PK and shows the status image
 * only while one exists whose next status is not STATUS_INVALID. A tap opens the PK's rule page
 * through the room's game helper.
 */
package com.telvotra.android.vertical_s_bailongma.live.helper;

import android.view.View;
import android.widget.ImageView;

import com.telvotra.android.vertical_s_bailongma.live.model.LiveWaCoinPk;
import com.telvotra.android.vertical_s_bailongma.live.txy.AvLiveActivity;

/** The wa-coin PK of the room: its status button shows while there is one, and opens its rules. */
public class LiveWaCoinPkHelper {

    private final AvLiveActivity mActivity;
    private final ImageView mStatusIv;
    private LiveWaCoinPk mPk;

    public LiveWaCoinPkHelper(AvLiveActivity activity, ImageView statusIv) {
        mActivity = activity;
        mStatusIv = statusIv;
    }

    public void showPkStatusView(LiveWaCoinPk pk) {
        mPk = pk;
        // A null PK or an invalid next status hides the image; any other status shows it.
        mStatusIv.setVisibility(pk == null || pk.nextStatus == LiveWaCoinPk.STATUS_INVALID ? View.GONE : View.VISIBLE);
    }

    public void setNextPkIvClick() {
        // Before any PK has been stored the tap does nothing.
        if (mPk != null) {
            mActivity.getLiveGameHelper().showGameView("live_pk", mPk.pkRuleUrl);
        }
    }
}
