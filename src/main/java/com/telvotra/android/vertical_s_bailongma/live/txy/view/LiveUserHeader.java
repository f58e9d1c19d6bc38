/*
 * Fills the anchor header from a Live's anchor: name, avatar through ImageLoaderUtil, and the fans
 * count. For a viewer it also shows the focus label, chosen by anchor.isFocus. The fans count is
 * kept so that getFocusCount can answer it later.
 */
package com.telvotra.android.vertical_s_bailongma.live.txy.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telvotra.android.vertical_s_bailongma.R;
import com.waqu.android.framework.store.model.Anchor;
import com.waqu.android.framework.store.model.Live;
import com.waqu.android.framework.utils.ImageLoaderUtil;

/** The room's anchor: avatar, name, fans count, and for a viewer whether they follow the anchor. */
public class LiveUserHeader extends LinearLayout {

    public boolean isClickPortrait;

    private final ImageView mAvatarIv;
    private final TextView mNameTv;
    private final TextView mFansTv;
    private final TextView mFocusTv;
    /**
     * Holds the last count passed to updateFansCount, which getFocusCount answers.
     */
    private int mFocusCount;

    public LiveUserHeader(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflate(context, R.layout.include_live_user_header, this);
        mAvatarIv = (ImageView) findViewById(R.id.iv_anchor_avatar);
        mNameTv = (TextView) findViewById(R.id.tv_anchor_name);
        mFansTv = (TextView) findViewById(R.id.tv_anchor_fans);
        mFocusTv = (TextView) findViewById(R.id.tv_anchor_focus);
    }

    public void setLive(Live live, boolean isLiveCreater, String refer) {
        Anchor anchor = live.anchor;
        // With no anchor, nothing changes, and the header keeps whatever it showed before.
        if (anchor == null) {
            return;
        }
        mNameTv.setText(anchor.nickName);
        ImageLoaderUtil.loadImage(anchor.picAddress, mAvatarIv, R.drawable.ic_default_avatar);
        updateFansCount(anchor.fansCount);
        // The creator of the live never sees the focus label.
        if (isLiveCreater) {
            mFocusTv.setVisibility(GONE);
        } else {
            setAttendLiveStatus(anchor);
        }
    }

    /**
     * Each call makes the label visible, so a label that setLive hid earlier shows again after
     * this call.
     */
    public void setAttendLiveStatus(Anchor anchor) {
        mFocusTv.setVisibility(VISIBLE);
        mFocusTv.setText(anchor.isFocus ? R.string.live_focused : R.string.live_not_focused);
    }

    /**
     * A count of 1200, for example, is formatted into R.string.live_fans_count and is also kept
     * for getFocusCount.
     */
    public void updateFansCount(int focusCount) {
        mFocusCount = focusCount;
        mFansTv.setText(getResources().getString(R.string.live_fans_count, focusCount));
    }

    public int getFocusCount() {
        return mFocusCount;
    }
}
