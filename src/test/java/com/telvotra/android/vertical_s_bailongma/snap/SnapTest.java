/*
 * Robolectric tests for the snap screens: the poster editor with text stickers, the trim and edit
 * timelines, the player with its caching HTTP proxy, and an aspect-ratio helper. Videos never
 * exist as media; the video helper gives ShadowMediaMetadataRetriever a path's duration, size,
 * rotation and frames. Sticker styles and snaps come from a StubServer, and play records every
 * DataSource the media player opens in played. Several tests use idle to move the main looper's
 * clock, so delayed UI work such as hiding controls or loading frames can be checked without real
 * waiting; the reporting test sleeps for real because its controller reads the wall clock.
 */
package com.telvotra.android.vertical_s_bailongma.snap;

import static android.media.MediaMetadataRetriever.*;
import static android.view.MotionEvent.*;
import static com.telvotra.android.vertical_s_bailongma.TestUtil.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.JsonParser;
import com.telvotra.android.vertical_s_bailongma.R;
import com.telvotra.android.vertical_s_bailongma.config.WaquAPI;
import com.telvotra.android.vertical_s_bailongma.live.txy.invite_live.CropActivity;
import com.telvotra.android.vertical_s_bailongma.player.httpproxy.VideoCacheHttpProxy;
import com.telvotra.android.vertical_s_bailongma.snap.ui.SnapPlayActivity;
import com.telvotra.android.vertical_s_bailongma.snap.ui.SnapPosterCropActivity;
import com.telvotra.android.vertical_s_bailongma.snap.ui.SnapVideoCropActivity;
import com.telvotra.android.vertical_s_bailongma.snap.ui.SnapVideoEditActivity;
import com.telvotra.android.vertical_s_bailongma.snap.view.SnapPlayerView;
import com.telvotra.android.vertical_s_bailongma.snap.view.StickerView;
import com.telvotra.android.vertical_s_bailongma.snap.view.VideoCropSelectionView;
import com.telvotra.android.vertical_s_bailongma.snap.view.VideoEditSelectionView;
import com.telvotra.android.vertical_s_bailongma.ui.LaunchActivity;
import com.telvotra.android.vertical_s_bailongma.utils.VideoSaveCameraUtil;
import com.waqu.android.framework.analytics.Analytics;
import com.waqu.android.framework.session.Session;
import com.waqu.android.framework.store.model.Snap;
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
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.util.DataSource;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.time.Duration;

import javax.imageio.ImageIO;

import com.sun.net.httpserver.HttpServer;

import server.StubServer;

/**
 * Native graphics makes bitmaps hold real pixels, so the burnt cover can be read back with
 * ImageIO; the qualifiers fix a 320dp-wide mdpi screen, where one dp is one pixel, so the touch
 * coordinates below are stable.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w320dp-h640dp-mdpi")
public class SnapTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Recreated per test and, in two tests, again after being stopped on purpose.
     */
    private StubServer server;
    private File files;

    @Before
    public void setUp() throws Exception {
        files = tmp.newFolder("files");
        server = new StubServer(files);
        PrefsUtil.saveCommonStringPrefs(WaquAPI.PREF_HOST, server.getBaseUrl());
        UserInfo user = new UserInfo();
        user.uid = "u1";
        Session.getInstance().login(user);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** A video of ms, w x h, turned rotation, with a frame at each time the strips ask for. */
    private String video(int ms, int w, int h, int rotation) throws Exception {
        // Registers metadata and frames under a fresh temp path; the file itself stays empty.
        String path = tmp.newFile().getPath();
        ShadowMediaMetadataRetriever.addMetadata(path, METADATA_KEY_DURATION, "" + ms);
        ShadowMediaMetadataRetriever.addMetadata(path, METADATA_KEY_VIDEO_WIDTH, "" + w);
        ShadowMediaMetadataRetriever.addMetadata(path, METADATA_KEY_VIDEO_HEIGHT, "" + h);
        ShadowMediaMetadataRetriever.addMetadata(path, METADATA_KEY_VIDEO_ROTATION, "" + rotation);
        Bitmap frame = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        // For every split of the video into n = 1..32 parts, a frame is registered at each part
        // boundary k*ms/n and 100 ms after it, in microseconds. The two forms round differently:
        // for ms = 10000 and n = 3, k = 1 gives 3333 ms and 3433 ms. Each is computed as a long,
        // so a 60000 ms video does not overflow.
        for (long n = 1; n <= 32; n++) {
            for (long k = 0; k <= n; k++) {
                ShadowMediaMetadataRetriever.addFrame(path, k * ms / n * 1000, frame);
                ShadowMediaMetadataRetriever.addFrame(path, (100 + k * (ms / n)) * 1000, frame);
            }
        }
        return path;
    }

    private void addStyle() throws Exception {
        // A 100x40 style image with 10/5 side margins and a red font colour, served as the single
        // sticker style.
        png(new File(files, "st.png"), 100, 40, 0xFFCC00);
        server.addSnapRes(JsonParser.parseString("{'pic':'" + server.getBaseUrl() + "/files/st.png','marginLeft':10,"
                + "'marginTop':5,'marginRight':10,'marginBottom':5,'fontColor':'#FF0000'}").getAsJsonObject());
    }

    private Snap snap(int seconds) throws Exception {
        Snap snap = new Snap();
        // The video is 80x60 while the cover and the stored size are 40x30; the editor's result
        // takes its size from the video.
        snap.localPath = video(seconds * 1000, 80, 60, 0);
        snap.imgUrl = png(tmp.newFile("cover.jpg"), 40, 30, 0x00FF00).getPath();
        snap.width = 40;
        snap.height = 30;
        snap.duration = seconds;
        snap.videoSize = "40*30";
        return snap;
    }

    private static GridView grid(Activity a) {
        // The style grid is the first child of the snap_res_view container.
        return (GridView) ((ViewGroup) a.findViewById(R.id.snap_res_view)).getChildAt(0);
    }

    private static void idle(long ms) {
        // Advances the paused main looper by ms and runs every task that falls due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    @Test
    public void coverEditorGrabsCropsAndBurnsASticker() throws Exception {
        addStyle();
        LaunchActivity from = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        // The editor is started for a result with request code 123.
        SnapPosterCropActivity.invoke(from, snap(10));
        IntentForResult started = shadowOf(from).getNextStartedActivityForResult();
        assertEquals(123, started.requestCode);
        SnapPosterCropActivity a = Robolectric.buildActivity(SnapPosterCropActivity.class, started.intent).setup().get();
        ViewGroup strip = a.findViewById(R.id.thumb_gallery);
        ViewGroup frames = (ViewGroup) strip.getChildAt(0);
        // A 10-second video gives ten strip frames; waiting on the last one shows that all have
        // loaded.
        assertEquals(10, frames.getChildCount());
        waitFor(() -> ((ImageView) frames.getChildAt(9)).getDrawable() != null);
        assertNotNull(((ImageView) frames.getChildAt(9)).getDrawable());
        // Scrolling to the far end and back to 0 leaves a grabbed frame saved under the key 10000,
        // with no file under the key 0, and shows it 80 px wide.
        strip.scrollTo(5000, 0);
        strip.scrollTo(0, 0);
        ImageView cover = a.findViewById(R.id.iv_snap_crop_view);
        waitFor(() -> shownWidth(cover) == 80);
        assertTrue(new File(SnapHandler.generalImgUrl("10000")).isFile());
        assertFalse(new File(SnapHandler.generalImgUrl("0")).exists());

        // The crop entry passes that grabbed frame file to CropActivity, and the crop's result is
        // fed back to the editor.
        a.findViewById(R.id.iv_snap_crop_entry).performClick();
        IntentForResult crop = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(SnapHandler.generalImgUrl("10000"), crop.intent.getStringExtra("path"));
        CropActivity cropActivity = Robolectric.buildActivity(CropActivity.class, crop.intent).setup().get();
        cropActivity.findViewById(R.id.tv_title_action).performClick();
        Intent cropped = shadowOf(cropActivity).getResultIntent();
        shadowOf(a).receiveResult(crop.intent, Activity.RESULT_OK, cropped);

        // The style grid must hold one cell whose image has loaded before a style can be tapped.
        waitFor(() -> grid(a).getChildCount() == 1 && shownWidth((ImageView) grid(a).getChildAt(0)) > 0);
        RelativeLayout stickers = a.findViewById(R.id.stickerview_layout);
        EditText text = a.findViewById(R.id.et_snap_text);
        // Tapping the style adds a sticker whose text follows the EditText.
        grid(a).performItemClick(grid(a).getChildAt(0), 0, 0);
        text.setText("Hi");
        assertEquals("Hi", ((StickerView) stickers.getChildAt(0)).getText());
        idle(200);
        View sticker = stickers.getChildAt(0);
        // A tap 12 px inside the sticker's top-right corner removes it, leaving no sticker.
        tap(stickers, sticker.getRight() - 12, sticker.getTop() + 12);
        assertEquals(0, stickers.getChildCount());

        grid(a).performItemClick(grid(a).getChildAt(0), 0, 0);
        text.setText("Hello");
        idle(200);
        // Confirming returns the cropped file as imgUrl, with the 80x60 video size as width and
        // height.
        a.findViewById(R.id.img_action).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        Snap result = (Snap) shadowOf(a).getResultIntent().getSerializableExtra("snap");
        assertEquals(cropped.getStringExtra("crop_img_path"), result.imgUrl);
        assertEquals(80, result.width);
        assertEquals(60, result.height);
        BufferedImage burnt = ImageIO.read(new File(result.imgUrl));
        // The image with the burnt-in sticker is 320x240, the same 4:3 shape as the 80x60 video.
        assertEquals(320, burnt.getWidth());
        assertEquals(240, burnt.getHeight());
    }

    @Test
    public void stickerStylesShowTheFailureAndRetry() throws Exception {
        // The server is down before the editor opens, so the style load fails and shows the retry
        // text.
        server.stop();
        SnapPosterCropActivity a = Robolectric.buildActivity(SnapPosterCropActivity.class, new Intent().putExtra("snap", snap(3))).setup().get();
        TextView status = a.findViewById(R.id.tv_load_status);
        waitFor(status::isShown);
        assertEquals("加载失败，点击重试", status.getText().toString());
        // A new stub means a new base URL, so the host preference is saved again before the retry.
        server = new StubServer(files);
        PrefsUtil.saveCommonStringPrefs(WaquAPI.PREF_HOST, server.getBaseUrl());
        addStyle();
        status.performClick();
        waitFor(() -> grid(a).getAdapter().getCount() == 1);
        assertFalse(status.isShown());
    }

    private static <T extends Activity> T open(Class<T> type, String video) {
        // Both trim and edit screens take the path as video_path; idling 100 ms lets posted layout
        // and thumbnail work run.
        T activity = Robolectric.buildActivity(type, new Intent().putExtra("video_path", video)).setup().get();
        idle(100);
        return activity;
    }

    /** The screen's views, top down; the last two are the selection and its range. */
    private static ViewGroup root(Activity a) {
        // The first child of the content view holds the screen's views in order.
        return (ViewGroup) ((ViewGroup) a.findViewById(android.R.id.content)).getChildAt(0);
    }

    @SuppressWarnings("unchecked")
    private static <T extends View> T selection(Activity a) {
        return (T) root(a).getChildAt(root(a).getChildCount() - 2);
    }

    private static String range(Activity a) {
        return ((TextView) root(a).getChildAt(root(a).getChildCount() - 1)).getText().toString();
    }

    private static void drag(View v, float dx) {
        // Presses at (5, 5) inside the view, moves dx pixels sideways and releases there.
        touch(v, ACTION_DOWN, 5, 5);
        touch(v, ACTION_MOVE, 5 + dx, 5);
        touch(v, ACTION_UP, 5 + dx, 5);
    }

    @Test
    public void trimRangeAndEditTimeline() throws Exception {
        // A 60 s video starts with a 0 to 30 s range, so 30 s is the default longest selection.
        SnapVideoCropActivity a = open(SnapVideoCropActivity.class, video(60000, 64, 36, 0));
        VideoCropSelectionView v = selection(a);
        assertEquals("0.0s - 30.0s  64x36", range(a));
        // A 50 px drag of the left handle moves the start to 5.0 s, which is 100 ms per pixel at
        // this screen size.
        drag(v.findViewById(R.id.video_selection_seek_left), 50);
        assertEquals("5.0s - 30.0s  64x36", range(a));
        // Dragging the right handle 1000 px left stops at a cut of 3000 ms rather than going below
        // it.
        drag(v.findViewById(R.id.video_selection_seek_right), -1000);
        assertEquals(3000, v.getVideoCutTime());
        // Scrolling the thumbnails to x = 200 shifts the range by 200 * 0.1 = 20 s: 5 + 20 = 25 s,
        // and 25 + 3 = 28 s.
        v.findViewById(R.id.video_thumbnails_background).scrollTo(100, 0);
        v.findViewById(R.id.video_thumbnails_background).scrollTo(200, 0);
        assertEquals("25.0s - 28.0s  64x36", range(a));

        // A saved sp_record_max of 20 caps the default range at 20 s for a new screen.
        PrefsUtil.saveCommonIntPrefs("sp_record_max", 20);
        assertEquals("0.0s - 20.0s  64x36", range(open(SnapVideoCropActivity.class, video(60000, 64, 36, 0))));
        // A 90-degree rotation swaps the size to 36x64, and a 10 s video caps the range at its own
        // length.
        assertEquals("0.0s - 10.0s  36x64", range(open(SnapVideoCropActivity.class, video(10000, 64, 36, 90))));

        SnapVideoEditActivity e = open(SnapVideoEditActivity.class, video(10000, 50, 50, 0));
        VideoEditSelectionView ev = selection(e);
        ViewGroup thumbs = ev.findViewById(R.id.video_thumbnails);
        waitFor(() -> ((ImageView) thumbs.getChildAt(0)).getDrawable() != null);
        // The edit screen shows seven thumbnails for a 10 s video and no size in its range text.
        assertEquals(7, thumbs.getChildCount());
        assertNotNull(((ImageView) thumbs.getChildAt(6)).getDrawable());
        assertEquals("0.0s - 10.0s", range(e));
    }

    @Test
    public void editScreenAddsTextStickersWithTimeRangesAndDeletesThem() throws Exception {
        SnapVideoEditActivity e = open(SnapVideoEditActivity.class, video(10000, 50, 50, 0));
        // The sticker frame is the first child and the input row the second; the row holds the
        // EditText and then the add button.
        RelativeLayout frame = (RelativeLayout) root(e).getChildAt(0);
        ViewGroup input = (ViewGroup) root(e).getChildAt(1);
        for (String text : new String[]{"Hi", "Yo"}) {
            ((EditText) input.getChildAt(0)).setText(text);
            input.getChildAt(1).performClick();
        }
        idle(100);
        // The second sticker is the newer one, and only it shows its controller.
        StickerView first = (StickerView) frame.getChildAt(0), second = (StickerView) frame.getChildAt(1);
        assertEquals("Yo", second.getText());
        VideoEditSelectionView ev = selection(e);
        ViewGroup rows = ev.findViewById(R.id.snap_res_select);
        // Each text sticker gets its own time row in the selection view.
        assertEquals(2, rows.getChildCount());
        assertFalse(first.isShowDrawController());
        // Moving the row's end from x = 318 to x = 160, about half of the 320 px width, sets its
        // end to 5000 ms of the 10 s video.
        touch(second.mResSelectView, ACTION_DOWN, 318, 10);
        touch(second.mResSelectView, ACTION_MOVE, 160, 10);
        assertEquals(5000, second.mResSelectView.mEndPos);
        // At 7000 ms, past that end, the second sticker is hidden.
        ev.notifySnapRes(7000);
        assertEquals(View.GONE, second.getVisibility());
        ev.notifySnapRes(3000);

        float x = frame.getWidth() / 2f, y = frame.getHeight() / 2f;
        // A drag from the frame's centre moves the selected second sticker 100 px down.
        touch(frame, ACTION_DOWN, x, y);
        touch(frame, ACTION_MOVE, x, y + 100);
        touch(frame, ACTION_UP, x, y + 100);
        assertEquals(100, second.getTranslationY(), 0);
        // After that move, a tap at the centre selects the first sticker and deselects the second.
        tap(frame, x, y);
        assertTrue(first.isShowDrawController());
        assertFalse(second.isShowDrawController());
        // The corner tap removes the first sticker and its time row, so the only row left is the
        // second sticker's.
        tap(frame, first.getRight() - 12, first.getTop() + 12);
        assertEquals(1, frame.getChildCount());
        assertEquals(1, rows.getChildCount());
        assertSame(second.mResSelectView, rows.getChildAt(0));
    }

    /**
     * Each DataSource the media player is asked to open, in order; played.get(0) is the first one
     * opened.
     */
    private final List<DataSource> played = new ArrayList<>();

    /** The network is of that type, or none for -1. */
    private static void network(int type) {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // Any negative type means no active network; otherwise the network is a connected one of
        // that type.
        shadowOf(cm).setActiveNetworkInfo(type < 0 ? null : ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true, true));
    }

    private SnapPlayActivity play(String id, int network) throws Exception {
        // Only the first call for an id writes a 5000-byte video and a 32x18 image and registers
        // the snap as 320x180; later calls reuse them, so the server list is not duplicated.
        if (!new File(files, id + ".mp4").exists()) {
            Files.write(new File(files, id + ".mp4").toPath(), new byte[5000]);
            png(new File(files, id + ".png"), 32, 18, 0x3366cc);
            String url = server.getBaseUrl() + "/files/" + id;
            server.addSnap(JsonParser.parseString("{'qudianId':'" + id + "','playUrl':'" + url + ".mp4','imgUrl':'" + url
                    + ".png','width':320,'height':180,'videoSize':'320*180'}").getAsJsonObject());
        }
        network(network);
        // Every source opened is recorded and reported as a 10 s media with a 100 ms preparation
        // delay; one info event is scheduled 1 ms in.
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            played.add(source);
            ShadowMediaPlayer.MediaInfo info = new ShadowMediaPlayer.MediaInfo(10000, 100);
            info.scheduleInfoAtOffset(1, 3, 0);
            return info;
        });
        SnapPlayActivity a = Robolectric.buildActivity(SnapPlayActivity.class, new Intent().putExtra("qudianId", id)).setup().get();
        // The player view is laid out 180 px high once the snap's details have loaded; idling 200
        // ms lets preparation finish.
        waitFor(() -> a.findViewById(R.id.ijk_player).getLayoutParams().height == 180);
        idle(200);
        return a;
    }

    @Test
    public void snapPlaysThroughTheProxyLoopsPausesAndThenFromTheCache() throws Exception {
        SnapPlayActivity a = play("s1", ConnectivityManager.TYPE_WIFI);
        SnapPlayerView player = a.findViewById(R.id.ijk_player);
        String proxied = VideoCacheHttpProxy.getInstance().getProxyUrl(server.getBaseUrl() + "/files/s1.mp4", "s1");
        // The first open goes through the proxy URL built from the snap's play URL and id.
        assertEquals(DataSource.toDataSource(proxied), played.get(0));
        waitFor(() -> shownWidth(a.findViewById(R.id.img_snap_bg)) == 32);
        assertEquals(View.GONE, a.findViewById(R.id.img_snap_bg).getVisibility());
        // Playing records the id in the history preferences.
        assertTrue(a.getSharedPreferences("history", 0).getString("snaps", "").contains("\"s1\""));
        // After 12 s of a 10 s media the player is still playing, so playback loops.
        idle(12000);
        assertTrue(player.isPlaying());
        a.getPlayController().onPause();
        // Pausing and resuming after 1 s keeps the position within 50 ms.
        long at = player.getCurrentPosition();
        idle(1000);
        a.getPlayController().onResume();
        assertEquals(at, player.getCurrentPosition(), 50);
        // A screen-off broadcast stops playback once the looper runs.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        idle(0);
        assertFalse(player.isPlaying());

        View timeBar = a.findViewById(R.id.rl_mediacontroller_time_pp);
        // A tap shows the time bar, and after 2 s it hides again.
        tap(a.getPlayController(), 10, 10);
        assertTrue(timeBar.isShown());
        idle(2000);
        assertFalse(timeBar.isShown());
        boolean[] doubled = {false};
        a.getPlayController().setOnDoubleClickListener(e -> doubled[0] = true);
        // A press, a release and a second press 100 ms later count as a double click.
        touch(a.getPlayController(), ACTION_DOWN, 10, 10);
        touch(a.getPlayController(), ACTION_UP, 10, 10);
        idle(100);
        touch(a.getPlayController(), ACTION_DOWN, 10, 10);
        assertTrue(doubled[0]);

        // Reading the whole 5000 bytes through the proxy is what makes a cached file appear for
        // s1.
        try (InputStream in = new URL(proxied).openStream()) {
            assertEquals(5000, in.readAllBytes().length);
        }
        waitFor(() -> VideoCacheHttpProxy.getCachedPath("s1") != null);
        // Played again with no network, the snap opens the cached file instead of the proxy URL.
        play("s1", -1);
        assertEquals(DataSource.toDataSource(VideoCacheHttpProxy.getCachedPath("s1")), played.get(played.size() - 1));
    }

    @Test
    public void snapReportsItsPlayingTimeWithoutThePauses() throws Exception {
        // The controller reads the real clock: the played stretches are in the report, the paused ones not.
        long begun = System.currentTimeMillis();
        SnapPlayActivity a = play("s3", ConnectivityManager.TYPE_WIFI);
        Thread.sleep(300);
        a.getPlayController().onPause();
        Thread.sleep(1500);
        a.getPlayController().onResume();
        Thread.sleep(300);
        a.getPlayController().pauseVideo();
        Thread.sleep(1500);
        a.getPlayController().continuePlay();
        Thread.sleep(300);
        a.getPlayController().onPause();
        Thread.sleep(1500);
        a.getPlayController().stopPlaySnap(false);
        List<String> lines = Files.readAllLines(Analytics.getLogFile().toPath());
        String ist = lines.get(lines.size() - 1);
        long played = Long.parseLong(ist.replaceAll(".*\tsd:(\\d+).*", "$1"));
        assertTrue(ist, ist.startsWith("ist\t") && played >= 900 && played <= System.currentTimeMillis() - begun - 4500);
    }

    @Test
    public void snapAsksOnMobileDataAndOffersRetryWithoutNetwork() throws Exception {
        // With no network an error alert shows; once Wi-Fi is back, its negative button retries
        // and playback starts with one source opened.
        SnapPlayActivity a = play("s2", -1);
        AlertDialog error = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(error.isShowing());
        network(ConnectivityManager.TYPE_WIFI);
        error.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        waitFor(((SnapPlayerView) a.findViewById(R.id.ijk_player))::isPlaying);
        assertEquals(1, played.size());

        // On mobile data nothing is opened until the custom dialog's positive button is pressed,
        // which makes it two sources.
        SnapPlayActivity mobile = play("s2", ConnectivityManager.TYPE_MOBILE);
        assertEquals(1, played.size());
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_dialog_positive).performClick();
        waitFor(((SnapPlayerView) mobile.findViewById(R.id.ijk_player))::isPlaying);
        assertEquals(2, played.size());

        SnapPlayActivity offline = play("s2", -1);
        // Offline again, the alert's positive button finishes the screen.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle(0);
        assertTrue(offline.isFinishing());
    }

    @Test
    public void proxyCachesOnlyWholeVideos() throws Exception {
        // This server announces 5000 bytes but sends only 100 and closes, so the read through the
        // proxy fails.
        HttpServer cut = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        cut.createContext("/", exchange -> {
            exchange.sendResponseHeaders(200, 5000);
            exchange.getResponseBody().write(new byte[100]);
            exchange.close();
        });
        cut.start();
        try (InputStream in = new URL(VideoCacheHttpProxy.getInstance().getProxyUrl("http://127.0.0.1:" + cut.getAddress().getPort(), "cut")).openStream()) {
            in.readAllBytes();
        } catch (IOException expected) {
        }
        cut.stop(0);
        assertNull(VideoCacheHttpProxy.getCachedPath("cut"));
    }

    @Test
    public void aspectRatioOfASize() {
        // 1280*720 gives 1280/720 = 16/9; an empty size, a single number or a zero width all fall
        // back to 0.75.
        assertEquals(16 / 9f, VideoSaveCameraUtil.getAspectRatio("1280*720"), 1e-6);
        assertEquals(0.75f, VideoSaveCameraUtil.getAspectRatio(""), 0);
        assertEquals(0.75f, VideoSaveCameraUtil.getAspectRatio("720"), 0);
        assertEquals(0.75f, VideoSaveCameraUtil.getAspectRatio("0*720"), 0);
    }
}
