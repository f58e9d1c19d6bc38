package com.telvotra.android.vertical_s_bailongma.live.content;

import com.google.gson.annotations.Expose;
import com.telvotra.android.vertical_s_bailongma.im.model.ImExtUserInfo;
import com.waqu.android.framework.lib.data.DataContent;

/** The server's answer to an action: whether it was done, and why not. */
public class ResultInfoContent extends DataContent {
    /**
     * False when the action was not done; msg then says why.
     */
    @Expose
    public boolean success;
    /**
     * Shown to the user when the action failed, if not empty; otherwise a default text is shown.
     */
    @Expose
    public String msg;
    /** The IM message the action makes, such as the gift a donation sends. */
    @Expose
    public ImExtUserInfo imMsg;
}
