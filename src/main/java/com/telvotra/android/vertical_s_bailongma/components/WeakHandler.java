package com.telvotra.android.vertical_s_bailongma.components;

import android.os.Handler;
import android.os.Looper;

import java.lang.ref.WeakReference;

/** A main-thread handler that holds its owner weakly, so that pending messages do not keep it. */
public class WeakHandler<T> extends Handler {

    private final WeakReference<T> mOwner;

    public WeakHandler(T owner) {
        // Messages always run on the main thread, whichever thread builds the handler.
        super(Looper.getMainLooper());
        mOwner = new WeakReference<>(owner);
    }

    /** The owner, or null once it is gone. */
    public T getOwner() {
        // Callers must check for null before using the owner.
        return mOwner.get();
    }
}
