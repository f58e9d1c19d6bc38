package com.telvotra.android.vertical_s_bailongma.live.selfmedia.content;

import com.google.gson.annotations.Expose;
import com.waqu.android.framework.lib.data.DataContent;
import com.waqu.android.framework.store.model.UserInfo;

/** A user's page: the user, and whether the signed-in user may send them messages. */
public class PersonInfoContent extends DataContent {
    /**
     * False when the signed-in user may not send this user messages.
     */
    @Expose
    public boolean sendImAble;
    @Expose
    public UserInfo user;
}
