package com.telvotra.android.vertical_s_bailongma.content;

import com.google.gson.annotations.Expose;
import com.telvotra.android.vertical_s_bailongma.article.model.Article;
import com.waqu.android.framework.lib.data.DataContent;

import java.util.List;

/** Cards of a list as the server sends them. */
public class CardContent extends DataContent {

    /**
     * Null when the server sends no cards.
     */
    @Expose
    public List<Card> cards;

    public static class Card {

        @Expose
        public Article article;
    }
}
