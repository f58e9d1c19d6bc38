/*
 * Shows an article's title with four share buttons. A tap passes the button's text and the article
 * title to ShareService, shows share_done and closes the screen. The static liveShare shares a
 * live without opening this screen and announces the outcome by local broadcast.
 */
package com.telvotra.android.vertical_s_bailongma.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.telvotra.android.vertical_s_bailongma.R;
import com.telvotra.android.vertical_s_bailongma.article.model.Article;
import com.waqu.android.framework.store.model.Live;
import com.waqu.android.framework.utils.CommonUtil;

import share.ShareService;

/**
 * Offers the places an article can be shared to; the share itself goes to the share service.
 */
public class ShareActivity extends BaseActivity implements View.OnClickListener {

    private static final String EXTRA_ARTICLE = "article";

    private Article mArticle;

    /**
     * The article travels as a Serializable extra; onCreate closes the screen when it is missing.
     */
    public static void invoke(Context context, Article article, String refer, int shareType) {
        context.startActivity(new Intent(context, ShareActivity.class)
                .putExtra(EXTRA_ARTICLE, article).putExtra("refer", refer));
    }

    /**
     * Shares the live to the platform of the type (0 WeChat, 1 moments, 2 QQ, 3 Weibo) through the
     * share service, then tells the app locally: action_share_success, or action_share_fail for a
     * type that names no platform.
     */
    public static void liveShare(Live live, Activity activity, int shareType, String refer) {
        int[] platforms = {R.string.share_wechat, R.string.share_circle, R.string.share_qq, R.string.share_sina};
        // shared is false for a null live as well as for a type outside 0 to 3; in either case
        // nothing is shared and the fail broadcast goes out.
        boolean shared = shareType >= 0 && shareType < platforms.length && live != null;
        if (shared) {
            ShareService.share(activity.getString(platforms[shareType]), live.lsid);
        }
        // Sent through LocalBroadcastManager, so only receivers registered in this app's process
        // get it.
        LocalBroadcastManager.getInstance(activity).sendBroadcast(new Intent(shared ? "action_share_success" : "action_share_fail"));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layer_share);
        mArticle = (Article) getIntent().getSerializableExtra(EXTRA_ARTICLE);
        if (mArticle == null) {
            finish();
            return;
        }
        ((TextView) findViewById(R.id.tv_share_title)).setText(mArticle.title);
        findViewById(R.id.tv_share_wechat).setOnClickListener(this);
        findViewById(R.id.tv_share_circle).setOnClickListener(this);
        findViewById(R.id.tv_share_qq).setOnClickListener(this);
        findViewById(R.id.tv_share_sina).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // The platform name is the tapped button's own label, so every view that gets this
        // listener must be a TextView.
        String platform = ((TextView) v).getText().toString();
        ShareService.share(platform, mArticle.title);
        CommonUtil.showToast(this, getString(R.string.share_done), Toast.LENGTH_SHORT);
        // Closes straight after the toast, without waiting on any share result.
        finish();
    }

    @Override
    public String getRefer() {
        return "pshare";
    }
}
