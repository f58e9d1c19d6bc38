package com.telvotra.android.vertical_s_bailongma.article.task;

import android.content.Context;

import com.telvotra.android.vertical_s_bailongma.article.model.Article;

import java.util.List;

/**
 * Favourites and un-favourites articles on the server.
 * TO BE FINISHED IN PHASE B of issue 5: both requests go through issue 3's request layer, which is
 * not in yet; until then this holds only the API the cards call, and calling it fails loudly.
 */
public class ArticleTask {

    public void favorite(Context context, Article article, String refer, OnFavArticleListener listener) {
        throw new UnsupportedOperationException("ArticleTask.favorite: phase B");
    }

    public void delFavorites(Context context, List<Article> articles, String refer, OnDelFavArticleListener listener, boolean showTip) {
        throw new UnsupportedOperationException("ArticleTask.delFavorites: phase B");
    }

    public interface OnFavArticleListener {
        void onFavArticleSuc();
    }

    public interface OnDelFavArticleListener {
        void onDelFavArticleSuc();
    }
}
