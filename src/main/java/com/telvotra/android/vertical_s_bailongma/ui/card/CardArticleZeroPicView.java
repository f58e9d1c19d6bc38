/*
 * Renders one article as a text-only card with a title, an optional topic label and a
 * watch-count/time line, and sends taps to the article detail, the topic page or a more-actions
 * popup for favorite and share. Each constructor calls init, which inflates the layout and wires
 * the card body, topic label, selection area and action icon to one onClick. setCardContent binds
 * a card and fills it through setViewInfo. Under the collection-article refer the card takes part
 * in a selection mode whose flag and selected-card cache live in the hosting BaseViewPageActivity.
 */
package com.telvotra.android.vertical_s_bailongma.ui.card;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.waqu.android.framework.analytics.Analytics;
import com.waqu.android.framework.store.model.Topic;
import com.waqu.android.framework.utils.CommonUtil;
import com.waqu.android.framework.utils.ScreenUtil;
import com.waqu.android.framework.utils.StringUtil;
import com.telvotra.android.vertical_s_bailongma.R;
import com.telvotra.android.vertical_s_bailongma.article.ArticleDetailActivity;
import com.telvotra.android.vertical_s_bailongma.article.model.Article;
import com.telvotra.android.vertical_s_bailongma.article.task.ArticleTask;
import com.telvotra.android.vertical_s_bailongma.content.CardContent;
import com.telvotra.android.vertical_s_bailongma.popwindow.ArticleMorePopupWindow;
import com.telvotra.android.vertical_s_bailongma.ui.BaseViewPageActivity;
import com.telvotra.android.vertical_s_bailongma.ui.ShareActivity;
import com.telvotra.android.vertical_s_bailongma.ui.TopicDetailActivity;
import com.telvotra.android.vertical_s_bailongma.utils.DateHelper;

import java.util.ArrayList;
import java.util.List;

public class CardArticleZeroPicView extends AbstractCard<CardContent.Card> implements View.OnClickListener, ArticleTask.OnFavArticleListener, ArticleTask.OnDelFavArticleListener {

    private TextView mArticleTitleTv;

    private TextView mTopicTv;

    private TextView mOtherTv;

    private RelativeLayout mEditRootRl;

    private ImageView mEditIv;

    private ArticleMorePopupWindow mMorePopupWindow;

    public CardArticleZeroPicView(Context context, String refer) {
        super(context, refer);
        init();
    }

    public CardArticleZeroPicView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public CardArticleZeroPicView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * Selection mode is enabled only for the exact refer "pcollect_article". A null mRefer simply
     * gives false.
     */
    public boolean isEditView() {
        return "pcollect_article".equals(mRefer);
    }

    private void init() {
        LayoutInflater.from(mContext).inflate(R.layout.include_article_zero_pic_view, this);
        LinearLayout rootView = (LinearLayout) findViewById(R.id.root_view);
        mEditRootRl = (RelativeLayout) findViewById(R.id.rl_edit_root);
        mEditIv = (ImageView) findViewById(R.id.iv_edit);
        mArticleTitleTv = (TextView) findViewById(R.id.tv_article_title);
        mTopicTv = (TextView) findViewById(R.id.tv_article_topic);
        mOtherTv = (TextView) findViewById(R.id.tv_article_other);
        // The root's existing MarginLayoutParams are changed in place. Under the selection refer
        // the card spans the full screen width.
        MarginLayoutParams rootViewLayoutParams = (MarginLayoutParams) rootView.getLayoutParams();
        if (isEditView()) {
            rootViewLayoutParams.width = ScreenUtil.getScreenWidth(mContext);
        }
        // The null check comes first so startsWith never runs on a null refer. Home and snapshot
        // prefixes and four exact topic refers shrink the bottom margin to 1 dp, so "psnap_a"
        // qualifies while "ptopic_x" does not.
        if (StringUtil.isNotNull(mRefer) && (mRefer.startsWith("phome") || mRefer.startsWith("psnap") || "ptopic_h".equals(mRefer) || "ptopic_vi".equals(mRefer) || "ptopic_qd".equals(mRefer) || "ptopic_article".equals(mRefer))) {
            rootViewLayoutParams.setMargins(rootViewLayoutParams.leftMargin, rootViewLayoutParams.topMargin, rootViewLayoutParams.rightMargin, ScreenUtil.dip2px(mContext, 1));
        }
        // Four views share this onClick, which dispatches on view id.
        setOnClickListener(this);
        mTopicTv.setOnClickListener(this);
        mEditRootRl.setOnClickListener(this);
        findViewById(R.id.iv_article_action).setOnClickListener(this);
    }

    @Override
    public void setCardContent(CardContent.Card card, int position, ViewGroup parent) {
        // The card is bound only when both it and its article are present. Otherwise the old
        // contents stay and no exposure is logged.
        if (card != null && card.article != null) {
            this.mCard = card;
            this.mPosition = position;
            setViewInfo();
            // The exposure is logged after the views are filled, using the card refer and list
            // position.
            analyticsArticle(mCard.article, getCardRefer(), mPosition);
        }
    }

    private void setViewInfo() {
        mArticleTitleTv.setText(mCard.article.title);
        // The watch count is clamped at 0 before formatting, so -1 is shown as 0. The creation
        // time is passed to DateHelper as a String.
        mOtherTv.setText(String.format(mContext.getString(R.string.article_watch_count_time), CommonUtil.getFilterCount(mCard.article.watchCount > 0 ? mCard.article.watchCount : 0), DateHelper.transTimeToString(String.valueOf(mCard.article.createTime))));
        Topic topic = mCard.article.getTopic();
        // The label is hidden only when the topic itself is missing. A topic with a null name
        // still shows the label.
        if (topic != null) {
            mTopicTv.setVisibility(VISIBLE);
            mTopicTv.setText(topic.name);
        } else {
            mTopicTv.setVisibility(GONE);
        }
        if (isEditView()) {
            // The cast assumes the selection refer is used only inside a BaseViewPageActivity.
            // Visibility follows the activity's isEditMode, and the check icon follows cache
            // membership, so a rebound view shows its own card's state.
            BaseViewPageActivity activity = (BaseViewPageActivity) mContext;
            mEditRootRl.setVisibility(activity.isEditMode ? VISIBLE : GONE);
            setCheckBtnStatus(activity.getCardsCaches().contains(mCard));
        } else {
            mEditRootRl.setVisibility(GONE);
        }
    }

    private void setCheckBtnStatus(boolean isCheck) {
        mEditIv.setImageResource(isCheck ? R.drawable.ic_selected_blue_sel : R.drawable.ic_selected_blue_nor);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_article_action:
                showMoreDialog();
                break;
            case R.id.rl_edit_root:
                if (isEditView()) {
                    BaseViewPageActivity activity = (BaseViewPageActivity) mContext;
                    if (activity.isEditMode) {
                        // Adds the card to the activity's cache if it is absent, and removes it if
                        // present. The icon is redrawn from the cache, and the activity refreshes
                        // its selection state. Outside edit mode the tap is ignored.
                        if (activity.getCardsCaches().contains(mCard)) {
                            activity.getCardsCaches().remove(mCard);
                        } else {
                            activity.getCardsCaches().add(mCard);
                        }
                        setCheckBtnStatus(activity.getCardsCaches().contains(mCard));
                        activity.updataSelectStatus();
                    }
                }
                break;
            case R.id.tv_article_topic:
                if (mCard != null && mCard.article != null) {
                    Topic topic = mCard.article.getTopic();
                    // The tap has no effect when the article has no topic.
                    if (topic != null) {
                        TopicDetailActivity.invoke(mContext, topic, getCardRefer(), "", mPosition);
                    }
                }
                break;
            default:
                // Reached for the card body, the only other registered view, and opens the article
                // detail.
                gotoArticleDetail();
                break;
        }
    }

    private void showMoreDialog() {
        if (mCard.article != null) {
            // The popup and its two listeners are created once and reused. Because the listeners
            // read mCard at tap time, they follow whichever card was bound last.
            if (mMorePopupWindow == null) {
                mMorePopupWindow = new ArticleMorePopupWindow(mContext);
                mMorePopupWindow.mFavTv.setOnClickListener(v -> {
                    // A favorited article is removed through delFavorites, wrapped in a
                    // single-element list. Otherwise it is added through favorite. In both cases
                    // the popup closes without waiting for the result.
                    if (mCard.article.isFav) {
                        List<Article> articles = new ArrayList<>();
                        articles.add(mCard.article);
                        new ArticleTask().delFavorites(mContext, articles, mRefer, this, true);
                    } else {
                        new ArticleTask().favorite(mContext, mCard.article, mRefer, this);
                    }
                    dismissPopupWindow();
                });
                mMorePopupWindow.mShareTv.setOnClickListener(v -> {
                    ShareActivity.invoke(mContext, mCard.article, mRefer, 12);
                    dismissPopupWindow();
                });
            }
            // The current favorite flag is passed on every open.
            mMorePopupWindow.show(mCard.article.isFav);
        }
    }

    private void dismissPopupWindow() {
        // Dismissing is skipped when the popup was never built or is already hidden.
        if (mMorePopupWindow != null && mMorePopupWindow.isShown()) {
            mMorePopupWindow.dismiss();
        }
    }

    @Override
    public void onFavArticleSuc() {
    }

    @Override
    public void onDelFavArticleSuc() {
    }

    private void gotoArticleDetail() {
        if (mCard.article != null) {
            // The detail receives mRefer, while the analytics event logs getCardRefer() together
            // with the article id and ctag.
            ArticleDetailActivity.invoke(mContext, mCard.article, mRefer);
            Analytics.getInstance().event("art_cli", "article_id:" + mCard.article.articleId, "refer:" + getCardRefer(), "ctag:" + mCard.article.ctag);
        }
    }
}
