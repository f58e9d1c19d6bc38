/*
 * Carries the data for the page that plays a snap, with its side info and an ad: the source card,
 * an app ad, the current snap, a snap list, a video, topics, an anchor and three flags. It extends
 * DataContent, and each field is marked @Expose so a Gson that requires that annotation still maps
 * it.
 */
package com.telvotra.android.vertical_s_bailongma.snap.content;

import com.google.gson.annotations.Expose;
import com.waqu.android.framework.lib.data.DataContent;
import com.waqu.android.framework.store.model.Anchor;
import com.waqu.android.framework.store.model.Snap;
import com.waqu.android.framework.store.model.Topic;
import com.waqu.android.framework.store.model.Video;
import com.telvotra.android.vertical_s_bailongma.ad.model.WaquAdvertisement;
import com.telvotra.android.vertical_s_bailongma.content.CardContent;

import java.util.List;

/**
 * 播放段子页面，资讯及广告入参
 *
 */

public class MediaInfoContent extends DataContent {

    @Expose
    public CardContent.Card sourceVideo;

    @Expose
    public WaquAdvertisement appAd;

    @Expose
    public Snap qudianInfo;

    @Expose
    public List<Snap> qudianList;

    @Expose
    public Video videoInfo;

    @Expose
    public List<Topic> topics;

    @Expose
    public Anchor pgc;

    @Expose
    public boolean isUpvoted;

    @Expose
    public boolean success;

    @Expose
    public boolean isInActivity;

}
