/*
 * Adds a WebView that fills the panel and loads the live page each time the panel is shown.
 * Subclasses only supply getRefer. The url type is fixed for each instance, while the lsid is read
 * from the activity at show time.
 */
package com.telvotra.android.vertical_s_bailongma.live.txy.view;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.telvotra.android.vertical_s_bailongma.config.ParamBuilder;
import com.telvotra.android.vertical_s_bailongma.config.WaquAPI;

/** The room's web panel: it shows the server's page for its url type, asked with its refer. */
public abstract class AbsLiveWebView extends AbsBaseLiveView {

    private final String mUrlType;
    private final WebView mWebView;

    public AbsLiveWebView(Context context, String urlType) {
        super(context);
        mUrlType = urlType;
        // A plain WebViewClient keeps links on the page loading inside this view instead of
        // handing them to another app.
        mWebView = new WebView(context);
        mWebView.setWebViewClient(new WebViewClient());
        addView(mWebView);
    }

    public AbsLiveWebView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AbsLiveWebView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Views built from layout xml carry no url type, so type is appended as null.
        mUrlType = null;
        mWebView = new WebView(context);
        mWebView.setWebViewClient(new WebViewClient());
        addView(mWebView);
    }

    public abstract String getRefer();

    @Override
    public void showView() {
        // The panel is attached and made visible first, then the page is requested again on every
        // show, so it always reflects the activity's current live.
        super.showView();
        ParamBuilder builder = new ParamBuilder();
        builder.append("type", mUrlType);
        builder.append("refer", getRefer());
        // Without a live, lsid is still sent, as an empty value, rather than left out.
        builder.append("lsid", mAvLiveActivity.getLive() == null ? "" : mAvLiveActivity.getLive().lsid);
        mWebView.loadUrl(WaquAPI.getInstance().parseGetUrl(builder.getParamList(), WaquAPI.getInstance().LIVE_WEB_URL));
    }
}
