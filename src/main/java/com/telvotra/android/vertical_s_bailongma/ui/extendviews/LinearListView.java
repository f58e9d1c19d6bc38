package com.telvotra.android.vertical_s_bailongma.ui.extendviews;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListAdapter;

/** A vertical list that is not scrolled: one row per adapter item, with a divider between rows. */
public class LinearListView extends LinearLayout {

    /**
     * In pixels; both height and color start at 0, so dividers take no space until setDivider.
     */
    private int mDividerHeight;
    private int mDividerColor;
    private boolean mFooterEnabled = true;

    public LinearListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    public void setDivider(int height) {
        mDividerHeight = height;
    }

    public void setDividerColor(int color) {
        mDividerColor = color;
    }

    /** Whether a divider also closes the list after its last row. */
    public void setFooterEnabled(boolean enabled) {
        mFooterEnabled = enabled;
    }

    public void setAdapter(ListAdapter adapter) {
        removeAllViews();
        // Every row is built at once and never reused, since getView gets no convert view.
        for (int i = 0; i < adapter.getCount(); i++) {
            // Example: 3 items give row, divider, row, divider, row, plus a closing divider when
            // the footer is on: 6 children.
            if (i > 0) {
                addDivider();
            }
            addView(adapter.getView(i, null, this));
        }
        if (mFooterEnabled && adapter.getCount() > 0) {
            addDivider();
        }
    }

    private void addDivider() {
        View divider = new View(getContext());
        divider.setBackgroundColor(mDividerColor);
        addView(divider, new LayoutParams(LayoutParams.MATCH_PARENT, mDividerHeight));
    }
}
