package com.waqu.android.framework.store.model;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

/**
 * A live as the server sends it. liveStatus 100 is a live that is on; the chat room is the IM
 * group of the live.
 */
public class Live implements Serializable {
    @Expose
    public String lsid;
    @Expose
    public String source;
    @Expose
    public String uid;
    @Expose
    public String chatroomId;
    @Expose
    public String thumbnailUrl;
    @Expose
    public String imageUrl;
    @Expose
    public int liveStatus;
    @Expose
    public boolean showFirstRechargeDialog;
    /** Whether viewers give the anchor wabi (a common live); false for a diamond live. */
    @Expose
    public boolean receiveWacoin;
    /** Where the anchor's stream goes, and how it is encoded. */
    @Expose
    public String publishUrl;
    /**
     * fps and bitRate go with publishUrl, for the anchor's encoder.
     */
    @Expose
    public int fps;
    @Expose
    public int bitRate;
    @Expose
    public boolean hardCodeAble;
    /** Where viewers pull the live from. */
    @Expose
    public PullStream pullStream;
    @Expose
    public Anchor anchor;
    /**
     * Gson leaves anchor and guardianship null when the answer lacks them.
     */
    @Expose
    public Guardianship guardianship;

    /**
     * Only the FLV address is read. Other stream fields in the answer are dropped.
     */
    public static class PullStream implements Serializable {
        @Expose
        public String flv;
    }
}
