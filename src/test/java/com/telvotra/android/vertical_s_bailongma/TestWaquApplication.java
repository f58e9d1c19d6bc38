package com.telvotra.android.vertical_s_bailongma;

import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * Robolectric's application for the tests: the image loader is a process-wide singleton that
 * outlives each test's application, so it is set up again over each test's folders.
 */
public class TestWaquApplication extends WaquApplication {

    @Override
    public void onCreate() {
        // Init on an already initialised loader is ignored, so the old one is destroyed first to
        // take this test's folders.
        if (ImageLoader.getInstance().isInited()) {
            ImageLoader.getInstance().destroy();
        }
        super.onCreate();
    }
}
