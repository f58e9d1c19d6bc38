/*
 * Robolectric tests, with native graphics, of the avatar show that plays in a live room. setUp
 * serves the show's archives and a live from a StubServer rooted next to the xiu test resources,
 * logs in u2 and opens AvLiveActivity on live l1. It reads the WaquShow out of the room's helper
 * by reflection, then waits until the room has loaded and the archives are on disk. The tests post
 * gifts as group messages through ImServer, call the helper and the show directly, and read
 * private characters, labels and Spine animation state by reflection. tearDown finishes and
 * destroys the room, then stops the server.
 */
package com.telvotra.android.vertical_s_bailongma.waqushow.ui;

import static com.telvotra.android.vertical_s_bailongma.TestUtil.waitFor;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.glutils.FileTextureData;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.utils.BufferUtils;
import com.esotericsoftware.spine.AnimationState;
import com.esotericsoftware.spine.attachments.RegionAttachment;
import com.google.gson.Gson;
import com.google.gson.JsonParser;
import com.tencent.ImServer;
import com.tencent.TIMConversationType;
import com.telvotra.android.vertical_s_bailongma.R;
import com.telvotra.android.vertical_s_bailongma.config.WaquAPI;
import com.telvotra.android.vertical_s_bailongma.im.model.ImExtUserInfo;
import com.telvotra.android.vertical_s_bailongma.live.helper.WaquShowHelper;
import com.telvotra.android.vertical_s_bailongma.live.txy.AvLiveActivity;
import com.telvotra.android.vertical_s_bailongma.waqushow.model.WaquXiuDefaultInfo;
import com.telvotra.android.vertical_s_bailongma.waqushow.util.FreePaint;
import com.waqu.android.framework.session.Session;
import com.waqu.android.framework.store.model.Live;
import com.waqu.android.framework.store.model.UserInfo;
import com.waqu.android.framework.utils.FileHelper;
import com.waqu.android.framework.utils.PrefsUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.concurrent.atomic.AtomicBoolean;

import server.StubServer;

/** The avatar show in a room, run by the room's helper in libGDX's headless backend. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WaquShowTest {

    /**
     * Default show info: my role r1 with dress 8 first, the anchor's role r2, and welcome, lie and
     * stand actions a2, a3 and a4. The idle look, lie 8, comes from this lie action and dress 8.
     */
    private static final String XIU = "{welcomeActionId:'a2',lieActionId:'a3',standActionId:'a4',anchorRole:{roleXiuId:'r2'},"
            + "myRole:{roleXiuId:'r1',dressIds:[8,2,3,4,5,6,7]}}";

    private StubServer server;
    private ActivityController<AvLiveActivity> controller;
    private AvLiveActivity room;
    private WaquShow show;

    @Before
    public void setUp() throws Exception {
        // The server's root is the parent of the xiu resource folder, so it serves the archives
        // kept there.
        server = new StubServer(new File(getClass().getResource("/xiu").toURI()).getParentFile());
        PrefsUtil.saveCommonStringPrefs(WaquAPI.PREF_HOST, server.getBaseUrl());
        server.addUser(JsonParser.parseString("{uid:'u1',nickName:'主播甲'}").getAsJsonObject());
        server.addLive(JsonParser.parseString("{live:{lsid:'l1',uid:'u1',chatroomId:'g1',liveStatus:100}}").getAsJsonObject());
        UserInfo user = new UserInfo();
        user.uid = "u2";
        Session.getInstance().login(user);
        Live live = new Live();
        live.lsid = "l1";
        live.chatroomId = "g1";
        // The live extra sets the chatroom g1 that gifts are posted to.
        controller = Robolectric.buildActivity(AvLiveActivity.class, new Intent().putExtra("live", live)).setup();
        room = controller.get();
        show = (WaquShow) field(room.getWaquShowHelper(), "mWaquShow");
        // the room's info, and its download of all the show's archives
        waitFor(() -> !room.isLoadingViewShow() && WaquShowAsset.isDressExist("8") && WaquShowAsset.isRoleExist("r2")
                && WaquShowAsset.isActionExist("action", "a4"));
    }

    @After
    public void tearDown() {
        room.finish();
        controller.destroy();
        server.stop();
    }

    /**
     * getDeclaredField looks only at the object's own class, so a field declared in a superclass
     * is not found and ends in an IllegalStateException.
     */
    private static Object field(Object object, String name) {
        try {
            Field field = object.getClass().getDeclaredField(name);
            field.setAccessible(true);
            return field.get(object);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The animation the show's character plays and the folder its picture is from (its role's, dress's or action's). */
    private String look(String name) {
        Character c = (Character) field(show, name);
        if (c == null) {
            return null;
        }
        // The picture is read from the skeleton's body slot, and its texture's parent folder names
        // the role, dress or action it came from.
        RegionAttachment body = (RegionAttachment) c.getSkeleton().findSlot("body").getAttachment();
        String png = ((FileTextureData) body.getRegion().getTexture().getTextureData()).getFileHandle().parent().name();
        // The animation is the one currently on track 0.
        return ((AnimationState) field(c, "mState")).getCurrent(0).getAnimation().getName() + " " + png;
    }

    private String label(String name) {
        Label label = (Label) field(show, name);
        return label == null ? null : label.getText().toString();
    }

    private void gift(String ext) {
        // u3 joins g1 before posting, so the message reaches the room's group.
        ImServer.getInstance().join("g1", "u3");
        ImServer.getInstance().post("u3", TIMConversationType.Group, "g1", null, ext);
    }

    @Test
    public void giftsPlayTheirActorsAndMissingPartsComeFromTheServer() throws Exception {
        // With a1's archive deleted, the gift's action has to be downloaded from the server.
        FileHelper.delete(FileHelper.getWaquShowDir() + "action/a1");
        gift("{showType:'waqu_xiu',nickName:'阿里巴巴大盗',waquXiu:{actionId:'a1',donateRole:{roleXiuId:'r1',dressIds:[8,2,3,4,5,6,7]},targetRole:{roleXiuId:'r2'}}}");
        waitFor(show::isDisplaying);
        // The donor plays hug from a1 with dress 8, and the target plays it as role r2.
        assertEquals("hug 8", look("mFirstCharacter"));
        assertEquals("hug r2", look("mSecondCharacter"));
        // Nicknames keep their first four characters and end in "...".
        assertEquals("阿里巴巴...", label("rightLabel"));
        // The left label is the anchor's nickname, which the server was given in setUp.
        assertEquals("主播甲", label("leftLabel"));
        // After the show ends its characters and labels are cleared.
        waitFor(() -> !room.getWaquShowHelper().isShowing() && field(show, "mFirstCharacter") == null);
        assertNull(field(show, "rightLabel"));

        // A wqxiu_none gift plays one character only, with no second character and no actors on
        // the stage.
        gift("{showType:'waqu_xiu',donate_type:'wqxiu_none',nickName:'小明',waquXiu:{actionId:'a4'}}");
        waitFor(show::isDisplaying);
        assertEquals("stand a4", look("mFirstCharacter"));
        assertNull(field(show, "mSecondCharacter"));
        assertEquals(0, ((Stage) field(show, "mWaquStage")).getActors().size);

        waitFor(() -> !room.getWaquShowHelper().isShowing());
        // The texture count before the full-screen gift is the baseline for checking its atlas is
        // freed.
        int textures = Texture.getNumManagedTextures();
        gift("{showType:'full_screen',giftId:'fs1'}");
        waitFor(() -> field(show, "mExtraAnimState") != null);
        assertEquals("play", ((AnimationState) field(show, "mExtraAnimState")).getCurrent(0).getAnimation().getName());
        // Moving the main looper ahead 3 seconds lets the full-screen animation finish.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        waitFor(() -> field(show, "mExtraSkeleton") == null);
        assertNull(field(show, "mExtraSkeleton"));
        assertEquals("the gift's atlas goes with it", textures, Texture.getNumManagedTextures());

        // a gift cleared as soon as it is set, from the UI thread, stays cleared
        show.setGiftXiu(0, 0, 0, 0, "fs1");
        show.setGiftXiu(0, 0, 0, 0, null);
        AtomicBoolean ran = new AtomicBoolean();
        // Runnables posted to the GDX thread run in order, so once this one has run the clearing
        // queued before it has run too.
        Gdx.app.postRunnable(() -> ran.set(true));
        waitFor(ran::get);
        assertNull(field(show, "mExtraSkeleton"));
        assertEquals(textures, Texture.getNumManagedTextures());

        // the room closes: the show's batches go
        long held = BufferUtils.getAllocatedBytesUnsafe();
        room.finish();
        // Finishing the room frees the show's batch buffers, so allocated native bytes drop below
        // the earlier figure.
        waitFor(() -> BufferUtils.getAllocatedBytesUnsafe() < held);
        assertTrue(BufferUtils.getAllocatedBytesUnsafe() < held);
    }

    @Test
    public void aFirstVisitWelcomesByTheAnchorThenLiesOnceTheArchivesCome() throws Exception {
        // With the whole show folder deleted, my own avatar cannot be built until the archives
        // download.
        FileHelper.delete(FileHelper.getWaquShowDir());
        WaquShowHelper helper = room.getWaquShowHelper();
        // as the room does with the live's info
        helper.setDefaultXiuInfo(new Gson().fromJson(XIU, WaquXiuDefaultInfo.class));
        helper.showWelcomeAnimation();
        waitFor(() -> look("mEditableCharacter") != null && label("myLabel") != null);
        // Until then the welcome shows the anchor's role r2 with the anchor's name.
        assertEquals("welcome r2 主播甲", look("mEditableCharacter") + " " + label("myLabel"));
        waitFor(() -> "lie 8 我".equals(look("mEditableCharacter") + " " + label("myLabel")));
        assertEquals("lie 8 我", look("mEditableCharacter") + " " + label("myLabel"));

        // a lie action the server lacks
        helper.setDefaultXiuInfo(new Gson().fromJson(XIU.replace("'a3'", "'a9'"), WaquXiuDefaultInfo.class));
        helper.showWelcomeAnimation();
        waitFor(() -> "welcome r2".equals(look("mEditableCharacter")));
        // If the lie action is missing on the server, the status still becomes lie, but the avatar
        // and my label are removed.
        waitFor(() -> "lie".equals(helper.getStatus()) && look("mEditableCharacter") == null);
        assertNull(look("mEditableCharacter"));
        assertNull(label("myLabel"));
    }

    @Test
    public void idleAvatarFollowsTheStatusAndTakesTapsTalkerAndPreviewShow() throws Exception {
        WaquXiuDefaultInfo info = new Gson().fromJson(XIU, WaquXiuDefaultInfo.class);
        room.getWaquShowHelper().setDefaultXiuInfo(info);
        waitFor(() -> "lie 8".equals(look("mEditableCharacter")) && "我".equals(label("myLabel")));
        assertEquals("lie 8", look("mEditableCharacter"));
        assertEquals("我", label("myLabel"));

        Vector2 offset = new Vector2(), size = new Vector2();
        ((Character) field(show, "mEditableCharacter")).getSkeleton().getBounds(offset, size);
        // Touch y counts from the top of the screen while skeleton bounds count from the bottom,
        // so the avatar's middle row is the height minus its bottom minus half its height.
        int y = (int) (Gdx.graphics.getHeight() - offset.y - size.y / 2);
        // A tap 2 pixels right of the avatar's bounds must not open the gift board.
        show.touchUp((int) (offset.x + size.x + 2), y, 0, 0);
        shadowOf(Looper.getMainLooper()).idle();
        assertNotEquals(View.VISIBLE, room.findViewById(R.id.ll_gift_board).getVisibility());
        show.touchUp((int) (offset.x + size.x / 2), y, 0, 0);
        waitFor(() -> room.findViewById(R.id.ll_gift_board).getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, room.findViewById(R.id.ll_gift_board).getVisibility());

        // The status string picks the action: welcome plays the anchor's role, standing plays my
        // dress with the stand action.
        show.buildDefaultAction(null, info, "welcome");
        waitFor(() -> "welcome r2".equals(look("mEditableCharacter")));
        assertEquals("welcome r2", look("mEditableCharacter"));
        show.buildDefaultAction(null, info, "standing");
        waitFor(() -> "stand 8".equals(look("mEditableCharacter")));
        assertEquals("stand 8", look("mEditableCharacter"));

        show.buildTalkerAction(new Gson().fromJson("{nickName:'说话的人很多',waquXiu:{actionId:'a4',donateRole:{roleXiuId:'r2'}}}", ImExtUserInfo.class));
        waitFor(() -> label("talkerLabel") != null);
        // The talker's donate role r2 plays stand from action a4.
        assertEquals("stand r2", look("mTalkingCharacter"));
        assertEquals("说话的人...", label("talkerLabel"));

        // The preview uses action a1 (hug) and dress 7 from the array's first entry.
        show.buildPreviewRole("r2", "a1", new int[]{7, 2, 3, 4, 5, 6, 8});
        waitFor(() -> "hug 7".equals(look("mEditableCharacter")));
        assertEquals("hug 7", look("mEditableCharacter"));

        Pixmap text = show.getFontPixmap("小明", new FreePaint(24));
        int drawn = 0;
        for (int x = 0; x < text.getWidth(); x++) {
            for (int yy = 0; yy < text.getHeight(); yy++) {
                // Only the low byte of each pixel is summed, so any drawn pixel makes the total
                // above zero.
                drawn += text.getPixel(x, yy) & 0xff;
            }
        }
        // A two-character label must come out wider than it is tall.
        assertTrue(text.getWidth() > text.getHeight() && drawn > 0);
    }
}
