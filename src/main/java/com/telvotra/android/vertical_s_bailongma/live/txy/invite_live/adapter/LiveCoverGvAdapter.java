/*
 * Supplies the cover grid's cells with an extra add tile at position 0 ahead of the posters.
 * Because of that tile, getCount is the list size plus one, and poster cells read the list at
 * position-1. The add tile is built in code on every call and sized from the screen width. Poster
 * cells are inflated from a layout, and a recycled view is reused only when its tag holds a usable
 * LiveCoverView.
 */
package com.telvotra.android.vertical_s_bailongma.live.txy.invite_live.adapter;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.waqu.android.framework.utils.ScreenUtil;
import com.telvotra.android.vertical_s_bailongma.R;
import com.telvotra.android.vertical_s_bailongma.live.model.Poster;
import com.telvotra.android.vertical_s_bailongma.live.txy.view.LiveCoverView;
import com.telvotra.android.vertical_s_bailongma.ui.adapters.AbsListAdapter;

public class LiveCoverGvAdapter extends AbsListAdapter<Poster> {
    private Context context;

    public LiveCoverGvAdapter(Context activity) {
        super(activity);
        this.context = activity;
    }

    @Override
    public int getCount() {
        // Adds one cell for the add tile. Example: 5 posters give 6 grid cells.
        return super.getCount()+1;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        //头部添加封面（+）
        View view;
        if(position == 0){
            // The add tile is never recycled; a new layout is built on each call, whatever
            // convertView holds.
            LinearLayout layout = new LinearLayout(context);
            view = layout;
            // The tile is square, with each side a third of the screen width minus 12dp. Example:
            // with a width of 1080 and dip2px giving 36, each side is (1080-36)/3 = 348 px.
            AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams((ScreenUtil.getScreenWidth(context)-ScreenUtil.dip2px(context,12))/3,(ScreenUtil.getScreenWidth(context)-ScreenUtil.dip2px(context,12))/3);
            layout.setLayoutParams(layoutParams);
            layout.setBackgroundResource(R.color.white);
            ImageView imageView = new ImageView(context);
            imageView.setImageResource(R.drawable.ic_add_black);
            LinearLayout.LayoutParams iconParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            // The icon takes a sixth of the screen width, and its margins take a twelfth. With a
            // width of 1080, the icon is 180 px and each margin is 90 px.
            iconParams.width  = ScreenUtil.getScreenWidth(context)/6;
            iconParams.height = ScreenUtil.getScreenWidth(context)/6;
            iconParams.gravity = Gravity.CENTER;
            iconParams.leftMargin = ScreenUtil.getScreenWidth(context)/12;
            iconParams.topMargin = ScreenUtil.getScreenWidth(context)/12;
            iconParams.bottomMargin = ScreenUtil.getScreenWidth(context)/12;
            imageView.setLayoutParams(iconParams);
            layout.addView(imageView);
        }else{
            LiveCoverView liveCoverView;
            View rootView;
            // A recycled view can be the untagged add tile or a holder without its image view. In
            // either case a fresh item is inflated rather than cast and reused.
            if(convertView == null || convertView.getTag() == null || ((LiveCoverView)convertView.getTag()).coverImageView == null){
                liveCoverView = new LiveCoverView(this.context);
                rootView = mInflater.inflate(R.layout.live_cover_item_view,null);
                liveCoverView.initView(rootView);
                rootView.setTag(liveCoverView);
            }else{
                rootView = convertView;
                liveCoverView = (LiveCoverView)convertView.getTag();
            }
            // Subtracts one because position 0 is the add tile, so position 1 shows the first
            // poster.
            liveCoverView.setCoverView(getList().get(position -1));
            view = rootView;
        }
        return view;
    }

}
