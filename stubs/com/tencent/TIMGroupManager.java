package com.tencent;

/** Stand-in for Tencent IM's group calls, answered by the IM server stand-in. */
public class TIMGroupManager {
    private static final TIMGroupManager sInstance = new TIMGroupManager();

    public static TIMGroupManager getInstance() {
        return sInstance;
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
