package com.tencent;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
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
    private Context mContext;

    /** Starts the client in the app; it reads the network from the app's context. */
    public void init(Context context) {
        mContext = context.getApplicationContext();
    }

    boolean isNetworkConnected() {
        NetworkInfo info = mContext == null ? null
                : ((ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        return mContext == null || info != null && info.isConnected();
    }

    public static TIMManager getInstance() {
        return sInstance;
    }

    /** Signs the client in as the user, whom IM then knows; null signs it out. */
    public void login(String identifier) {
        mLoginUser = identifier;
        if (identifier != null) {
            ImServer.getInstance().addAccount(identifier);
        }
    }

    /** The signed-in user's one-to-one conversations. */
    public List<TIMConversation> getConversationList() {
        List<TIMConversation> conversations = new ArrayList<>();
        // Only one-to-one conversations are listed; Tencent IM's list also holds the user's group
        // conversations.
        for (String peer : ImServer.getInstance().getPeers(mLoginUser)) {
            conversations.add(new TIMConversation(TIMConversationType.C2C, peer));
        }
        return conversations;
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
