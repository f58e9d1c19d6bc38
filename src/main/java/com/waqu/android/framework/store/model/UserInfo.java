package com.waqu.android.framework.store.model;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

/** A signed-in user. */
public class UserInfo implements Serializable {
    @Expose
    public String uid;
    @Expose
    public String nickName;
}
