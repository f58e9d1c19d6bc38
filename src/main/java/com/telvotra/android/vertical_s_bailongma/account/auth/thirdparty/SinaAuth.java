package com.telvotra.android.vertical_s_bailongma.account.auth.thirdparty;

import android.content.Intent;

import share.ShareService;

/** Sina Weibo for the app: the answers its app sends back go to the share service. */
public class SinaAuth {

    private static final SinaAuth sInstance = new SinaAuth();

    public static SinaAuth getInstance() {
        return sInstance;
    }

    /**
     * The data intent is not passed on. The share service gets only the two codes, under "sina".
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        ShareService.onActivityResult("sina", requestCode, resultCode);
    }
}
