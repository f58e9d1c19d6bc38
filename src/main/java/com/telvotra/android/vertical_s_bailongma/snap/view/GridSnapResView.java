/*
 * Shows sticker styles in a four-column grid of 64dp pictures, with a LoadStatusView stacked on
 * top of it in the same FrameLayout. initGridSnapResView must be called first: it stores the refer
 * that is passed with every status change, the error listener, and the item click handler, which
 * looks up the style at the tapped position. setStatusLoading shows the loading state, and setData
 * replaces the list, refreshes the grid and picks the status from the content.
 */
package com.telvotra.android.vertical_s_bailongma.snap.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;

import com.telvotra.android.vertical_s_bailongma.R;
import com.telvotra.android.vertical_s_bailongma.content.SnapResContent;
import com.telvotra.android.vertical_s_bailongma.ui.extendviews.LoadStatusView;
import com.waqu.android.framework.utils.CommonUtil;
import com.waqu.android.framework.utils.ImageLoaderUtil;
import com.waqu.android.framework.utils.ScreenUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * The sticker styles in a grid, each cell showing a style's picture; a tap hands the style to the
 * item listener. Over it, the load status: loading, empty, or failed (no content), whose tap goes
 * to the error listener.
 */
public class GridSnapResView extends FrameLayout {

    public interface onResItemClickListener {
        void onItemClick(SnapResContent.SnapRes snapRes, int position);
    }

    private final GridView mGridView;
    private final LoadStatusView mStatusView;
    /**
     * The single list behind both the adapter and the click handler; setData replaces its contents
     * in place, so the adapter keeps reading the same list.
     */
    private final List<SnapResContent.SnapRes> mSnapRes = new ArrayList<>();
    private String mRefer;

    public GridSnapResView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mGridView = new GridView(context);
        mGridView.setNumColumns(4);
        mGridView.setAdapter(new BaseAdapter() {
            @Override
            public int getCount() {
                return mSnapRes.size();
            }

            @Override
            public Object getItem(int position) {
                return mSnapRes.get(position);
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // Recycled cells are reused. Their layout params and scale type are set again each
                // time, and the style's picture is loaded into the cell with a transparent
                // placeholder.
                ImageView view = convertView == null ? new ImageView(getContext()) : (ImageView) convertView;
                view.setLayoutParams(new AbsListView.LayoutParams(LayoutParams.MATCH_PARENT, ScreenUtil.dip2px(getContext(), 64)));
                view.setScaleType(ImageView.ScaleType.FIT_CENTER);
                ImageLoaderUtil.loadImage(mSnapRes.get(position).pic, view, R.drawable.transparent);
                return view;
            }
        });
        addView(mGridView);
        mStatusView = new LoadStatusView(context, null);
        addView(mStatusView);
    }

    public void initGridSnapResView(String refer, LoadStatusView.OnLoadErrorListener errorListener, onResItemClickListener listener) {
        mRefer = refer;
        mStatusView.setOnLoadErrorListener(errorListener);
        // The style is read from the list at tap time, so it matches what the grid shows now.
        mGridView.setOnItemClickListener((parent, view, position, id) -> listener.onItemClick(mSnapRes.get(position), position));
    }

    public void setStatusLoading() {
        mStatusView.setStatus(0, mRefer);
    }

    /** Shows the styles, or the failure for null. */
    public void setData(SnapResContent content) {
        mSnapRes.clear();
        if (content != null && !CommonUtil.isEmpty(content.snapRes)) {
            mSnapRes.addAll(content.snapRes);
        }
        ((BaseAdapter) mGridView.getAdapter()).notifyDataSetChanged();
        // Null content gives status 4, content with no styles gives 1, and anything else gives 3;
        // for example, an empty snapRes list yields 1.
        mStatusView.setStatus(content == null ? 4 : mSnapRes.isEmpty() ? 1 : 3, mRefer);
    }
}
