package com.telvotra.android.vertical_s_bailongma.share.tencent;

import android.content.Intent;

import share.ShareService;

/** QQ for the app: the answers its app sends back go to the share service. */
public class TencentAgent {

    /**
     * One instance for the whole app, made when the class loads.
     */
    private static final TencentAgent sInstance = new TencentAgent();

    public static TencentAgent getInstance() {
        return sInstance;
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only the codes are passed on, tagged "qq"; the result Intent is not.
        ShareService.onActivityResult("qq", requestCode, resultCode);
    }
}
