/*
 * Hosts an ImChatDetailView as the whole screen for a chat opened through invoke, which passes the
 * other user and a refer string as extras. onCreate reads the extras back and closes at once when
 * no user arrives. Activity results are forwarded to the view, so results of requests it started
 * reach it.
 */
package com.telvotra.android.vertical_s_bailongma.im.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.telvotra.android.vertical_s_bailongma.R;
import com.telvotra.android.vertical_s_bailongma.im.view.ImChatDetailView;
import com.telvotra.android.vertical_s_bailongma.ui.BaseActivity;
import com.waqu.android.framework.store.model.UserInfo;

/** The chat with a user, outside a live room; its back closes it. */
public class ImChatDetailActivity extends BaseActivity {

    private ImChatDetailView mChatView;

    public static void invoke(Context context, UserInfo user, String refer) {
        context.startActivity(new Intent(context, ImChatDetailActivity.class).putExtra("user", user).putExtra("refer", refer));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mChatView = new ImChatDetailView(this);
        setContentView(mChatView);
        UserInfo user = (UserInfo) getIntent().getSerializableExtra("user");
        // Without a user there is no chat to show, so the activity finishes and skips setChatInfo
        // and initData.
        if (user == null) {
            finish();
            return;
        }
        // setChatInfo runs before initData, the same order LiveMsgActionPresenter.openChat uses.
        mChatView.setChatInfo(true, user, getIntent().getStringExtra("refer"));
        mChatView.initData(false);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        mChatView.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public String getRefer() {
        // Reports "pchat" as this screen's refer regardless of the refer extra, which goes only to
        // the chat view.
        return "pchat";
    }
}
