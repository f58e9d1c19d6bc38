/*
 * Both calls build a FavRequest, an anonymous subclass that posts the public params plus the id
 * field and the refer, with retries off, and whose onSuccess updates isFav, may show a toast and
 * calls the listener. The listener runs only when the response says success;
 * SimpleGsonRequestWrapper leaves errors unhandled, so a failed call reaches the caller with no
 * callback and no message.
 */
package com.telvotra.android.vertical_s_bailongma.article.task;

import android.content.Context;
import android.support.v4.util.ArrayMap;
import android.widget.Toast;

import com.android.volley.Request;
import com.telvotra.android.vertical_s_bailongma.article.model.Article;
import com.telvotra.android.vertical_s_bailongma.components.SimpleGsonRequestWrapper;
import com.telvotra.android.vertical_s_bailongma.config.PostParams;
import com.telvotra.android.vertical_s_bailongma.config.WaquAPI;
import com.telvotra.android.vertical_s_bailongma.live.content.ResultInfoContent;
import com.waqu.android.framework.utils.CommonUtil;

import java.util.List;

/**
 * Favourites and un-favourites articles on the server: POSTs "articleId", or the ids joined by
 * commas as "articleIds", with the refer. When the server has done it, the articles' isFav
 * follows and the listener is called; a failure leaves both as they are.
 */
public class ArticleTask {

    /**
     * The listener is called without a null check on success, so callers must pass one.
     */
    public void favorite(Context context, Article article, String refer, OnFavArticleListener listener) {
        new FavRequest(WaquAPI.getInstance().FAV_ARTICLE, "articleId", article.articleId, refer) {
            @Override
            protected void onSuccess(ResultInfoContent response) {
                if (response != null && response.success) {
                    article.isFav = true;
                    CommonUtil.showToast(context, "收藏成功", Toast.LENGTH_SHORT);
                    listener.onFavArticleSuc();
                }
            }
        }.start(Request.Method.POST, ResultInfoContent.class);
    }

    /**
     * Ids "a1", "b2", "c3" are posted as "a1,b2,c3"; an empty list posts an empty articleIds.
     * showTip controls only the toast; the isFav update and the listener call happen either way.
     */
    public void delFavorites(Context context, List<Article> articles, String refer, OnDelFavArticleListener listener, boolean showTip) {
        StringBuilder ids = new StringBuilder();
        for (Article article : articles) {
            // The separator is added only once the builder holds something, so the joined ids
            // never start with a comma.
            ids.append(ids.length() == 0 ? "" : ",").append(article.articleId);
        }
        new FavRequest(WaquAPI.getInstance().DEL_FAV_ARTICLES, "articleIds", ids.toString(), refer) {
            @Override
            protected void onSuccess(ResultInfoContent response) {
                if (response != null && response.success) {
                    for (Article article : articles) {
                        article.isFav = false;
                    }
                    if (showTip) {
                        CommonUtil.showToast(context, "已取消收藏", Toast.LENGTH_SHORT);
                    }
                    listener.onDelFavArticleSuc();
                }
            }
        }.start(Request.Method.POST, ResultInfoContent.class);
    }

    /**
     * Abstract because each caller supplies onSuccess; the url and the POST params are fixed when
     * it is built.
     */
    private abstract static class FavRequest extends SimpleGsonRequestWrapper<ResultInfoContent> {

        private final String mUrl;
        /**
         * Starts from the public params, so the id and refer put in the constructor are sent
         * beside the uid.
         */
        private final ArrayMap<String, String> mParams = PostParams.getPostParams();

        FavRequest(String url, String idsName, String ids, String refer) {
            mUrl = url;
            mParams.put(idsName, ids);
            mParams.put("refer", refer);
        }

        @Override
        protected String generalUrl() {
            return mUrl;
        }

        @Override
        protected ArrayMap<String, String> getPostParams() {
            return mParams;
        }

        @Override
        protected boolean needRetry() {
            // Retries are turned off for these posts.
            return false;
        }
    }

    public interface OnFavArticleListener {
        void onFavArticleSuc();
    }

    public interface OnDelFavArticleListener {
        void onDelFavArticleSuc();
    }
}
