/*
 * Robolectric tests for the cover picker screen, LiveCoverPicActivity, backed by a StubServer that
 * serves poster images from a temporary folder. Posters are registered per user, some flagged as
 * default, and the grid lists them after a leading add cell, so it holds one cell more than the
 * user's posters. A picked cover returns with result code 132 and a photo_path extra, whether it
 * is an existing poster or a new gallery or camera photo cropped by CropActivity. The other tests
 * cover edit mode, which selects and deletes the user's own posters, and the failure and retry of
 * loading.
 */
package com.telvotra.android.vertical_s_bailongma.live.txy.invite_live;

import static com.telvotra.android.vertical_s_bailongma.TestUtil.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.telvotra.android.vertical_s_bailongma.R;
import com.telvotra.android.vertical_s_bailongma.config.WaquAPI;
import com.telvotra.android.vertical_s_bailongma.live.model.Poster;
import com.waqu.android.framework.session.Session;
import com.waqu.android.framework.store.model.UserInfo;
import com.waqu.android.framework.utils.FileHelper;
import com.waqu.android.framework.utils.PrefsUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import server.StubServer;

@RunWith(RobolectricTestRunner.class)
public class LiveCoverPicActivityTest {

    /**
     * Fresh per test; the stub serves the poster images written into it.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private StubServer server;
    private File files;

    @Before
    public void setUp() throws Exception {
        files = tmp.newFolder("files");
        server = new StubServer(files);
        PrefsUtil.saveCommonStringPrefs(WaquAPI.PREF_HOST, server.getBaseUrl());
        // Logs in with only a uid; unlike the invite tests, no profile is stored on the server.
        login("u1");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private void login(String uid) {
        UserInfo user = new UserInfo();
        user.uid = uid;
        // A null uid clears the session, so the screen loads covers as a logged-out user.
        Session.getInstance().login(uid == null ? null : user);
    }

    private Poster poster(String uid, String name, boolean isDefault) throws Exception {
        // Defaults are grey and own posters blue, each 30x30, written where the stub serves them
        // under /files/.
        png(new File(files, name), 30, 30, isDefault ? 0x888888 : 0x3366cc);
        return server.addPoster(uid, server.getBaseUrl() + "/files/" + name, isDefault);
    }

    /**
     * coverPath is the cover currently in use, sent as cover_path. The helper waits for the
     * loading dialog to close, then checks the cell count, which is posters plus the add cell.
     */
    private LiveCoverPicActivity start(String coverPath, int cells) throws Exception {
        Intent intent = new Intent().putExtra("cover_path", coverPath);
        LiveCoverPicActivity activity = Robolectric.buildActivity(LiveCoverPicActivity.class, intent).setup().get();
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertEquals(cells, grid(activity).getAdapter().getCount());
        return activity;
    }

    private GridView grid(Activity activity) {
        return activity.findViewById(R.id.gv_live_cover_img_view);
    }

    /**
     * Builds a fresh cell view for the position and returns its edit overlay; clicking that
     * overlay toggles the cell's selection in edit mode.
     */
    private View overlay(Activity activity, int position) {
        return grid(activity).getAdapter().getView(position, null, grid(activity)).findViewById(R.id.v_edit_model);
    }

    private String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void picksAPosterOrACroppedNewCover() throws Exception {
        // One default and one own poster give three cells: add, d.png, a.png, in the order they
        // were added.
        poster("u1", "d.png", true);
        Poster own = poster("u1", "a.png", false);
        LiveCoverPicActivity activity = start(null, 3);
        // The add cell is the first one and carries no tag.
        assertNull(grid(activity).getAdapter().getView(0, null, grid(activity)).getTag());
        // Cell 2 is a.png, so the screen returns its URL with result 132 and finishes.
        grid(activity).performItemClick(null, 2, 2);
        assertEquals(132, shadowOf(activity).getResultCode());
        assertEquals(own.url, shadowOf(activity).getResultIntent().getStringExtra("photo_path"));
        assertTrue(activity.isFinishing());

        activity = start(null, 3);
        // The gallery is opened with request code 129 and answered with a file URI for a 60x40
        // photo.
        IntentForResult gallery = choose(activity, R.id.tv_from_gallery, 129);
        File photo = png(tmp.newFile("photo.png"), 60, 40, 0x3366cc);
        shadowOf(activity).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        IntentForResult crop = shadowOf(activity).getNextStartedActivityForResult();
        // The photo goes to CropActivity with request code 131 instead of straight back to the
        // caller.
        assertEquals(131, crop.requestCode);
        CropActivity cropActivity = Robolectric.buildActivity(CropActivity.class, crop.intent).setup().get();
        cropActivity.findViewById(R.id.tv_title_action).performClick();
        Intent cropped = shadowOf(cropActivity).getResultIntent();
        assertEquals(Activity.RESULT_OK, shadowOf(cropActivity).getResultCode());
        // The 60x40 photo is cropped to a square on its shorter side, min(60, 40) = 40, so the
        // result is 40x40.
        assertEquals(40, cropped.getIntExtra("width", 0));
        assertEquals(40, cropped.getIntExtra("height", 0));
        assertTrue(new File(cropped.getStringExtra("crop_img_path")).isFile());

        shadowOf(activity).receiveResult(crop.intent, Activity.RESULT_OK, cropped);
        // The crop result is passed on unchanged as photo_path with the same 132 code.
        assertEquals(132, shadowOf(activity).getResultCode());
        assertEquals(cropped.getStringExtra("crop_img_path"), shadowOf(activity).getResultIntent().getStringExtra("photo_path"));
    }

    /**
     * Tapping the add cell opens a popup window, read from the application shadow. Its button must
     * then start an activity for result with the given request code.
     */
    private IntentForResult choose(LiveCoverPicActivity activity, int button, int requestCode) {
        grid(activity).performItemClick(null, 0, 0);
        View popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        popup.findViewById(button).performClick();
        IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(requestCode, started.requestCode);
        return started;
    }

    @Test
    public void cameraPhotoGoesToCropOnlyWhenTaken() throws Exception {
        LiveCoverPicActivity activity = start(null, 1);
        IntentForResult camera = choose(activity, R.id.tv_from_camera, 130);
        // The camera is handed a content URI to write the photo to.
        Uri output = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertEquals("content", output.getScheme());
        shadowOf(activity).receiveResult(camera.intent, Activity.RESULT_OK, null);
        // No photo was written yet, so the result leads only to the crop-failed toast and no crop
        // screen.
        assertEquals("裁剪图片失败，请重试！", ShadowToast.getTextOfLatestToast());

        // Once photo.jpg exists in the live cover directory, the same camera result starts the
        // crop with that file's path, so the screen reads the photo from that file and not from
        // the result intent.
        File photo = png(new File(FileHelper.getLiveCoverDir(), "photo.jpg"), 20, 30, 0x3366cc);
        shadowOf(activity).receiveResult(camera.intent, Activity.RESULT_OK, null);
        IntentForResult crop = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(131, crop.requestCode);
        assertEquals(photo.getPath(), crop.intent.getStringExtra("path"));
    }

    @Test
    public void editModeSelectsAndDeletesTwiceButNeverTheCoverInUse() throws Exception {
        poster("u1", "d.png", true);
        Poster inUse = poster("u1", "a.png", false);
        poster("u1", "b.png", false);
        poster("u1", "c.png", false);
        // Four posters plus the add cell give five cells; a.png, at position 2, is the cover in
        // use.
        LiveCoverPicActivity activity = start(inUse.url, 5);

        // Entering edit mode turns the title action into cancel, shows the delete area and hides
        // the overlay on the default poster.
        activity.findViewById(R.id.tv_title_action).performClick();
        assertEquals("取消", text(activity, R.id.tv_title_action));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.v_delete_area).getVisibility());
        assertEquals(View.GONE, overlay(activity, 1).getVisibility());
        // In edit mode, a tap on a default poster neither picks it nor leaves edit mode.
        grid(activity).performItemClick(null, 1, 1); // a default poster, in edit mode
        assertEquals("取消", text(activity, R.id.tv_title_action));
        assertFalse(activity.isFinishing());

        // The in-use cover cannot be selected; the toast says so and the delete label keeps no
        // count.
        overlay(activity, 2).performClick();
        assertEquals("封面图正在使用,不能删除", ShadowToast.getTextOfLatestToast());
        assertEquals("删除", text(activity, R.id.tv_delete));

        // Position 3 is b.png in the first round and c.png in the second, as the grid shifts after
        // each delete. The cells drop from 5 to 4 and then 3, and the server always holds one
        // poster fewer than the cells, since the add cell is not a poster.
        for (int round = 0; round < 2; round++) {
            overlay(activity, 3).performClick();
            assertEquals("删除(1)", text(activity, R.id.tv_delete));
            activity.findViewById(R.id.tv_delete).performClick();
            int cells = 4 - round;
            waitFor(() -> grid(activity).getAdapter().getCount() == cells);
            assertEquals(cells, grid(activity).getAdapter().getCount());
            assertEquals(cells - 1, server.getPosters("u1").size());
            assertEquals("删除", text(activity, R.id.tv_delete));
        }

        // Only a.png remains as an own poster; select all shows a count of 1, and a second press
        // clears the selection and the count.
        activity.findViewById(R.id.tv_select).performClick();
        assertEquals("全不选", text(activity, R.id.tv_select));
        assertEquals("删除(1)", text(activity, R.id.tv_delete));
        activity.findViewById(R.id.tv_select).performClick();
        assertEquals("全选", text(activity, R.id.tv_select));
        assertEquals("删除", text(activity, R.id.tv_delete));
    }

    @Test
    public void leavesEditModeAfterDeletingTheLastOwnPoster() throws Exception {
        poster("u1", "d.png", true);
        poster("u1", "a.png", false);
        LiveCoverPicActivity activity = start(null, 3);
        activity.findViewById(R.id.tv_title_action).performClick();
        activity.findViewById(R.id.tv_select).performClick();
        assertEquals("全不选", text(activity, R.id.tv_select));
        activity.findViewById(R.id.tv_delete).performClick();
        waitFor(() -> grid(activity).getAdapter().getCount() == 2);
        // The select label resets after the delete; pressing the title action again with only a
        // default left does not re-enter edit mode, so the delete area stays hidden.
        assertEquals("全选", text(activity, R.id.tv_select));
        activity.findViewById(R.id.tv_title_action).performClick();
        assertEquals("删除", text(activity, R.id.tv_title_action));
        assertEquals(View.GONE, activity.findViewById(R.id.v_delete_area).getVisibility());
    }

    @Test
    public void refusesEditWithOnlyDefaultsAndShowsLoadFailures() throws Exception {
        poster("u1", "d.png", true);
        LiveCoverPicActivity activity = start(null, 2);
        // With only defaults there is nothing to delete, so edit mode is refused with a toast and
        // the title keeps its label.
        activity.findViewById(R.id.tv_title_action).performClick();
        assertEquals("没有可删除的封面图", ShadowToast.getTextOfLatestToast());
        assertEquals("删除", text(activity, R.id.tv_title_action));

        // Logged out, the grid holds only the add cell and no load-failure toast is shown.
        login(null);
        start(null, 1);
        assertNotEquals("获取海报失败", ShadowToast.getTextOfLatestToast());

        login("u1");
        // With the server down, the grid still shows the add cell, plus a failure toast and the
        // load-status view.
        server.stop();
        LiveCoverPicActivity down = start(null, 1);
        assertEquals("获取海报失败", ShadowToast.getTextOfLatestToast());
        View status = down.findViewById(R.id.v_load_status);
        assertEquals(View.VISIBLE, status.getVisibility());

        // The new stub may listen on another port, so the host preference is saved again; it
        // reuses the same files folder.
        server = new StubServer(files);
        PrefsUtil.saveCommonStringPrefs(WaquAPI.PREF_HOST, server.getBaseUrl());
        poster("u1", "r.png", false);
        // Tapping the status view reloads: the new poster gives two cells and the status view
        // hides.
        down.findViewById(R.id.tv_load_status).performClick();
        waitFor(() -> grid(down).getAdapter().getCount() == 2);
        assertEquals(2, grid(down).getAdapter().getCount());
        assertEquals(View.GONE, status.getVisibility());
    }
}
