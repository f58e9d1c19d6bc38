package com.tencent;

import java.util.List;

/** Stand-in for Tencent IM's group calls, answered by the IM server stand-in. */
public class TIMGroupManager {
    private static final TIMGroupManager sInstance = new TIMGroupManager();

    public static TIMGroupManager getInstance() {
        return sInstance;
    }

    /**
     * Makes a group of the type with the members and the signed-in user, named as given; the IM
     * server answers its id. Fails with 6014 when nobody is signed in.
     */
    public void createGroup(String type, List<String> members, String name, TIMValueCallBack<String> callBack) {
        String user = TIMManager.getInstance().getLoginUser();
        // The name is not kept here; Tencent IM gives the group this name.
        String groupId = user == null ? null : ImServer.getInstance().createGroup(type, user, members);
        TIMManager.getInstance().post(() -> {
            if (groupId != null) {
                callBack.onSuccess(groupId);
            } else {
                callBack.onError(6014, "not logged in");
            }
        });
    }

    /** Joins the signed-in user to the group; the group gets a Join tip. */
    public void applyJoinGroup(String groupId, String reason, TIMCallBack callBack) {
        String user = TIMManager.getInstance().getLoginUser();
        boolean joined = user != null && ImServer.getInstance().join(groupId, user);
        TIMManager.getInstance().post(() -> {
            if (joined) {
                callBack.onSuccess();
            } else {
                callBack.onError(user == null ? 6014 : 10010, user == null ? "not logged in" : "no such group");
            }
        });
    }

    /** Takes the signed-in user out of the group; the group gets a Quit tip. */
    public void quitGroup(String groupId, TIMCallBack callBack) {
        String user = TIMManager.getInstance().getLoginUser();
        if (user != null) {
            ImServer.getInstance().quit(groupId, user);
        }
        TIMManager.getInstance().post(callBack::onSuccess);
    }
}
