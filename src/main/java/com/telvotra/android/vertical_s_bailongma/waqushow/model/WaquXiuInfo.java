package com.telvotra.android.vertical_s_bailongma.waqushow.model;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

/** An avatar show gift: the action played, by the sender's avatar (donateRole) and the receiver's (targetRole). */
public class WaquXiuInfo implements Serializable {
    /**
     * The id names a folder under action/, whose config.json gives the animation played.
     */
    @Expose
    public String actionId;
    @Expose
    public WaquXiuRole donateRole;
    @Expose
    public WaquXiuRole targetRole;
}
