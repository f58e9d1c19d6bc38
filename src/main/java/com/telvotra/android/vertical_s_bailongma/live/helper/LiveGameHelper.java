package com.telvotra.android.vertical_s_bailongma.live.helper;

import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.telvotra.android.vertical_s_bailongma.R;
import com.telvotra.android.vertical_s_bailongma.content.LiveUserInfoContent;
import com.telvotra.android.vertical_s_bailongma.live.model.ZuanzuanLe;
import com.telvotra.android.vertical_s_bailongma.live.txy.AvLiveActivity;
import com.telvotra.android.vertical_s_bailongma.ui.widget.ExpandableLayout;
import com.waqu.android.framework.utils.StringUtil;

/**
 * The live room's games and pages: each opens in the room's web panel (R.id.fl_live_web), over
 * the room, until it is closed or back is pressed.
 */
public class LiveGameHelper {

    private final AvLiveActivity mActivity;
    private final View mPanel;
    private final WebView mWebView;
    private ExpandableLayout mEntranceView;
    private ZuanzuanLe mZuanzuanle;
    private LiveUserInfoContent.Yingbf mYingbf;

    public LiveGameHelper(AvLiveActivity activity) {
        mActivity = activity;
        mPanel = activity.findViewById(R.id.fl_live_web);
        mWebView = (WebView) activity.findViewById(R.id.wv_live_web);
        // A plain WebViewClient keeps the links a page follows inside the panel instead of handing
        // them to a browser.
        mWebView.setWebViewClient(new WebViewClient());
        mWebView.getSettings().setJavaScriptEnabled(true);
        activity.findViewById(R.id.tv_live_web_close).setOnClickListener(v -> hideGameView());
    }

    public void setEntranceView(ExpandableLayout entranceView) {
        mEntranceView = entranceView;
    }

    /** Keeps the room's games; a refresh also shows them in the entrance at once. */
    public void updateGameInfo(ZuanzuanLe zuanzuanle, LiveUserInfoContent.Yingbf yingbf, boolean isRefresh) {
        mZuanzuanle = zuanzuanle;
        mYingbf = yingbf;
        // Without a refresh, the entrance shows the games at its next fill.
        if (isRefresh) {
            fillExpandedGameEntrance();
        }
    }

    /** The opened entrance shows each game the room has, and only those. */
    public void fillExpandedGameEntrance() {
        if (mEntranceView != null) {
            // A game that is null is hidden.
            mEntranceView.findViewById(R.id.rl_game_zzl).setVisibility(mZuanzuanle != null ? View.VISIBLE : View.GONE);
            mEntranceView.findViewById(R.id.rl_game_ybf).setVisibility(mYingbf != null ? View.VISIBLE : View.GONE);
        }
    }

    /** Opens a game of the entrance: zuanzuanle at its own page, yingbafang at winAllUrl. */
    public void showGameView(boolean showZuanzuanleTab, String gameType, String winAllUrl) {
        // Zuanzuanle opens its own page only when its tab is asked for and its info is loaded.
        // Otherwise winAllUrl opens, zuanzuanle included.
        if ("zuanzuanle".equals(gameType) && showZuanzuanleTab && mZuanzuanle != null) {
            showGameView(gameType, mZuanzuanle.html5Url);
        } else {
            showGameView(gameType, winAllUrl);
        }
    }

    public void showGameView(String type, String url) {
        // With no url, or a room that is finishing, the panel stays as it was.
        if (StringUtil.isNull(url) || mActivity.isFinishing()) {
            return;
        }
        mWebView.loadUrl(url);
        mPanel.setVisibility(View.VISIBLE);
    }

    /** Closes the web panel; false when it was not open. */
    public boolean hideGameView() {
        if (mPanel.getVisibility() != View.VISIBLE) {
            return false;
        }
        mPanel.setVisibility(View.GONE);
        // The blank page unloads the game's page, so it does not go on running while hidden.
        mWebView.loadUrl("about:blank");
        return true;
    }
}
