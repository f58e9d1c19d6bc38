package com.waqu.android.framework.store.model;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

/** The guardian of a live: the user who guards its anchor. */
public class Guardianship implements Serializable {
    /**
     * Matches the UserInfo.uid of the guarding user.
     */
    @Expose
    public String uid;
}
