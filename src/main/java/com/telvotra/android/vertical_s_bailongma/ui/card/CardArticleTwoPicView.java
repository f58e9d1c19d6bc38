/*
 * Renders one article as a card with two pictures side by side, a title, an optional topic and a
 * watch-count/time line. A tap on the topic opens the topic page, and any other tap opens the
 * article. init, run by each constructor, inflates the layout, applies the refer-dependent bottom
 * margin and fixes both picture heights from the screen width. setCardContent binds a card and
 * fills the views through setViewInfo. This card has no selection mode and no more-actions popup.
 */
package com.telvotra.android.vertical_s_bailongma.ui.card;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.waqu.android.framework.analytics.Analytics;
import com.waqu.android.framework.store.model.Topic;
import com.waqu.android.framework.utils.CommonUtil;
import com.waqu.android.framework.utils.ImageLoaderUtil;
import com.waqu.android.framework.utils.ScreenUtil;
import com.waqu.android.framework.utils.StringUtil;
import com.telvotra.android.vertical_s_bailongma.R;
import com.telvotra.android.vertical_s_bailongma.article.ArticleDetailActivity;
import com.telvotra.android.vertical_s_bailongma.content.CardContent;
import com.telvotra.android.vertical_s_bailongma.ui.TopicDetailActivity;
import com.telvotra.android.vertical_s_bailongma.utils.DateHelper;

public class CardArticleTwoPicView extends AbstractCard<CardContent.Card> implements View.OnClickListener {

    private TextView mArticleTitleTv;

    private TextView mTopicTv;

    private TextView mOtherTv;

    private ImageView mOnePicIv;

    private ImageView mTwoPicIv;

    public CardArticleTwoPicView(Context context, String refer) {
        super(context, refer);
        init();
    }

    public CardArticleTwoPicView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public CardArticleTwoPicView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        LayoutInflater.from(mContext).inflate(R.layout.include_article_two_pic_view, this);
        LinearLayout rootView = (LinearLayout) findViewById(R.id.root_view);
        mArticleTitleTv = (TextView) findViewById(R.id.tv_article_title);
        mOnePicIv = (ImageView) findViewById(R.id.iv_one_pic);
        mTwoPicIv = (ImageView) findViewById(R.id.iv_two_pic);
        mTopicTv = (TextView) findViewById(R.id.tv_article_topic);
        mOtherTv = (TextView) findViewById(R.id.tv_article_other);
        // Uses the same refer rule as the other article cards: home and snapshot prefixes plus
        // four exact topic refers get a 1 dp bottom margin. Here the params are null-checked
        // before they are changed.
        if (StringUtil.isNotNull(mRefer) && (mRefer.startsWith("phome") || mRefer.startsWith("psnap") || "ptopic_h".equals(mRefer) || "ptopic_vi".equals(mRefer) || "ptopic_qd".equals(mRefer) || "ptopic_article".equals(mRefer))) {
            MarginLayoutParams layoutParams = (MarginLayoutParams) rootView.getLayoutParams();
            if (layoutParams != null)
                layoutParams.setMargins(layoutParams.leftMargin, layoutParams.topMargin, layoutParams.rightMargin, ScreenUtil.dip2px(mContext, 1));
        }
        // The heights are computed once, at construction, from the screen width, and binding a new
        // card does not change them.
        int picHeight = getPicHeight();
        if (mOnePicIv.getLayoutParams() != null)
            mOnePicIv.getLayoutParams().height = picHeight;
        if (mTwoPicIv.getLayoutParams() != null)
            mTwoPicIv.getLayoutParams().height = picHeight;
        setOnClickListener(this);
        mTopicTv.setOnClickListener(this);
    }

    @Override
    public void setCardContent(CardContent.Card card, int position, ViewGroup parent) {
        // A null card, or a missing article, leaves the previous binding in place and logs
        // nothing.
        if (card != null && card.article != null) {
            this.mCard = card;
            this.mPosition = position;
            setViewInfo();
            analyticsArticle(mCard.article, getCardRefer(), mPosition);
        }
    }

    private void setViewInfo() {
        mArticleTitleTv.setText(mCard.article.title);
        // Each slot is filled on its own terms. The second picture needs at least two entries, so
        // a list with one URL fills the first slot and passes null to loadImage for the second.
        if (!CommonUtil.isEmpty(mCard.article.pics) && StringUtil.isNotNull(mCard.article.pics.get(0))) {
            ImageLoaderUtil.loadImage(mCard.article.pics.get(0), mOnePicIv);
        } else {
            ImageLoaderUtil.loadImage(null, mOnePicIv);
        }
        if (!CommonUtil.isEmpty(mCard.article.pics) && mCard.article.pics.size() > 1 && StringUtil.isNotNull(mCard.article.pics.get(1))) {
            ImageLoaderUtil.loadImage(mCard.article.pics.get(1), mTwoPicIv);
        } else {
            ImageLoaderUtil.loadImage(null, mTwoPicIv);
        }
        // Unlike the one- and zero-picture cards, this card also hides the topic label when the
        // topic's name is null or empty.
        if (mCard.article.getTopic() != null && StringUtil.isNotNull(mCard.article.getTopic().name)) {
            mTopicTv.setVisibility(VISIBLE);
            mTopicTv.setText(mCard.article.getTopic().name);
        } else {
            mTopicTv.setVisibility(GONE);
        }
        // Negative watch counts are shown as 0, and createTime is converted to a String for
        // DateHelper.
        mOtherTv.setText(String.format(mContext.getString(R.string.article_watch_count_time), CommonUtil.getFilterCount(mCard.article.watchCount > 0 ? mCard.article.watchCount : 0), DateHelper.transTimeToString(String.valueOf(mCard.article.createTime))));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_article_topic:
                if (mCard != null && mCard.article != null) {
                    Topic topic = mCard.article.getTopic();
                    if (topic != null) {
                        TopicDetailActivity.invoke(mContext, topic, getCardRefer(), "", mPosition);
                    }
                }
                break;
            default:
                // With no article the tap neither logs nor navigates. Here the event is logged
                // before the detail opens, and the detail receives getCardRefer() rather than
                // mRefer.
                if (mCard.article == null) {
                    return;
                }
                Analytics.getInstance().event("art_cli", "article_id:" + mCard.article.articleId, "refer:" + getCardRefer(), "ctag:" + mCard.article.ctag);
                ArticleDetailActivity.invoke(mContext, mCard.article, getCardRefer());
                break;
        }
    }

    // Each picture takes a third of the screen width minus the side paddings and the gap between them
    private int getPicHeight() {
        // Take a screen 1080 pixels wide where 12 dp and 15 dp come to 36 and 45 pixels. The
        // result is (1080 - 72 - 45) / 3 = 321 pixels, and integer division drops any remainder.
        int screenWidth = ScreenUtil.getScreenWidth(mContext);
        return (screenWidth - ScreenUtil.dip2px(mContext, 12) * 2 - ScreenUtil.dip2px(mContext, 15)) / 3;
    }
}
