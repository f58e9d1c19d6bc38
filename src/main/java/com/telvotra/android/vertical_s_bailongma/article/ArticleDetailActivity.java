/*
 * Opens from invoke(), which puts the Article and a refer string in the intent; onCreate reads the
 * article back and fills the title, the first topic's name and one ImageView per picture url. An
 * intent without an article closes the screen at once.
 */
package com.telvotra.android.vertical_s_bailongma.article;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telvotra.android.vertical_s_bailongma.R;
import com.telvotra.android.vertical_s_bailongma.article.model.Article;
import com.telvotra.android.vertical_s_bailongma.ui.BaseActivity;
import com.waqu.android.framework.utils.CommonUtil;
import com.waqu.android.framework.utils.ImageLoaderUtil;
import com.waqu.android.framework.utils.ScreenUtil;

/**
 * Shows an article: its title, topic and pictures.
 */
public class ArticleDetailActivity extends BaseActivity {

    private static final String EXTRA_ARTICLE = "article";

    public static void invoke(Context context, Article article, String refer) {
        context.startActivity(new Intent(context, ArticleDetailActivity.class)
                .putExtra(EXTRA_ARTICLE, article).putExtra("refer", refer));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layer_article_detail);
        Article article = (Article) getIntent().getSerializableExtra(EXTRA_ARTICLE);
        // A missing article ends the screen before any view is filled, so the code below never
        // sees a null article.
        if (article == null) {
            finish();
            return;
        }
        ((TextView) findViewById(R.id.tv_article_title)).setText(article.title);
        TextView topicTv = (TextView) findViewById(R.id.tv_article_topic);
        // getTopic() is null when the article has no topics; the topic text then keeps its value
        // from the layout.
        if (article.getTopic() != null) {
            topicTv.setText(article.getTopic().name);
        }
        LinearLayout picsLl = (LinearLayout) findViewById(R.id.ll_article_pics);
        // Each picture gets a full-width ImageView that keeps its aspect ratio through
        // adjustViewBounds and sits 8dp below the one before; ImageLoaderUtil fills it from the
        // url.
        if (!CommonUtil.isEmpty(article.pics)) {
            for (String pic : article.pics) {
                ImageView picIv = new ImageView(this);
                picIv.setAdjustViewBounds(true);
                picIv.setPadding(0, ScreenUtil.dip2px(this, 8), 0, 0);
                picsLl.addView(picIv, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                ImageLoaderUtil.loadImage(pic, picIv);
            }
        }
    }

    @Override
    public String getRefer() {
        // A fixed refer for this screen, independent of the refer passed to invoke().
        return "particle";
    }
}
