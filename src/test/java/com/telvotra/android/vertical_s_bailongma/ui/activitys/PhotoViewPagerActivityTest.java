/*
 * Drives PhotoViewPagerActivity, which pages through the PhotoAlbum list passed in "photoList",
 * starting at the index in "position", with one indicator dot per photo. The tests check that the
 * start position and later page changes move the lit dot, that a long press saves the current
 * page's big image into the upload images folder, and that a tap closes the activity. They also
 * check that a small image arriving after the big one leaves the big one shown, and that an empty
 * list closes at once. Each network test starts its own StubServer on the temp folder.
 */
package com.telvotra.android.vertical_s_bailongma.ui.activitys;

import static com.telvotra.android.vertical_s_bailongma.TestUtil.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.telvotra.android.vertical_s_bailongma.R;
import com.telvotra.android.vertical_s_bailongma.live.selfmedia.model.PhotoAlbum;
import com.telvotra.android.vertical_s_bailongma.ui.widget.photoview.HackyViewPager;
import com.waqu.android.framework.utils.FileHelper;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicBoolean;

import server.StubServer;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PhotoViewPagerActivityTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private static PhotoViewPagerActivity start(ArrayList<PhotoAlbum> photos, int position) {
        Intent intent = new Intent().putExtra("photoList", photos).putExtra("position", position);
        return Robolectric.buildActivity(PhotoViewPagerActivity.class, intent).setup().get();
    }

    /**
     * Dot i counts as lit when its view is enabled. For position 1 of 3 this gives {false, true,
     * false}.
     */
    private static boolean[] litDots(PhotoViewPagerActivity activity) {
        ViewGroup dots = activity.findViewById(R.id.llayout_photo_indicator);
        boolean[] lit = new boolean[dots.getChildCount()];
        for (int i = 0; i < lit.length; i++) {
            lit[i] = dots.getChildAt(i).isEnabled();
        }
        return lit;
    }

    @Test
    public void albumOpensAtPositionFollowsSwipesSavesAndTapCloses() throws Exception {
        StubServer server = new StubServer(tmp.getRoot());
        ArrayList<PhotoAlbum> photos = new ArrayList<>();
        for (int i = 0; i < 3; i++) {
            // Multiplying by i + 1 gives each of the three big images a different colour, so their
            // bytes differ and the saved file can match only big2.png.
            png(new File(tmp.getRoot(), "big" + i + ".png"), 80, 60, 0x224488 * (i + 1));
            png(new File(tmp.getRoot(), "small" + i + ".png"), 8, 6, 0x884422);
            PhotoAlbum photo = new PhotoAlbum();
            photo.smallUrl = server.getBaseUrl() + "/files/small" + i + ".png";
            photo.bigUrl = server.getBaseUrl() + "/files/big" + i + ".png";
            photos.add(photo);
        }
        PhotoViewPagerActivity activity = start(photos, 1);
        HackyViewPager pager = activity.findViewById(R.id.photo_viewpager);
        assertEquals(1, pager.getCurrentItem());
        assertArrayEquals(new boolean[]{false, true, false}, litDots(activity));

        pager.setCurrentItem(2);
        // The dots are updated by the pager's page-change handling, so the looper is idled before
        // they are read.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertArrayEquals(new boolean[]{false, false, true}, litDots(activity));

        // The test takes the pager's last child as the page now shown.
        ImageView page = (ImageView) pager.getChildAt(pager.getChildCount() - 1);
        // A tag of Boolean.TRUE is what the test waits for before using the page, and the width
        // check of 80 in the next test ties it to the big image being displayed.
        waitFor(() -> Boolean.TRUE.equals(page.getTag()));
        longPress(page, 10, 10);
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.tv_save_pic).performClick();
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("保存成功", ShadowToast.getTextOfLatestToast());
        File[] saved = new File(FileHelper.getUpLoadImagesDir()).listFiles();
        // Exactly one file, with the bytes of big2.png rather than small2.png.
        assertEquals(1, saved.length);
        assertArrayEquals(Files.readAllBytes(new File(tmp.getRoot(), "big2.png").toPath()),
                Files.readAllBytes(saved[0].toPath()));

        tap(page, 10, 10);
        assertTrue(activity.isFinishing());
        server.stop();
    }

    @Test
    public void aSmallImageArrivingAfterTheBigOneDoesNotReplaceIt() throws Exception {
        StubServer server = new StubServer(tmp.getRoot());
        png(new File(tmp.getRoot(), "big.png"), 80, 60, 0x224488);
        CountDownLatch release = new CountDownLatch(1);
        AtomicBoolean served = new AtomicBoolean();
        PhotoAlbum photo = new PhotoAlbum();
        photo.smallUrl = heldFile(png(tmp.newFile("small.png"), 8, 6, 0x884422), release, served);
        photo.bigUrl = server.getBaseUrl() + "/files/big.png";
        ArrayList<PhotoAlbum> photos = new ArrayList<>();
        photos.add(photo);
        HackyViewPager pager = start(photos, 0).findViewById(R.id.photo_viewpager);
        // With a single photo the only page is child 0.
        ImageView page = (ImageView) pager.getChildAt(0);
        waitFor(() -> Boolean.TRUE.equals(page.getTag()));
        assertEquals(80, shownWidth(page));
        release.countDown();
        // Waits for the held small image to be served and for the width to change, or until
        // timeout. A width that is still 80 shows the big image was kept.
        waitFor(() -> served.get() && shownWidth(page) != 80);
        assertEquals(80, shownWidth(page));
        server.stop();
    }

    @Test
    public void emptyAlbumCloses() {
        // With an empty list, position 0 has no photo, and the activity finishes immediately.
        assertTrue(start(new ArrayList<>(), 0).isFinishing());
    }
}
