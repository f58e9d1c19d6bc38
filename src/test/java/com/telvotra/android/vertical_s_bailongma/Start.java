package com.telvotra.android.vertical_s_bailongma;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.tencent.TIMManager;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import com.telvotra.android.vertical_s_bailongma.article.model.Article;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.telvotra.android.vertical_s_bailongma.config.WaquAPI;
import com.telvotra.android.vertical_s_bailongma.dlna.cling.transport.Network;
import com.telvotra.android.vertical_s_bailongma.dlna.helper.DlnaHelper;
import com.telvotra.android.vertical_s_bailongma.live.helper.WaquShowHelper;
import com.telvotra.android.vertical_s_bailongma.live.txy.AvLiveActivity;
import com.waqu.android.framework.session.Session;
import com.waqu.android.framework.store.model.UserInfo;
import com.waqu.android.framework.utils.PrefsUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.Serializable;
import java.lang.reflect.Proxy;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;

import renderer.MediaRenderer;

import server.StubServer;

/**
 * The start: runs one Activity in Robolectric for 2 s, with the server stand-in running, prints the
 * screen as text and saves it to target/start.png.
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
 * the stand-in its users and lives. -Ddlna=url casts the URL over the Activity (see cast).
 * -Dsnaps=file.json (snaps: qudianId, playUrl, imgUrl...) and
 * -DsnapRes=file.json (text sticker styles: pic, margins, fontColor) its snaps and sticker styles.
 * -Dvideo=path,durationMs,width,height[,rotation] describes a video file to the host's media
 * retriever. The host's network is Wi-Fi.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w480dp-h800dp-mdpi")
public class Start {

    @Test
    public void start() throws Exception {
        StubServer server = new StubServer(new File(System.getProperty("files", ".")).getAbsoluteFile());
        String base = server.getBaseUrl();
        // This is stored under the host preference before any Activity starts, so the app reads
        // the server's address from the start.
        PrefsUtil.saveCommonStringPrefs(WaquAPI.PREF_HOST, base);
        UserInfo user = new UserInfo();
        user.uid = "u1";
        // The user is signed in with both Session and TIMManager before the Activity is built.
        Session.getInstance().login(user);
        TIMManager.getInstance().login(user.uid);
        // Splitting an empty property gives one empty string, hence the isEmpty check.
        for (String poster : System.getProperty("posters", "").split(",")) {
            if (!poster.isEmpty()) {
                server.addPoster(user.uid, poster.replace("${server}", base), false);
            }
        }
        if (!System.getProperty("users", "").isEmpty()) {
            for (JsonElement item : readArray(System.getProperty("users"), base)) {
                server.addUser(item.getAsJsonObject());
                // An entry for "u1" replaces the bare signed-in user, so its profile fields reach
                // the session.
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
        // An unset property gives an empty array, so the loop runs zero times.
        for (JsonElement item : System.getProperty("snaps", "").isEmpty() ? new JsonArray() : readArray(System.getProperty("snaps"), base)) {
            server.addSnap(item.getAsJsonObject());
        }
        for (JsonElement item : System.getProperty("snapRes", "").isEmpty() ? new JsonArray() : readArray(System.getProperty("snapRes"), base)) {
            server.addSnapRes(item.getAsJsonObject());
        }
        if (!System.getProperty("video", "").isEmpty()) {
            describeVideo(System.getProperty("video").split(","));
        }
        // The host's network is Wi-Fi (Robolectric's own default is mobile data).
        shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE))
                .setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, true));
        // The name is relative to this test's package, for example "ui.PhotoViewActivity".
        Class<?> activityClass = Class.forName(getClass().getPackage().getName() + "."
                + System.getProperty("activity", "ui.LaunchActivity"));
        // The host's media player plays any source as a 10 s clip, reporting when its picture starts.
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            // The length is 10000 ms and preparing takes 100 ms; the picture's start is reported 1
            // ms into playback.
            ShadowMediaPlayer.MediaInfo info = new ShadowMediaPlayer.MediaInfo(10000, 100);
            info.scheduleInfoAtOffset(1, MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START, 0);
            return info;
        });
        if (!System.getProperty("favorites", "").isEmpty()) {
            // The file is read as an array of article.model.Article, which readJson returns as an
            // ArrayList.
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
            // The key ends at the first '=', so a value may itself hold '='; an extra without '='
            // throws.
            String key = extra.substring(0, extra.indexOf('='));
            String value = extra.substring(extra.indexOf('=') + 1).replace("${server}", base);
            if (key.endsWith(":int")) {
                // 4 and 5 are the lengths of ":int" and of ":bool" or ":json".
                intent.putExtra(key.substring(0, key.length() - 4), Integer.parseInt(value));
            } else if (key.endsWith(":bool")) {
                intent.putExtra(key.substring(0, key.length() - 5), Boolean.parseBoolean(value));
            } else if (key.endsWith(":json")) {
                intent.putExtra(key.substring(0, key.length() - 5), readJson(value, base));
            } else {
                intent.putExtra(key, value);
            }
        }
        // The class is named only at run time, hence the unchecked cast; setup takes the Activity
        // through to resumed and visible.
        @SuppressWarnings("unchecked")
        Activity activity = Robolectric.buildActivity((Class<? extends Activity>) activityClass, intent).setup().get();
        View root = activity.getWindow().getDecorView();
        // This runs 40 rounds of 50 ms looper time plus 50 ms real sleep, about 2 s. The sleep
        // lets background threads finish, and the looper then runs what they posted. Each round
        // measures and lays out at 480x800, so views added late get sizes.
        for (int i = 0; i < 40; i++) {
            root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
            root.layout(0, 0, 480, 800);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(50);
        }
        if (!System.getProperty("dlna", "").isEmpty()) {
            cast(activity, System.getProperty("dlna").replace("${server}", base));
        }
        System.out.println("== " + activityClass.getSimpleName() + (activity.isFinishing() ? " (finished)" : ""));
        print(root, "");
        if (activity instanceof AvLiveActivity) {
            printShow(((AvLiveActivity) activity).getWaquShowHelper());
        }
        // 480x800 px equals the w480dp-h800dp qualifier at mdpi, where one dp is one pixel.
        Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/start.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("== saved target/start.png");
        server.stop();
    }

    /**
     * Renderers named by -Drenderers (default 客厅电视,卧室电视) join the stand-in's network; DlnaHelper
     * binds the UPnP service, lists the devices in its popup, the first is tapped and the URL cast to
     * it until the end; the cast's states and the renderers' are printed.
     */
    private static void cast(Activity activity, String url) {
        for (String name : System.getProperty("renderers", "客厅电视,卧室电视").split(",")) {
            Network.join(new MediaRenderer(name));
        }
        DlnaHelper helper = DlnaHelper.getInstance();
        // The service is bound after the renderers joined, so the helper's list already holds them
        // when the popup opens.
        TestUtil.bindUpnp(helper.getServiceConnection(null));
        helper.showDevices(activity, url, () -> System.out.println("== chosen: " + helper.mTargetDeviceItem));
        System.out.println("== devices: " + helper.mDeviceItems);
        ((ListView) shadowOf(activity.getApplication()).getLatestPopupWindow().getContentView()).performItemClick(null, 0, 0);
        // A one-element array lets the listener lambda update the last event.
        String[] last = {""};
        helper.setDlnaControlListener((DlnaHelper.DlnaControlListener) Proxy.newProxyInstance(Start.class.getClassLoader(),
                new Class[]{DlnaHelper.DlnaControlListener.class}, (proxy, method, args) -> {
                    String event = method.getName() + (args == null ? "" : Arrays.toString(args));
                    // A run of identical events is printed only once.
                    if (!event.equals(last[0])) {
                        System.out.println("== cast: " + event);
                    }
                    last[0] = event;
                    return null;
                }));
        helper.mPlayUrl = url;
        helper.connect();
        // This runs at most 240 rounds of 500 ms, 2 minutes of looper time, and stops early once
        // the handler holds no message 13.
        for (int i = 0; i < 240; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            if (!helper.getHandler().hasMessages(13)) {
                break;
            }
        }
        for (Object device : Network.getDevices()) {
            MediaRenderer renderer = (MediaRenderer) device;
            System.out.println("== " + renderer.getDisplayString() + ": " + renderer.getState() + " " + renderer.getUri());
        }
    }

    /**
     * Tells the host's media retriever the video path,durationMs,width,height[,rotation]: its
     * metadata, and a frame, shaded by its time, at each time the snap screens' strips take one.
     */
    private static void describeVideo(String[] video) {
        long ms = Long.parseLong(video[1]);
        int w = Integer.parseInt(video[2]), h = Integer.parseInt(video[3]);
        ShadowMediaMetadataRetriever.addMetadata(video[0], MediaMetadataRetriever.METADATA_KEY_DURATION, video[1]);
        ShadowMediaMetadataRetriever.addMetadata(video[0], MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, video[2]);
        ShadowMediaMetadataRetriever.addMetadata(video[0], MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, video[3]);
        // Rotation defaults to "0" when the fifth field is left out.
        ShadowMediaMetadataRetriever.addMetadata(video[0], MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION, video.length > 4 ? video[4] : "0");
        // For each strip of n = 1 to 32 frames, two times are made per k from 0 to n: k*ms/n, and
        // 100 + k*(ms/n), whose step is rounded first. For ms = 10000 and n = 3 these are 0, 3333,
        // 6666, 10000 and 100, 3433, 6766, 10099.
        for (long n = 1; n <= 32; n++) {
            for (long k = 0; k <= n; k++) {
                for (long t : new long[]{k * ms / n, 100 + k * (ms / n)}) {
                    Bitmap frame = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
                    // The hue runs from 0 at the start to 300 at ms, short of 360, where it would
                    // wrap back to the start's colour.
                    frame.eraseColor(Color.HSVToColor(new float[]{t * 300f / ms, 0.6f, 0.9f}));
                    // Frame times are in microseconds, hence the factor of 1000.
                    ShadowMediaMetadataRetriever.addFrame(video[0], t * 1000, frame);
                }
            }
        }
    }

    /** What the room's avatar show holds (it draws nothing here): its characters and name labels. */
    private static void printShow(WaquShowHelper helper) throws Exception {
        StringBuilder line = new StringBuilder("== avatar show (" + helper.getStatus() + "):");
        // The fields are read by name through reflection, so renaming any of them in the helper or
        // the show makes this throw NoSuchFieldException.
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
        // The value has the form "file@Class"; without '@', indexing [1] throws.
        String[] fileAndClass = value.split("@");
        // Names starting with "com.waqu." are used whole; others are relative to this test's
        // package.
        Class<?> type = Class.forName(fileAndClass[1].startsWith("com.waqu.") ? fileAndClass[1]
                : Start.class.getPackage().getName() + "." + fileAndClass[1]);
        String json = new String(Files.readAllBytes(new File(fileAndClass[0]).toPath()), "UTF-8");
        // "${server}" is replaced in the raw text before parsing, so it works inside any string.
        JsonElement element = JsonParser.parseString(json.replace("${server}", base));
        if (!element.isJsonArray()) {
            // The model class must be Serializable, or this cast throws.
            return (Serializable) new Gson().fromJson(element, type);
        }
        ArrayList<Object> list = new ArrayList<>();
        element.getAsJsonArray().forEach(item -> list.add(new Gson().fromJson(item, type)));
        return list;
    }

    private static JsonArray readArray(String file, String base) throws Exception {
        String json = new String(Files.readAllBytes(new File(file).toPath()), "UTF-8");
        // The file must hold a JSON array; any other top level throws.
        return JsonParser.parseString(json.replace("${server}", base)).getAsJsonArray();
    }

    private static void print(View view, String indent) {
        // An invisible or gone view is skipped together with all its children.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Views without an id (View.NO_ID is -1) print as "-".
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
            // Ids not from the resources, such as generated ones, throw
            // Resources.NotFoundException, and the raw number is printed instead.
            return view.getResources().getResourceEntryName(view.getId());
        } catch (RuntimeException e) {
            return "#" + view.getId();
        }
    }
}
