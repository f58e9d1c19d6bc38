package com.telvotra.android.vertical_s_bailongma.live.helper;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.os.Looper;
import android.view.SurfaceView;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.backends.android.AndroidApplication;
import com.badlogic.gdx.backends.android.AndroidApplicationConfiguration;
import com.telvotra.android.vertical_s_bailongma.im.model.ImExtUserInfo;
import com.telvotra.android.vertical_s_bailongma.live.manager.RoomGiftsManager;
import com.telvotra.android.vertical_s_bailongma.live.txy.AvLiveActivity;
import com.telvotra.android.vertical_s_bailongma.live.txy.view.AbstractGiftView;
import com.telvotra.android.vertical_s_bailongma.waqushow.model.WaquXiuDefaultInfo;
import com.telvotra.android.vertical_s_bailongma.waqushow.model.WaquXiuRole;
import com.telvotra.android.vertical_s_bailongma.waqushow.ui.WaquShow;
import com.telvotra.android.vertical_s_bailongma.waqushow.ui.WaquShowAsset;
import com.waqu.android.framework.store.model.Live;
import com.waqu.android.framework.utils.ScreenUtil;
import com.waqu.android.framework.utils.StringUtil;

import gdx.HeadlessHost;

/**
 * The room's avatar show (WaquShow), run through libGDX's Android backend, or its headless one on a
 * device without GL ES 2. It plays the avatar show's and the full-screen gifts RoomGiftsManager
 * hands it, one at a time, and between them the user's idle avatar from the default show info:
 * lying ("lie"), after the anchor's avatar has welcomed the user, each once its archives are on
 * the device (none when the server lacks one). Any reason (a bit of a mask) hides the show; a tap
 * on the lying avatar is a tap on the room.
 */
public class WaquShowHelper implements AbstractGiftView, WaquShow.WaquShowCallback {

    /**
     * A full-screen gift is stopped this long after it starts, whatever its animation does.
     */
    private static final long FULL_SCREEN_MS = 3000;

    private final AvLiveActivity mActivity;
    /**
     * Answers from the downloads and from the show's render thread are brought back to the main
     * thread through this.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private WaquShow mWaquShow;
    private WaquXiuDefaultInfo mDefaultXiuInfo;
    /**
     * One bit per reason; the show is hidden while any bit is set. Hiding for 1 and 2 and then
     * showing for 1 leaves 2, so it stays hidden.
     */
    private int mHideMask;
    private volatile String mStatus = "lie";
    private volatile ImExtUserInfo mGift;

    public WaquShowHelper(AvLiveActivity activity) {
        mActivity = activity;
    }

    /** Starts the show in the room and the download of its archives; returns the view it draws in. */
    public View createWaquShowView() {
        // The show and its callback exist before this view is registered as the full-screen
        // player, because showGift uses mWaquShow.
        mWaquShow = new WaquShow(mActivity);
        mWaquShow.setWaquShowCallback(this);
        RoomGiftsManager.getInstance().setFullScreenGift(this);
        WaquShowDownLoadHelper.downloadWaquShowZips();
        ActivityManager manager = (ActivityManager) mActivity.getSystemService(Context.ACTIVITY_SERVICE);
        // The major version sits in the high 16 bits, so 0x20000 is GL ES 2.0; below that the show
        // runs headless.
        if (manager.getDeviceConfigurationInfo().reqGlEsVersion < 0x20000) {
            return HeadlessHost.start(mActivity, mWaquShow);
        }
        AndroidApplicationConfiguration config = new AndroidApplicationConfiguration();
        config.a = 8;
        config.disableAudio = true;
        SurfaceView view = (SurfaceView) new ShowApplication(mActivity).initializeForView(mWaquShow, config);
        // Translucent and above the video's surface, so the live video shows through where the
        // show draws nothing.
        view.getHolder().setFormat(PixelFormat.TRANSLUCENT);
        view.setZOrderMediaOverlay(true);
        return view;
    }

    /** "lie", "welcome" or "standing" for the idle avatar, "editable" while it is dressed up. */
    public String getStatus() {
        return mStatus;
    }

    public void setDefaultXiuInfo(WaquXiuDefaultInfo info) {
        mDefaultXiuInfo = info;
        // Rebuilds in the current status; an answer still pending for the old info is dropped.
        showDefault(null);
    }

    /** Hides the show for the reason bit; it is shown again when every reason is gone. */
    public void hideDefaultWaquShow(int reason, Runnable onDone) {
        mHideMask |= reason;
        updateHide(onDone);
    }

    public void showDefaultWaquShow(int reason, Runnable onDone) {
        mHideMask &= ~reason;
        updateHide(onDone);
    }

    private void updateHide(Runnable onDone) {
        if (mWaquShow != null) {
            mWaquShow.setHide(isNeedHide());
        }
        // onDone always runs right away, even before the show exists.
        if (onDone != null) {
            onDone.run();
        }
    }

    public boolean isNeedHide() {
        return mHideMask != 0;
    }

    /** The anchor's avatar welcomes the user; then the user's own lies down. */
    public void showWelcomeAnimation() {
        mStatus = "welcome";
        // The lying avatar comes only after the welcome has been built and has finished playing.
        showDefault(() -> waitForEnd(() -> {
            mStatus = "lie";
            showDefault(null);
        }));
    }

    /**
     * Builds the idle avatar of the status once the archives it needs are on the device, asking the
     * server for those that are not (the show would build what it asked for in whatever status is
     * current), or clears it when the server lacks one; then runs then. An answer that comes after
     * the status or the info changed builds and runs nothing.
     */
    private void showDefault(Runnable then) {
        // Kept so that a late answer can be checked against the status and info of its time.
        String status = mStatus;
        WaquXiuDefaultInfo info = mDefaultXiuInfo;
        // No info means no action, so nothing is asked for and only then runs.
        String actionId = info == null ? null : "welcome".equals(status) ? info.welcomeActionId : info.lieActionId;
        // An action with the welcome action's id takes the anchor's role; any other takes the
        // user's own.
        WaquXiuRole role = actionId == null ? null : actionId.equals(info.welcomeActionId) ? info.anchorRole : info.myRole;
        String request = actionId == null ? "" : missing(role, actionId);
        if (mWaquShow != null && !request.isEmpty()) {
            // Only the first answer, success or failure, runs its next step.
            boolean[] answered = new boolean[1];
            // complete once the role, the action and the dresses asked for (else the role's own) are here
            WaquShow.PreviewShow show = mWaquShow.new PreviewShow(role == null ? null : role.roleXiuId, actionId,
                    request.contains("dress:") ? role.dressIds : null);
            WaquShowDownLoadHelper.downloadWaquShowZip(null, show, request, new WaquShowDownLoadHelper.DownloadWaquShowListener() {
                @Override
                public void onComplete(ImExtUserInfo tempXiu, WaquShow.PreviewShow previewShow) {
                    // Checks again from the start, asking for whatever is still not on the device.
                    answer(() -> showDefault(then));
                }

                @Override
                public void onFail() {
                    answer(() -> {
                        // Disposed on the render thread. Then still runs, so a welcome goes on to
                        // the lying avatar.
                        Gdx.app.postRunnable(mWaquShow::dispose);
                        if (then != null) {
                            then.run();
                        }
                    });
                }

                private void answer(Runnable next) {
                    mHandler.post(() -> {
                        if (!answered[0] && status.equals(mStatus) && info == mDefaultXiuInfo) {
                            answered[0] = true;
                            next.run();
                        }
                    });
                }
            });
            return;
        }
        if (mWaquShow != null && info != null) {
            // Built only once nothing is missing, and only with the show and info both present.
            mWaquShow.buildDefaultAction(null, info, status);
            // The welcome is labelled with the anchor's name, the lying avatar with the user's own
            // label.
            mWaquShow.setMyName("welcome".equals(status) ? anchorName() : "我");
        }
        // Runs whether or not anything was built.
        if (then != null) {
            then.run();
        }
    }

    /**
     * What the show would ask the server for to build the role in the action, as it asks
     * ("role:r1;action:a3;dress:8,"), or "" when all is here. The dresses wait for the role, which
     * tells its own ones (those come with it).
     */
    private static String missing(WaquXiuRole role, String actionId) {
        String roleId = role == null ? null : role.roleXiuId;
        // A role without an id counts as present, so only its action can be asked for.
        boolean hasRole = StringUtil.isNull(roleId) || WaquShowAsset.isRoleExist(roleId);
        String request = (hasRole ? "" : "role:" + roleId + ";")
                + (WaquShowAsset.isActionExist("action", actionId) ? "" : "action:" + actionId + ";");
        // The dresses are checked only once the role is on the device, because the role tells
        // which dresses are its own.
        int[] own = hasRole && roleId != null ? WaquShowAsset.parseRoleDressIds(roleId) : null;
        String dresses = "";
        // Only a set of exactly 7 dress slots is checked; any other length asks for no dress.
        for (int i = 0; hasRole && role != null && role.dressIds != null && role.dressIds.length == 7 && i < 7; i++) {
            // -1 is an empty slot and is never asked for.
            boolean asked = role.dressIds[i] != -1 && !WaquShowAsset.isDressExist(String.valueOf(role.dressIds[i]));
            for (int id : own != null ? own : new int[0]) {
                // The role's own dresses come with the role, so they are not asked for. With
                // dressIds {8, -1, ...}, 8 neither on the device nor the role's own, and role and
                // action present, the result is "dress:8,".
                asked &= id != role.dressIds[i];
            }
            dresses += asked ? role.dressIds[i] + "," : "";
        }
        return request + (dresses.isEmpty() ? "" : "dress:" + dresses);
    }

    private String anchorName() {
        Live live = mActivity.getLive();
        // Null when the room has no live or the live has no anchor.
        return live != null && live.anchor != null ? live.anchor.nickName : null;
    }

    /** Runs then on the main thread once the show has built what it was asked and has no action left playing. */
    private void waitForEnd(Runnable then) {
        // Checked on the render thread, once for each pass of its loop, until nothing plays or the
        // room is finishing; then runs then on the main thread.
        Gdx.app.postRunnable(() -> {
            if (mWaquShow.isDisplaying() && !mActivity.isFinishing()) {
                waitForEnd(then);
            } else {
                mHandler.post(then);
            }
        });
    }

    /** A full-screen gift plays its animation from the assets; an avatar show gift, its action by the sender's and the anchor's avatars. */
    @Override
    public void showGift(ImExtUserInfo info) {
        // Set first so that isShowing is true while the gift plays.
        mGift = info;
        if (info.isFullScreenGift()) {
            // Placed at half the screen's width and a third of its height: on 1080 by 1920 that is
            // (540, 640).
            mWaquShow.setGiftXiu(0, 0, ScreenUtil.getScreenWidth(mActivity) / 2f, ScreenUtil.getScreenHeight(mActivity) / 3f, info.giftId);
            mWaquShow.drawExtraSkeleton(true);
            mHandler.postDelayed(this::stop, FULL_SCREEN_MS);
        } else {
            boolean named = !"wqxiu_none".equals(info.donate_type);
            mWaquShow.setNickNames(named ? anchorName() : null, named ? info.nickName : null);
            mWaquShow.buildActionActor(info, "action");
            // An avatar show gift stops when its action has finished, not after a fixed time.
            waitForEnd(this::stop);
        }
    }

    /** Clears the gift from the show, brings back the idle avatar and lets the next gift play. */
    @Override
    public void stop() {
        // The show's gift is cleared on the render thread, which owns its objects.
        Gdx.app.postRunnable(() -> {
            mWaquShow.drawExtraSkeleton(false);
            mWaquShow.setGiftXiu(0, 0, 0, 0, null);
            mWaquShow.dispose();
        });
        showDefault(null);
        // Cleared before onGiftFinished so that the next gift does not find the view still
        // showing.
        mGift = null;
        RoomGiftsManager.getInstance().onGiftFinished(this);
    }

    @Override
    public void recycle() {
    }

    @Override
    public boolean isShowing() {
        return mGift != null;
    }

    @Override
    public void onTap() {
        // Posted so the overlay gets the tap on the main thread.
        mHandler.post(() -> mActivity.getLiveHallShowFragment().onTap());
    }

    @Override
    public void onStageReady() {
    }

    /** libGDX's Android backend in the room: its activity is never started; it lives on the app's context and the room's window. */
    private static class ShowApplication extends AndroidApplication {

        private final Activity mRoom;

        ShowApplication(Activity room) {
            mRoom = room;
            // Built on the app's context because this backend's activity is never started.
            attachBaseContext(room.getApplicationContext());
        }

        @Override
        public WindowManager getWindowManager() {
            // The room's window manager and window stand in, since this activity has none of its
            // own.
            return mRoom.getWindowManager();
        }

        @Override
        public Window getApplicationWindow() {
            return mRoom.getWindow();
        }
    }
}
