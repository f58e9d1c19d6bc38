package com.telvotra.android.vertical_s_bailongma.live.helper;

import android.view.View;
import android.widget.SeekBar;

import com.telvotra.android.vertical_s_bailongma.R;
import com.telvotra.android.vertical_s_bailongma.live.txy.AvLiveActivity;
import com.waqu.android.framework.utils.PrefsUtil;

/**
 * The anchor's beauty panel (R.id.ll_beauty_panel): its slider sets the beauty level, 0 to 100,
 * kept in the setting "live_beauty_level" that the live's camera reads.
 */
public class LiveBeautyHelper {

    public static final String PREF_BEAUTY_LEVEL = "live_beauty_level";

    private final View mPanel;
    private final SeekBar mLevelSb;

    public LiveBeautyHelper(AvLiveActivity activity) {
        mPanel = activity.findViewById(R.id.ll_beauty_panel);
        mLevelSb = (SeekBar) activity.findViewById(R.id.sb_beauty_level);
        mLevelSb.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                PrefsUtil.saveCommonIntPrefs(PREF_BEAUTY_LEVEL, progress);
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
        mLevelSb.setProgress(PrefsUtil.getCommonIntPrefs(PREF_BEAUTY_LEVEL, 50));
        mPanel.setVisibility(View.VISIBLE);
    }

    /** Closes the panel; false when it was not open. */
    public boolean hideBeautyView() {
        if (mPanel.getVisibility() != View.VISIBLE) {
            return false;
        }
        mPanel.setVisibility(View.GONE);
        return true;
    }
}
