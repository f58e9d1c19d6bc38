/*
 * Runs NativePlayerActivity under Robolectric through the three ways it is opened:
 * NativePlayerActivity.invoke from the launch screen, a VIEW intent resolved through the manifest,
 * and a content URI answered by a local provider. The tests check playback, the title on the
 * controller, the position kept across pause and resume, what happens when a clip ends, and how
 * error cases exit. Each clip is registered with ShadowMediaPlayer before it is opened, because
 * the shadow player plays only data sources it has media info for. Time moves only when the main
 * looper is idled, so every timed assertion follows an explicit idle call.
 */
package com.telvotra.android.vertical_s_bailongma.ui;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.telvotra.android.vertical_s_bailongma.R;
import com.telvotra.android.vertical_s_bailongma.ui.extendviews.ExtendIjkVideoView;
import com.waqu.android.framework.analytics.Analytics;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

import server.StubServer;

@RunWith(RobolectricTestRunner.class)
public class NativePlayerActivityTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * The Robolectric application, used both to build shadow data sources and to send the
     * screen-off broadcast.
     */
    private final Context ctx = RuntimeEnvironment.getApplication();

    /** Gives the player a 10 s clip behind this URI, prepared 100 ms after it is opened. */
    private Uri playable(Uri uri) {
        // The data source is keyed by this exact URI, so callers open the returned value unchanged
        // to be sure the activity asks for the registered source.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(ctx, uri), new ShadowMediaPlayer.MediaInfo(10000, 100));
        return uri;
    }

    /** Opens the player as the app does: invoke from another screen. */
    private ActivityController<NativePlayerActivity> invoke(String url, boolean isOnLine) {
        // A fully set-up LaunchActivity gives invoke a real Activity to start from, and its shadow
        // captures the started intent instead of launching anything.
        LaunchActivity from = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        NativePlayerActivity.invoke(from, null, url, isOnLine);
        // The captured intent is replayed into a fresh NativePlayerActivity, so the test runs on
        // exactly the extras that invoke writes.
        return start(shadowOf(from).getNextStartedActivity());
    }

    private ActivityController<NativePlayerActivity> start(Intent intent) {
        ActivityController<NativePlayerActivity> c = Robolectric.buildActivity(NativePlayerActivity.class, intent).setup();
        // 200 ms covers the 100 ms preparation delay, so playback has begun before any caller
        // asserts.
        idle(200);
        return c;
    }

    private static void idle(long ms) {
        // Advances the paused main looper's clock and runs every posted or delayed task that falls
        // due, including the shadow player's completion once the 10000 ms clip has run out.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /**
     * Searches the view tree depth first for a visible TextView whose text matches exactly.
     * isShown also requires every ancestor to be visible, so a hidden controller gives false even
     * when its label is still set.
     */
    private static boolean shows(View v, String text) {
        if (v.isShown() && v instanceof TextView && text.equals(((TextView) v).getText().toString()))
            return true;
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
                if (shows(((ViewGroup) v).getChildAt(i), text))
                    return true;
        return false;
    }

    @Test
    public void localFilePlaysShowsNameResumesWhereItPausedAndClosesAtEnd() throws Exception {
        // The file is empty, and only the registered media info makes it playable;
        // unplayableFileToastsAndInAppStartCloses opens the same kind of file without registering
        // it.
        Uri clip = playable(Uri.fromFile(tmp.newFile("clip.mp4")));
        ActivityController<NativePlayerActivity> c = invoke(clip.toString(), false);
        NativePlayerActivity a = c.get();
        ExtendIjkVideoView video = a.findViewById(R.id.video_view);
        View controller = a.findViewById(R.id.ijk_video_controller);
        assertTrue(video.isPlaying());
        assertTrue(shows(controller, "clip.mp4"));
        // The controller must hide itself within these 3 s, and by then the analytics log must
        // hold a play line with the tab-separated fields checked below.
        idle(3000);
        assertFalse(controller.isShown());
        assertTrue(new String(Files.readAllBytes(Analytics.getLogFile().toPath()), "UTF-8").contains("ploc\trefer:pnp\tseq:"));

        c.pause();
        // Playback started about 100 ms into the first 200 ms idle, so the position here is about
        // 3100 ms, and the check for more than 2000 ms shows that pausing kept the real progress.
        long saved = video.getCurrentPosition();
        assertTrue(saved > 2000 && !video.isPlaying());
        // Two seconds pass while paused. After resume the position must still be within 50 ms of
        // saved, which shows the clip neither ran on nor restarted from zero.
        idle(2000);
        c.resume();
        assertTrue(video.isPlaying());
        assertEquals(saved, video.getCurrentPosition(), 50);

        // 10000 ms is more than the roughly 6900 ms left in the clip, so completion fires, and an
        // in-app start then finishes the activity.
        idle(10000);
        assertTrue(a.isFinishing());
    }

    @Test
    public void httpVideoPausesWhenScreenGoesOffStaysPausedOnResumeAndBackCloses() throws Exception {
        File dir = tmp.newFolder("files");
        // The 1024 zero bytes give the server a real file to serve, but whether it plays still
        // depends only on the registered media info.
        Files.write(new File(dir, "live.mp4").toPath(), new byte[1024]);
        StubServer server = new StubServer(dir);
        try {
            String url = playable(Uri.parse(server.getBaseUrl() + "/files/live.mp4")).toString();
            ActivityController<NativePlayerActivity> c = invoke(url, true);
            NativePlayerActivity a = c.get();
            ExtendIjkVideoView video = a.findViewById(R.id.video_view);
            assertTrue(video.isPlaying());
            assertTrue(shows(a.findViewById(R.id.ijk_video_controller), "live.mp4"));

            idle(1000);
            // Idling for 0 ms delivers the queued broadcast without moving the clock.
            ctx.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
            idle(0);
            assertFalse(video.isPlaying());
            // Unlike the local case, a video paused by the screen going off must stay paused
            // through a pause and resume cycle.
            c.pause().resume();
            assertFalse(video.isPlaying());

            a.findViewById(R.id.title_left_back).performClick();
            assertTrue(a.isFinishing());
        } finally {
            // The server is stopped in finally so that a failed assertion does not leave it
            // running.
            server.stop();
        }
    }

    /** Another app's video, as the media store would give it. */
    public static class Videos extends ContentProvider {
        /**
         * Static because Robolectric creates the provider instance itself, so it must be set
         * before setupContentProvider and it is returned in every row.
         */
        static String path;

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // The cursor's columns follow the caller's projection. A two-column projection gets
            // the path and the title "Holiday", which the controller is later expected to show.
            // Any other length gets the path alone.
            MatrixCursor cursor = new MatrixCursor(projection);
            cursor.addRow(projection.length > 1 ? new Object[]{path, "Holiday"} : new Object[]{path});
            return cursor;
        }

        @Override public boolean onCreate() { return true; }
        /**
         * Matches the type set on the VIEW intent in openFromOutside.
         */
        @Override public String getType(Uri uri) { return "video/mp4"; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    /** Opens a video the way another app does, through the manifest's VIEW filter. */
    private NativePlayerActivity openFromOutside(Uri uri) {
        Intent view = new Intent(Intent.ACTION_VIEW).setDataAndType(uri, "video/mp4");
        // Resolving with flags 0 checks that the manifest's filter accepts this data and type, and
        // the assertion fails early if a different activity would handle it.
        String name = ctx.getPackageManager().resolveActivity(view, 0).activityInfo.name;
        assertEquals(NativePlayerActivity.class.getName(), name);
        // The same intent, only made explicit, so the activity receives what an outside app would
        // send.
        return start(view.setClassName(ctx, name)).get();
    }

    @Test
    public void outsideContentUriPlaysItsFileAndEndDialogGoesToLaunch() throws Exception {
        Videos.path = tmp.newFile("v7.mp4").getAbsolutePath();
        Robolectric.setupContentProvider(Videos.class, "test.videos");
        playable(Uri.parse("file://" + Videos.path));
        NativePlayerActivity a = openFromOutside(Uri.parse("content://test.videos/video/7"));
        assertTrue(((ExtendIjkVideoView) a.findViewById(R.id.video_view)).isPlaying());
        // "Holiday" can only come from the provider's second column, not from the URI.
        assertTrue(shows(a.findViewById(R.id.ijk_video_controller), "Holiday"));

        // At the end of the clip an outside start shows a dialog and keeps the activity open,
        // instead of finishing as an in-app start does.
        idle(10000);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing() && !a.isFinishing());
        assertTrue(shows(dialog.getWindow().getDecorView(), "去蛙趣视频看看兴趣视频?"));
        // The positive button both finishes the player and starts LaunchActivity, checked through
        // the next started intent.
        dialog.findViewById(R.id.tv_dialog_positive).performClick();
        assertTrue(a.isFinishing());
        assertEquals(LaunchActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void outsideStartEndDialogCannotBeDismissedAndDeclineCloses() throws Exception {
        NativePlayerActivity a = openFromOutside(playable(Uri.fromFile(tmp.newFile("v.mp4"))));
        idle(10000);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Back must not dismiss the dialog, so the user has to pick one of its buttons.
        dialog.onBackPressed();
        assertTrue(dialog.isShowing() && !a.isFinishing());
        dialog.findViewById(R.id.tv_dialog_cancel).performClick();
        assertTrue(a.isFinishing());
        // Declining finishes the player without starting any other screen.
        assertNull(shadowOf(a).getNextStartedActivity());
    }

    @Test
    public void unplayableFileToastsAndInAppStartCloses() throws Exception {
        // The file exists but has no registered media info, so the shadow player cannot play it.
        // The activity shows the toast and, because it was started in-app, finishes.
        NativePlayerActivity a = invoke(Uri.fromFile(tmp.newFile("broken.mp4")).toString(), false).get();
        assertEquals("无法播放视频", ShadowToast.getTextOfLatestToast());
        assertTrue(a.isFinishing());
    }

    @Test
    public void noUrlClosesAtOnce() {
        // An empty URL finishes the activity at once, and no analytics log file exists afterwards.
        assertTrue(invoke("", false).get().isFinishing());
        assertFalse(Analytics.getLogFile().exists());
    }
}
