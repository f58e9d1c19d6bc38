/*
 * Robolectric tests that open AvLiveActivity as anchor or viewer and drive the live room through
 * its views, checking what a StubServer records and what the in-process ImServer delivers. setUp
 * registers anchor u1, viewer u2 with a balance of 50 and member u3, and makes a live id and
 * chatroom id unique to each test; addLive stores the live with a status and any extra JSON. open
 * signs the user into Session, starts the activity through AvLiveActivity.invoke, builds it from
 * the started intent and waits until loading ends or the activity finishes, so each test body
 * starts with a loaded or already closed room. The wq-source tests also use the camera,
 * audio-record and media-player shadows, and field reads private control state that no view shows.
 */
package com.telvotra.android.vertical_s_bailongma.live.txy;

import static com.telvotra.android.vertical_s_bailongma.TestUtil.waitFor;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.Context;
import android.graphics.Color;
import android.hardware.Camera;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.SeekBar;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.tencent.ImServer;
import com.tencent.TIMConversationType;
import com.telvotra.android.vertical_s_bailongma.R;
import com.telvotra.android.vertical_s_bailongma.config.WaquAPI;
import com.telvotra.android.vertical_s_bailongma.im.view.ImConverSationHeaderView;
import com.telvotra.android.vertical_s_bailongma.live.model.LiveGift;
import com.telvotra.android.vertical_s_bailongma.live.model.Risk;
import com.telvotra.android.vertical_s_bailongma.live.txy.view.LiveMoreGiftView;
import com.telvotra.android.vertical_s_bailongma.live.txy.view.LivePayTurnView;
import com.telvotra.android.vertical_s_bailongma.live.wq.WqRecorder.AudioRecorder;
import com.telvotra.android.vertical_s_bailongma.live.wq.control.WqControl;
import com.telvotra.android.vertical_s_bailongma.live.wq.control.WqPullVideoControl;
import com.telvotra.android.vertical_s_bailongma.ui.LoginControllerActivity;
import com.waqu.android.framework.analytics.Analytics;
import com.telvotra.android.vertical_s_bailongma.pay.ui.PayActivity;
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
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;

import server.StubServer;

@RunWith(RobolectricTestRunner.class)
public class AvLiveActivityTest {

    /**
     * The root folder is what the stub server serves; the risk-settings test builds a second
     * server on it.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private StubServer server;
    private String lsid;
    private String room;
    /** The source of the live that the room opens for; "wq" lives get their audio and video. */
    private String source;
    /**
     * The controller of the last opened room is kept, so the wq anchor test can pause, resume and
     * destroy it.
     */
    private ActivityController<AvLiveActivity> controller;

    @Before
    public void setUp() throws Exception {
        server = new StubServer(tmp.getRoot());
        PrefsUtil.saveCommonStringPrefs(WaquAPI.PREF_HOST, server.getBaseUrl());
        // Fans 12 and room 8808 are the values the viewer's header asserts expect, and u2's 50 is
        // the balance the gift and tip asserts start from.
        server.addUser(json("{uid:'u1',nickName:'主播甲',fansCount:12,roomId:8808}"));
        server.addUser(json("{uid:'u2',nickName:'小明',payWadiamond:50}"));
        server.addUser(json("{uid:'u3',nickName:'土豪'}"));
        // The chatroom id is the live id with "g" in front, so every test gets its own IM group.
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

    /**
     * more is raw JSON that starts with a comma and adds keys beside live; with status 100 and an
     * empty more the record is {live:{lsid:'l…',uid:'u1',chatroomId:'gl…',liveStatus:100}}. The
     * tests use 100 for a running live, and 300 both for a live that opens on the end dialog and
     * for the status left after the anchor ends one.
     */
    private void addLive(int status, String more) {
        server.addLive(json("{live:{lsid:'" + lsid + "',uid:'u1',chatroomId:'" + room + "',liveStatus:" + status + "}" + more + "}"));
    }

    /** Signs the user in and opens the room as AvLiveActivity.invoke starts it. */
    private AvLiveActivity open(String uid, boolean isCreater) throws InterruptedException {
        UserInfo user = new UserInfo();
        user.uid = uid;
        // Only u2 and u1 are signed in by these tests, and the nicknames match their server
        // profiles.
        user.nickName = uid.equals("u2") ? "小明" : "主播甲";
        // The local balance is set to 50 whoever signs in, and the gift and tip asserts count down
        // from it.
        user.payWadiamond = 50;
        Session.getInstance().login(user);
        Live live = new Live();
        live.lsid = lsid;
        live.chatroomId = room;
        live.anchor = new Anchor();
        live.anchor.uid = "u1";
        live.source = source;
        // The push URL and the flv pull stream both point at the stub, so the wq tests publish to
        // and play from it.
        live.publishUrl = server.getBaseUrl() + "/live/push/" + lsid;
        live.pullStream = new Live.PullStream();
        live.pullStream.flv = server.getBaseUrl() + "/files/live.flv";
        AvLiveActivity.invoke(RuntimeEnvironment.getApplication(), isCreater, live, "plist", 0, false);
        // invoke is called with the application context, so the started intent is taken from the
        // application's shadow.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        controller = Robolectric.buildActivity(AvLiveActivity.class, intent).setup();
        AvLiveActivity activity = controller.get();
        // A room that fails to load finishes instead of hiding its loading view, so either state
        // ends the wait.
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
        // The name is prepended only while its view is visible, so system rows such as the first
        // message read as plain text.
        return (name.getVisibility() == View.VISIBLE ? name.getText() : "") + ((TextView) row.findViewById(R.id.tv_chat_text)).getText().toString();
    }

    private static int chatCount(Activity activity) {
        return ((ListView) activity.findViewById(R.id.lv_live_chat)).getAdapter().getCount();
    }

    private static void confirm() {
        // The tests use two dialog layouts whose positive buttons have different ids: confirm uses
        // tv_positive and confirmCommon uses tv_dialog_positive.
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_positive).performClick();
    }

    private static void confirmCommon() {
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_dialog_positive).performClick();
    }

    private static void menu(Activity activity, int item) {
        // The item views are clicked only after the sheet has been opened by tv_live_menu.
        activity.findViewById(R.id.tv_live_menu).performClick();
        activity.findViewById(item).performClick();
    }

    @Test
    public void viewerSeesTheRoomItsChatAndItsPanels() throws Exception {
        // With this interval preference at 5, the follow notice is expected to show after 6
        // seconds of looper time and to be gone by 60.
        PrefsUtil.saveCommonIntPrefs("no_focus_show_hand_second_interval", 5);
        // The extra keys give a first chat message, a loop message every 60000 ms, a top comment
        // by u3 and an operations banner.
        addLive(100, ",firstMsg:'欢迎来到直播间',loopMsg:'关注主播不迷路',loopInterval:60000,"
                + "topComment:{uid:'u3',nickName:'土豪',comment:'主播好棒'},liveOp:{pic:'p.png',url:'http://op.test/a'}");
        AvLiveActivity activity = open("u2", false);
        assertEquals("主播甲", text(activity, R.id.tv_anchor_name));
        assertEquals("粉丝 12", text(activity, R.id.tv_anchor_fans));
        assertEquals("房间号：8808", text(activity, R.id.tv_anchor_roomId));
        assertEquals("主播好棒", text(activity, R.id.tv_show_love_desc));
        // Only the viewer is in the group at first, so the count reads 1.
        waitFor(() -> text(activity, R.id.tv_online_count).equals("在线 1"));
        assertEquals("在线 1", text(activity, R.id.tv_online_count));
        assertEquals("欢迎来到直播间", chatRow(activity, 0));

        // Once u3 joins, the count becomes 2; a message whose extension JSON carries a nickname
        // shows that name, and one without shows the sender's uid.
        ImServer.getInstance().join(room, "u3");
        ImServer.getInstance().post("u3", TIMConversationType.Group, room, "你好", "{\"nickName\":\"土豪\"}");
        ImServer.getInstance().post("u3", TIMConversationType.Group, room, "再见", null);
        waitFor(() -> chatCount(activity) == 3);
        assertEquals("在线 2", text(activity, R.id.tv_online_count));
        assertEquals("土豪：你好", chatRow(activity, 1));
        assertEquals("u3：再见", chatRow(activity, 2));

        // Sending from the input bar appends the user's own line and hides the bar.
        activity.findViewById(R.id.tv_chat_input).performClick();
        ((TextView) activity.findViewById(R.id.et_live_input)).setText("我来了");
        activity.findViewById(R.id.tv_live_send).performClick();
        waitFor(() -> chatCount(activity) == 4);
        assertEquals("小明：我来了", chatRow(activity, 3));
        assertEquals(View.GONE, activity.findViewById(R.id.ll_live_input).getVisibility());

        // 6 plus 54 seconds adds up to the 60000 ms loop interval, which is when the loop message
        // lands as row 4.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.live_notice_attend).getVisibility());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(54));
        assertEquals(View.GONE, activity.findViewById(R.id.live_notice_attend).getVisibility());
        assertEquals("关注主播不迷路", chatRow(activity, 4));

        // The attend view opens OnLineTopFragment, which lists both members with u2 first; back
        // hides the fragment instead of finishing the room.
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

        // The banner's URL is expected to get time, uid, lsid and anchor parameters appended to
        // it.
        activity.findViewById(R.id.live_op).performClick();
        Intent web = shadowOf(activity).getNextStartedActivity();
        assertEquals(CommonWebviewActivity.class.getName(), web.getComponent().getClassName());
        Message page = (Message) web.getSerializableExtra(CommonWebviewActivity.EXTRA_MESSAGE);
        assertTrue(page.url, page.url.startsWith("http://op.test/a?time=") && page.url.endsWith("&uid=u2&lsid=" + lsid + "&anchor=u1"));

        // Tapping the top comment's nickname opens u3's card in LivePortraitActivity after a
        // lookup, hence the wait.
        activity.findViewById(R.id.tv_nike_name).performClick();
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent card = shadowOf(activity).getNextStartedActivity();
        assertEquals(LivePortraitActivity.class.getName(), card.getComponent().getClassName());
        assertEquals("土豪", ((Anchor) card.getSerializableExtra("anchor")).nickName);

        // Hang-up asks first, and confirming it finishes the room.
        activity.findViewById(R.id.qav_topbar_hangup).performClick();
        confirm();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void anchorSeesItsReadoutsAndEndsTheLive() throws Exception {
        addLive(100, "");
        // The process shadow gets this JVM's real pid, so the CPU readout has a process it can
        // read.
        ShadowProcess.setPid((int) ProcessHandle.current().pid());
        AvLiveActivity activity = open("u1", true);
        assertEquals(View.GONE, activity.findViewById(R.id.tv_anchor_focus).getVisibility());
        // Tapping the room id toggles the frame-rate and CPU readouts, which only the anchor sees.
        activity.findViewById(R.id.tv_anchor_roomId).performClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.tv_frame_radio).getVisibility());
        waitFor(() -> text(activity, R.id.tv_cpu_radio).contains("CPU"));
        assertTrue(text(activity, R.id.tv_cpu_radio).contains("CPU"));
        // The frame-rate text is expected once 2 seconds of looper time have passed.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(text(activity, R.id.tv_frame_radio).contains("帧率"));
        activity.findViewById(R.id.tv_anchor_roomId).performClick();
        assertEquals(View.GONE, activity.findViewById(R.id.tv_cpu_radio).getVisibility());
        Thread.sleep(1600); // the CPU sampler ends its last one-second sample
        ShadowProcess.setPid(0); // a process whose stat file can't be read
        ((TextView) activity.findViewById(R.id.tv_cpu_radio)).setText("");
        activity.findViewById(R.id.tv_anchor_roomId).performClick();
        waitFor(() -> text(activity, R.id.tv_cpu_radio).contains("CPU"));
        // When the stat file cannot be read, the readout is expected to show 0.0.
        assertEquals("    CPU： 0.0", text(activity, R.id.tv_cpu_radio));
        // The readouts are turned off again, and the sleep lets the sampler's last one-second
        // sample end.
        activity.findViewById(R.id.tv_anchor_roomId).performClick();
        Thread.sleep(1600);

        activity.findViewById(R.id.qav_topbar_hangup).performClick();
        confirm();
        waitFor(activity::isFinishing);
        assertTrue(activity.isFinishing());
        // Ending the live is expected to leave status 300 on the server's record.
        assertEquals(300, server.getLive(lsid).get("liveStatus").getAsInt());
    }

    @Test
    public void aKickedUserIsToldAndTheRoomCloses() throws Exception {
        addLive(100, "");
        // The kick is recorded before the room opens, so loading it ends in the kick toast and a
        // finished activity.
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
        // No live is registered yet, so the lookup fails; after registering one, a stopped server
        // fails the same way.
        assertTrue(open("u2", false).isFinishing());
        assertEquals("获取直播信息失败", ShadowToast.getTextOfLatestToast());
        addLive(100, "");
        server.stop();
        // The toast record is reset, so the second assert cannot pass on the first toast.
        ShadowToast.reset();
        assertTrue(open("u2", false).isFinishing());
        assertEquals("获取直播信息失败", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void giftBoardPicksAQuantityAndSendsOrOffersPayment() throws Exception {
        // Gift g1 costs 1 and has a 10-piece combo option and a 3-piece option; g2 costs 100, more
        // than any balance these tests reach.
        addLive(100, ",gifts:[{giftId:'g1',name:'玫瑰',wadiamond:1,gifts:[{giftId:'g1',num:10,remark:'十全十美',isCombo:1},"
                + "{giftId:'g1',num:3,remark:'三生三世'}]},{giftId:'g2',name:'飞机',wadiamond:100}]");
        AvLiveActivity activity = open("u2", false);
        activity.findViewById(R.id.tv_live_gift).performClick();
        GridView gifts = activity.findViewById(R.id.gv_gifts);
        waitFor(() -> gifts.getCount() == 2);
        gifts.performItemClick(null, 0, 0);
        LiveMoreGiftView picker = (LiveMoreGiftView) activity.findViewById(R.id.llv_gifts).getParent();
        ViewGroup rows = activity.findViewById(R.id.llv_gifts);
        // The asserts take row 0 as the custom-quantity entry and row 2 as the 10-piece option.
        assertEquals(5, rows.getChildCount());
        assertEquals(View.VISIBLE, rows.getChildAt(0).findViewById(R.id.tv_other_gift_num).getVisibility());
        assertEquals("十全十美", ((TextView) rows.getChildAt(2).findViewById(R.id.tv_gift_name)).getText().toString());
        // Clicking the picker itself closes it.
        picker.performClick();
        assertEquals(View.GONE, picker.getVisibility());

        gifts.performItemClick(null, 0, 0);
        // Ten roses at 1 each take the balance from 50 to 40, add a chat line and start one gift
        // animation.
        rows.getChildAt(2).performClick();
        assertEquals(View.GONE, picker.getVisibility());
        waitFor(() -> chatCount(activity) == 1);
        assertEquals("小明 送出 玫瑰 x10", chatRow(activity, 0));
        assertEquals("蛙钻 40", text(activity, R.id.tv_gift_balance));
        assertEquals(40, Session.getInstance().getCurUserInfo().payWadiamond);
        assertEquals(1, ((ViewGroup) activity.findViewById(R.id.lgv_gift_view)).getChildCount());

        gifts.performItemClick(null, 0, 0);
        rows.getChildAt(0).performClick();
        AlertDialog other = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(other).getView()).setText("99999999999");
        other.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, chatCount(activity));
        assertEquals(40, Session.getInstance().getCurUserInfo().payWadiamond);

        // A gift with no sub-options leaves the quantity list empty.
        picker.showSubGiftList(new LiveGift());
        assertEquals(0, rows.getChildCount());

        // g2 costs 100 against a balance of 40, so confirming the offer starts PayActivity for a
        // result with request code 138.
        gifts.performItemClick(null, 1, 1);
        confirm();
        ShadowActivity.IntentForResult pay = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(PayActivity.class.getName(), pay.intent.getComponent().getClassName());
        assertEquals(138, pay.requestCode);
    }

    @Test
    public void otherMembersDrawnGiftsPlayInTurnWithTheirIcons() throws Exception {
        addLive(100, "");
        AvLiveActivity activity = open("u2", false);
        ImServer.getInstance().join(room, "u3");
        // The point list closes the JSON object that each post opens.
        String points = ",pointList:[{x:0.1,y:0.1},{x:0.2,y:0.2}]}";
        // The asserts expect drawType 1 to show the ic_live_anthomaniac_s icon and drawType 0 the
        // ic_live_love_s icon.
        ImServer.getInstance().post("u3", TIMConversationType.Group, room, null, "{drawComment:'爱你',drawType:1" + points);
        ImServer.getInstance().post("u3", TIMConversationType.Group, room, null, "{drawComment:'想你',drawType:0" + points);
        ViewGroup effects = activity.findViewById(R.id.v_root_container);
        waitFor(() -> effects.getChildCount() == 1);
        TextView sender = effects.findViewById(R.id.sender_name);
        assertEquals("爱你", sender.getText().toString());
        assertEquals(R.drawable.ic_live_anthomaniac_s, shadowOf(effects.findViewById(R.id.gift_logo).getBackground()).getCreatedFromResId());

        // The second drawn gift waits its turn: 3100 ms later it replaces the first in the same
        // view, and 3100 ms after that the container is empty.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3100));
        assertEquals("想你", sender.getText().toString());
        assertEquals(R.drawable.ic_live_love_s, shadowOf(effects.findViewById(R.id.gift_logo).getBackground()).getCreatedFromResId());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3100));
        assertEquals(0, effects.getChildCount());
        // Drawn gifts add no chat rows.
        assertEquals(0, chatCount(activity));
    }

    @Test
    public void anchorsControlSheetSwitchesMirrorModeAndOpensPanels() throws Exception {
        addLive(100, "");
        // A second record for the same lsid carries source wq and receiveWacoin true, the state
        // the sheet's switch item turns off later in this test.
        server.addLive(json("{live:{lsid:'" + lsid + "',uid:'u1',chatroomId:'" + room + "',liveStatus:100,source:'wq',receiveWacoin:true}}"));
        AvLiveActivity activity = open("u1", true);
        activity.findViewById(R.id.tv_live_menu).performClick();
        assertEquals("蛙钻直播", text(activity, R.id.tv_change_live_menu));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.tv_beaut_menu).getVisibility());
        // The mirror item flips the preference, which defaults to true here, to false and tells
        // the anchor with a toast.
        activity.findViewById(R.id.tv_mirror_menu).performClick();
        assertFalse(PrefsUtil.getCommonBooleanPrefs("flag_live_mirror", true));
        assertEquals("观众与你看到的是相反的了", ShadowToast.getTextOfLatestToast());

        // Confirming the switch makes the income readout show the other currency, starting from 0,
        // and the server's receiveWacoin becomes false.
        menu(activity, R.id.tv_change_live_menu);
        confirmCommon();
        waitFor(() -> text(activity, R.id.tv_anchor_income).startsWith("蛙钻"));
        assertEquals("蛙钻 0", text(activity, R.id.tv_anchor_income));
        assertFalse(server.getLive(lsid).get("receiveWacoin").getAsBoolean());

        // Each item opens its own panel; the risk item inflates the settings layout.
        menu(activity, R.id.tv_message_menu);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ll_im_panel).getVisibility());
        menu(activity, R.id.tv_beaut_menu);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ll_beauty_panel).getVisibility());
        menu(activity, R.id.tv_rist_menu);
        assertNotNull(activity.findViewById(R.id.layout_turn_setting));
    }

    @Test
    public void riskViewFinishesForTheAnchorAndTakesViewersDonations() throws Exception {
        // The live's risk is in status "1" with tip options 10 and 100.
        addLive(100, ",risk:{riskId:'r1',status:'1',name:'唱一首歌',tipOptions:[10,100]}");
        AvLiveActivity anchor = open("u1", true);
        assertEquals("唱一首歌", text(anchor, R.id.tv_risk_task_name));
        // Finishing the risk is confirmed through the common dialog, after which the risk view
        // hides for the anchor.
        anchor.findViewById(R.id.img_risk_finish).performClick();
        confirmCommon();
        waitFor(() -> anchor.findViewById(R.id.lrv_risk_view).getVisibility() == View.GONE);
        assertEquals("冒险完成,等待粉丝打赏", ShadowToast.getTextOfLatestToast());

        AvLiveActivity viewer = open("u2", false);
        assertEquals(View.VISIBLE, viewer.findViewById(R.id.llayout_risk_reward).getVisibility());
        assertEquals("X100", text(viewer, R.id.tv_second_reward_count));
        // The first tip of 10 is taken from the local balance at once, from 50 to 40; the server
        // holds the same 40 once the gift view appears.
        viewer.findViewById(R.id.llayout_first_reward).performClick();
        assertEquals(40, Session.getInstance().getCurUserInfo().payWadiamond);
        waitFor(() -> ((ViewGroup) viewer.findViewById(R.id.lgv_gift_view)).getChildCount() == 1);
        assertEquals(40, server.getUser("u2").get("payWadiamond").getAsInt());

        // A 100 tip against 40 leads to the pay offer, and a cancelled payment leaves the balance
        // as it was.
        viewer.findViewById(R.id.llayout_second_reward).performClick();
        confirm();
        ShadowActivity.IntentForResult pay = shadowOf(viewer).getNextStartedActivityForResult();
        assertEquals(PayActivity.class.getName(), pay.intent.getComponent().getClassName());
        shadowOf(viewer).receiveResult(pay.intent, Activity.RESULT_CANCELED, null);
        assertEquals(40, Session.getInstance().getCurUserInfo().payWadiamond);

        // With the server down, the tip is first taken locally, from 40 to 30, then handed back
        // with the refund toast.
        server.stop();
        viewer.findViewById(R.id.llayout_first_reward).performClick();
        assertEquals(30, Session.getInstance().getCurUserInfo().payWadiamond);
        waitFor(() -> "打赏失败,蛙钻已退回".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(40, Session.getInstance().getCurUserInfo().payWadiamond);

        // Signed out, a tip opens the login screen instead.
        Session.getInstance().login(null);
        viewer.findViewById(R.id.llayout_first_reward).performClick();
        assertEquals(LoginControllerActivity.class.getName(), shadowOf(viewer).getNextStartedActivity().getComponent().getClassName());

        // In status "2" the third tip reads the third option, X20; with one option only, the
        // second and third tips hide.
        Risk running = new Risk();
        running.status = "2";
        running.tipOptions = java.util.Arrays.asList(5, 10, 20, 50);
        viewer.getLiveHallShowFragment().updateRiskInfo(running);
        assertEquals("X20", text(viewer, R.id.tv_third_reward_count));
        running.tipOptions = java.util.Arrays.asList(5);
        viewer.getLiveHallShowFragment().updateRiskInfo(running);
        assertEquals(View.GONE, viewer.findViewById(R.id.llayout_second_reward).getVisibility());
        assertEquals(View.GONE, viewer.findViewById(R.id.llayout_third_reward).getVisibility());
        // Status "1" hides the reward row and status "3" hides the whole risk view.
        running.status = "1";
        viewer.getLiveHallShowFragment().updateRiskInfo(running);
        assertEquals(View.GONE, viewer.findViewById(R.id.llayout_risk_reward).getVisibility());
        running.status = "3";
        viewer.getLiveHallShowFragment().updateRiskInfo(running);
        assertEquals(View.GONE, viewer.findViewById(R.id.lrv_risk_view).getVisibility());
    }

    @Test
    public void riskSettingsClampThePriceReplaceOptionsAndSave() throws Exception {
        // Nine options, o11 to o33, are built, three of each type from 1 to 3, named after their
        // type and index.
        StringBuilder pool = new StringBuilder();
        for (int type = 1; type <= 3; type++) {
            for (int i = 1; i <= 3; i++) {
                pool.append(pool.length() == 0 ? "" : ",").append("{id:'o").append(type).append(i).append("',name:'选项").append(type).append(i).append("',type:").append(type).append("}");
            }
        }
        addLive(100, ",riskOptions:[" + pool + "]");
        AvLiveActivity activity = open("u1", true);
        activity.getLiveSetShowLoveHelper().showRiskSetting();
        waitFor(() -> activity.findViewById(R.id.layout_turn_setting).getVisibility() == View.VISIBLE);
        assertEquals("选项11", text(activity, R.id.tv_first_gold_name));
        // Pressing minus at the start is expected to hold the price at 10 with a toast, and ten
        // presses of plus to reach 100.
        activity.findViewById(R.id.iv_minus).performClick();
        assertEquals("10", text(activity, R.id.tv_cost_wadiamond_count));
        assertEquals("最少不能少于10蛙钻", ShadowToast.getTextOfLatestToast());
        for (int i = 0; i < 10; i++) {
            activity.findViewById(R.id.iv_plus).performClick();
        }
        assertEquals("100", text(activity, R.id.tv_cost_wadiamond_count));
        // The second refresh comes while the first is still loading, so it is turned away with a
        // toast; only the first slot changes, to the third type-1 option.
        activity.findViewById(R.id.iv_gold_first_refresh).performClick();
        activity.findViewById(R.id.iv_gold_second_refresh).performClick();
        assertEquals("正在更新其他选项,请稍后重试", ShadowToast.getTextOfLatestToast());
        waitFor(() -> text(activity, R.id.tv_first_gold_name).equals("选项13"));
        assertEquals("选项12", text(activity, R.id.tv_gold_second_name));
        // Changing options reloads the second set, whose first slot becomes option 23.
        activity.findViewById(R.id.tv_change_options).performClick();
        waitFor(() -> text(activity, R.id.tv_silver_first_name).equals("选项23"));
        // Saving after turning the switch on stores open, the price of 100 and the chosen silver
        // option on the server.
        activity.findViewById(R.id.iv_open_risk_switch).performClick();
        activity.findViewById(R.id.tv_sure_setting).performClick();
        waitFor(() -> "设置保存成功".equals(ShadowToast.getTextOfLatestToast()));
        JsonObject saved = server.getRiskSetting("u1");
        assertTrue(saved.get("open").getAsBoolean());
        assertEquals(100, saved.get("currentWadiamond").getAsInt());
        assertEquals("o23", saved.getAsJsonObject("silver1").get("id").getAsString());

        // The ranking link opens a web page whose info string carries the anchor's uid and the
        // live id.
        activity.getLiveSetShowLoveHelper().showRiskSetting();
        activity.findViewById(R.id.tv_scan_risk).performClick();
        Message top = (Message) shadowOf(activity).getNextStartedActivity().getSerializableExtra(CommonWebviewActivity.EXTRA_MESSAGE);
        assertEquals("冒险榜单", top.title);
        assertEquals("uid!u1#lsid!" + lsid, top.info);

        // With the server down, the panel shows the load-error status instead of the settings.
        server.stop();
        activity.getLiveSetShowLoveHelper().showRiskSetting();
        TextView status = activity.findViewById(R.id.tv_load_status);
        waitFor(() -> status.getVisibility() == View.VISIBLE);
        assertEquals(activity.getString(R.string.load_error), status.getText().toString());
        // The new server may have a new base URL, so the host preference is written again before
        // the retry.
        server = new StubServer(tmp.getRoot());
        PrefsUtil.saveCommonStringPrefs(WaquAPI.PREF_HOST, server.getBaseUrl());
        // Tapping the status retries the load, and the settings appear.
        status.performClick();
        waitFor(() -> activity.findViewById(R.id.layout_turn_setting).getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.layout_turn_setting).getVisibility());
    }

    @Test
    public void payTurnPanelOpensItsPageWithItsRefer() throws Exception {
        addLive(100, "");
        AvLiveActivity activity = open("u2", false);
        LivePayTurnView panel = new LivePayTurnView(activity, "pay_turn");
        panel.showView();
        String url = shadowOf((WebView) panel.getChildAt(0)).getLastLoadedUrl();
        // The page URL carries the viewer's uid, the panel type, a refer built from it and the
        // live id.
        assertTrue(url, url.startsWith(server.getBaseUrl() + "/h5/live?uid=u2&type=pay_turn&refer=live_pay_turn&lsid=" + lsid));
    }

    private static Object field(Object owner, String name) throws Exception {
        // The search walks from the runtime class up through its superclasses, so fields declared
        // in a parent class are found too; the loop ends with a return or, past the last class,
        // rethrows NoSuchFieldException.
        for (Class<?> type = owner.getClass(); ; type = type.getSuperclass()) {
            try {
                java.lang.reflect.Field field = type.getDeclaredField(name);
                field.setAccessible(true);
                return field.get(owner);
            } catch (NoSuchFieldException e) {
                if (type.getSuperclass() == null) {
                    throw e;
                }
            }
        }
    }

    @Test
    public void anchorOfAWqLivePublishesTheMicrophoneAndControlsTheCamera() throws Exception {
        // Camera 0 is front-facing and camera 1 keeps the default facing, which is
        // CAMERA_FACING_BACK.
        Camera.CameraInfo front = new Camera.CameraInfo();
        front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        ShadowCamera.addCameraInfo(0, front);
        ShadowCamera.addCameraInfo(1, new Camera.CameraInfo());
        // Each read sleeps 20 ms and reports a full buffer, so the recorder produces audio at a
        // steady pace without a microphone.
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInByteArray(byte[] audioData, int offsetInBytes, int sizeInBytes, boolean isBlocking) {
                SystemClock.sleep(20);
                return sizeInBytes;
            }
        });
        source = "wq";
        addLive(100, "");
        // Mirroring is off before the room opens, which is the state the publisher is expected to
        // start in.
        PrefsUtil.saveCommonBooleanPrefs("flag_live_mirror", false);
        AvLiveActivity activity = open("u1", true);
        Object control = field(activity, "mLiveControl");
        assertTrue(control instanceof WqControl);
        // The wait needs at least 4096 bytes pushed to the stub and at least two audio buffers
        // sent.
        waitFor(() -> server.getPushedBytes(lsid) >= 4096 && AudioRecorder.audioBufSendCount >= 2);
        assertTrue(server.getPushedBytes(lsid) >= 4096);

        // The room starts on the front camera, where the flash is disabled; after switching to the
        // back camera the flash is enabled and toggles its selected state.
        assertTrue(activity.isFrontCamera());
        View flash = activity.findViewById(R.id.tv_live_flash);
        assertFalse(flash.isEnabled());
        activity.findViewById(R.id.tv_live_camera).performClick();
        assertFalse(activity.isFrontCamera());
        assertTrue(flash.isEnabled());
        flash.performClick();
        assertTrue(flash.isSelected());
        flash.performClick();
        assertFalse(flash.isSelected());

        menu(activity, R.id.tv_beaut_menu);
        ((SeekBar) activity.findViewById(R.id.sb_beauty_level)).setProgress(60);
        Object display = field(control, "mCameraDisplay");
        assertEquals(0.6f, ((float[]) field(display, "mBeautyParams"))[0], 0.001f);
        Object publish = field(control, "mLivePublish");
        assertFalse("as the sheet saved it", (Boolean) field(publish, "mMirror"));
        // The camera is switched back first, and only then is the mirror item used.
        activity.switchCamera(); // mirroring is for the front camera
        menu(activity, R.id.tv_mirror_menu);
        assertTrue((Boolean) field(publish, "mMirror"));
        ConnectivityManager connectivity = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A broadcast with no active network is expected to mark the publisher offline.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        activity.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse((Boolean) field(publish, "mNetAvailable"));

        // After the server stops, 200 ms lets in-flight sends end before the 300 ms window is
        // counted.
        server.stop();
        Thread.sleep(200);
        long sent = AudioRecorder.audioBufSendCount;
        Thread.sleep(300);
        assertTrue("frames the SDK could not send (-1) are not counted", AudioRecorder.audioBufSendCount - sent <= 1);
        // Pausing the activity is expected to release the camera and resuming it to take the
        // camera again; destroying it stops the recorder and releases the camera.
        controller.pause();
        assertNull("the camera is let go in the background", field(field(display, "mCameraManager"), "mCamera"));
        controller.resume();
        assertNotNull(field(field(display, "mCameraManager"), "mCamera"));
        controller.pause().stop().destroy();
        assertFalse((Boolean) field(field(control, "mAudioRecorder"), "isRecording"));
        assertNull(field(field(display, "mCameraManager"), "mCamera"));
    }

    @Test
    public void viewerOfAWqLivePlaysItRetriesTwiceAndEnds() throws Exception {
        int[] opened = {0};
        boolean[] failing = {false};
        // Each open is counted; a normal stream lasts 5000 ms and reports info 3,
        // MEDIA_INFO_VIDEO_RENDERING_START, at 10 ms, then 701 and 702, buffering start and end,
        // at 1000 and 2500 ms.
        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> {
            opened[0]++;
            ShadowMediaPlayer.MediaInfo info = new ShadowMediaPlayer.MediaInfo(5000, 0);
            if (failing[0]) {
                info.scheduleErrorAtOffset(10, 1, 0);
            } else {
                info.scheduleInfoAtOffset(10, 3, 0);
                info.scheduleInfoAtOffset(1000, 701, 0);
                info.scheduleInfoAtOffset(2500, 702, 0);
            }
            return info;
        });
        source = "wq";
        addLive(100, "");
        AvLiveActivity activity = open("u2", false);
        assertTrue(field(activity, "mLiveControl") instanceof WqPullVideoControl);
        // Eight seconds run past the 5000 ms stream, so the rendering and buffering events are
        // logged with the lsid and the end dialog shows.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(8));
        String events = new String(Files.readAllBytes(Analytics.getLogFile().toPath()), StandardCharsets.UTF_8);
        assertTrue(events, events.contains("live_rdt\tlsid:" + lsid) && events.contains("live_buft\tlsid:" + lsid));
        assertEquals("直播已结束", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.live_dialog_message)).getText().toString());
        confirm();
        assertTrue(activity.isFinishing());

        // The open counter is reset, so the counts below belong to this room alone.
        failing[0] = true;
        opened[0] = 0;
        AvLiveActivity failed = open("u2", false);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // A failing stream is opened three times within a second, once plus two retries, before
        // the error dialog appears.
        assertEquals(3, opened[0]);
        assertEquals("加载直播异常，请重试", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.live_dialog_message)).getText().toString());
        // Confirming the error dialog is expected to try once more, bringing the count to 4.
        confirm();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(4, opened[0]);
        // A connectivity broadcast is expected to reopen the stream again, bringing the count to
        // 5.
        failing[0] = false;
        failed.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(5, opened[0]);
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_cancel).performClick();
        assertTrue(failed.isFinishing());
    }

    @Test
    public void anchorsMessagesListConversationsFriendsAndRequestsAndOpenAChat() throws Exception {
        // u1 is registered again with u2 as a friend and a pending request from u3.
        server.addUser(json("{uid:'u1',nickName:'主播甲',friends:['u2'],applies:['u3']}"));
        addLive(100, "");
        AvLiveActivity activity = open("u1", true);
        // u3 sends a message before the panel opens, so the conversation list has one entry under
        // the header.
        ImServer.getInstance().post("u3", TIMConversationType.C2C, "u1", "在吗", null);
        menu(activity, R.id.tv_message_menu);
        ListView users = activity.findViewById(R.id.lv_im_users);
        waitFor(() -> users.getCount() == 2);
        ImConverSationHeaderView header = (ImConverSationHeaderView) users.getAdapter().getView(0, null, users);
        TextView count = header.findViewById(R.id.tv_apply_count);
        // One request shows as "1" on the small badge; 120 shows as "99+" on the big badge, and 0
        // hides the request row.
        assertEquals("1", count.getText().toString());
        assertEquals(R.drawable.ic_unread_count_small, shadowOf(count.getBackground()).getCreatedFromResId());
        assertEquals("土豪", users.getAdapter().getItem(1));
        TextView name = (TextView) users.getAdapter().getView(1, null, users);
        // Names must be dark enough to read on the white panel, meaning a luminance below 0.5.
        assertTrue("readable on the white panel", Color.luminance(name.getCurrentTextColor()) < 0.5f);

        // The friends tab lists u2, and the requests tab lists u3.
        header.findViewById(R.id.rlayout_friend_count).performClick();
        waitFor(() -> "小明".equals(users.getAdapter().getItem(1)));
        assertEquals("小明", users.getAdapter().getItem(1));
        header.findViewById(R.id.rlayout_apply_count).performClick();
        waitFor(() -> "土豪".equals(users.getAdapter().getItem(1)));
        // Clicking a user opens the embedded chat titled with that user's nickname, and its logo
        // hides it again.
        users.performItemClick(null, 1, 1);
        View chat = activity.findViewById(R.id.v_im_chat);
        assertEquals(View.VISIBLE, chat.getVisibility());
        assertEquals("土豪", ((TextView) chat.findViewById(R.id.tv_title_content)).getText().toString());
        chat.findViewById(R.id.img_title_logo).performClick();
        assertEquals(View.GONE, chat.getVisibility());

        header.updateApplyCount(120);
        assertEquals("99+", count.getText().toString());
        assertEquals(R.drawable.ic_unread_count_big, shadowOf(count.getBackground()).getCreatedFromResId());
        header.updateApplyCount(0);
        assertEquals(View.GONE, header.findViewById(R.id.rlayout_apply_count).getVisibility());
    }
}
