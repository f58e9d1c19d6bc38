package com.waqu.android.framework.store.model;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

/** A signed-in user. */
public class UserInfo implements Serializable {
    /**
     * Session.login stores the whole user as JSON of every field.
     */
    @Expose
    public String uid;
    @Expose
    public String nickName;
    @Expose
    public String picAddress;
    /** Whether the user is an anchor; in a live room, whether they are the anchor of its live. */
    @Expose
    public boolean isLiveCreater;
    /** The user's balance of wadiamonds, the paid currency. */
    @Expose
    public int payWadiamond;

    /** A user known only by the device, who has not signed in with an account. */
    public boolean isSidUser() {
        // An empty uid counts as no account, just like a null one.
        return uid == null || uid.isEmpty();
    }
}
