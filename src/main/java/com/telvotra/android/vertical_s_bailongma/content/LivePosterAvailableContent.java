package com.telvotra.android.vertical_s_bailongma.content;

import com.google.gson.annotations.Expose;
import com.telvotra.android.vertical_s_bailongma.live.model.Poster;
import com.waqu.android.framework.lib.data.DataContent;

import java.io.Serializable;

/** What the server offers an anchor who starts a live: a cover, the defaults and where to publish. */
public class LivePosterAvailableContent extends DataContent {
    /**
     * Null when the server offers no cover.
     */
    @Expose
    public Poster poster;
    @Expose
    public boolean openSignedMatch;
    @Expose
    public String signedMatchContent;
    @Expose
    public boolean receiceWacoin;
    @Expose
    public boolean activateMic;
    @Expose
    public boolean useLocalAr;
    @Expose
    public boolean hardCodeAble;
    /**
     * Null when the server sends none, so it must be checked before use.
     */
    @Expose
    public Publish publish;

    /** The app's own publishing of the live, when it has one. */
    public static class Publish implements Serializable {
        @Expose
        public int fps;
        @Expose
        public int bitRate;
        @Expose
        public String publishUrl;
        @Expose
        public String publishSource;
    }
}
