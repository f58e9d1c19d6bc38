package com.telvotra.android.vertical_s_bailongma.article.model;

import com.google.gson.annotations.Expose;
import com.waqu.android.framework.store.model.Topic;
import com.waqu.android.framework.utils.CommonUtil;

import java.io.Serializable;
import java.util.List;

/** An article as the server sends it. */
public class Article implements Serializable {

    @Expose
    public String articleId;

    @Expose
    public String title;

    @Expose
    public List<String> pics;

    @Expose
    public List<Topic> topics;

    @Expose
    public int watchCount;

    /** Milliseconds since the epoch. */
    @Expose
    public long createTime;

    /**
     * ArticleTask sets this only once the server has confirmed a favourite or an un-favourite.
     */
    @Expose
    public boolean isFav;

    @Expose
    public String ctag;

    /** The article's first topic, or null when it has none. */
    public Topic getTopic() {
        // Null for a null or empty list.
        return CommonUtil.isEmpty(topics) ? null : topics.get(0);
    }
}
