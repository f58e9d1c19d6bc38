package com.telvotra.android.vertical_s_bailongma.im.content;

import com.google.gson.annotations.Expose;
import com.waqu.android.framework.lib.data.DataContent;
import com.waqu.android.framework.store.model.UserInfo;

import java.util.List;

/** Users with their faces (avatars), as the server lists them. */
public class UserFaceContent extends DataContent {
    /**
     * May be null; LiveMsgActionPresenter takes that as no users.
     */
    @Expose
    public List<UserInfo> users;
}
