/*
 * Renders one article as a list card with a single picture, a title, an optional topic label and a
 * watch-count/time line, and sends taps to the article detail, the topic page or a more-actions
 * popup. Each constructor calls init, which inflates the layout and wires every clickable child to
 * the shared onClick. setCardContent then binds a card and fills the views through setViewInfo.
 * Under the collection-article refer the card joins a selection mode whose isEditMode flag and
 * selected-card cache live in the hosting BaseViewPageActivity.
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
import com.waqu.android.framework.utils.ImageLoaderUtil;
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

public class CardArticleOnePicView extends AbstractCard<CardContent.Card> implements View.OnClickListener, ArticleTask.OnFavArticleListener, ArticleTask.OnDelFavArticleListener {

    private TextView mArticleTitleTv;

    private TextView mTopicTv;

    private TextView mOtherTv;

    private ImageView mArticlePicIv;

    private RelativeLayout mEditRootRl;

    private ImageView mEditIv;

    private ArticleMorePopupWindow mMorePopupWindow;

    public CardArticleOnePicView(Context context, String refer) {
        super(context, refer);
        init();
    }

    public CardArticleOnePicView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public CardArticleOnePicView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * Only the refer "pcollect_article" turns on selection mode. Calling equals on the literal
     * yields false rather than throwing when mRefer is null.
     */
    public boolean isEditView() {
        return "pcollect_article".equals(mRefer);
    }

    private void init() {
        LayoutInflater.from(mContext).inflate(R.layout.include_article_one_pic_view, this);
        LinearLayout rootView = (LinearLayout) findViewById(R.id.root_view);
        mEditRootRl = (RelativeLayout) findViewById(R.id.rl_edit_root);
        mEditIv = (ImageView) findViewById(R.id.iv_edit);
        mArticlePicIv = (ImageView) findViewById(R.id.iv_article_pic);
        mArticleTitleTv = (TextView) findViewById(R.id.tv_article_title);
        mTopicTv = (TextView) findViewById(R.id.tv_article_topic);
        mOtherTv = (TextView) findViewById(R.id.tv_article_other);
        // Forces the picture container visible whatever the inflated layout sets for it.
        findViewById(R.id.rl_img_root).setVisibility(VISIBLE);
        // The root's existing params are edited in place, which assumes the inflated root carries
        // MarginLayoutParams. In selection mode the root is widened to the full screen width.
        MarginLayoutParams rootViewLayoutParams = (MarginLayoutParams) rootView.getLayoutParams();
        if (isEditView()) {
            rootViewLayoutParams.width = ScreenUtil.getScreenWidth(mContext);
        }
        // StringUtil.isNotNull keeps startsWith from running on a null refer. Home and snapshot
        // refers (matched by prefix) and four exact topic refers get a 1 dp bottom margin, and the
        // other margins are kept. For example "phome_x" matches, while "ptopic" alone matches none
        // of the tests.
        if (StringUtil.isNotNull(mRefer) && (mRefer.startsWith("phome") || mRefer.startsWith("psnap") || "ptopic_h".equals(mRefer) || "ptopic_vi".equals(mRefer) || "ptopic_qd".equals(mRefer) || "ptopic_article".equals(mRefer))) {
            rootViewLayoutParams.setMargins(rootViewLayoutParams.leftMargin, rootViewLayoutParams.topMargin, rootViewLayoutParams.rightMargin, ScreenUtil.dip2px(mContext, 1));
        }
        // The card body, the topic label, the selection area and the action icon all share
        // onClick, which tells them apart by view id.
        setOnClickListener(this);
        mTopicTv.setOnClickListener(this);
        mEditRootRl.setOnClickListener(this);
        findViewById(R.id.iv_article_action).setOnClickListener(this);
    }

    @Override
    public void setCardContent(CardContent.Card card, int position, ViewGroup parent) {
        // A null card, or a card without an article, is ignored. The view then keeps what it
        // showed before and no exposure is logged.
        if (card != null && card.article != null) {
            this.mCard = card;
            this.mPosition = position;
            setViewInfo();
            // The exposure is logged with the card refer and list position only after the views
            // are filled.
            analyticsArticle(mCard.article, getCardRefer(), mPosition);
        }
    }

    private void setViewInfo() {
        // The first URL is used only when the list is non-empty and that entry is non-null.
        // Otherwise loadImage is still called, with null, rather than the call being skipped.
        if (!CommonUtil.isEmpty(mCard.article.pics) && StringUtil.isNotNull(mCard.article.pics.get(0))) {
            ImageLoaderUtil.loadImage(mCard.article.pics.get(0), mArticlePicIv);
        } else {
            ImageLoaderUtil.loadImage(null, mArticlePicIv);
        }
        mArticleTitleTv.setText(mCard.article.title);

        Topic topic = mCard.article.getTopic();
        if (topic != null) {
            mTopicTv.setVisibility(VISIBLE);
            mTopicTv.setText(topic.name);
        } else {
            mTopicTv.setVisibility(GONE);
        }
        // Negative watch counts are clamped to 0 before getFilterCount formats them, so -3 is
        // shown as a formatted 0. createTime is converted to a String for DateHelper, and the two
        // results fill the two slots of article_watch_count_time.
        mOtherTv.setText(String.format(mContext.getString(R.string.article_watch_count_time), CommonUtil.getFilterCount(mCard.article.watchCount > 0 ? mCard.article.watchCount : 0), DateHelper.transTimeToString(String.valueOf(mCard.article.createTime))));
        if (isEditView()) {
            // Selection mode requires the context to be a BaseViewPageActivity, because the cast
            // throws otherwise. The edit area shows only while isEditMode is set. The check icon
            // mirrors whether this card is in the activity's cache, so a rebound view shows that
            // card's own state.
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
                        // Toggles this card in the activity's cache: two taps add it and then
                        // remove it. The icon is then redrawn from the cache, and the activity is
                        // told to refresh its selection state. Taps outside edit mode, or under
                        // other refers, do nothing.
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
                    if (topic != null) {
                        // An article without a topic makes the tap do nothing.
                        TopicDetailActivity.invoke(mContext, topic, getCardRefer(), "", mPosition);
                    }
                }
                break;
            default:
                // The only other registered view is the card body itself, so this opens the
                // article detail.
                gotoArticleDetail();
                break;
        }
    }

    private void showMoreDialog() {
        if (mCard.article != null) {
            // One popup is created per card view and reused. Its listeners read mCard when tapped,
            // not when created, so after a rebind they act on the article now shown.
            if (mMorePopupWindow == null) {
                mMorePopupWindow = new ArticleMorePopupWindow(mContext);
                mMorePopupWindow.mFavTv.setOnClickListener(v -> {
                    // Toggles on the article's current isFav. A favorited article goes through
                    // delFavorites, which takes a list, so it is wrapped in a one-element list;
                    // otherwise the article is added. This card is passed as the result listener.
                    if (mCard.article.isFav) {
                        List<Article> articles = new ArrayList<>();
                        articles.add(mCard.article);
                        new ArticleTask().delFavorites(mContext, articles, mRefer, this, true);
                    } else {
                        new ArticleTask().favorite(mContext, mCard.article, mRefer, this);
                    }
                    // The popup closes right after the request is started, without waiting for its
                    // result.
                    dismissPopupWindow();
                });
                mMorePopupWindow.mShareTv.setOnClickListener(v -> {
                    ShareActivity.invoke(mContext, mCard.article, mRefer, 12);
                    dismissPopupWindow();
                });
            }
            // show receives the current isFav on every open, not only when the popup is created.
            mMorePopupWindow.show(mCard.article.isFav);
        }
    }

    private void dismissPopupWindow() {
        // Dismisses only when the popup exists and is showing, so calling this twice is harmless.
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
            // The detail screen receives the raw mRefer, while the click event logs
            // getCardRefer(). The event also carries the article id and ctag.
            ArticleDetailActivity.invoke(mContext, mCard.article, mRefer);
            Analytics.getInstance().event("art_cli", "article_id:" + mCard.article.articleId, "refer:" + getCardRefer(), "ctag:" + mCard.article.ctag);
        }
    }
}
