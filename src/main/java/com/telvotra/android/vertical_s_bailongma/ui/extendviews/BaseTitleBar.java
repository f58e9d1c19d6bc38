package com.telvotra.android.vertical_s_bailongma.ui.extendviews;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telvotra.android.vertical_s_bailongma.R;

/**
 * The title bar at the top of a screen: its title, a search icon and, at the right, a text action
 * and an image action (hidden until shown).
 */
public class BaseTitleBar extends RelativeLayout {

    public TextView mTitleContent;
    public ImageView mImageSearch;
    public TextView mAction;
    /** The back icon at the left; by default it closes the screen. */
    public ImageView mImageLogo;
    public ImageView mImageAction;

    /**
     * Only the layout-file constructor exists, so the bar can be made only from XML.
     */
    public BaseTitleBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        // With this as root, the layout's views become the bar's children, which the lookups below
        // rely on.
        LayoutInflater.from(context).inflate(R.layout.include_base_title_bar, this);
        mTitleContent = (TextView) findViewById(R.id.tv_title_content);
        mImageSearch = (ImageView) findViewById(R.id.img_title_search);
        mAction = (TextView) findViewById(R.id.tv_title_action);
        mImageLogo = (ImageView) findViewById(R.id.img_title_logo);
        mImageLogo.setOnClickListener(v -> {
            // When the context is a wrapper rather than the Activity, the tap does nothing.
            if (getContext() instanceof Activity) {
                ((Activity) getContext()).finish();
            }
        });
        mImageAction = (ImageView) findViewById(R.id.img_action);
    }

    /**
     * GONE rather than INVISIBLE, so the hidden action gives its space back to the bar.
     */
    public void setActionVisible(boolean visible) {
        mAction.setVisibility(visible ? View.VISIBLE : View.GONE);
    }
}
