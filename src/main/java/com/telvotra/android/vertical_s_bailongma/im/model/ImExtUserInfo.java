package com.telvotra.android.vertical_s_bailongma.im.model;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.annotations.Expose;
import com.tencent.TIMCustomElem;
import com.tencent.TIMElem;
import com.telvotra.android.vertical_s_bailongma.waqushow.model.WaquXiuInfo;

import java.io.Serializable;
import java.nio.charset.StandardCharsets;
import java.util.List;

/**
 * What a live room's IM message carries beside its text, as JSON in the message's custom element:
 * the sender's name, a notice or tip text (data), and the gift or effect it shows.
 */
public class ImExtUserInfo implements Serializable {

    private static final Gson GSON = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create();

    /** The kind of a shared-content chat message: message_chat_big_video, message_chat_web. */
    @Expose
    public String type;
    @Expose
    public String uid;
    @Expose
    public String nickName;
    @Expose
    public String prettyCode;
    /** A notice's or tip's text, or the entering user's name for an entry effect. */
    @Expose
    public String data;
    /** How long a tip stays, in ms. */
    @Expose
    public long lastDuration;
    @Expose
    public boolean isForbid;
    @Expose
    public String forbidReason;
    @Expose
    public EnterEffect enterEffect;
    /** The banner shown when the user joins the room, when they have one. */
    @Expose
    public String joinEffect;
    @Expose
    public String drawComment;
    @Expose
    public List<DrawPoint> pointList;
    @Expose
    public int drawType;
    @Expose
    public boolean isRain;
    @Expose
    public String donate_type;
    /** How a gift shows: from the left (left), over the whole screen (full_screen), or in the avatar show (waqu_xiu). */
    @Expose
    public String showType;
    /** The gift, for a full-screen one: its animation is in the app's assets under this id. */
    @Expose
    public String giftId;
    /** What an avatar show gift plays. */
    @Expose
    public WaquXiuInfo waquXiu;

    /** An entry effect: a background and a master image, and how the master settles. */
    public static class EnterEffect implements Serializable {
        @Expose
        public String totalBg;
        @Expose
        public String master;
        @Expose
        public int totalDuration;
        @Expose
        public float settlePos;
        @Expose
        public float settleDurationRat;
        @Expose
        public float settlePreRat;
        @Expose
        public int minVersion;
    }

    /**
     * Exact, case-sensitive matches: a null or unknown showType fails all three tests.
     */
    public boolean isLeftInGift() {
        return "left".equals(showType);
    }

    public boolean isFullScreenGift() {
        return "full_screen".equals(showType);
    }

    public boolean isWaquXiu() {
        return "waqu_xiu".equals(showType);
    }

    /** A system notice for the room's chat: a custom element whose only content is the text. */
    public static TIMElem getCustomNoticeElem(String notice) {
        ImExtUserInfo info = new ImExtUserInfo();
        // showType and the other fields keep their defaults, so a notice passes none of the gift
        // tests.
        info.data = notice;
        return info.toElem();
    }

    public TIMCustomElem toElem() {
        TIMCustomElem elem = new TIMCustomElem();
        // fromElem decodes with the same UTF-8, so non-ASCII names survive the round trip.
        elem.setData(GSON.toJson(this).getBytes(StandardCharsets.UTF_8));
        return elem;
    }

    /** The info a custom element carries, or null when it carries none. */
    public static ImExtUserInfo fromElem(TIMCustomElem elem) {
        try {
            // Malformed JSON or null data throws and gives null; JSON of another shape gives an
            // object whose fields are unset.
            return GSON.fromJson(new String(elem.getData(), StandardCharsets.UTF_8), ImExtUserInfo.class);
        } catch (RuntimeException e) {
            return null;
        }
    }
}
