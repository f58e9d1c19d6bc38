/*
 * Tests PhotoViewActivity, which shows the single image named by the PHOTO_PATH extra, under
 * Robolectric with native graphics so that images really decode. Local paths and URLs served by a
 * StubServer on the temp folder are both covered, using helpers from TestUtil to create images,
 * wait, and send touches. A long press opens a popup whose save entry writes the image into the
 * session's upload_images folder and reports the result with a toast, and a tap closes the
 * activity. The tests also cover a late preview, a missing cached file, an image that never loads,
 * and an empty path.
 */
package com.telvotra.android.vertical_s_bailongma.ui;

import static com.telvotra.android.vertical_s_bailongma.TestUtil.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.telvotra.android.vertical_s_bailongma.R;
import com.waqu.android.framework.session.Session;
import com.waqu.android.framework.utils.FileHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicBoolean;

import server.StubServer;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PhotoViewActivityTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        // The server serves the temp folder, so images written there are reachable through
        // getBaseUrl().
        server = new StubServer(tmp.getRoot());
    }

    @After
    public void tearDown() {
        // Runs after every test, pass or fail, so the server never outlives its test.
        server.stop();
    }

    private PhotoViewActivity start(String path) {
        Intent intent = new Intent().putExtra(PhotoViewActivity.PHOTO_PATH, path);
        return Robolectric.buildActivity(PhotoViewActivity.class, intent).setup().get();
    }

    private static PopupWindow saveMenu() {
        // Returns the latest popup shown anywhere in the application, or null when none has
        // opened, which longPressBeforeTheImageLoadsOffersNothing relies on.
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    private static void save() throws InterruptedException {
        saveMenu().getContentView().findViewById(R.id.tv_save_pic).performClick();
        // The save result arrives asynchronously, and waiting for any toast keeps callers from
        // asserting before the save has reported.
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
    }

    private static File[] uploads() {
        // listFiles gives null when the folder does not exist yet, and that null is mapped to an
        // empty array so the counts below cannot throw.
        File[] files = new File(Session.getInstance().getRootPath(), "upload_images").listFiles();
        return files == null ? new File[0] : files;
    }

    @Test
    public void localPhotoShowsSavesAndTapCloses() throws Exception {
        File photo = png(tmp.newFile("p.png"), 60, 40, 0x3366cc);
        PhotoViewActivity activity = start(photo.getAbsolutePath());
        ImageView view = activity.findViewById(R.id.photo_view);
        // waitFor returns whether or not its condition came true, since it is also used below with
        // a constant false as a plain delay, so the next assertion is what fails the test.
        waitFor(() -> view.getDrawable() != null);
        assertNotNull(view.getDrawable());

        longPress(view, 100, 100);
        assertTrue(saveMenu().isShowing());
        save();
        assertEquals("保存成功", ShadowToast.getTextOfLatestToast());
        // Exactly one saved file whose bytes equal the source PNG, so the file is copied rather
        // than the shown bitmap being encoded again.
        assertEquals(1, uploads().length);
        assertArrayEquals(Files.readAllBytes(photo.toPath()), Files.readAllBytes(uploads()[0].toPath()));

        // A tap in the centre of the image closes the activity.
        tap(view, view.getWidth() / 2f, view.getHeight() / 2f);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void networkPhotoIsSavedFromTheImageCacheAndATapBesideCloses() throws Exception {
        File photo = png(new File(tmp.getRoot(), "n.png"), 60, 40, 0xcc6633);
        PhotoViewActivity activity = start(server.getBaseUrl() + "/files/n.png");
        ImageView view = activity.findViewById(R.id.photo_view);
        waitFor(() -> view.getDrawable() != null);

        longPress(view, 100, 100);
        save();
        assertEquals("保存成功", ShadowToast.getTextOfLatestToast());
        // The saved bytes must equal the served PNG, which means the save reads the downloaded
        // file from the image cache.
        assertArrayEquals(Files.readAllBytes(photo.toPath()), Files.readAllBytes(uploads()[0].toPath()));

        // A tap on the bottom-right pixel, away from the centre, still closes the activity.
        tap(view, view.getWidth() - 1, view.getHeight() - 1);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aPreviewArrivingAfterThePhotoDoesNotReplaceIt() throws Exception {
        png(new File(tmp.getRoot(), "big.png"), 80, 60, 0x224488);
        CountDownLatch release = new CountDownLatch(1);
        AtomicBoolean served = new AtomicBoolean();
        // The preview URL is held back until release is counted down, and served records that it
        // was delivered.
        String small = heldFile(png(tmp.newFile("small.png"), 8, 6, 0x884422), release, served);
        Intent intent = new Intent().putExtra(PhotoViewActivity.PHOTO_PATH, server.getBaseUrl() + "/files/big.png").putExtra("pre_path", small);
        ImageView view = Robolectric.buildActivity(PhotoViewActivity.class, intent).setup().get().findViewById(R.id.photo_view);
        // The full 80-pixel-wide image is shown before the preview is let through.
        waitFor(() -> shownWidth(view) == 80);
        assertEquals(80, shownWidth(view));
        release.countDown();
        // Waits until the preview has been served and the shown width has changed, or until
        // timeout. A width that is still 80 shows the late preview was ignored.
        waitFor(() -> served.get() && shownWidth(view) != 80);
        assertEquals(80, shownWidth(view));
    }

    @Test
    public void saveFailsWhenTheCachedImageIsGone() throws Exception {
        png(new File(tmp.getRoot(), "g.png"), 60, 40, 0x33cc66);
        PhotoViewActivity activity = start(server.getBaseUrl() + "/files/g.png");
        ImageView view = activity.findViewById(R.id.photo_view);
        waitFor(() -> view.getDrawable() != null);
        // Deleting every cached image after display leaves the save nothing to copy, so it has to
        // report failure.
        for (File cached : new File(FileHelper.getImagesDir()).listFiles()) {
            cached.delete();
        }
        longPress(view, 100, 100);
        save();
        assertEquals("保存失败", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void longPressBeforeTheImageLoadsOffersNothing() throws Exception {
        PhotoViewActivity activity = start(server.getBaseUrl() + "/files/missing.png");
        ImageView view = activity.findViewById(R.id.photo_view);
        // With a constant false condition, waitFor just waits out its full timeout, giving the
        // missing image time to fail to load.
        waitFor(() -> false);
        longPress(view, 100, 100);
        // No popup was ever created, because a long press does nothing while no image is shown.
        assertNull(saveMenu());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void emptyPathToastsAndCloses() {
        PhotoViewActivity activity = start("");
        assertEquals("显示图片失败，请重试", ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
    }
}
