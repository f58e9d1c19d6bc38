/*
 * A web view for the live pay-turn page that differs from AbsLiveWebView only in the refer string
 * it returns.
 */
package com.telvotra.android.vertical_s_bailongma.live.txy.view;

import android.content.Context;
import android.util.AttributeSet;

public class LivePayTurnView extends AbsLiveWebView {

    /**
     * Each constructor passes its arguments unchanged to AbsLiveWebView.
     */
    public LivePayTurnView(Context context, String urlType) {
        super(context, urlType);
    }

    public LivePayTurnView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LivePayTurnView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public String getRefer() {
        return "live_pay_turn";
    }
}
