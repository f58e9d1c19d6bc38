package com.telvotra.android.vertical_s_bailongma;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.Gson;
import com.tencent.TIMManager;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import com.telvotra.android.vertical_s_bailongma.article.model.Article;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.telvotra.android.vertical_s_bailongma.config.WaquAPI;
import com.telvotra.android.vertical_s_bailongma.live.helper.WaquShowHelper;
import com.telvotra.android.vertical_s_bailongma.live.txy.AvLiveActivity;
import com.waqu.android.framework.session.Session;
import com.waqu.android.framework.store.model.UserInfo;
import com.waqu.android.framework.utils.PrefsUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.Serializable;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;

import server.StubServer;

/**
 * The start: runs one Activity in Robolectric, with the server stand-in running, prints the screen
 * as text and saves it to target/start.png.
 * mvn -q test -Dtest=Start -Dactivity=ui.PhotoViewActivity -Dextras='photo_path=/tmp/a.png;position:int=1'
 * Extras are key=value, key:int=, key:bool= or key:json=file.json@model.Class (a JSON array gives an
 * ArrayList of that class; a class named from "com.waqu." on is the framework's, such as
 * com.waqu.android.framework.store.model.Live); -Ddata=uri sets the intent's data. "${server}" in a
 * value is the stand-in's address, whose /files/ serves the folder -Dfiles (default: the working
 * folder). The user "u1" is
 * signed in; -Dposters=url,url gives the stand-in that user's live cover posters, and
 * -Dfavorites=file.json (a JSON array of articles) the user's favourite articles. -Dusers=file.json (a
 * JSON array of users: uid, nickName, picAddress...) and -Dlives=file.json (a JSON array of lives' infos,
 * each as LiveUserInfoContent: its "live" with lsid, uid, chatroomId..., and the room's fields) give
 * the stand-in its users and lives.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w480dp-h800dp-mdpi")
public class Start {

    @Test
    public void start() throws Exception {
        StubServer server = new StubServer(new File(System.getProperty("files", ".")).getAbsoluteFile());
        String base = server.getBaseUrl();
        PrefsUtil.saveCommonStringPrefs(WaquAPI.PREF_HOST, base);
        UserInfo user = new UserInfo();
        user.uid = "u1";
        Session.getInstance().login(user);
        TIMManager.getInstance().login(user.uid);
        for (String poster : System.getProperty("posters", "").split(",")) {
            if (!poster.isEmpty()) {
                server.addPoster(user.uid, poster.replace("${server}", base), false);
            }
        }
        if (!System.getProperty("users", "").isEmpty()) {
            for (JsonElement item : readArray(System.getProperty("users"), base)) {
                server.addUser(item.getAsJsonObject());
                if ("u1".equals(item.getAsJsonObject().get("uid").getAsString())) {
                    Session.getInstance().login(new Gson().fromJson(item, UserInfo.class));
                }
            }
        }
        if (!System.getProperty("lives", "").isEmpty()) {
            for (JsonElement item : readArray(System.getProperty("lives"), base)) {
                server.addLive(item.getAsJsonObject());
            }
        }
        Class<?> activityClass = Class.forName(getClass().getPackage().getName() + "."
                + System.getProperty("activity", "ui.LaunchActivity"));
        // The host's media player plays any source as a 10 s clip.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(10000, 100));
        if (!System.getProperty("favorites", "").isEmpty()) {
            for (Object article : (ArrayList<?>) readJson(System.getProperty("favorites") + "@article.model.Article", base)) {
                server.addFavorite(user.uid, (Article) article);
            }
        }
        Intent intent = new Intent();
        String data = System.getProperty("data", "");
        if (!data.isEmpty()) {
            intent.setData(Uri.parse(data.replace("${server}", base)));
        }
        for (String extra : System.getProperty("extras", "").split(";")) {
            if (extra.isEmpty()) {
                continue;
            }
            String key = extra.substring(0, extra.indexOf('='));
            String value = extra.substring(extra.indexOf('=') + 1).replace("${server}", base);
            if (key.endsWith(":int")) {
                intent.putExtra(key.substring(0, key.length() - 4), Integer.parseInt(value));
            } else if (key.endsWith(":bool")) {
                intent.putExtra(key.substring(0, key.length() - 5), Boolean.parseBoolean(value));
            } else if (key.endsWith(":json")) {
                intent.putExtra(key.substring(0, key.length() - 5), readJson(value, base));
            } else {
                intent.putExtra(key, value);
            }
        }
        @SuppressWarnings("unchecked")
        Activity activity = Robolectric.buildActivity((Class<? extends Activity>) activityClass, intent).setup().get();
        View root = activity.getWindow().getDecorView();
        for (int i = 0; i < 40; i++) {
            root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
            root.layout(0, 0, 480, 800);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        System.out.println("== " + activityClass.getSimpleName() + (activity.isFinishing() ? " (finished)" : ""));
        print(root, "");
        if (activity instanceof AvLiveActivity) {
            printShow(((AvLiveActivity) activity).getWaquShowHelper());
        }
        Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/start.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("== saved target/start.png");
        server.stop();
    }

    /** What the room's avatar show holds (it draws nothing here): its characters and name labels. */
    private static void printShow(WaquShowHelper helper) throws Exception {
        StringBuilder line = new StringBuilder("== avatar show (" + helper.getStatus() + "):");
        Field showField = WaquShowHelper.class.getDeclaredField("mWaquShow");
        showField.setAccessible(true);
        Object show = showField.get(helper);
        for (String name : new String[]{"mEditableCharacter", "myLabel", "mFirstCharacter", "rightLabel", "mSecondCharacter",
                "leftLabel", "mTalkingCharacter", "talkerLabel", "mExtraSkeleton"}) {
            Field field = show.getClass().getDeclaredField(name);
            field.setAccessible(true);
            Object value = field.get(show);
            if (value != null) {
                line.append(' ').append(name).append(value instanceof Label ? " \"" + ((Label) value).getText() + "\"" : "");
            }
        }
        System.out.println(line);
    }

    private static Serializable readJson(String value, String base) throws Exception {
        String[] fileAndClass = value.split("@");
        Class<?> type = Class.forName(fileAndClass[1].startsWith("com.waqu.") ? fileAndClass[1]
                : Start.class.getPackage().getName() + "." + fileAndClass[1]);
        String json = new String(Files.readAllBytes(new File(fileAndClass[0]).toPath()), "UTF-8");
        JsonElement element = JsonParser.parseString(json.replace("${server}", base));
        if (!element.isJsonArray()) {
            return (Serializable) new Gson().fromJson(element, type);
        }
        ArrayList<Object> list = new ArrayList<>();
        element.getAsJsonArray().forEach(item -> list.add(new Gson().fromJson(item, type)));
        return list;
    }

    private static JsonArray readArray(String file, String base) throws Exception {
        String json = new String(Files.readAllBytes(new File(file).toPath()), "UTF-8");
        return JsonParser.parseString(json.replace("${server}", base)).getAsJsonArray();
    }

    private static void print(View view, String indent) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        String id = view.getId() > 0 ? safeName(view) : "-";
        String text = view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : "";
        System.out.println(indent + id + " " + view.getClass().getSimpleName() + text);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), indent + "  ");
            }
        }
    }

    private static String safeName(View view) {
        try {
            return view.getResources().getResourceEntryName(view.getId());
        } catch (RuntimeException e) {
            return "#" + view.getId();
        }
    }
}
