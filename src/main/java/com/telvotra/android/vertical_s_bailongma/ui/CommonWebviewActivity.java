/*
 * Opens a Message passed as an extra and loads its url in a WebView, with its title in the title
 * bar; without a message the screen closes at once.
 */
package com.telvotra.android.vertical_s_bailongma.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.telvotra.android.vertical_s_bailongma.R;
import com.waqu.android.framework.store.model.Message;

/** Shows the message's page in a web view, under its title. */
public class CommonWebviewActivity extends BaseActivity {

    public static final String EXTRA_MESSAGE = "message";

    private Message mMessage;

    /**
     * The message goes into the intent as a Serializable under EXTRA_MESSAGE, which onCreate reads
     * back.
     */
    public static void invoke(Context context, Message message) {
        Intent intent = new Intent(context, CommonWebviewActivity.class);
        intent.putExtra(EXTRA_MESSAGE, message);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layer_common_webview);
        mMessage = (Message) getIntent().getSerializableExtra(EXTRA_MESSAGE);
        if (mMessage == null) {
            finish();
            return;
        }
        mTitleBar.mTitleContent.setText(mMessage.title);
        WebView webView = (WebView) findViewById(R.id.wv_common);
        // A plain WebViewClient keeps link navigation inside this WebView instead of handing it to
        // another app.
        webView.setWebViewClient(new WebViewClient());
        webView.getSettings().setJavaScriptEnabled(true);
        webView.loadUrl(mMessage.url);
    }

    @Override
    public String getRefer() {
        // Falls back to pcwv when there is no message or the message carries no refer.
        return mMessage != null && mMessage.refer != null ? mMessage.refer : "pcwv";
    }
}
