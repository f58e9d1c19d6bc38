package com.tencent;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Stand-in for Tencent IM's client: this process's one IM user, its conversations, and the
 * listeners that the messages the IM server delivers go to, on the main thread.
 */
public class TIMManager {
    private static final TIMManager sInstance = new TIMManager();

    private final List<TIMMessageListener> mListeners = new ArrayList<>();
    private String mLoginUser;

    public static TIMManager getInstance() {
        return sInstance;
    }

    /** Signs the client in as the user; null signs it out. */
    public void login(String identifier) {
        mLoginUser = identifier;
    }

    public String getLoginUser() {
        return mLoginUser;
    }

    public synchronized void addMessageListener(TIMMessageListener listener) {
        mListeners.add(listener);
    }

    public synchronized void removeMessageListener(TIMMessageListener listener) {
        mListeners.remove(listener);
    }

    public TIMConversation getConversation(TIMConversationType type, String peer) {
        return new TIMConversation(type, peer);
    }

    /** Hands a message to the listeners, on the main thread. */
    void deliver(TIMMessage message) {
        post(() -> {
            List<TIMMessageListener> listeners;
            synchronized (this) {
                listeners = new ArrayList<>(mListeners);
            }
            for (TIMMessageListener listener : listeners) {
                listener.onNewMessages(Collections.singletonList(message));
            }
        });
    }

    void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
