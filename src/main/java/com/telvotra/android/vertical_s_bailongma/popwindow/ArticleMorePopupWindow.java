/*
 * Builds a full-width bottom sheet from the pop_article_more layout and shows it at the bottom of
 * the activity's window. show sets the favourite label from the current state, and callers attach
 * their own click handlers to the two public text views and call dismiss.
 */
package com.telvotra.android.vertical_s_bailongma.popwindow;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.telvotra.android.vertical_s_bailongma.R;

/**
 * A sheet at the bottom of the screen with an article's actions: favourite (or un-favourite) and
 * share.
 */
public class ArticleMorePopupWindow {

    /**
     * Exposed so callers can set click handlers; this class sets none.
     */
    public TextView mFavTv;
    public TextView mShareTv;

    private final Activity mActivity;
    private final PopupWindow mPopupWindow;

    public ArticleMorePopupWindow(Context context) {
        // The context must be an Activity, because show anchors the sheet on its window's decor
        // view.
        mActivity = (Activity) context;
        View root = LayoutInflater.from(context).inflate(R.layout.pop_article_more, null);
        mFavTv = (TextView) root.findViewById(R.id.tv_fav);
        mShareTv = (TextView) root.findViewById(R.id.tv_share);
        mPopupWindow = new PopupWindow(root, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, true);
        mPopupWindow.setBackgroundDrawable(new ColorDrawable(0));
        mPopupWindow.setOutsideTouchable(true);
    }

    public void show(boolean isFav) {
        // With isFav true the label offers un-favouriting; with false it offers favouriting.
        mFavTv.setText(isFav ? R.string.article_unfav : R.string.article_fav);
        mPopupWindow.showAtLocation(mActivity.getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
    }

    public boolean isShown() {
        return mPopupWindow.isShowing();
    }

    public void dismiss() {
        mPopupWindow.dismiss();
    }
}
