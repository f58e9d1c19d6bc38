package com.waqu.android.framework.store.model;

/** One impression of a video in a list, kept on the device until it is reported. */
public class LdwEvent {

    public String wid;

    public String cid;

    public String ctag;

    /** Tells the shown video object apart from other showings of the same video. */
    public int hash;

    public String refer;

    public int position;

    public String referCid;

    public String query;

    public String referWid;

    public int rseq;

    /**
     * position, rseq and the refer fields stay 0 or null, and are saved so unless set afterwards.
     */
    public LdwEvent(String wid, String cid, String ctag, int hash, String refer) {
        this.wid = wid;
        this.cid = cid;
        this.ctag = ctag;
        this.hash = hash;
        this.refer = refer;
    }
}
