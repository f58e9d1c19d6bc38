/*
 * Robolectric tests drive the invite-live screen against a StubServer whose uploads land in a
 * temporary folder. Each test first points the host preference at the stub, logs in a live-creator
 * user and registers a front camera. It then opens InviteLiveActivity through the screen's own
 * invoke method. The start helper can preselect a poster cover, and startLive presses a button and
 * returns the Live handed to AvLiveActivity. Assertions then read the server's records of lives,
 * users and uploaded files to check what the screen sent.
 */
package com.telvotra.android.vertical_s_bailongma.live.txy.invite_live;

import static com.telvotra.android.vertical_s_bailongma.TestUtil.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.hardware.Camera;
import android.net.ConnectivityManager;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonParser;
import com.tencent.TIMManager;
import com.telvotra.android.vertical_s_bailongma.R;
import com.telvotra.android.vertical_s_bailongma.config.WaquAPI;
import com.telvotra.android.vertical_s_bailongma.content.LivePosterAvailableContent;
import com.telvotra.android.vertical_s_bailongma.live.model.Poster;
import com.telvotra.android.vertical_s_bailongma.live.txy.AvLiveActivity;
import com.waqu.android.framework.session.Session;
import com.waqu.android.framework.store.model.Live;
import com.waqu.android.framework.store.model.UserInfo;
import com.waqu.android.framework.utils.PrefsUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import server.StubServer;

@RunWith(RobolectricTestRunner.class)
public class InviteLiveActivityTest {

    /**
     * Each test gets a fresh folder, removed afterwards; the stub server's file store lives inside
     * it.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Built anew for every test and stopped in tearDown, so no test sees another's lives or users.
     */
    private StubServer server;
    /**
     * The folder where the stub stores uploads; the tests look for covers/cover.png and a covers
     * directory here.
     */
    private File files;

    @Before
    public void setUp() throws Exception {
        files = tmp.newFolder("files");
        // The server must exist before the host preference is saved, because the saved value is
        // its base URL; from then on the app's requests go to the stub.
        server = new StubServer(files);
        PrefsUtil.saveCommonStringPrefs(WaquAPI.PREF_HOST, server.getBaseUrl());
        // This user has a phone and isLiveCreater set, so by default the anchor checks pass; tests
        // that need a plain user call login again.
        login("u1", "{uid:'u1',nickName:'主播甲',phone:'138',isLiveCreater:true,fansCount:5}");
        Camera.CameraInfo front = new Camera.CameraInfo();
        front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        // Registers camera id 0 as front-facing; the first test expects the screen to open exactly
        // that id.
        ShadowCamera.addCameraInfo(0, front);
    }

    @After
    public void tearDown() {
        // Stops the stub so its port and threads do not outlive the test.
        server.stop();
    }

    /**
     * Registers the full profile on the server, while the client session and TIMManager get only
     * the uid, so server-side checks use the JSON given here.
     */
    private void login(String uid, String user) {
        server.addUser(JsonParser.parseString(user).getAsJsonObject());
        UserInfo userInfo = new UserInfo();
        userInfo.uid = uid;
        Session.getInstance().login(userInfo);
        TIMManager.getInstance().login(uid);
    }

    /**
     * A null coverUrl leaves poster unset, meaning no cover is preselected; any other value
     * becomes the poster URL, either an http address or a local path.
     */
    private InviteLiveActivity start(String coverUrl) {
        LivePosterAvailableContent content = new LivePosterAvailableContent();
        content.receiceWacoin = true;
        content.publish = new LivePosterAvailableContent.Publish();
        if (coverUrl != null) {
            content.poster = new Poster();
            content.poster.url = coverUrl;
        }
        // invoke needs an existing activity to start from; the intent it records is replayed into
        // a new InviteLiveActivity, so its extras arrive exactly as the screen sends them.
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        InviteLiveActivity.invoke(host, content);
        Intent intent = shadowOf(host).getNextStartedActivity();
        return Robolectric.buildActivity(InviteLiveActivity.class, intent).setup().get();
    }

    /** Starts the live and answers the room it opens, or null when none opened. */
    private static Live startLive(InviteLiveActivity activity, int button) throws InterruptedException {
        activity.findViewById(button).performClick();
        // The start can happen after background work, so waitFor is given the condition that some
        // activity has been started.
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        // Taking the intent off the queue consumes it; a start of any screen other than
        // AvLiveActivity, such as the apply screen, makes the result null.
        Intent next = shadowOf(activity).getNextStartedActivity();
        return next != null && next.getComponent().getClassName().equals(AvLiveActivity.class.getName())
                ? (Live) next.getSerializableExtra("live") : null;
    }

    @Test
    public void startsALiveWithAnUploadedCover() throws Exception {
        InviteLiveActivity activity = start(null);
        // Opening the screen is expected to show an upgrade toast right away.
        assertTrue(ShadowToast.showedToast("请尽快升级到最新版本！"));
        SurfaceView surface = activity.findViewById(R.id.surface_view);
        SurfaceHolder holder = surface.getHolder();
        // The fake holder never calls its callbacks on its own, so the test fires surfaceCreated
        // and surfaceChanged at 480x800 for each one to start the preview.
        for (SurfaceHolder.Callback callback : shadowOf(surface).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(holder);
            callback.surfaceChanged(holder, 0, 480, 800);
        }
        // mCamera is private, so it is read by reflection to check that the preview is running.
        java.lang.reflect.Field camera = InviteLiveActivity.class.getDeclaredField("mCamera");
        camera.setAccessible(true);
        assertEquals(0, ShadowCamera.getLastOpenedCameraId());
        assertTrue(shadowOf((Camera) camera.get(activity)).isPreviewing());

        ((TextView) activity.findViewById(R.id.tv_create_live_name)).setText("我的直播");
        // The four characters just entered show up in the counter as 4 out of the 30 allowed.
        assertEquals("4/30", ((TextView) activity.findViewById(R.id.live_name_count_limit)).getText().toString());
        CheckBox mic = activity.findViewById(R.id.cb_check_mic);
        CheckBox voice = activity.findViewById(R.id.cb_check_voice);
        // Voice starts checked, and checking mic clears it, so the two boxes exclude each other.
        assertTrue(voice.isChecked());
        mic.setChecked(true);
        assertFalse(voice.isChecked());
        activity.findViewById(R.id.accept_wabi_button).performClick();
        // The read defaults to true, so false proves the click wrote the preference.
        assertFalse(PrefsUtil.getCommonBooleanPrefs("accept_wabi", true));

        activity.findViewById(R.id.start_live).performClick();
        // With no cover chosen, starting is refused with a choose-a-cover toast.
        assertEquals("请选择封面图", ShadowToast.getTextOfLatestToast());
        activity.findViewById(R.id.add_cover_layout).performClick();
        ShadowActivity.IntentForResult picker = shadowOf(activity).getNextStartedActivityForResult();
        // The picker is started for a result with request code 132, and its reply below uses the
        // same number as the result code.
        assertEquals(132, picker.requestCode);
        // The same start is also queued as a plain started activity; draining it here keeps
        // startLive from returning the picker.
        shadowOf(activity).getNextStartedActivity();
        File cover = png(new File(tmp.getRoot(), "cover.png"), 60, 60, 0x3366cc);
        shadowOf(activity).receiveResult(picker.intent, 132, new Intent().putExtra("photo_path", cover.getPath()));

        // The chosen cover is a local file, so starting the live must upload it first; the next
        // lines find it under covers/ and expect its server URL as the thumbnail.
        Live live = startLive(activity, R.id.start_live);
        assertTrue(new File(files, "covers/cover.png").isFile());
        assertEquals(server.getBaseUrl() + "/files/covers/cover.png", live.thumbnailUrl);
        // Status 100 is what the stub records for the new live; receiveWacoin is false because the
        // toggle was clicked above.
        assertEquals(100, server.getLive(live.lsid).get("liveStatus").getAsInt());
        assertFalse(server.getLive(live.lsid).get("receiveWacoin").getAsBoolean());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void opensWithoutAnOfferAndCutsTheNameAtThirty() throws Exception {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        InviteLiveActivity.invoke(host);
        InviteLiveActivity activity = Robolectric.buildActivity(InviteLiveActivity.class, shadowOf(host).getNextStartedActivity()).setup().get();
        EditText name = activity.findViewById(R.id.tv_create_live_name);
        name.setText("一二三四五六七八九十一二三四五六七八九十一二三四五六七八九十");
        name.setSelection(30);
        // Inserting at position 30 of a 30-character name is rejected whole, so the text is
        // unchanged.
        name.getText().insert(30, "多");
        assertEquals("一二三四五六七八九十一二三四五六七八九十一二三四五六七八九十", name.getText().toString());
        assertEquals(30, name.getSelectionStart());
        activity.findViewById(R.id.start_live).performClick();
        assertEquals("请选择封面图", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void anHttpCoverIsNotUploadedAndASharedLiveStartsWhenTheShareAnswers() throws Exception {
        // An http cover is passed through as the thumbnail and no covers directory is created, so
        // nothing is uploaded; the WeChat share button also reaches the live room.
        Live live = startLive(start("http://covers.test/a.png"), R.id.share_wx);
        assertEquals("http://covers.test/a.png", live.thumbnailUrl);
        assertFalse(new File(files, "covers").exists());
    }

    @Test
    public void aUserWhoIsNotAnAnchorIsSentToApply() throws Exception {
        // u2 has a phone but no creator flag, so no room opens and a no-permission toast shows.
        login("u2", "{uid:'u2',phone:'139'}");
        assertNull(startLive(start("http://covers.test/a.png"), R.id.start_live));
        assertEquals("您尚无权限进行直播", ShadowToast.getTextOfLatestToast());
        // u3 has no phone, so the screen shows a not-verified toast and opens
        // ApplyForAnchorActivity instead.
        login("u3", "{uid:'u3'}");
        InviteLiveActivity activity = start("http://covers.test/a.png");
        activity.findViewById(R.id.start_live).performClick();
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        assertEquals("还未进行手机验证", ShadowToast.getTextOfLatestToast());
        Intent apply = shadowOf(activity).getNextStartedActivity();
        assertEquals(ApplyForAnchorActivity.class.getName(), apply.getComponent().getClassName());
        Activity applyScreen = Robolectric.buildActivity(ApplyForAnchorActivity.class, apply).setup().get();
        applyScreen.findViewById(R.id.tv_apply_anchor).performClick();
        // Applying finishes the apply screen, and the server then marks u3 as applied.
        waitFor(applyScreen::isFinishing);
        assertTrue(server.getUser("u3").get("applied").getAsBoolean());
    }

    @Test
    public void aRunningLiveIsClosedBeforeTheNewOne() throws Exception {
        // A live already running for u1 with status 100; starting a new one must give it a new
        // lsid and set the old one to status 300.
        server.addLive(JsonParser.parseString("{live:{lsid:'old',uid:'u1',liveStatus:100}}").getAsJsonObject());
        Live live = startLive(start("http://covers.test/a.png"), R.id.start_live);
        assertNotEquals("old", live.lsid);
        assertEquals(300, server.getLive("old").get("liveStatus").getAsInt());
    }

    @Test
    public void failuresBeforeTheSessionAreToldAndNothingStarts() throws Exception {
        // The cover path points to a file that was never written, so the upload fails; the toast
        // comes asynchronously, hence the wait.
        InviteLiveActivity activity = start(new File(tmp.getRoot(), "gone.png").getPath());
        activity.findViewById(R.id.start_live).performClick();
        waitFor(() -> "封面上传失败，请重新选择上传".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("封面上传失败，请重新选择上传", ShadowToast.getTextOfLatestToast());

        // Clearing the session makes the next start stop at the login toast.
        Session.getInstance().login(null);
        activity.findViewById(R.id.start_live).performClick();
        assertEquals("请先登录", ShadowToast.getTextOfLatestToast());

        // The session is still empty here, yet the network toast shows, so a missing network is
        // reported before the login check; across all three failures no activity is started.
        shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        activity.findViewById(R.id.start_live).performClick();
        assertEquals("网络异常，请检查网络！", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
