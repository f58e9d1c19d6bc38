package com.tencent;

import java.util.List;

/** Stand-in for Tencent IM: gets the messages the IM server delivers, on the main thread. */
public interface TIMMessageListener {
    boolean onNewMessages(List<TIMMessage> messages);
}
