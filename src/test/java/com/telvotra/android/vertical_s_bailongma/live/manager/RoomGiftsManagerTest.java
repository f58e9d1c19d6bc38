package com.telvotra.android.vertical_s_bailongma.live.manager;

import static com.telvotra.android.vertical_s_bailongma.TestUtil.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.telvotra.android.vertical_s_bailongma.R;
import com.telvotra.android.vertical_s_bailongma.im.model.DrawPoint;
import com.telvotra.android.vertical_s_bailongma.im.model.ImExtUserInfo;
import com.telvotra.android.vertical_s_bailongma.live.txy.view.LiveJoinEnterView;
import com.telvotra.android.vertical_s_bailongma.live.txy.view.LiveNewEnterEfView;
import com.telvotra.android.vertical_s_bailongma.live.txy.view.LiveShowGestureGiftView;
import com.waqu.android.framework.utils.FileHelper;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.time.Duration;
import java.util.Arrays;

import server.StubServer;

@RunWith(RobolectricTestRunner.class)
public class RoomGiftsManagerTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private final RoomGiftsManager manager = RoomGiftsManager.getInstance();
    private Activity activity;
    private FrameLayout container;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        container = new FrameLayout(activity);
        container.setId(R.id.v_root_container);
        activity.setContentView(container);
    }

    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private static ImExtUserInfo drawn(String comment) {
        ImExtUserInfo info = new ImExtUserInfo();
        info.drawComment = comment;
        info.pointList = Arrays.asList(new DrawPoint(), new DrawPoint());
        return info;
    }

    @Test
    public void drawnGiftsPlayOneAfterAnother() {
        LiveShowGestureGiftView view = new LiveShowGestureGiftView(activity);
        TextView sender = view.findViewById(R.id.sender_name);
        manager.setGiftLayout(view);
        manager.addGift2Queue(drawn("first"));
        manager.addGift2Queue(drawn("second"));
        assertSame(container, view.getParent());
        assertEquals("first", sender.getText().toString());

        idle(2900);
        assertEquals("first", sender.getText().toString());
        idle(200);
        assertEquals("second", sender.getText().toString());
        assertSame(container, view.getParent());

        idle(3100);
        assertFalse(view.isShowing());
        assertNull(view.getParent());
    }

    @Test
    public void entryEffectDownloadsItsPicturesAndJoinGoesToTheBanner() throws Exception {
        File files = tmp.newFolder("files");
        png(new File(files, "bg.png"), 40, 20, 0x3366cc);
        png(new File(files, "master.png"), 10, 10, 0xcc3333);
        StubServer server = new StubServer(files);
        LiveNewEnterEfView enterEf = new LiveNewEnterEfView(activity);
        LiveJoinEnterView join = new LiveJoinEnterView(activity);
        manager.setNewEnterEf(enterEf);
        manager.setEnterView(join);
        try {
            ImExtUserInfo entry = new ImExtUserInfo();
            entry.data = "小明";
            entry.enterEffect = new ImExtUserInfo.EnterEffect();
            entry.enterEffect.totalBg = server.getBaseUrl() + "/files/bg.png";
            entry.enterEffect.master = server.getBaseUrl() + "/files/master.png";
            manager.addGift2Queue(entry);
            waitFor(enterEf::isShowing);
        } finally {
            server.stop();
        }
        assertTrue(enterEf.isShowing());
        assertSame(container, enterEf.getParent());
        assertTrue(new File(FileHelper.getGifLoadDir(), String.valueOf("bg".hashCode())).isFile());
        assertTrue(new File(FileHelper.getGifLoadDir(), String.valueOf("master".hashCode())).isFile());
        assertEquals("小明", ((TextView) enterEf.findViewById(R.id.enter_name)).getText().toString().trim());
        assertFalse(join.isShowing());

        ImExtUserInfo joinOnly = new ImExtUserInfo();
        joinOnly.nickName = "小红";
        joinOnly.joinEffect = "banner";
        manager.addGift2Queue(joinOnly);
        assertSame(container, join.getParent());
        assertEquals("欢迎 小红 进入直播间", ((TextView) join.getChildAt(0)).getText().toString());
    }
}
