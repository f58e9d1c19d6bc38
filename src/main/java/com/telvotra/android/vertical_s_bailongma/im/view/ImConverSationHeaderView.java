package com.telvotra.android.vertical_s_bailongma.im.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telvotra.android.vertical_s_bailongma.R;

/**
 * Header for the conversation list with a friends entry and a pending-applications entry; clicks
 * are forwarded to the listener.
 */
public class ImConverSationHeaderView extends RelativeLayout implements View.OnClickListener{
    private RelativeLayout mFriendCountLayout;
    private RelativeLayout mApplyCountLayout;
    private TextView mApplyCountTv;

    private OnHeaderClickListener mListener;

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public ImConverSationHeaderView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        inflate(getContext(), R.layout.include_im_conversation_header_view, this);
        mFriendCountLayout = (RelativeLayout) findViewById(R.id.rlayout_friend_count);
        mApplyCountLayout = (RelativeLayout) findViewById(R.id.rlayout_apply_count);
        mApplyCountTv = (TextView) findViewById(R.id.tv_apply_count);

        mFriendCountLayout.setOnClickListener(this);
        mApplyCountLayout.setOnClickListener(this);
    }

    public ImConverSationHeaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflate(getContext(), R.layout.include_im_conversation_header_view, this);
        mFriendCountLayout = (RelativeLayout) findViewById(R.id.rlayout_friend_count);
        mApplyCountLayout = (RelativeLayout) findViewById(R.id.rlayout_apply_count);
        mApplyCountTv = (TextView) findViewById(R.id.tv_apply_count);

        mFriendCountLayout.setOnClickListener(this);
        mApplyCountLayout.setOnClickListener(this);
    }

    public ImConverSationHeaderView(Context context) {
        super(context);
        inflate(getContext(), R.layout.include_im_conversation_header_view, this);
        mFriendCountLayout = (RelativeLayout) findViewById(R.id.rlayout_friend_count);
        mApplyCountLayout = (RelativeLayout) findViewById(R.id.rlayout_apply_count);
        mApplyCountTv = (TextView) findViewById(R.id.tv_apply_count);

        mFriendCountLayout.setOnClickListener(this);
        mApplyCountLayout.setOnClickListener(this);
    }

    /**
     * Zero or negative hides the application entry. Counts above 99 show "99+" on the wide badge,
     * so 150 shows "99+" and 7 shows "7".
     */
    public void updateApplyCount(int count) {
        if (count > 0) {
            mApplyCountLayout.setVisibility(VISIBLE);
            if (count > 99) {
                mApplyCountTv.setText("99+");
                mApplyCountTv.setBackgroundResource(R.drawable.ic_unread_count_big);
            } else {
                mApplyCountTv.setText(String.valueOf(count));
                mApplyCountTv.setBackgroundResource(R.drawable.ic_unread_count_small);
            }
        } else {
            mApplyCountLayout.setVisibility(GONE);
            // The text is cleared as well so an old number does not flash when the entry is shown
            // again.
            mApplyCountTv.setText("");
        }

    }

    public void setOnHeaderClickListener(OnHeaderClickListener listener) {
        mListener = listener;
    }

    public interface OnHeaderClickListener {
        void openFriendView();
        void openApplyView();
    }

    @Override
    public void onClick(View view) {
        // Clicks are dropped while no listener is set.
        if (view == mFriendCountLayout) {
            if (mListener != null) {
                mListener.openFriendView();
            }
        } else if (view == mApplyCountLayout) {
            if (mListener != null) {
                mListener.openApplyView();
            }
        }
    }
}
