/*
 * Robolectric tests that drive the one-to-one chat screen against a StubServer, for profile
 * lookups, and an in-process ImServer, for messages. setUp points the app's host preference at the
 * stub and registers peer u2. It logs a user with an id made unique by System.nanoTime into both
 * the app Session and TIMManager, so that each test's conversations are addressed to a different
 * account. open launches the chat the way ImChatDetailActivity.invoke starts it. row and rows read
 * the list adapter back as short strings, so the asserts compare text such as "m24" or "!在吗".
 * Every step that starts IM or network work is followed by settle or waitFor, because replies
 * arrive on other threads.
 */
package com.telvotra.android.vertical_s_bailongma.im.view;

import static com.telvotra.android.vertical_s_bailongma.TestUtil.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonParser;
import com.tencent.ImServer;
import com.tencent.TIMConversationType;
import com.tencent.TIMManager;
import com.tencent.TIMMessage;
import com.tencent.TIMMessageStatus;
import com.tencent.TIMTextElem;
import com.telvotra.android.vertical_s_bailongma.R;
import com.telvotra.android.vertical_s_bailongma.config.WaquAPI;
import com.telvotra.android.vertical_s_bailongma.im.ui.ImChatDetailActivity;
import com.telvotra.android.vertical_s_bailongma.ui.activitys.PersonalCenterActivity;
import com.waqu.android.framework.session.Session;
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
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.List;

import server.StubServer;

@RunWith(RobolectricTestRunner.class)
public class ImChatDetailViewTest {

    /**
     * The root folder is what the stub server serves, and it also holds the pictures that
     * sendImage hands to the chat.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private StubServer server;
    private String me;

    @Before
    public void setUp() throws Exception {
        // The host preference must be written before any activity opens, or the chat's profile
        // requests would not reach this server.
        server = new StubServer(tmp.getRoot());
        PrefsUtil.saveCommonStringPrefs(WaquAPI.PREF_HOST, server.getBaseUrl());
        me = "me" + System.nanoTime();
        // The peer's profile gives the nickname that the title assert expects.
        server.addUser(JsonParser.parseString("{uid:'u2',nickName:'小红'}").getAsJsonObject());
        UserInfo user = new UserInfo();
        user.uid = me;
        // The user is signed in twice, in the app Session and in TIMManager, because the chat
        // reads the current uid from one and sends through the other.
        Session.getInstance().login(user);
        TIMManager.getInstance().login(me);
        // Only u2 gets an IM account here; the gating test relies on u9 having none until it adds
        // one, so that its first sends fail.
        ImServer.getInstance().addAccount("u2");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * The chat is built from the intent that invoke hands to the host activity's shadow, so it
     * sees exactly the extras invoke puts in; settle then lets the first page of history load.
     */
    private static Activity open(String uid, String name) throws InterruptedException {
        UserInfo peer = new UserInfo();
        peer.uid = uid;
        peer.nickName = name;
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        ImChatDetailActivity.invoke(host, peer, "ptest");
        Activity chat = Robolectric.buildActivity(ImChatDetailActivity.class, shadowOf(host).getNextStartedActivity()).setup().get();
        settle();
        return chat;
    }

    /** Lets the IM and server answers of a step come in. */
    private static void settle() throws InterruptedException {
        // Ten rounds of draining the main looper and sleeping 50 ms give background threads about
        // half a second to post their results and the looper a chance to run them; it is a fixed
        // wait, not a condition.
        for (int i = 0; i < 10; i++) {
            shadowOf(android.os.Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
    }

    private static ListView list(Activity chat) {
        return chat.findViewById(R.id.home_list);
    }

    /** The rows of the chat, without its header: a text, or "[img]", marked "!" when it failed. */
    private static String row(Activity chat, int index) {
        ListView list = list(chat);
        // Adapter positions count the list headers, so the row index is shifted past them before
        // asking for the view.
        View row = list.getAdapter().getView(index + list.getHeaderViewsCount(), null, list);
        // The image view is checked first, so an image row reads "[img]" whatever its text view
        // holds.
        String text = row.findViewById(R.id.iv_im_image).getVisibility() == View.VISIBLE ? "[img]"
                : ((TextView) row.findViewById(R.id.tv_im_text)).getText().toString();
        return (row.findViewById(R.id.tv_im_fail).getVisibility() == View.VISIBLE ? "!" : "") + text;
    }

    private static int rows(Activity chat) {
        // Header rows are subtracted, so a list with one header and 21 adapter items counts 20
        // chat rows.
        return list(chat).getAdapter().getCount() - list(chat).getHeaderViewsCount();
    }

    /**
     * No wait happens here; callers follow a send with waitFor on the row or toast they expect.
     */
    private static void send(Activity chat, String text) {
        ((TextView) chat.findViewById(R.id.et_im_input)).setText(text);
        chat.findViewById(R.id.tv_im_send).performClick();
    }

    private static void sendImage(Activity chat, File image) throws InterruptedException {
        // The image button starts a picker for a result, and the test answers it with RESULT_OK
        // and the file's Uri as a picker would.
        chat.findViewById(R.id.tv_im_image).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(chat).getNextStartedActivityForResult();
        shadowOf(chat).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(image)));
        settle();
    }

    @Test
    public void chatShowsHistoryAndNewMessagesSendsDeletesAndLeaves() throws Exception {
        // Twenty-five incoming messages, m0 to m24, make more history than the first page holds.
        for (int i = 0; i < 25; i++) {
            ImServer.getInstance().post("u2", TIMConversationType.C2C, me, "m" + i, null);
        }
        // One stored message is removed before the chat opens, which leaves 24 of the 25; the
        // later asserts, m0 at row 0 and m5 at row 4, place the removed one among m1 to m4.
        TIMManager.getInstance().getConversation(TIMConversationType.C2C, "u2").getMessage(30, null, new com.tencent.TIMValueCallBack<List<TIMMessage>>() {
            @Override
            public void onError(int code, String desc) {
            }

            @Override
            public void onSuccess(List<TIMMessage> messages) {
                messages.get(20).remove();
            }
        });
        Activity chat = open("u2", "小红");
        assertEquals("小红", ((TextView) chat.findViewById(R.id.tv_title_content)).getText().toString());
        // The first page shows only 20 rows, and its last row is the newest message.
        assertEquals(20, rows(chat));
        assertEquals("m24", row(chat, 19));
        // Opening the chat is expected to mark the conversation read.
        assertEquals(0, TIMManager.getInstance().getConversation(TIMConversationType.C2C, "u2").getUnreadMessageNum());
        // With the list at its top, a drag from y 10 down to y 200 asks for older history; waitFor
        // holds until all 24 rows are in.
        list(chat).setSelection(0);
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
        touch(list(chat), android.view.MotionEvent.ACTION_DOWN, 10, 10);
        touch(list(chat), android.view.MotionEvent.ACTION_UP, 10, 200);
        waitFor(() -> rows(chat) == 24);
        assertEquals("m0", row(chat, 0));
        assertEquals("m5", row(chat, 4));

        // A message that arrives while the chat is open is expected at the bottom of the list.
        ImServer.getInstance().post("u2", TIMConversationType.C2C, me, "新消息", null);
        waitFor(() -> row(chat, rows(chat) - 1).equals("新消息"));
        assertEquals("新消息", row(chat, rows(chat) - 1));
        send(chat, "你好");
        waitFor(() -> row(chat, rows(chat) - 1).equals("你好"));
        // The asserts read get(0) as the newest message the user sent: the text here, and the
        // image after sendImage.
        assertEquals("你好", ((TIMTextElem) ImServer.getInstance().getMessagesOf("u2", me).get(0).getElement(0)).getText());
        sendImage(chat, png(tmp.newFile("p.png"), 20, 20, 0x3366cc));
        assertEquals("[img]", row(chat, rows(chat) - 1));

        int count = rows(chat);
        // A long click on the last row, the image, opens an item dialog whose first item deletes
        // it both from the list and on the IM server.
        list(chat).getAdapter().getView(count - 1 + list(chat).getHeaderViewsCount(), null, list(chat)).performLongClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        assertEquals(count - 1, rows(chat));
        assertEquals(TIMMessageStatus.HasDeleted, ImServer.getInstance().getMessagesOf("u2", me).get(0).status());

        // The title's search icon opens PersonalCenterActivity, and the logo finishes the chat.
        chat.findViewById(R.id.img_title_search).performClick();
        assertEquals(PersonalCenterActivity.class.getName(), shadowOf(chat).getNextStartedActivity().getComponent().getClassName());
        chat.findViewById(R.id.img_title_logo).performClick();
        assertTrue(chat.isFinishing());
    }

    @Test
    public void sendingIsGatedFailuresAreToldAndResentByType() throws Exception {
        // Registering the user again with sendImAble false gates sending; the later addUser for
        // the same uid, without the flag, lifts the gate for the next chat.
        server.addUser(JsonParser.parseString("{uid:'" + me + "',sendImAble:false}").getAsJsonObject());
        Activity gated = open("u2", "小红");
        send(gated, "你好");
        assertEquals("私信是认真的事，创作你的第一只剪辑，展现一下自己吧。",
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_dialog_message)).getText().toString());
        // A gated send adds no row.
        assertEquals(0, rows(gated));

        server.addUser(JsonParser.parseString("{uid:'" + me + "'}").getAsJsonObject());
        Activity chat = open("u9", "小刚");
        // new char[1001] holds 1001 '\0' characters, and replace turns them into 1001 copies of
        // one character, one over the 1000 the final loop treats as too long.
        send(chat, new String(new char[1001]).replace('\0', '字'));
        waitFor(() -> "消息太长".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("消息太长", ShadowToast.getTextOfLatestToast());
        send(chat, "在吗");
        // rows == 2 shows that the over-long text still took a row, ahead of the failed text,
        // which is marked "!" because u9 has no IM account yet.
        waitFor(() -> rows(chat) == 2 && row(chat, 1).equals("!在吗"));
        assertEquals("对方账号不存在或未登陆过！", ShadowToast.getTextOfLatestToast());
        sendImage(chat, png(tmp.newFile("q.png"), 20, 20, 0x3366cc));
        waitFor(() -> row(chat, rows(chat) - 1).equals("![img]"));
        // With no active network the send is expected to stop at the no-network toast.
        ConnectivityManager connectivity = (ConnectivityManager) chat.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setActiveNetworkInfo(null);
        send(chat, "断网");
        waitFor(() -> "木有找到网络！".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("木有找到网络！", ShadowToast.getTextOfLatestToast());

        // Wi-Fi comes back and u9 gets an account, so resends can now succeed.
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        ImServer.getInstance().addAccount("u9");
        // Each pass resends the first row still marked failed by clicking its fail marker; five
        // passes bound the loop, since the over-long row is expected to keep failing.
        for (int i = 0; i < 5; i++) {
            int failed = -1;
            for (int j = 0; j < rows(chat) && failed < 0; j++) {
                failed = row(chat, j).startsWith("!") ? j : -1;
            }
            if (failed >= 0) {
                ListView list = list(chat);
                list.getAdapter().getView(failed + list.getHeaderViewsCount(), null, list).findViewById(R.id.tv_im_fail).performClick();
                settle();
            }
        }
        // Every message that reached u9 must be SendSucc, except text over 1000 characters, which
        // stays SendFail; the three delivered are the text to u9, the image and the text sent
        // while offline.
        int delivered = 0;
        for (TIMMessage message : ImServer.getInstance().getMessagesOf("u9", me)) {
            boolean tooLong = message.getElement(0) instanceof TIMTextElem && ((TIMTextElem) message.getElement(0)).getText().length() > 1000;
            assertEquals(tooLong ? TIMMessageStatus.SendFail : TIMMessageStatus.SendSucc, message.status());
            delivered += tooLong ? 0 : 1;
        }
        assertEquals(3, delivered);
    }

    /**
     * The event uses the same time for down and event time and no meta state, and goes straight to
     * the view's dispatchTouchEvent rather than through the window.
     */
    private static void touch(View view, int action, float x, float y) {
        long now = android.os.SystemClock.uptimeMillis();
        view.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now, action, x, y, 0));
    }
}
