package com.telvotra.android.vertical_s_bailongma.waqushow.model;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

/** An avatar of the show: its role and the seven dresses it wears (-1 for an empty slot). */
public class WaquXiuRole implements Serializable {
    @Expose
    public String roleXiuId;
    /**
     * Earlier dresses win over later ones and over the role's own regions.
     */
    @Expose
    public int[] dressIds;
}
