/*
 * Lists the signed-in user's favourite articles and lets them switch into an edit mode for
 * selecting cards. onCreate binds the views, wires the edit button and starts loadFavorites. The
 * request sets the load status view to 3 on success and 4 on failure, and hands any returned cards
 * to the adapter. The selection lives in mCardsCaches, which the edit toggle empties and
 * updataSelectStatus counts; both it and isEditMode are reachable from outside the activity.
 */
package com.telvotra.android.vertical_s_bailongma.ui;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.telvotra.android.vertical_s_bailongma.R;
import com.telvotra.android.vertical_s_bailongma.config.ParamBuilder;
import com.telvotra.android.vertical_s_bailongma.config.WaquAPI;
import com.telvotra.android.vertical_s_bailongma.content.CardContent;
import com.telvotra.android.vertical_s_bailongma.ui.adapters.AbsCardAdapter;
import com.telvotra.android.vertical_s_bailongma.ui.card.AbstractCard;
import com.telvotra.android.vertical_s_bailongma.ui.card.CardArticleOnePicView;
import com.telvotra.android.vertical_s_bailongma.ui.card.CardArticleZeroPicView;
import com.telvotra.android.vertical_s_bailongma.ui.extendviews.LoadStatusView;
import com.waqu.android.framework.lib.GsonRequestWrapper;
import com.waqu.android.framework.utils.CommonUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * The user's favourite articles as cards. In edit mode each card shows a selection box, and the
 * selected cards are kept in getCardsCaches(). The signed-in user's favourites are loaded from
 * the server when the page is created; a failed load shows its error, and a tap on it loads again.
 */
public class BaseViewPageActivity extends BaseActivity implements LoadStatusView.OnLoadErrorListener {

    /**
     * Flipped here only by the edit button; assigning it directly does not clear the selection or
     * update the count.
     */
    public boolean isEditMode;

    /**
     * The selected cards, in a List, so a card added twice is counted twice by updataSelectStatus.
     */
    private final List<CardContent.Card> mCardsCaches = new ArrayList<>();

    private FavArticleAdapter mAdapter;

    private TextView mEditTv;

    private TextView mSelectCountTv;

    private LoadStatusView mLoadStatusView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layer_base_view_page);
        mEditTv = (TextView) findViewById(R.id.tv_edit);
        mSelectCountTv = (TextView) findViewById(R.id.tv_select_count);
        mLoadStatusView = (LoadStatusView) findViewById(R.id.v_load_status);
        // Created before the edit listener is set and the load starts, since both notify this
        // adapter.
        mAdapter = new FavArticleAdapter(this, getRefer());
        ((ListView) findViewById(R.id.lv_cards)).setAdapter(mAdapter);
        // Each toggle, in either direction, empties the selection, then refreshes the count and
        // redraws the list so every card picks up the new mode.
        mEditTv.setOnClickListener(v -> {
            isEditMode = !isEditMode;
            mCardsCaches.clear();
            mEditTv.setText(isEditMode ? R.string.edit_done : R.string.edit);
            updataSelectStatus();
            mAdapter.notifyDataSetChanged();
        });
        // Run once here so the count starts hidden, because the page opens outside edit mode.
        updataSelectStatus();
        loadFavorites();
    }

    private void loadFavorites() {
        new GsonRequestWrapper<CardContent>() {
            @Override
            protected String generalUrl() {
                // The favourite-articles endpoint, with the common parameters that ParamBuilder
                // supplies appended as a GET query.
                return WaquAPI.getInstance().parseGetUrl(new ParamBuilder().getParamList(), WaquAPI.getInstance().GET_FAV_ARTICLES);
            }

            @Override
            protected void onSuccess(CardContent response) {
                // The status goes to 3 even when the response is null or has no cards.
                mLoadStatusView.setStatus(3, getRefer());
                // A reply with no cards leaves the adapter's current list in place, so a reload
                // that comes back empty keeps what was already shown.
                if (response != null && !CommonUtil.isEmpty(response.cards)) {
                    mAdapter.setList(response.cards);
                    mAdapter.notifyDataSetChanged();
                }
            }

            @Override
            protected void onAuthFailure(int statusCode) {
                // Auth failures and other errors both set status 4, so the user gets the same
                // retry either way.
                mLoadStatusView.setStatus(4, getRefer());
            }

            @Override
            protected void onError(int statusCode, VolleyError error) {
                mLoadStatusView.setStatus(4, getRefer());
            }
        }.start(CardContent.class);
    }

    @Override
    public void onError() {
        // Both retry callbacks from the load status view send the same request again.
        loadFavorites();
    }

    @Override
    public void onEmptyError() {
        loadFavorites();
    }

    public Collection<CardContent.Card> getCardsCaches() {
        // Returns the list itself, not a copy, so a caller's changes show in the count the next
        // time updataSelectStatus runs.
        return mCardsCaches;
    }

    /** Shows how many cards are selected, in edit mode. */
    public void updataSelectStatus() {
        mSelectCountTv.setVisibility(isEditMode ? View.VISIBLE : View.GONE);
        // The text is set even while hidden, so it is already current when edit mode turns on.
        mSelectCountTv.setText(getString(R.string.select_count, mCardsCaches.size()));
    }

    @Override
    public String getRefer() {
        return "pcollect_article";
    }

    /** Articles with pictures get the one-picture card, the others the text card. */
    private static class FavArticleAdapter extends AbsCardAdapter<CardContent.Card> {

        FavArticleAdapter(Context context, String refer) {
            super(context, refer);
        }

        @Override
        public int getCardTypeCount() {
            return 2;
        }

        @Override
        public int getItemCardType(int position) {
            // Type 0 is an article whose pics is empty and type 1 one with pictures;
            // onCreateItemCard maps them to the two card classes, so getCardTypeCount must stay 2.
            return CommonUtil.isEmpty(getList().get(position).article.pics) ? 0 : 1;
        }

        @Override
        public AbstractCard<CardContent.Card> onCreateItemCard(ViewGroup parent, int position, int viewType) {
            return viewType == 0 ? new CardArticleZeroPicView(mContext, mRefer) : new CardArticleOnePicView(mContext, mRefer);
        }
    }
}
