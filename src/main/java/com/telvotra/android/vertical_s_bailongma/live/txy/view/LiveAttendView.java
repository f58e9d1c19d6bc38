/*
 * Holds the room's counts and redraws the bar whenever any of them changes. setLive decides which
 * income is shown, while updateWabiCount and updateWaDiamond feed the two totals. All three go
 * through showIncome, so the label matches the current live. refreshGroupMember rebuilds the face
 * row from scratch, and a tap is handed to the callback set by setCallBack.
 */
package com.telvotra.android.vertical_s_bailongma.live.txy.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telvotra.android.vertical_s_bailongma.R;
import com.telvotra.android.vertical_s_bailongma.im.content.UserFaceContent;
import com.telvotra.android.vertical_s_bailongma.im.model.ImExtUserInfo;
import com.telvotra.android.vertical_s_bailongma.live.txy.fragment.LiveHallShowFragment;
import com.waqu.android.framework.store.model.Live;
import com.waqu.android.framework.store.model.UserInfo;
import com.waqu.android.framework.utils.CommonUtil;
import com.waqu.android.framework.utils.ImageLoaderUtil;
import com.waqu.android.framework.utils.ScreenUtil;

/**
 * The room's audience bar: the online count, members' faces, and what the anchor has received
 * (wabi, or wadiamond in a diamond live, one that receives no wabi). A tap opens the room's ranking.
 */
public class LiveAttendView extends LinearLayout {

    private final TextView mOnlineTv;
    private final TextView mIncomeTv;
    private final ViewGroup mFacesLayout;
    private LiveHallShowFragment.ShowOnlineTopFragmentListener mCallBack;
    private Live mLive;
    private int mOnlineCount;
    /**
     * This is the highest wabi total seen so far, and it never goes down.
     */
    private long mWabiCount;
    private long mWadiamondCount;

    public LiveAttendView(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflate(context, R.layout.include_live_attend_view, this);
        mOnlineTv = (TextView) findViewById(R.id.tv_online_count);
        mIncomeTv = (TextView) findViewById(R.id.tv_anchor_income);
        mFacesLayout = (ViewGroup) findViewById(R.id.ll_member_faces);
        // Taps before setCallBack is called do nothing.
        setOnClickListener(v -> {
            if (mCallBack != null) {
                mCallBack.show("online");
            }
        });
    }

    public void setCallBack(LiveHallShowFragment.ShowOnlineTopFragmentListener callBack) {
        mCallBack = callBack;
    }

    public void setLive(Live live) {
        mLive = live;
        showIncome();
    }

    /**
     * Only the live is used: it is stored and the income is redrawn.
     */
    public void setReceiveTypeView(Live live, ImExtUserInfo imExtUserInfo) {
        setLive(live);
    }

    public void updateOnlineCount(int onlineCount) {
        mOnlineCount = onlineCount;
        // The count is also kept in mOnlineCount so that getOnlineCount answers what the bar
        // shows.
        mOnlineTv.setText(getResources().getString(R.string.live_online_count, onlineCount));
    }

    public int getOnlineCount() {
        return mOnlineCount;
    }

    /** Takes the anchor's new wabi total and answers how many came since the last one. */
    public long updateWabiCount(long wabiNum) {
        // Stale totals are ignored. With 100 stored, 130 returns 30 and stores 130, while a late
        // 90 returns 0 and keeps 100.
        long added = Math.max(0, wabiNum - mWabiCount);
        mWabiCount = Math.max(mWabiCount, wabiNum);
        showIncome();
        return added;
    }

    public void updateWaDiamond(long wadiamond) {
        mWadiamondCount = wadiamond;
        showIncome();
    }

    private void showIncome() {
        // The diamond total is shown only when a live is set and it does not receive wacoin. With
        // no live yet, the wabi total is shown.
        boolean diamond = mLive != null && !mLive.receiveWacoin;
        mIncomeTv.setText(getResources().getString(diamond ? R.string.live_wadiamond_count : R.string.live_wabi_count,
                CommonUtil.getFilterCount(diamond ? mWadiamondCount : mWabiCount)));
    }

    /** Shows the faces of the first members. */
    public void refreshGroupMember(UserFaceContent content) {
        // The row is cleared first so that repeated refreshes replace the faces rather than add to
        // them. A null content or a null user list leaves the row empty.
        mFacesLayout.removeAllViews();
        if (content == null || content.users == null) {
            return;
        }
        int size = ScreenUtil.dip2px(getContext(), 28);
        // At most five faces are shown, in list order, each a 28 dp square.
        for (int i = 0; i < Math.min(5, content.users.size()); i++) {
            UserInfo user = content.users.get(i);
            ImageView face = new ImageView(getContext());
            mFacesLayout.addView(face, new LayoutParams(size, size));
            ImageLoaderUtil.loadImage(user.picAddress, face, R.drawable.ic_default_avatar);
        }
    }
}
