package com.telvotra.android.vertical_s_bailongma.content;

import com.google.gson.annotations.Expose;
import com.telvotra.android.vertical_s_bailongma.im.model.ImExtUserInfo;
import com.telvotra.android.vertical_s_bailongma.live.model.LiveWaCoinPk;
import com.telvotra.android.vertical_s_bailongma.live.model.OnLineMic;
import com.telvotra.android.vertical_s_bailongma.live.model.Risk;
import com.telvotra.android.vertical_s_bailongma.live.model.TopComment;
import com.telvotra.android.vertical_s_bailongma.live.model.VoiceGift;
import com.telvotra.android.vertical_s_bailongma.live.model.ZuanzuanLe;
import com.telvotra.android.vertical_s_bailongma.waqushow.model.WaquXiuDefaultInfo;
import com.waqu.android.framework.lib.data.DataContent;
import com.waqu.android.framework.store.model.Anchor;
import com.waqu.android.framework.store.model.Live;

/**
 * The server's answer about a live, for the user in its room: the live, what the room shows, and
 * whether the user may be there. About a user, the user comes as anchor.
 */
public class LiveUserInfoContent extends DataContent {
    /**
     * A field the server leaves out stays at its default: null for objects, false and 0 for flags
     * and numbers.
     */
    @Expose
    public boolean success;
    @Expose
    public String msg;
    @Expose
    public Live live;
    @Expose
    public Anchor anchor;
    @Expose
    public boolean isKicked;
    @Expose
    public String kickMsg;
    @Expose
    public boolean isForbid;
    @Expose
    public String forbidReason;
    @Expose
    public boolean isHelp;
    /** The first message of the room's chat. */
    @Expose
    public String firstMsg;
    @Expose
    public TopComment topComment;
    /** A notice that the chat shows every loopInterval ms. */
    @Expose
    public String loopMsg;
    /**
     * Milliseconds. It is 0 when the server leaves it out.
     */
    @Expose
    public int loopInterval;
    /** The operation banner: its picture and the page it opens. */
    @Expose
    public LiveOp liveOp;
    @Expose
    public WaquXiuDefaultInfo xiu;
    /** The badge the user shows in the chat. */
    @Expose
    public String bigBadge;
    /** The effect of the user's chat messages. */
    @Expose
    public String chatEffect;
    @Expose
    public VoiceGift voiceGift;
    @Expose
    public int giftPackMoney;
    @Expose
    public double wacoinRat;
    @Expose
    public int wacoinSendInterval;
    @Expose
    public int wacoinSendPerCount;
    /** How many times the user has shared the live; negative when the server does not say. */
    @Expose
    public int ownShareNum = -1;
    @Expose
    public boolean isHaveMic;
    @Expose
    public OnLineMic mic;
    @Expose
    public ZuanzuanLe zuanzuanle;
    @Expose
    public Yingbf yingbf;
    @Expose
    public Risk risk;
    @Expose
    public LiveWaCoinPk wacoinPk;
    @Expose
    public String liveTaskUrl;
    @Expose
    public String showSkinUrl;
    /** The user's own entry effect, played once when they enter. */
    @Expose
    public ImExtUserInfo enterEffectMsg;

    /**
     * pic is the banner's picture and url the page it opens.
     */
    public static class LiveOp implements java.io.Serializable {
        @Expose
        public String pic;
        @Expose
        public String url;
    }

    /** The yingbafang game, played in its web page. */
    public static class Yingbf implements java.io.Serializable {
        @Expose
        public String html5Url;
    }
}
