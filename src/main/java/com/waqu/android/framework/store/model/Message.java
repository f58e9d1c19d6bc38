package com.waqu.android.framework.store.model;

import java.io.Serializable;

/** A page to show in the app's web view: its address and title, and where it was opened from. */
public class Message implements Serializable {
    /**
     * Serializable, so a Message can be put in an Intent extra.
     */
    public String url;
    public String title;
    public String refer;
    public String source;
    public String info;
}
