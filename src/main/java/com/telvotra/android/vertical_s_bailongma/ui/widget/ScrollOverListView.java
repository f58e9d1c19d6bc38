package com.telvotra.android.vertical_s_bailongma.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.telvotra.android.vertical_s_bailongma.R;

import java.util.ArrayList;
import java.util.List;

/**
 * A list that loads more when pulled down at its top (its first row showing): a pull of 60 dp asks
 * the listener to refresh, and the header says so until refreshComplete.
 */
public class ScrollOverListView extends ListView {

    public interface OnPullDownListener {
        void onRefresh();

        void onMore();
    }

    private final List<View.OnTouchListener> mTouchListeners = new ArrayList<>();
    private OnPullDownListener mPullDownListener;
    private TextView mHeader;
    /**
     * -1 means no pull is being tracked.
     */
    private float mDownY = -1;
    private boolean mRefreshing;

    public ScrollOverListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Adds the header that tells of a pull down. */
    public void setShowHeader() {
        mHeader = new TextView(getContext());
        // Padding is in pixels, not dp.
        mHeader.setPadding(0, 12, 0, 12);
        mHeader.setGravity(android.view.Gravity.CENTER);
        mHeader.setText(R.string.pull_down_more);
        addHeaderView(mHeader, null, false);
    }

    public void setOnPullDownListener(OnPullDownListener listener) {
        mPullDownListener = listener;
    }

    public void addTouchListener(View.OnTouchListener listener) {
        mTouchListeners.add(listener);
    }

    public void refreshComplete() {
        mRefreshing = false;
        if (mHeader != null) {
            mHeader.setText(R.string.pull_down_more);
        }
    }

    public void loadMoreComplete() {
    }

    /** Whether the last row shows. */
    public boolean isScrollEnd() {
        // Example: 10 rows with the 10th showing give 9 >= 9. An empty list gives -1 >= -1, so it
        // counts as at the end.
        return getLastVisiblePosition() >= getCount() - 1;
    }

    /** Sees every touch, the rows' too, so that a pull that starts on a row still counts. */
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Added listeners see each event before the list, and what they return is ignored.
        for (View.OnTouchListener listener : mTouchListeners) {
            listener.onTouch(this, event);
        }
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            // A pull is tracked only from a down while the header or the first row is the top
            // visible row.
            mDownY = getFirstVisiblePosition() <= getHeaderViewsCount() ? event.getY() : -1;
        } else if (event.getAction() == MotionEvent.ACTION_UP && mDownY >= 0) {
            // Example: at density 3 the finger must move more than 180 px down. No new refresh
            // starts until refreshComplete.
            if (!mRefreshing && event.getY() - mDownY > 60 * getResources().getDisplayMetrics().density && mPullDownListener != null) {
                mRefreshing = true;
                if (mHeader != null) {
                    mHeader.setText(R.string.loading_more);
                }
                mPullDownListener.onRefresh();
            }
            mDownY = -1;
        }
        // The list still gets the event, so scrolling and row taps work as usual.
        return super.dispatchTouchEvent(event);
    }
}
