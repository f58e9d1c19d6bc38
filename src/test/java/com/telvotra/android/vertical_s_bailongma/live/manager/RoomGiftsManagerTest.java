/*
 * Robolectric tests for how the RoomGiftsManager singleton queues and shows room entry effects,
 * and for the older car entry view. setUp gives each test a fresh activity whose content is a
 * FrameLayout with id v_root_container, the parent the asserts expect effect views to be attached
 * to. Entry pictures are served from a temporary folder through StubServer, and idle advances the
 * main looper's clock to run out each effect's timed steps.
 */
package com.telvotra.android.vertical_s_bailongma.live.manager;

import static com.telvotra.android.vertical_s_bailongma.TestUtil.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.telvotra.android.vertical_s_bailongma.R;
import com.telvotra.android.vertical_s_bailongma.im.model.ImExtUserInfo;
import com.telvotra.android.vertical_s_bailongma.live.txy.view.LiveJoinEnterView;
import com.telvotra.android.vertical_s_bailongma.live.txy.view.LiveNewEnterEfView;
import com.telvotra.android.vertical_s_bailongma.live.txy.view.CarEnterView;
import com.telvotra.android.vertical_s_bailongma.live.txy.view.LiveEnterEfView;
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

import server.StubServer;

@RunWith(RobolectricTestRunner.class)
public class RoomGiftsManagerTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * The manager is a shared singleton, so each test registers its own effect views on it before
     * queuing entries.
     */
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
        // idleFor moves the looper's clock forward and runs the delayed posts that fall due within
        // it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    @Test
    public void entryEffectDownloadsItsPicturesAndJoinGoesToTheBanner() throws Exception {
        File files = tmp.newFolder("files");
        png(new File(files, "bg.png"), 40, 20, 0x3366cc);
        png(new File(files, "master.png"), 10, 10, 0xcc3333);
        StubServer server = new StubServer(files);
        LiveNewEnterEfView enterEf = new LiveNewEnterEfView(activity);
        LiveJoinEnterView join = new LiveJoinEnterView(activity);
        // The manager shows full entry effects in enterEf and join banners in join.
        manager.setNewEnterEf(enterEf);
        manager.setEnterView(join);
        try {
            ImExtUserInfo entry = new ImExtUserInfo();
            entry.data = "小明";
            entry.enterEffect = new ImExtUserInfo.EnterEffect();
            entry.enterEffect.totalBg = server.getBaseUrl() + "/files/bg.png";
            entry.enterEffect.master = server.getBaseUrl() + "/files/master.png";
            manager.addGift2Queue(entry);
            // Of the entries queued after the first, one has no picture URLs and one points at a
            // background the server does not hold; the test only requires that the queue gets past
            // both to reach the last one.
            ImExtUserInfo incomplete = new ImExtUserInfo();
            incomplete.data = "缺图";
            incomplete.enterEffect = new ImExtUserInfo.EnterEffect();
            ImExtUserInfo next = new ImExtUserInfo();
            next.data = "小刚";
            next.enterEffect = entry.enterEffect;
            ImExtUserInfo missing = new ImExtUserInfo();
            missing.enterEffect = new ImExtUserInfo.EnterEffect();
            missing.enterEffect.totalBg = server.getBaseUrl() + "/files/none.png";
            missing.enterEffect.master = entry.enterEffect.master;
            manager.addGift2Queue(incomplete);
            manager.addGift2Queue(missing);
            manager.addGift2Queue(next); // back to back: they wait while the first's pictures come
            waitFor(enterEf::isShowing);
            assertEquals("小明", ((TextView) enterEf.findViewById(R.id.enter_name)).getText().toString().trim());
            // 3100 ms of looper time lets the first effect's timed steps run before the wait for
            // the next name.
            idle(3100);
            waitFor(() -> ((TextView) enterEf.findViewById(R.id.enter_name)).getText().toString().startsWith("小刚"));
        } finally {
            server.stop();
        }
        assertTrue(enterEf.isShowing());
        assertSame(container, enterEf.getParent());
        // Downloaded pictures are cached in the GIF folder under the hashCode of the name without
        // its extension, so bg.png is stored as "bg".hashCode().
        assertTrue(new File(FileHelper.getGifLoadDir(), String.valueOf("bg".hashCode())).isFile());
        assertTrue(new File(FileHelper.getGifLoadDir(), String.valueOf("master".hashCode())).isFile());
        assertEquals("小刚", ((TextView) enterEf.findViewById(R.id.enter_name)).getText().toString().trim());
        // Entries without a join effect never show the join banner.
        assertFalse(join.isShowing());
        idle(3100);
        ImExtUserInfo bare = new ImExtUserInfo(); // pictures whose urls have no extension
        bare.data = "小李";
        bare.enterEffect = new ImExtUserInfo.EnterEffect();
        // The server was stopped in the finally block, so these pictures can only come from the
        // cache files the first entry left, whose names ignore the extension.
        bare.enterEffect.totalBg = server.getBaseUrl() + "/files/bg";
        bare.enterEffect.master = server.getBaseUrl() + "/files/master";
        manager.addGift2Queue(bare);
        waitFor(enterEf::isShowing);
        assertEquals("小李", ((TextView) enterEf.findViewById(R.id.enter_name)).getText().toString().trim());

        ImExtUserInfo joinOnly = new ImExtUserInfo();
        joinOnly.nickName = "小红";
        joinOnly.joinEffect = "banner";
        // A join-only entry goes straight to the banner, attached to the container and filled in
        // before addGift2Queue returns.
        manager.addGift2Queue(joinOnly);
        assertSame(container, join.getParent());
        assertEquals("欢迎 小红 进入直播间", ((TextView) join.getChildAt(0)).getText().toString());
    }

    @Test
    public void deprecatedEntryViewWelcomesWithACar() {
        LiveEnterEfView view = new LiveEnterEfView(activity);
        ImExtUserInfo entry = new ImExtUserInfo();
        entry.nickName = "小明";
        // showGift writes the welcome line and puts a CarEnterView first in the container; 3100 ms
        // later the view is expected to be hidden.
        view.showGift(entry);
        assertEquals("欢迎小明进入了房间", ((TextView) view.findViewById(R.id.enter_name)).getText().toString().trim());
        assertTrue(((ViewGroup) view.findViewById(R.id.enter_view_container)).getChildAt(0) instanceof CarEnterView);
        idle(3100);
        assertFalse(view.isShowing());
        LiveEnterEfView inflated = new LiveEnterEfView(activity, null); // as a layout inflates it
        inflated.showGift(entry);
        assertEquals("欢迎小明进入了房间", ((TextView) inflated.findViewById(R.id.enter_name)).getText().toString().trim());
    }
}
