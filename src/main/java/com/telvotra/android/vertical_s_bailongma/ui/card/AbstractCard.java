package com.telvotra.android.vertical_s_bailongma.ui.card;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.telvotra.android.vertical_s_bailongma.article.model.Article;
import com.waqu.android.framework.analytics.Analytics;

/**
 * A list card: it inflates its layout into itself and shows the item T bound to it.
 */
public abstract class AbstractCard<T> extends FrameLayout {

    protected Context mContext;

    protected String mRefer;

    protected T mCard;

    protected int mPosition;

    /**
     * Only this constructor sets mRefer; a card made from a layout file has a null refer unless a
     * subclass sets it.
     */
    public AbstractCard(Context context, String refer) {
        super(context);
        mContext = context;
        mRefer = refer;
    }

    public AbstractCard(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
    }

    public AbstractCard(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
    }

    /**
     * Binds card as the item at position in parent.
     */
    public abstract void setCardContent(T card, int position, ViewGroup parent);

    /** The refer the card's events and the pages it opens are told. */
    protected String getCardRefer() {
        return mRefer;
    }

    /** Logs that the article was shown at the position. */
    protected void analyticsArticle(Article article, String refer, int position) {
        // Each value goes as a "key:value" string, so a null refer or ctag is logged as "null";
        // article itself must not be null.
        Analytics.getInstance().event("art_show", "article_id:" + article.articleId, "refer:" + refer, "pos:" + position, "ctag:" + article.ctag);
    }
}
