package com.waqu.android.framework.store.model;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

/** A topic as the server sends it. */
public class Topic implements Serializable {

    /**
     * Gson leaves these null when the answer lacks them.
     */
    @Expose
    public String cid;

    @Expose
    public String name;
}
