/*
 * Moving the slider stores a tenth of its position (74 is stored as "7.4") and passes the raw
 * position to the activity. Opening the panel reads the stored level back onto the slider before
 * showing it, so the panel opens where it was last left.
 */
package com.telvotra.android.vertical_s_bailongma.live.helper;

import android.view.View;
import android.widget.SeekBar;

import com.telvotra.android.vertical_s_bailongma.R;
import com.telvotra.android.vertical_s_bailongma.live.txy.AvLiveActivity;
import com.waqu.android.framework.utils.PrefsUtil;

/**
 * The anchor's beauty panel (R.id.ll_beauty_panel): its slider, 0 to 100, sets the camera's beauty
 * level (0 to 10), also kept in the setting the camera render reads, "flag_live_beauty_level".
 */
public class LiveBeautyHelper {

    /**
     * The same key the camera render reads, so both sides agree on the stored level.
     */
    private static final String PREF_BEAUTY_LEVEL = "flag_live_beauty_level";

    private final AvLiveActivity mActivity;
    private final View mPanel;
    private final SeekBar mLevelSb;

    public LiveBeautyHelper(AvLiveActivity activity) {
        mActivity = activity;
        mPanel = activity.findViewById(R.id.ll_beauty_panel);
        mLevelSb = (SeekBar) activity.findViewById(R.id.sb_beauty_level);
        mLevelSb.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Saves on every change, whether dragged or set in code, since fromUser is not
                // checked.
                PrefsUtil.saveCommonStringPrefs(PREF_BEAUTY_LEVEL, String.valueOf(progress / 10f));
                mActivity.setBeauty(progress);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
    }

    public void showBeautyView() {
        // An unset level gives "7.4", hence 74; rounding absorbs float error in level × 10. When
        // the value differs, setProgress fires onProgressChanged, which saves it again and
        // reapplies it.
        mLevelSb.setProgress(Math.round(Float.parseFloat(PrefsUtil.getCommonStringPrefs(PREF_BEAUTY_LEVEL, "7.4")) * 10));
        mPanel.setVisibility(View.VISIBLE);
    }

    /** Closes the panel; false when it was not open. */
    public boolean hideBeautyView() {
        // Lets a caller know whether this call closed anything.
        if (mPanel.getVisibility() != View.VISIBLE) {
            return false;
        }
        mPanel.setVisibility(View.GONE);
        return true;
    }
}
