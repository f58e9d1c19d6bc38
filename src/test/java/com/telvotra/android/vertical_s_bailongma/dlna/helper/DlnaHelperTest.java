package com.telvotra.android.vertical_s_bailongma.dlna.helper;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.ProgressDialog;
import android.os.Looper;
import android.widget.ListView;

import com.telvotra.android.vertical_s_bailongma.TestUtil;
import com.telvotra.android.vertical_s_bailongma.dlna.cling.transport.Network;
import com.telvotra.android.vertical_s_bailongma.dlna.util.DlnaUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import renderer.MediaRenderer;

@RunWith(RobolectricTestRunner.class)
public class DlnaHelperTest {
    private static final String URL = "http://127.0.0.1/clip.mp4";
    private final Application mApp = RuntimeEnvironment.getApplication();
    private final MediaRenderer mTv1 = new MediaRenderer("客厅电视");
    private final MediaRenderer mTv2 = new MediaRenderer("卧室电视");
    private final List<String> mEvents = new ArrayList<>();
    private Activity mActivity;
    private DlnaHelper mHelper;

    @Before
    public void setUp() {
        // The renderers' player opens URL as a 3 s clip, and no other URL.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(URL), new ShadowMediaPlayer.MediaInfo(3000, 0));
        mActivity = Robolectric.buildActivity(Activity.class).setup().get();
        Network.join(mTv1);
        Network.join(mTv2);
        mHelper = DlnaHelper.getInstance();
        // The proxy answers every listener method the same way, so events read like
        // "getProgress[3, 1]". A call without arguments is recorded as its name alone.
        mHelper.setDlnaControlListener((DlnaHelper.DlnaControlListener) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class[]{DlnaHelper.DlnaControlListener.class}, (p, m, a) -> mEvents.add(m.getName() + (a == null ? "" : Arrays.toString(a)))));
        // The first test expects both renderers in mDeviceItems straight after this bind, before
        // any refresh.
        TestUtil.bindUpnp(mHelper.getServiceConnection(null));
    }

    @After
    public void tearDown() {
        Network.leave(mTv1);
        Network.leave(mTv2);
        // Releasing also stops the chosen renderer and unbinds the connection, as the end of the
        // first test checks.
        DlnaHelper.getInstance().releaseUpnpServer();
    }

    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private String lastEvent() {
        // Throws when no event has been recorded yet.
        return mEvents.get(mEvents.size() - 1);
    }

    @Test
    public void castsToTheChosenRenderer() {
        assertEquals("[客厅电视, 卧室电视]", mHelper.mDeviceItems.toString());
        mHelper.refreshDevices();
        assertEquals("[客厅电视, 卧室电视]", mHelper.mDeviceItems.toString());
        mHelper.showDevices(mActivity, URL, () -> mEvents.add("chosen"));
        ListView list = (ListView) shadowOf(mApp).getLatestPopupWindow().getContentView();
        assertEquals(2, list.getCount());
        // Position 1 is the second renderer, so the target becomes 卧室电视 and the chosen callback
        // runs once.
        list.performItemClick(null, 1, 1);
        assertEquals("卧室电视", mHelper.mTargetDeviceItem.toString());
        assertEquals("[chosen]", mEvents.toString());

        mHelper.mPlayUrl = URL;
        mHelper.connect();
        ProgressDialog dialog = (ProgressDialog) ShadowDialog.getLatestDialog();
        assertEquals("连接中，请稍后...", shadowOf(dialog).getMessage());
        // In the getProgress events, the arguments are the 3 s clip's length and the position in
        // seconds. Seeking to 2 later gives [3, 2].
        idle(1600);
        assertEquals(URL, mTv2.getUri());
        assertEquals("PLAYING", mTv2.getState());
        assertTrue(mEvents.contains("connectSuc") && mEvents.contains("getProgress[3, 1]"));
        assertFalse(dialog.isShowing());
        mHelper.pause();
        assertEquals("PAUSED_PLAYBACK", mTv2.getState());
        mHelper.seekBarPosition(2);
        idle(600);
        assertEquals("getProgress[3, 2]", lastEvent());
        mHelper.stop();
        assertEquals("STOPPED", mTv2.getState());
        // Stopping leaves no message 13 queued on the helper's handler.
        assertFalse(mHelper.getHandler().hasMessages(13));

        // Cast again from another screen: its own list, listener and dialog; one poll to the end.
        Activity second = Robolectric.buildActivity(Activity.class).setup().get();
        mHelper.showDevices(second, URL, () -> mEvents.add("chosen again"));
        ((ListView) shadowOf(mApp).getLatestPopupWindow().getContentView()).performItemClick(null, 1, 1);
        assertEquals("chosen again", lastEvent());
        mHelper.connect();
        // The second connect shows a dialog of its own rather than reusing the first screen's.
        assertNotSame(dialog, ShadowDialog.getLatestDialog());
        // Five seconds runs past the 3 s clip, so the last progress reports the end, [3, 3], and
        // nothing stays queued.
        idle(5000);
        assertEquals("getProgress[3, 3]", lastEvent());
        assertFalse(mHelper.getHandler().hasMessages(13));

        mHelper.play();
        // Leaving the network drops the renderer from mDeviceItems without a refresh.
        Network.leave(mTv1);
        assertEquals("[卧室电视]", mHelper.mDeviceItems.toString());
        // The connection is taken before release so the test can check afterwards that it was
        // unbound.
        MySerceConnection connection = mHelper.getServiceConnection(null);
        mHelper.releaseUpnpServer();
        assertEquals("STOPPED", mTv2.getState());
        assertTrue(mHelper.mDeviceItems.isEmpty());
        assertTrue(shadowOf(mApp).getUnboundServiceConnections().contains(connection));
    }

    @Test
    public void refusedUrlAndLostRendererFail() {
        // The shadow player has media info only for URL, so the renderer cannot open this one. It
        // stays NO_MEDIA_PRESENT and the listener gets connectFail.
        mHelper.mPlayUrl = "http://127.0.0.1/clip.mkv";
        mHelper.connect();
        idle(100);
        assertEquals("NO_MEDIA_PRESENT", mTv1.getState());
        assertEquals("connectFail", lastEvent());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        mHelper.mPlayUrl = URL;
        mHelper.connect();
        idle(600);
        // Losing the renderer mid-cast sends the connect error broadcast and leaves no message 13
        // queued.
        Network.leave(mTv1);
        idle(1000);
        assertEquals("com.zxt.droiddlna.action.video.connect.error", shadowOf(mApp).getBroadcastIntents().get(0).getAction());
        assertFalse(mHelper.getHandler().hasMessages(13));
        // Sending message 17 straight to the handler ends in playFail.
        mHelper.getHandler().sendEmptyMessage(17);
        idle(0);
        assertEquals("playFail", lastEvent());
    }

    @Test
    public void timesConvert() {
        // An h:mm:ss time becomes seconds: 1*3600 + 2*60 + 3 = 3723. A fraction is dropped, and
        // null or non-time text gives 0.
        assertEquals(3723, DlnaUtils.getRealTime("1:02:03"));
        assertEquals(10, DlnaUtils.getRealTime("0:00:10.500"));
        assertEquals(0, DlnaUtils.getRealTime("NOT_IMPLEMENTED"));
        assertEquals(0, DlnaUtils.getRealTime(null));
        // The reverse conversion, with the hour left unpadded.
        assertEquals("1:02:03", DlnaUtils.secToTime(3723));
    }
}
