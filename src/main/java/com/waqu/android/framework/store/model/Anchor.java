package com.waqu.android.framework.store.model;

import com.google.gson.annotations.Expose;

/** A live anchor as the server sends it; isFocus tells whether the signed-in user follows them. */
public class Anchor extends UserInfo {
    /**
     * Gson fills these and the fields inherited from UserInfo alike.
     */
    @Expose
    public boolean isFocus;
    @Expose
    public long roomId;
    @Expose
    public int fansCount;
}
