package com.telvotra.android.vertical_s_bailongma.content;

import com.google.gson.annotations.Expose;
import com.telvotra.android.vertical_s_bailongma.article.model.Article;

/** Cards of a list as the server sends them. */
public class CardContent {

    public static class Card {

        @Expose
        public Article article;
    }
}
