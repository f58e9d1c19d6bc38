package com.telvotra.android.vertical_s_bailongma.im.model;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

/** A point of a drawn gift, as a fraction of the screen's width until the view scales it. */
public class DrawPoint implements Serializable {
    /**
     * 0.5 is half the screen's width; y is also a fraction of the width.
     */
    @Expose
    public float x;
    @Expose
    public float y;
}
