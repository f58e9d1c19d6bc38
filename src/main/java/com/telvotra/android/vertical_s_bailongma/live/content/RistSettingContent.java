package com.telvotra.android.vertical_s_bailongma.live.content;

import com.google.gson.annotations.Expose;
import com.telvotra.android.vertical_s_bailongma.live.model.RiskOption;
import com.telvotra.android.vertical_s_bailongma.live.model.RiskSetting;
import com.waqu.android.framework.lib.data.DataContent;

/** The server's answer about the anchor's risk setting, or one new option of it. */
public class RistSettingContent extends DataContent {
    @Expose
    public boolean success;
    @Expose
    public String msg;
    /**
     * Filled when the answer is about the whole setting.
     */
    @Expose
    public RiskSetting riskSetting;
    /**
     * Filled when the answer is about one new option.
     */
    @Expose
    public RiskOption setting;
}
