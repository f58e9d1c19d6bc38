package com.telvotra.android.vertical_s_bailongma.waqushow.model;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

/**
 * The avatar show's default actions in a live room: on welcome (by the anchor's avatar), lying and
 * standing (by the user's own).
 */
public class WaquXiuDefaultInfo implements Serializable {
    @Expose
    public String welcomeActionId;
    @Expose
    public String lieActionId;
    @Expose
    public String standActionId;
    @Expose
    public WaquXiuRole anchorRole;
    @Expose
    public WaquXiuRole myRole;
}
