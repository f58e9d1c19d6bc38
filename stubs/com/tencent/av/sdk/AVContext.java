package com.tencent.av.sdk;

import android.content.Context;

/** Stand-in for Tencent AV's context: it starts at once, and holds no room to leave. */
public class AVContext {

    public interface StartCallback {
        void onComplete(int result);
    }

    public static AVContext createInstance(Context context) {
        return new AVContext();
    }

    /** Starts the SDK; 0 is success. */
    public void start(StartCallback callback) {
        callback.onComplete(0);
    }

    /** Leaves the AV room; the stand-in enters none. */
    public void exitRoom() {
    }
}
