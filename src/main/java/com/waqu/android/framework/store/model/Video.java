package com.waqu.android.framework.store.model;

import com.google.gson.annotations.Expose;

/** A video as the server sends it. */
public class Video {

    /**
     * Unlike most models here, Video is not Serializable, so it cannot go in an Intent as it is.
     */
    @Expose
    public String wid;

    @Expose
    public String ctag;
}
