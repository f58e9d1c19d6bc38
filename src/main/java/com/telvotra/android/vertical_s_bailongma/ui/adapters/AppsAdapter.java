/*
 * Lists apps, showing each AppInfo's icon and label in a row inflated from list_item_apps.
 */
package com.telvotra.android.vertical_s_bailongma.ui.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.waqu.android.framework.store.model.AppInfo;
import com.telvotra.android.vertical_s_bailongma.R;

public class AppsAdapter extends AbsListAdapter<AppInfo> {

    public AppsAdapter(Context context) {
        super(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Inflates a new row on every call and ignores convertView, so no recycled view is reused;
        // the row then takes the icon and label at position.
        View appItem = LayoutInflater.from(mContext).inflate(R.layout.list_item_apps, null);
        ((ImageView) appItem.findViewById(R.id.img_icon)).setImageDrawable(mList.get(position).icon);
        ((TextView) appItem.findViewById(R.id.tv_name)).setText(mList.get(position).label);
        return appItem;
    }
}
