package com.telvotra.android.vertical_s_bailongma.live.txy;

import static com.telvotra.android.vertical_s_bailongma.TestUtil.waitFor;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.tencent.ImServer;
import com.tencent.TIMConversationType;
import com.telvotra.android.vertical_s_bailongma.R;
import com.telvotra.android.vertical_s_bailongma.config.WaquAPI;
import com.telvotra.android.vertical_s_bailongma.popwindow.live.fragment.OnLineTopFragment;
import com.telvotra.android.vertical_s_bailongma.ui.CommonWebviewActivity;
import com.waqu.android.framework.session.Session;
import com.waqu.android.framework.store.model.Anchor;
import com.waqu.android.framework.store.model.Live;
import com.waqu.android.framework.store.model.Message;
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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import server.StubServer;

@RunWith(RobolectricTestRunner.class)
public class AvLiveActivityTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private StubServer server;
    private String lsid;
    private String room;

    @Before
    public void setUp() throws Exception {
        server = new StubServer(tmp.getRoot());
        PrefsUtil.saveCommonStringPrefs(WaquAPI.PREF_HOST, server.getBaseUrl());
        server.addUser(json("{uid:'u1',nickName:'主播甲',fansCount:12,roomId:8808}"));
        server.addUser(json("{uid:'u2',nickName:'小明'}"));
        server.addUser(json("{uid:'u3',nickName:'土豪'}"));
        lsid = "l" + System.nanoTime();
        room = "g" + lsid;
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private static JsonObject json(String text) {
        return JsonParser.parseString(text).getAsJsonObject();
    }

    private void addLive(int status, String more) {
        server.addLive(json("{live:{lsid:'" + lsid + "',uid:'u1',chatroomId:'" + room + "',liveStatus:" + status + "}" + more + "}"));
    }

    /** Signs the user in and opens the room as AvLiveActivity.invoke starts it. */
    private AvLiveActivity open(String uid, boolean isCreater) throws InterruptedException {
        UserInfo user = new UserInfo();
        user.uid = uid;
        user.nickName = uid.equals("u2") ? "小明" : "主播甲";
        Session.getInstance().login(user);
        Live live = new Live();
        live.lsid = lsid;
        live.chatroomId = room;
        live.anchor = new Anchor();
        live.anchor.uid = "u1";
        AvLiveActivity.invoke(RuntimeEnvironment.getApplication(), isCreater, live, "plist", 0, false);
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        AvLiveActivity activity = Robolectric.buildActivity(AvLiveActivity.class, intent).setup().get();
        waitFor(() -> !activity.isLoadingViewShow() || activity.isFinishing());
        return activity;
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static String chatRow(Activity activity, int position) {
        ListView chat = activity.findViewById(R.id.lv_live_chat);
        View row = chat.getAdapter().getView(position, null, chat);
        TextView name = row.findViewById(R.id.tv_chat_name);
        return (name.getVisibility() == View.VISIBLE ? name.getText() : "") + ((TextView) row.findViewById(R.id.tv_chat_text)).getText().toString();
    }

    private static int chatCount(Activity activity) {
        return ((ListView) activity.findViewById(R.id.lv_live_chat)).getAdapter().getCount();
    }

    private static void confirm() {
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_positive).performClick();
    }

    @Test
    public void viewerSeesTheRoomItsChatAndItsPanels() throws Exception {
        PrefsUtil.saveCommonIntPrefs("no_focus_show_hand_second_interval", 5);
        addLive(100, ",firstMsg:'欢迎来到直播间',loopMsg:'关注主播不迷路',loopInterval:60000,"
                + "topComment:{uid:'u3',nickName:'土豪',comment:'主播好棒'},liveOp:{pic:'p.png',url:'http://op.test/a'}");
        AvLiveActivity activity = open("u2", false);
        assertEquals("主播甲", text(activity, R.id.tv_anchor_name));
        assertEquals("粉丝 12", text(activity, R.id.tv_anchor_fans));
        assertEquals("房间号：8808", text(activity, R.id.tv_anchor_roomId));
        assertEquals("主播好棒", text(activity, R.id.tv_show_love_desc));
        waitFor(() -> text(activity, R.id.tv_online_count).equals("在线 1"));
        assertEquals("在线 1", text(activity, R.id.tv_online_count));
        assertEquals("欢迎来到直播间", chatRow(activity, 0));

        ImServer.getInstance().join(room, "u3");
        ImServer.getInstance().post("u3", TIMConversationType.Group, room, "你好", "{\"nickName\":\"土豪\"}");
        ImServer.getInstance().post("u3", TIMConversationType.Group, room, "再见", null);
        waitFor(() -> chatCount(activity) == 3);
        assertEquals("在线 2", text(activity, R.id.tv_online_count));
        assertEquals("土豪：你好", chatRow(activity, 1));
        assertEquals("u3：再见", chatRow(activity, 2));

        activity.findViewById(R.id.tv_chat_input).performClick();
        ((TextView) activity.findViewById(R.id.et_live_input)).setText("我来了");
        activity.findViewById(R.id.tv_live_send).performClick();
        waitFor(() -> chatCount(activity) == 4);
        assertEquals("小明：我来了", chatRow(activity, 3));
        assertEquals(View.GONE, activity.findViewById(R.id.ll_live_input).getVisibility());

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.live_notice_attend).getVisibility());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(54));
        assertEquals(View.GONE, activity.findViewById(R.id.live_notice_attend).getVisibility());
        assertEquals("关注主播不迷路", chatRow(activity, 4));

        activity.findViewById(R.id.lav_attend_view).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        OnLineTopFragment top = (OnLineTopFragment) activity.getSupportFragmentManager().findFragmentById(R.id.container);
        ListView members = top.getView().findViewById(R.id.lv_online_top);
        waitFor(() -> members.getCount() == 2);
        assertEquals("小明", members.getAdapter().getItem(0));
        activity.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(top.isHidden());
        assertFalse(activity.isFinishing());

        activity.findViewById(R.id.live_op).performClick();
        Intent web = shadowOf(activity).getNextStartedActivity();
        assertEquals(CommonWebviewActivity.class.getName(), web.getComponent().getClassName());
        Message page = (Message) web.getSerializableExtra(CommonWebviewActivity.EXTRA_MESSAGE);
        assertTrue(page.url, page.url.startsWith("http://op.test/a?time=") && page.url.endsWith("&uid=u2&lsid=" + lsid + "&anchor=u1"));

        activity.findViewById(R.id.tv_nike_name).performClick();
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent card = shadowOf(activity).getNextStartedActivity();
        assertEquals(LivePortraitActivity.class.getName(), card.getComponent().getClassName());
        assertEquals("土豪", ((Anchor) card.getSerializableExtra("anchor")).nickName);

        activity.findViewById(R.id.qav_topbar_hangup).performClick();
        confirm();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void anchorSeesItsReadoutsAndEndsTheLive() throws Exception {
        addLive(100, "");
        ShadowProcess.setPid((int) ProcessHandle.current().pid());
        AvLiveActivity activity = open("u1", true);
        assertEquals(View.GONE, activity.findViewById(R.id.tv_anchor_focus).getVisibility());
        activity.findViewById(R.id.tv_anchor_roomId).performClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.tv_frame_radio).getVisibility());
        waitFor(() -> text(activity, R.id.tv_cpu_radio).contains("CPU"));
        assertTrue(text(activity, R.id.tv_cpu_radio).contains("CPU"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(text(activity, R.id.tv_frame_radio).contains("帧率"));

        activity.findViewById(R.id.qav_topbar_hangup).performClick();
        confirm();
        waitFor(activity::isFinishing);
        assertTrue(activity.isFinishing());
        assertEquals(300, server.getLive(lsid).get("liveStatus").getAsInt());
    }

    @Test
    public void aKickedUserIsToldAndTheRoomCloses() throws Exception {
        addLive(100, "");
        server.kick(lsid, "u2", "你已被踢出直播间");
        AvLiveActivity activity = open("u2", false);
        assertTrue(activity.isFinishing());
        assertEquals("你已被踢出直播间", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void anEndedLiveShowsTheEndDialogWhoseConfirmCloses() throws Exception {
        addLive(300, "");
        AvLiveActivity activity = open("u2", false);
        waitFor(() -> ShadowDialog.getLatestDialog() != null);
        assertEquals("此直播已结束，\n继续观看其他精彩直播", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.live_dialog_message)).getText().toString());
        assertFalse(activity.isFinishing());
        confirm();
        waitFor(activity::isFinishing);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void anUnknownLiveOrADownServerClosesTheRoom() throws Exception {
        assertTrue(open("u2", false).isFinishing());
        assertEquals("获取直播信息失败", ShadowToast.getTextOfLatestToast());
        addLive(100, "");
        server.stop();
        ShadowToast.reset();
        assertTrue(open("u2", false).isFinishing());
        assertEquals("获取直播信息失败", ShadowToast.getTextOfLatestToast());
    }
}
