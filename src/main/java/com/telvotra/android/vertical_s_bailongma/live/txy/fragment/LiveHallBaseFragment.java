package com.telvotra.android.vertical_s_bailongma.live.txy.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;

import com.telvotra.android.vertical_s_bailongma.live.txy.AvLiveActivity;
import com.waqu.android.framework.session.Session;
import com.waqu.android.framework.store.model.Live;
import com.waqu.android.framework.store.model.UserInfo;

/**
 * Base of the fragments over a live room: the room (mActivity) and the signed-in user (mUserInfo,
 * whose isLiveCreater tells whether they are this live's anchor) are set on attach, and the live
 * from the argument "extra_live" on create.
 */
public abstract class LiveHallBaseFragment extends Fragment {

    protected ViewGroup mRootView;

    protected AvLiveActivity mActivity;

    protected Live mLive;

    protected UserInfo mUserInfo;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must be an AvLiveActivity; any other activity throws ClassCastException here.
        mActivity = (AvLiveActivity) context;
        mUserInfo = Session.getInstance().getCurUserInfo();
        // With no signed-in user, mUserInfo stays null, so subclasses must check it before use.
        if (mUserInfo != null) {
            mUserInfo.isLiveCreater = mActivity.isCreater();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments, or without "extra_live", mLive stays null.
        if (getArguments() != null) {
            mLive = (Live) getArguments().getSerializable("extra_live");
        }
    }

    /** The room's avatar show, put under the overlay. */
    public View getWaquShowView() {
        return mActivity.getWaquShowHelper().createWaquShowView();
    }

    /** A tap on the room, outside the overlay's controls. */
    public void onTap() {
    }

    /** Back was pressed in the room: false when the fragment used it, true to let the room go on. */
    public boolean onBackPressed() {
        // By default the fragment does not use back.
        return true;
    }

    /** The room is going to the background. */
    public void onFragmentPause() {
    }
}
