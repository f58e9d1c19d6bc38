package com.tencent;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Stand-in for the Tencent IM service, in this process: it keeps the groups with their members and
 * messages, and delivers each message to the members' clients. The one client here is
 * TIMManager, signed in as one user; messages of other users come in through post, as the
 * app server stand-in's IM routes hand them over.
 */
public class ImServer {
    private static final ImServer sInstance = new ImServer();

    private final Map<String, Set<String>> mGroupMembers = new HashMap<>();
    private final Map<String, List<TIMMessage>> mGroupMessages = new HashMap<>();
    private final Map<String, List<TIMMessage>> mC2CMessages = new HashMap<>();
    private final Map<String, Integer> mUnread = new HashMap<>();
    private final Set<String> mAccounts = new LinkedHashSet<>();

    /** Lets IM know the user, as their first sign-in does. */
    public synchronized void addAccount(String uid) {
        mAccounts.add(uid);
    }

    private static String pair(String a, String b) {
        return a.compareTo(b) < 0 ? a + "|" + b : b + "|" + a;
    }

    /** The user's last count messages with the peer, newest first; others' failed ones left out. */
    synchronized List<TIMMessage> getMessages(String uid, String peer, int count) {
        List<TIMMessage> messages = new ArrayList<>();
        List<TIMMessage> all = mC2CMessages.getOrDefault(pair(uid, peer), new ArrayList<>());
        for (int i = all.size() - 1; i >= 0 && messages.size() < count; i--) {
            if (all.get(i).mStatus != TIMMessageStatus.SendFail || uid.equals(all.get(i).mSender)) {
                messages.add(all.get(i));
            }
        }
        return messages;
    }

    /** The one-to-one messages between the two users, newest first, as the server keeps them (for checks). */
    public synchronized List<TIMMessage> getMessagesOf(String uid, String peer) {
        List<TIMMessage> messages = new ArrayList<>(mC2CMessages.getOrDefault(pair(uid, peer), new ArrayList<>()));
        java.util.Collections.reverse(messages);
        return messages;
    }

    /** The users the user has one-to-one messages with. */
    public synchronized List<String> getPeers(String uid) {
        List<String> peers = new ArrayList<>();
        for (String key : mC2CMessages.keySet()) {
            String[] users = key.split("\\|");
            if (users[0].equals(uid) || users[1].equals(uid)) {
                peers.add(users[0].equals(uid) ? users[1] : users[0]);
            }
        }
        return peers;
    }

    synchronized void setRead(String uid, String peer) {
        mUnread.remove(uid + ">" + peer);
    }

    synchronized int getUnread(String uid, String peer) {
        return mUnread.getOrDefault(uid + ">" + peer, 0);
    }

    /** Keeps a one-to-one message that could not be sent in the sender's conversation; answers the code. */
    synchronized int fail(String from, TIMConversationType type, String peer, TIMMessage message, int code) {
        if (type == TIMConversationType.C2C && from != null) {
            TIMMessage origin = message.mOrigin;
            origin.mSender = from;
            origin.mStatus = TIMMessageStatus.SendFail;
            List<TIMMessage> messages = mC2CMessages.computeIfAbsent(pair(from, peer), key -> new ArrayList<>());
            messages.remove(origin);
            messages.add(origin);
        }
        return code;
    }

    public static ImServer getInstance() {
        return sInstance;
    }

    /** Makes a group with no members, or leaves an existing one as it is. */
    public synchronized void createGroup(String groupId) {
        mGroupMembers.computeIfAbsent(groupId, id -> new LinkedHashSet<>());
        mGroupMessages.computeIfAbsent(groupId, id -> new ArrayList<>());
    }

    /** Makes a new group of the owner and the members, and answers its id. */
    public synchronized String createGroup(String type, String owner, List<String> members) {
        String groupId = "@" + type + "#" + (mGroupMembers.size() + 1);
        createGroup(groupId);
        mGroupMembers.get(groupId).add(owner);
        mGroupMembers.get(groupId).addAll(members);
        return groupId;
    }

    /** The members of the group, in the order they joined. */
    public synchronized List<String> getMembers(String groupId) {
        return new ArrayList<>(mGroupMembers.getOrDefault(groupId, new LinkedHashSet<>()));
    }

    /** The messages the group has had, oldest first. */
    public synchronized List<TIMMessage> getGroupMessages(String groupId) {
        return new ArrayList<>(mGroupMessages.getOrDefault(groupId, new ArrayList<>()));
    }

    /** Adds the user to an existing group and tells its members; false when there is no group. */
    public synchronized boolean join(String groupId, String uid) {
        Set<String> members = mGroupMembers.get(groupId);
        if (members == null) {
            return false;
        }
        if (members.add(uid)) {
            tip(groupId, TIMGroupTipsType.Join, uid);
        }
        return true;
    }

    public synchronized void quit(String groupId, String uid) {
        Set<String> members = mGroupMembers.get(groupId);
        if (members != null && members.remove(uid)) {
            tip(groupId, TIMGroupTipsType.Quit, uid);
        }
    }

    private void tip(String groupId, TIMGroupTipsType type, String uid) {
        TIMMessage tip = new TIMMessage();
        tip.addElement(new TIMGroupTipsElem(type, uid, mGroupMembers.get(groupId).size()));
        tip.mSender = uid;
        deliver(tip, TIMConversationType.Group, groupId, null);
    }

    /**
     * Another user's message, as their client would send it: a text, and the app's data as the
     * custom element when ext is given. 0 when it is sent, else the IM error code.
     */
    public int post(String from, TIMConversationType type, String peer, String text, String ext) {
        TIMMessage message = new TIMMessage();
        if (text != null) {
            TIMTextElem elem = new TIMTextElem();
            elem.setText(text);
            message.addElement(elem);
        }
        if (ext != null) {
            TIMCustomElem elem = new TIMCustomElem();
            elem.setData(ext.getBytes(StandardCharsets.UTF_8));
            message.addElement(elem);
        }
        return send(from, type, peer, message);
    }

    /**
     * Sends the message from the user; 10007 when a group's sender is not a member of it, 6011 when
     * IM does not know the receiving user. A message sent again takes its place at the end.
     */
    synchronized int send(String from, TIMConversationType type, String peer, TIMMessage message) {
        message = message.mOrigin;
        message.mSender = from;
        mAccounts.add(from);
        if (type == TIMConversationType.Group) {
            if (!mGroupMembers.getOrDefault(peer, new LinkedHashSet<>()).contains(from)) {
                return 10007;
            }
            mGroupMessages.get(peer).add(message);
            deliver(message, type, peer, null);
        } else {
            if (!mAccounts.contains(peer)) {
                return fail(from, type, peer, message, 6011);
            }
            message.mStatus = TIMMessageStatus.SendSucc;
            List<TIMMessage> messages = mC2CMessages.computeIfAbsent(pair(from, peer), key -> new ArrayList<>());
            messages.remove(message);
            messages.add(message);
            mUnread.merge(peer + ">" + from, 1, Integer::sum);
            // The sender's own client is handed its message too, unlike Tencent IM, whose
            // listeners hear only incoming messages while the sender gets the send callback.
            deliverTo(from, message, type, peer);
            deliverTo(peer, message, type, from);
        }
        return 0;
    }

    /** Delivers a group's message to each member but the one left out. */
    private void deliver(TIMMessage message, TIMConversationType type, String groupId, String except) {
        for (String member : mGroupMembers.get(groupId)) {
            if (!member.equals(except)) {
                deliverTo(member, message, type, groupId);
            }
        }
    }

    /** The user's client gets the message in its view of the conversation, when it is here. */
    private void deliverTo(String uid, TIMMessage message, TIMConversationType type, String peer) {
        if (uid.equals(TIMManager.getInstance().getLoginUser())) {
            TIMManager.getInstance().deliver(message.copyIn(new TIMConversation(type, peer)));
        }
    }
}
