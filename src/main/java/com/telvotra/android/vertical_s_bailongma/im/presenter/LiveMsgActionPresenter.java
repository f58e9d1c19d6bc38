package com.telvotra.android.vertical_s_bailongma.im.presenter;

import android.content.Intent;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.telvotra.android.vertical_s_bailongma.R;
import com.telvotra.android.vertical_s_bailongma.components.SimpleGsonRequestWrapper;
import com.telvotra.android.vertical_s_bailongma.config.ParamBuilder;
import com.telvotra.android.vertical_s_bailongma.config.WaquAPI;
import com.telvotra.android.vertical_s_bailongma.im.content.UserFaceContent;
import com.telvotra.android.vertical_s_bailongma.im.view.ImChatDetailView;
import com.telvotra.android.vertical_s_bailongma.im.view.ImConverSationHeaderView;
import com.telvotra.android.vertical_s_bailongma.live.txy.AvLiveActivity;
import com.waqu.android.framework.store.model.UserInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * The room's messages panel (R.id.ll_im_panel): the users the user has conversations with, under
 * the header of friends and pending requests (each a list of names in the same panel); a user
 * opens the chat with them, whose back comes back to the list.
 */
public class LiveMsgActionPresenter implements ImConverSationHeaderView.OnHeaderClickListener {

    private final AvLiveActivity mActivity;
    private final View mPanel;
    private final ImConverSationHeaderView mHeader;
    private final ImChatDetailView mChatView;
    private final ArrayAdapter<String> mAdapter;
    /**
     * Kept in the same order as mAdapter's names, so a row's index finds its user.
     */
    private final List<UserInfo> mUsers = new ArrayList<>();

    public LiveMsgActionPresenter(AvLiveActivity activity) {
        mActivity = activity;
        mPanel = activity.findViewById(R.id.ll_im_panel);
        mChatView = (ImChatDetailView) activity.findViewById(R.id.v_im_chat);
        ListView listView = (ListView) activity.findViewById(R.id.lv_im_users);
        mHeader = new ImConverSationHeaderView(activity);
        mHeader.setOnHeaderClickListener(this);
        // The header takes list position 0, so item positions are one past mUsers' indices.
        listView.addHeaderView(mHeader);
        // The rows take a light theme: the room's dark one draws white names on the white panel.
        mAdapter = new ArrayAdapter<>(new ContextThemeWrapper(activity, android.R.style.Theme_DeviceDefault_Light),
                android.R.layout.simple_list_item_1, new ArrayList<>());
        listView.setAdapter(mAdapter);
        // position - 1 skips the header to give the index in mUsers.
        listView.setOnItemClickListener((parent, view, position, id) -> openChat(mUsers.get(position - 1)));
    }

    /** Opens the panel on the user's conversations, and counts the pending friend requests. */
    public void showMessages() {
        mPanel.setVisibility(View.VISIBLE);
        // Two separate requests: one fills the list, the other only the header's count, so they
        // may answer in either order.
        loadUsers("conversation");
        loadUsers("apply");
    }

    @Override
    public void openFriendView() {
        loadUsers("friend");
    }

    @Override
    public void openApplyView() {
        loadUsers("apply_list");
    }

    /** Lists the users of the type; "apply" only counts the requests in the header. */
    private void loadUsers(String type) {
        new SimpleGsonRequestWrapper<UserFaceContent>() {
            @Override
            protected String generalUrl() {
                ParamBuilder builder = new ParamBuilder();
                // "apply_list" sends the same "apply" type but fills the list instead of only the
                // count.
                builder.append("type", type.equals("apply_list") ? "apply" : type);
                return WaquAPI.getInstance().parseGetUrl(builder.getParamList(), WaquAPI.getInstance().IM_USERS);
            }

            @Override
            protected void onSuccess(UserFaceContent response) {
                // A missing answer or list shows as empty: a count of 0 or no rows.
                List<UserInfo> users = response == null || response.users == null ? new ArrayList<>() : response.users;
                if (type.equals("apply")) {
                    mHeader.updateApplyCount(users.size());
                    return;
                }
                // mUsers and the adapter are rebuilt together to keep their indices aligned;
                // whichever answer arrives last is what the list shows.
                mUsers.clear();
                mUsers.addAll(users);
                mAdapter.clear();
                for (UserInfo user : users) {
                    // Without a nickname the row shows the uid; the row still maps to the same
                    // user.
                    mAdapter.add(user.nickName != null ? user.nickName : user.uid);
                }
            }
        }.start(UserFaceContent.class);
    }

    private void openChat(UserInfo user) {
        mChatView.setVisibility(View.VISIBLE);
        // Registered on every open, so the chat view reports back to this presenter.
        mChatView.setLiveMsgActionListener(this);
        mChatView.setChatInfo(true, user, mActivity.getRefer());
        mChatView.initData(false);
    }

    public void hideChatDetailView() {
        mChatView.initBottomView();
        mChatView.setVisibility(View.GONE);
    }

    /** Back closes the chat, then the panel; false when neither was open. */
    public boolean hide() {
        // Innermost first: a back press closes the chat and leaves the panel on its list.
        if (mChatView.getVisibility() == View.VISIBLE) {
            hideChatDetailView();
            return true;
        }
        if (mPanel.getVisibility() == View.VISIBLE) {
            mPanel.setVisibility(View.GONE);
            return true;
        }
        // false leaves the back press to the activity.
        return false;
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The activity must pass its results here, or the chat input bar's picture pick never
        // arrives.
        mChatView.onActivityResult(requestCode, resultCode, data);
    }
}
