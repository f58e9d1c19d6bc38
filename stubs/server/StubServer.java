package server;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.tencent.ImServer;
import com.tencent.TIMConversationType;
import com.telvotra.android.vertical_s_bailongma.article.model.Article;
import com.telvotra.android.vertical_s_bailongma.live.model.Poster;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Stand-in for the app's server, on 127.0.0.1: it serves the files of one folder under /files/
 * and answers the app's API requests from the state it keeps.
 * <p>Every API request names its user by the public param "uid"; without one the answer is 401.
 * <ul>
 * <li>Live cover posters, kept per user (addPoster), some of them default ones ("default" 1):
 * GET /api/live/poster/available gives {"posters":[...]}; POST /api/live/poster/delete with "ids"
 * (comma separated) deletes them when each is a non-default poster of the user, giving
 * {"success":true}, else deletes none and gives {"success":false,"msg":...}.</li>
 * <li>Articles the server knows (addArticle), and each user's favourites among them (addFavorite):
 * POST /api/article/fav/add with "articleId" makes a known article a favourite, giving
 * {"success":true}, else {"success":false,"msg":...}; POST /api/article/fav/delete with
 * "articleIds" (comma separated) removes those favourites, giving {"success":true}; GET
 * /api/article/fav/list gives {"cards":[{"article":{...,"isFav":true}}]}, the last favourited first.</li>
 * <li>Users (addUser), whom users follow (follow), lives with their rooms (addLive, each live's chat
 * room an IM group) and the users kicked from them (kick): GET /api/live/info with "lsid" gives the
 * live's info with "success":true, its anchor's user (with "isFocus") as "anchor" and "live"."anchor",
 * "isKicked" and "kickMsg" for a kicked user; GET /api/user/info with "userUid" gives
 * {"success":true,"anchor":{...}}; POST /api/live/close with "lsid", by its anchor only, ends the live
 * (liveStatus 300), giving {"success":true,"live":{...}}; POST /api/live/top_comment with "lsid" and
 * "comment" sets the room's top comment (the anchor's has no uid), giving
 * {"success":true,"topComment":{...}}; GET /api/live/online_top with "lsid" gives {"users":[...]},
 * the chat room's members in the order they joined; GET /api/live/gifts with "lsid" gives the info's
 * {"gifts":[...]}; POST /api/live/gift/send with "lsid", "giftId" and "num" takes the price from the
 * user's "payWadiamond", giving {"success":true,"imMsg":{uid, nickName, data, showType}}. POST
 * /api/live/mode/change with "lsid" and "type" (live_wadiamond or live_common), by the anchor, sets
 * the live's receiveWacoin, giving {"success":true,"imMsg":{"donate_type":type}}. A live's "risk"
 * (riskId, status "1" running or "2" rewarding, name, tipOptions): POST /api/live/risk/finish by the
 * anchor sets it rewarding; POST /api/live/risk/donate with "num" takes num from the user's balance
 * and adds it to the risk's "rewards", giving the gift message as imMsg. Each anchor's risk setting
 * (a user's "riskSetting", else min 10, max 100, step 10 and the first two options of each type
 * from the pool that lives' "riskOptions" fill): GET /api/live/risk/setting gives it as
 * "riskSetting"; GET .../change_single with "type", "currentId1", "currentId2" gives another option
 * of the type as "setting"; GET .../change_all gives two new options of each type; POST .../save
 * with "open", "wadiamond" (within min and max) and the six option ids keeps them. GET
 * /api/live/risk/top and /h5/live (with "type") are pages: the risk donors, the room's web page.
 * POST /api/live/create (cover, title, chatroomId, source, acceptWabi...) makes the user's live
 * (status 100), giving {"success":true,"live":{...}}, or refuses with msg "101" (the user has no
 * "phone"), "110" (another user has that phone), "105" (the user is not "isLiveCreater") or "115"
 * (the user has a live on, given as "live"); POST /api/live/revoke with "lsid" removes the user's
 * live; POST /api/upload/live_cover?name= keeps the body as files/covers/name, giving
 * {"success":true,"url":...}; POST /api/live/apply marks the user as applying ("applied"). A live's
 * anchor pushes its stream to POST /live/push/lsid (a live's "publishUrl"), which counts the bytes;
 * a live's "pullStream"."flv" is a file it serves under /files/. GET /api/user/center with "showUid"
 * gives {"sendImAble": the user's "sendImAble" (true by default), "user":{...}}; GET /api/im/users
 * with "type" friend, apply or conversation gives {"users":[...]}: the user's "friends", "applies"
 * or the users of their IM conversations. Failures
 * give {"success":false,"msg":...}.</li>
 * <li>The avatar show's archives, kept in the files folder as xiu/role, xiu/action and xiu/dress/id.zip,
 * and the AR archives as xiu/ar/arId_version.zip: GET /api/xiu/all gives all of them,
 * {"success":true,"roles":[url...],"actions":[...],"dresses":[...],"ars":[{"arId","version","downloadUrl"}...]};
 * GET /api/xiu/get with "data" naming some ("role:r1;action:a1;dress:1,2,") gives those, or
 * {"success":false,...} when one is not kept. A gift's "giftId" and "waquXiu" go into its message.</li>
 * <li>Other users' IM clients, which name their user by "from" (not "uid"): POST /im/send with "group"
 * or "to", "text" and/or "ext" (the custom element's data) sends a message through ImServer, giving
 * {"success":...,"code":...}; POST /im/join and /im/quit with "group" join and quit a group, giving
 * {"success":...}.</li>
 * <li>Snaps (addSnap: qudianId, playUrl, imgUrl, width, height, videoSize...) and the text sticker
 * styles (addSnapRes: pic, marginLeft/Top/Right/Bottom, fontColor): GET /api/snap/media_info with
 * "qudianId" gives {"success":true,"qudianInfo":{...}}; GET /api/snap/text_res gives
 * {"snapRes":[...]}, in the order they were added.</li>
 * </ul>
 */
public class StubServer {

    private final HttpServer mServer;
    private final File mFilesDir;
    private final Map<String, List<Poster>> mPosters = new HashMap<>();
    private int mLastPosterId;
    private final Map<String, Article> mArticles = new LinkedHashMap<>();
    private final Map<String, List<String>> mFavorites = new HashMap<>();
    private final Map<String, JsonObject> mUsers = new HashMap<>();
    /** Each user's followed anchors. */
    private final Map<String, Set<String>> mFollows = new HashMap<>();
    /** Each live's info, by lsid. */
    private final Map<String, JsonObject> mLives = new HashMap<>();
    /** Each live's kicked users, with the message they get. */
    private final Map<String, Map<String, String>> mKicks = new HashMap<>();
    private final List<JsonObject> mRiskOptions = new ArrayList<>();
    private final Map<String, Long> mPushed = new HashMap<>();
    private final Map<String, JsonObject> mSnaps = new HashMap<>();
    private final JsonArray mSnapRes = new JsonArray();

    public StubServer(File filesDir) throws IOException {
        mFilesDir = filesDir;
        mServer = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        mServer.createContext("/files/", this::serveFile);
        mServer.createContext("/api/live/poster/available", exchange -> api(exchange, this::posterAvailable));
        mServer.createContext("/api/live/poster/delete", exchange -> api(exchange, this::posterDelete));
        mServer.createContext("/api/article/fav/add", exchange -> api(exchange, this::favAdd));
        mServer.createContext("/api/article/fav/delete", exchange -> api(exchange, this::favDelete));
        mServer.createContext("/api/article/fav/list", exchange -> api(exchange, this::favList));
        mServer.createContext("/api/live/info", exchange -> api(exchange, this::liveInfo));
        mServer.createContext("/api/user/info", exchange -> api(exchange, this::userInfo));
        mServer.createContext("/api/live/close", exchange -> api(exchange, this::closeLive));
        mServer.createContext("/api/live/top_comment", exchange -> api(exchange, this::topComment));
        mServer.createContext("/api/live/gifts", exchange -> api(exchange, this::liveGifts));
        mServer.createContext("/api/live/gift/send", exchange -> api(exchange, this::sendGift));
        mServer.createContext("/api/live/online_top", exchange -> api(exchange, this::onlineTop));
        mServer.createContext("/api/live/mode/change", exchange -> api(exchange, this::changeMode));
        mServer.createContext("/api/live/risk/finish", exchange -> api(exchange, this::finishRisk));
        mServer.createContext("/api/live/risk/donate", exchange -> api(exchange, this::donateRisk));
        mServer.createContext("/api/live/risk/setting", exchange -> api(exchange, (uid, params) -> riskSetting(uid, params,
                exchange.getRequestURI().getPath().substring("/api/live/risk/setting".length()))));
        mServer.createContext("/api/live/risk/top", exchange -> page(exchange, "冒险榜单", riskTop()));
        mServer.createContext("/h5/live", exchange -> page(exchange, exchange.getRequestURI().getQuery(), ""));
        mServer.createContext("/api/live/create", exchange -> api(exchange, this::createLive));
        mServer.createContext("/api/live/revoke", exchange -> api(exchange, this::revokeLive));
        mServer.createContext("/api/live/apply", exchange -> api(exchange, (uid, params) -> {
            synchronized (this) {
                mUsers.computeIfAbsent(uid, key -> user(key)).addProperty("applied", true);
            }
            return result(true, null);
        }));
        mServer.createContext("/api/upload/live_cover", this::uploadCover);
        mServer.createContext("/live/push/", exchange -> {
            String lsid = exchange.getRequestURI().getPath().substring("/live/push/".length());
            byte[] body = exchange.getRequestBody().readAllBytes();
            synchronized (this) {
                mPushed.merge(lsid, (long) body.length, Long::sum);
            }
            send(exchange, 200, "text/plain", new byte[0]);
        });
        mServer.createContext("/api/user/center", exchange -> api(exchange, (uid, params) -> {
            synchronized (this) {
                JsonObject answer = new JsonObject();
                JsonObject me = mUsers.get(uid);
                answer.addProperty("sendImAble", me == null || !me.has("sendImAble") || me.get("sendImAble").getAsBoolean());
                answer.add("user", user(params.get("showUid")));
                return answer;
            }
        }));
        mServer.createContext("/api/im/users", exchange -> api(exchange, this::imUsers));
        mServer.createContext("/api/snap/media_info", exchange -> api(exchange, this::snapMediaInfo));
        mServer.createContext("/api/snap/text_res", exchange -> api(exchange, this::snapTextRes));
        mServer.createContext("/api/xiu/all", exchange -> api(exchange, (uid, params) -> xius(null)));
        mServer.createContext("/api/xiu/get", exchange -> api(exchange, (uid, params) -> xius(params.getOrDefault("data", ""))));
        mServer.createContext("/im/send", exchange -> answer(exchange, "from", this::imSend));
        mServer.createContext("/im/join", exchange -> answer(exchange, "from", this::imJoin));
        mServer.createContext("/im/quit", exchange -> answer(exchange, "from", this::imQuit));
        mServer.start();
    }

    /** The server's address, such as http://127.0.0.1:41234 */
    public String getBaseUrl() {
        return "http://127.0.0.1:" + mServer.getAddress().getPort();
    }

    public void stop() {
        mServer.stop(0);
    }

    /** Gives the user a poster of the url, a default one or the user's own, and returns it. */
    public synchronized Poster addPoster(String uid, String url, boolean isDefault) {
        Poster poster = new Poster();
        poster.id = String.valueOf(++mLastPosterId);
        poster.url = url;
        poster.hostUid = uid;
        poster.default_status = isDefault ? 1 : 0;
        poster.status = 1;
        poster.createTime = System.currentTimeMillis();
        userPosters(uid).add(poster);
        return poster;
    }

    /** The user's posters, as the server keeps them. */
    public synchronized List<Poster> getPosters(String uid) {
        return new ArrayList<>(userPosters(uid));
    }

    private List<Poster> userPosters(String uid) {
        return mPosters.computeIfAbsent(uid, key -> new ArrayList<>());
    }

    private synchronized Object posterAvailable(String uid, Map<String, String> params) {
        Map<String, Object> answer = new HashMap<>();
        answer.put("posters", userPosters(uid));
        return answer;
    }

    private synchronized Object posterDelete(String uid, Map<String, String> params) {
        List<Poster> posters = userPosters(uid);
        List<Poster> deleted = new ArrayList<>();
        for (String id : Arrays.asList(String.valueOf(params.get("ids")).split(","))) {
            Poster found = null;
            for (Poster poster : posters) {
                if (poster.id.equals(id) && poster.default_status != 1) {
                    found = poster;
                }
            }
            if (found == null) {
                return result(false, "封面图不存在或不能删除");
            }
            deleted.add(found);
        }
        posters.removeAll(deleted);
        return result(true, null);
    }

    /** Lets the server know the article, so that users can favourite it. */
    public synchronized void addArticle(Article article) {
        mArticles.put(article.articleId, article);
    }

    /** Lets the server know the article and makes it one of the user's favourites. */
    public synchronized void addFavorite(String uid, Article article) {
        addArticle(article);
        userFavorites(uid).remove(article.articleId);
        userFavorites(uid).add(0, article.articleId);
    }

    /** The ids of the user's favourite articles, the last favourited first. */
    public synchronized List<String> getFavorites(String uid) {
        return new ArrayList<>(userFavorites(uid));
    }

    private List<String> userFavorites(String uid) {
        return mFavorites.computeIfAbsent(uid, key -> new ArrayList<>());
    }

    private synchronized Object favAdd(String uid, Map<String, String> params) {
        if (!mArticles.containsKey(params.get("articleId"))) {
            return result(false, "文章不存在");
        }
        addFavorite(uid, mArticles.get(params.get("articleId")));
        return result(true, null);
    }

    private synchronized Object favDelete(String uid, Map<String, String> params) {
        userFavorites(uid).removeAll(Arrays.asList(String.valueOf(params.get("articleIds")).split(",")));
        return result(true, null);
    }

    private synchronized Object favList(String uid, Map<String, String> params) {
        JsonArray cards = new JsonArray();
        for (String id : userFavorites(uid)) {
            JsonObject article = new Gson().toJsonTree(mArticles.get(id)).getAsJsonObject();
            article.addProperty("isFav", true);
            JsonObject card = new JsonObject();
            card.add("article", article);
            cards.add(card);
        }
        JsonObject answer = new JsonObject();
        answer.add("cards", cards);
        return answer;
    }

    /** Lets the server know the user: uid, nickName, picAddress, fansCount, roomId... */
    public synchronized void addUser(JsonObject user) {
        mUsers.put(user.get("uid").getAsString(), user.deepCopy());
    }

    public synchronized void follow(String uid, String anchorUid) {
        mFollows.computeIfAbsent(uid, key -> new HashSet<>()).add(anchorUid);
    }

    /**
     * Keeps a copy of the live's info, shaped as the app's LiveUserInfoContent: its "live" (lsid, uid
     * of the anchor, chatroomId, liveStatus...) and the room's fields; makes the chat room's IM group.
     */
    public synchronized void addLive(JsonObject info) {
        JsonObject copy = info.deepCopy();
        if (copy.has("riskOptions")) {
            copy.remove("riskOptions").getAsJsonArray().forEach(option -> mRiskOptions.add(option.getAsJsonObject()));
        }
        JsonObject live = copy.getAsJsonObject("live");
        mLives.put(live.get("lsid").getAsString(), copy);
        if (live.has("chatroomId")) {
            ImServer.getInstance().createGroup(live.get("chatroomId").getAsString());
        }
    }

    /** A copy of the live as the server keeps it, or null. */
    public synchronized JsonObject getLive(String lsid) {
        return mLives.containsKey(lsid) ? mLives.get(lsid).getAsJsonObject("live").deepCopy() : null;
    }

    /** Kicks the user from the live: the room's info then tells them so, with the message. */
    public synchronized void kick(String lsid, String uid, String kickMsg) {
        mKicks.computeIfAbsent(lsid, key -> new HashMap<>()).put(uid, kickMsg);
    }

    /** A copy of the user, or {"uid":...} for a user the server does not know. */
    private JsonObject user(String uid) {
        if (mUsers.containsKey(uid)) {
            return mUsers.get(uid).deepCopy();
        }
        JsonObject user = new JsonObject();
        user.addProperty("uid", uid);
        return user;
    }

    /** The anchor's user, with whether the user follows them. */
    private JsonObject anchor(String anchorUid, String uid) {
        JsonObject anchor = user(anchorUid);
        anchor.addProperty("isFocus", mFollows.getOrDefault(uid, new HashSet<>()).contains(anchorUid));
        return anchor;
    }

    private static String string(JsonObject object, String name) {
        return object.has(name) && !object.get(name).isJsonNull() ? object.get(name).getAsString() : null;
    }

    private synchronized Object liveInfo(String uid, Map<String, String> params) {
        if (!mLives.containsKey(params.get("lsid"))) {
            return result(false, "直播不存在");
        }
        JsonObject answer = mLives.get(params.get("lsid")).deepCopy();
        answer.addProperty("success", true);
        JsonObject live = answer.getAsJsonObject("live");
        JsonObject anchor = anchor(string(live, "uid"), uid);
        live.add("anchor", anchor);
        answer.add("anchor", anchor.deepCopy());
        Map<String, String> kicked = mKicks.getOrDefault(params.get("lsid"), new HashMap<>());
        if (kicked.containsKey(uid)) {
            answer.addProperty("isKicked", true);
            answer.addProperty("kickMsg", kicked.get(uid));
        }
        return answer;
    }

    private synchronized Object userInfo(String uid, Map<String, String> params) {
        if (!mUsers.containsKey(params.get("userUid"))) {
            return result(false, "用户不存在");
        }
        JsonObject answer = result(true, null);
        answer.add("anchor", anchor(params.get("userUid"), uid));
        return answer;
    }

    private synchronized Object closeLive(String uid, Map<String, String> params) {
        if (!mLives.containsKey(params.get("lsid"))) {
            return result(false, "直播不存在");
        }
        JsonObject live = mLives.get(params.get("lsid")).getAsJsonObject("live");
        if (!uid.equals(string(live, "uid"))) {
            return result(false, "只有主播可以关闭直播");
        }
        live.addProperty("liveStatus", 300);
        JsonObject answer = result(true, null);
        answer.add("live", live.deepCopy());
        return answer;
    }

    private synchronized Object topComment(String uid, Map<String, String> params) {
        if (!mLives.containsKey(params.get("lsid"))) {
            return result(false, "直播不存在");
        }
        String comment = params.get("comment");
        if (comment == null || comment.trim().isEmpty()) {
            return result(false, "内容不能为空");
        }
        JsonObject info = mLives.get(params.get("lsid"));
        JsonObject topComment = new JsonObject();
        if (!uid.equals(string(info.getAsJsonObject("live"), "uid"))) {
            JsonObject user = user(uid);
            topComment.addProperty("uid", uid);
            topComment.addProperty("nickName", user.has("nickName") ? string(user, "nickName") : uid);
            topComment.addProperty("picAddress", string(user, "picAddress"));
        }
        topComment.addProperty("comment", comment);
        info.add("topComment", topComment);
        JsonObject answer = result(true, null);
        answer.add("topComment", topComment.deepCopy());
        return answer;
    }

    private synchronized Object onlineTop(String uid, Map<String, String> params) {
        JsonArray users = new JsonArray();
        JsonObject info = mLives.get(params.get("lsid"));
        String chatroomId = info == null ? null : string(info.getAsJsonObject("live"), "chatroomId");
        if (chatroomId != null) {
            for (String member : ImServer.getInstance().getMembers(chatroomId)) {
                users.add(user(member));
            }
        }
        JsonObject answer = new JsonObject();
        answer.add("users", users);
        return answer;
    }

    /** The live's gifts, as its info's "gifts" hold them. */
    private synchronized Object liveGifts(String uid, Map<String, String> params) {
        JsonObject info = mLives.get(params.get("lsid"));
        JsonObject answer = new JsonObject();
        answer.add("gifts", info != null && info.has("gifts") ? info.get("gifts").deepCopy() : new JsonArray());
        return answer;
    }

    /**
     * Sends num of the live's gift from the user's wadiamonds (payWadiamond): the answer's imMsg is
     * the gift message, from the user, showing as the gift's showType says (left by default).
     */
    private synchronized Object sendGift(String uid, Map<String, String> params) {
        JsonObject info = mLives.get(params.get("lsid"));
        JsonObject gift = null;
        for (JsonElement item : info != null && info.has("gifts") ? info.getAsJsonArray("gifts") : new JsonArray()) {
            if (item.getAsJsonObject().get("giftId").getAsString().equals(params.get("giftId"))) {
                gift = item.getAsJsonObject();
            }
        }
        if (gift == null) {
            return result(false, "礼物不存在");
        }
        int num = Integer.parseInt(params.getOrDefault("num", "1"));
        int price = gift.get("wadiamond").getAsInt() * num;
        JsonObject user = mUsers.computeIfAbsent(uid, key -> user(key));
        int balance = user.has("payWadiamond") ? user.get("payWadiamond").getAsInt() : 0;
        if (balance < price) {
            return result(false, "蛙钻不足");
        }
        user.addProperty("payWadiamond", balance - price);
        JsonObject imMsg = new JsonObject();
        imMsg.addProperty("uid", uid);
        imMsg.addProperty("nickName", user.has("nickName") ? string(user, "nickName") : uid);
        imMsg.addProperty("data", "送出 " + string(gift, "name") + " x" + num);
        imMsg.addProperty("showType", gift.has("showType") ? string(gift, "showType") : "left");
        imMsg.addProperty("giftId", string(gift, "giftId"));
        imMsg.add("waquXiu", gift.get("waquXiu"));
        JsonObject answer = result(true, null);
        answer.add("imMsg", imMsg);
        return answer;
    }

    /** The live of the request when the user is its anchor, else null. */
    private JsonObject anchorsLive(String uid, Map<String, String> params) {
        JsonObject info = mLives.get(params.get("lsid"));
        return info != null && uid.equals(string(info.getAsJsonObject("live"), "uid")) ? info : null;
    }

    private synchronized Object changeMode(String uid, Map<String, String> params) {
        JsonObject info = anchorsLive(uid, params);
        if (info == null) {
            return result(false, "只有主播可以切换直播");
        }
        info.getAsJsonObject("live").addProperty("receiveWacoin", "live_common".equals(params.get("type")));
        JsonObject answer = result(true, null);
        JsonObject imMsg = new JsonObject();
        imMsg.addProperty("donate_type", params.get("type"));
        answer.add("imMsg", imMsg);
        return answer;
    }

    private synchronized Object finishRisk(String uid, Map<String, String> params) {
        JsonObject info = anchorsLive(uid, params);
        if (info == null || !info.has("risk")) {
            return result(false, "没有进行中的冒险");
        }
        info.getAsJsonObject("risk").addProperty("status", "2");
        return result(true, null);
    }

    private synchronized Object donateRisk(String uid, Map<String, String> params) {
        JsonObject info = mLives.get(params.get("lsid"));
        if (info == null || !info.has("risk") || !"2".equals(string(info.getAsJsonObject("risk"), "status"))) {
            return result(false, "冒险不在打赏中");
        }
        int num = Integer.parseInt(params.get("num"));
        JsonObject user = mUsers.computeIfAbsent(uid, key -> user(key));
        int balance = user.has("payWadiamond") ? user.get("payWadiamond").getAsInt() : 0;
        if (balance < num) {
            return result(false, "蛙钻不足");
        }
        user.addProperty("payWadiamond", balance - num);
        JsonObject risk = info.getAsJsonObject("risk");
        if (!risk.has("rewards")) {
            risk.add("rewards", new JsonObject());
        }
        JsonObject rewards = risk.getAsJsonObject("rewards");
        rewards.addProperty(uid, (rewards.has(uid) ? rewards.get(uid).getAsInt() : 0) + num);
        JsonObject imMsg = new JsonObject();
        imMsg.addProperty("uid", uid);
        imMsg.addProperty("nickName", user.has("nickName") ? string(user, "nickName") : uid);
        imMsg.addProperty("data", "打赏冒险 " + num + " 蛙钻");
        imMsg.addProperty("showType", "left");
        JsonObject answer = result(true, null);
        answer.add("imMsg", imMsg);
        return answer;
    }

    /** The anchor's risk setting, made from the option pool the first time. */
    private JsonObject anchorsRiskSetting(String uid) {
        JsonObject user = mUsers.computeIfAbsent(uid, key -> user(key));
        if (!user.has("riskSetting")) {
            JsonObject setting = new JsonObject();
            setting.addProperty("minWadiamond", 10);
            setting.addProperty("maxWadiamond", 100);
            setting.addProperty("changeStep", 10);
            setting.addProperty("currentWadiamond", 10);
            setting.addProperty("open", false);
            drawOptions(setting);
            user.add("riskSetting", setting);
        }
        return user.getAsJsonObject("riskSetting");
    }

    /** Puts two options of each type from the pool into the setting, others than it holds when there are. */
    private void drawOptions(JsonObject setting) {
        String[] names = {"gold", "silver", "iron"};
        for (int type = 1; type <= 3; type++) {
            List<JsonObject> options = new ArrayList<>();
            for (JsonObject option : mRiskOptions) {
                if (option.get("type").getAsInt() == type) {
                    options.add(option);
                }
            }
            for (String slot : new String[]{names[type - 1] + "1", names[type - 1] + "2"}) {
                if (setting.has(slot)) {
                    options.remove(setting.getAsJsonObject(slot));
                }
            }
            for (int i = 0; i < 2 && i < options.size(); i++) {
                setting.add(names[type - 1] + (i + 1), options.get(i).deepCopy());
            }
        }
    }

    /** The risk setting route, by the path's action: "", "/change_single", "/change_all" or "/save". */
    private synchronized Object riskSetting(String uid, Map<String, String> params, String action) {
        JsonObject setting = anchorsRiskSetting(uid);
        JsonObject answer = result(true, null);
        if (action.equals("/change_single")) {
            for (JsonObject option : mRiskOptions) {
                String id = string(option, "id");
                if (String.valueOf(option.get("type").getAsInt()).equals(params.get("type"))
                        && !id.equals(params.get("currentId1")) && !id.equals(params.get("currentId2"))) {
                    answer.add("setting", option.deepCopy());
                    return answer;
                }
            }
            return result(false, "没有更多选项了");
        } else if (action.equals("/change_all")) {
            JsonObject drawn = setting.deepCopy();
            drawOptions(drawn);
            answer.add("riskSetting", drawn);
        } else if (action.equals("/save")) {
            int wadiamond = Integer.parseInt(params.get("wadiamond"));
            if (wadiamond < setting.get("minWadiamond").getAsInt() || wadiamond > setting.get("maxWadiamond").getAsInt()) {
                return result(false, "蛙钻数不在范围内");
            }
            setting.addProperty("open", Boolean.parseBoolean(params.get("open")));
            setting.addProperty("currentWadiamond", wadiamond);
            for (String slot : new String[]{"gold1", "gold2", "silver1", "silver2", "iron1", "iron2"}) {
                for (JsonObject option : mRiskOptions) {
                    if (string(option, "id").equals(params.get(slot))) {
                        setting.add(slot, option.deepCopy());
                    }
                }
            }
        } else {
            answer.add("riskSetting", setting.deepCopy());
        }
        return answer;
    }

    /** The anchor's risk setting as the server keeps it (for checks). */
    public synchronized JsonObject getRiskSetting(String uid) {
        return anchorsRiskSetting(uid).deepCopy();
    }

    /** How many bytes of stream the live's anchor has pushed. */
    public synchronized long getPushedBytes(String lsid) {
        return mPushed.getOrDefault(lsid, 0L);
    }

    /** The user as the server keeps it, or null. */
    public synchronized JsonObject getUser(String uid) {
        return mUsers.containsKey(uid) ? mUsers.get(uid).deepCopy() : null;
    }

    private synchronized String riskTop() {
        StringBuilder rows = new StringBuilder();
        for (JsonObject info : mLives.values()) {
            if (info.has("risk") && info.getAsJsonObject("risk").has("rewards")) {
                for (Map.Entry<String, JsonElement> reward : info.getAsJsonObject("risk").getAsJsonObject("rewards").entrySet()) {
                    rows.append("<li>").append(reward.getKey()).append(' ').append(reward.getValue().getAsInt()).append("</li>");
                }
            }
        }
        return "<ol>" + rows + "</ol>";
    }

    private static void page(HttpExchange exchange, String title, String body) throws IOException {
        send(exchange, 200, "text/html; charset=UTF-8", ("<html><head><title>" + title + "</title></head><body>"
                + body + "</body></html>").getBytes(StandardCharsets.UTF_8));
    }

    private synchronized Object createLive(String uid, Map<String, String> params) {
        JsonObject user = mUsers.computeIfAbsent(uid, key -> user(key));
        String phone = string(user, "phone");
        if (phone == null) {
            return result(false, "101");
        }
        for (JsonObject other : mUsers.values()) {
            if (other != user && phone.equals(string(other, "phone"))) {
                return result(false, "110");
            }
        }
        if (!user.has("isLiveCreater") || !user.get("isLiveCreater").getAsBoolean()) {
            return result(false, "105");
        }
        for (JsonObject info : mLives.values()) {
            JsonObject live = info.getAsJsonObject("live");
            if (uid.equals(string(live, "uid")) && live.get("liveStatus").getAsInt() == 100) {
                JsonObject answer = result(false, "115");
                answer.add("live", live.deepCopy());
                return answer;
            }
        }
        JsonObject live = new JsonObject();
        live.addProperty("lsid", "live" + (mLives.size() + 1));
        live.addProperty("uid", uid);
        live.addProperty("chatroomId", params.get("chatroomId"));
        live.addProperty("liveStatus", 100);
        live.addProperty("title", params.get("title"));
        live.addProperty("thumbnailUrl", params.get("cover"));
        live.addProperty("source", params.get("source"));
        live.addProperty("receiveWacoin", Boolean.parseBoolean(params.get("acceptWabi")));
        JsonObject info = new JsonObject();
        info.add("live", live);
        addLive(info);
        JsonObject answer = result(true, null);
        JsonObject created = live.deepCopy();
        created.add("anchor", anchor(uid, uid));
        answer.add("live", created);
        return answer;
    }

    private synchronized Object revokeLive(String uid, Map<String, String> params) {
        return result(anchorsLive(uid, params) != null && mLives.remove(params.get("lsid")) != null, null);
    }

    private void uploadCover(HttpExchange exchange) throws IOException {
        Map<String, String> params = new HashMap<>();
        parseParams(exchange.getRequestURI().getRawQuery(), params);
        byte[] body = exchange.getRequestBody().readAllBytes();
        String name = new File(params.getOrDefault("name", "")).getName();
        if (params.get("uid") == null || params.get("uid").isEmpty() || name.isEmpty() || body.length == 0) {
            send(exchange, 200, "application/json", new Gson().toJson(result(false, "上传失败")).getBytes(StandardCharsets.UTF_8));
            return;
        }
        File covers = new File(mFilesDir, "covers");
        covers.mkdirs();
        Files.write(new File(covers, name).toPath(), body);
        JsonObject answer = result(true, null);
        answer.addProperty("url", getBaseUrl() + "/files/covers/" + name);
        send(exchange, 200, "application/json", new Gson().toJson(answer).getBytes(StandardCharsets.UTF_8));
    }

    /** The user's friends, pending friend requests ("applies") or IM conversations, as users. */
    private synchronized Object imUsers(String uid, Map<String, String> params) {
        JsonArray users = new JsonArray();
        JsonObject me = mUsers.getOrDefault(uid, new JsonObject());
        String list = "apply".equals(params.get("type")) ? "applies" : "friends";
        if ("conversation".equals(params.get("type"))) {
            ImServer.getInstance().getPeers(uid).forEach(peer -> users.add(user(peer)));
        } else if (me.has(list)) {
            me.getAsJsonArray(list).forEach(peer -> users.add(user(peer.getAsString())));
        }
        JsonObject answer = new JsonObject();
        answer.add("users", users);
        return answer;
    }

    /** Lets the server know the snap (qudianId, playUrl, imgUrl...). */
    public synchronized void addSnap(JsonObject snap) {
        mSnaps.put(snap.get("qudianId").getAsString(), snap.deepCopy());
    }

    public synchronized void addSnapRes(JsonObject style) {
        mSnapRes.add(style.deepCopy());
    }

    private synchronized Object snapMediaInfo(String uid, Map<String, String> params) {
        if (!mSnaps.containsKey(params.get("qudianId"))) {
            return result(false, "段子不存在");
        }
        JsonObject answer = result(true, null);
        answer.add("qudianInfo", mSnaps.get(params.get("qudianId")).deepCopy());
        return answer;
    }

    private synchronized Object snapTextRes(String uid, Map<String, String> params) {
        JsonObject answer = new JsonObject();
        answer.add("snapRes", mSnapRes.deepCopy());
        return answer;
    }

    /**
     * The avatar show's archives the files folder keeps, as xiu/role, xiu/action and xiu/dress/id.zip:
     * all of them (request null), or those the request names ("role:r1;action:a1;dress:1,2,"), as
     * their urls by kind; one named but not kept fails the answer. All of them lists the AR archives too.
     */
    private Object xius(String request) {
        JsonObject answer = result(true, null);
        String[] kinds = {"role", "action", "dress"};
        String[] keys = {"roles", "actions", "dresses"};
        for (int i = 0; i < kinds.length; i++) {
            File dir = new File(mFilesDir, "xiu/" + kinds[i]);
            List<String> ids = new ArrayList<>();
            if (request == null) {
                for (String name : dir.list() != null ? dir.list() : new String[0]) {
                    ids.add(name.replaceAll("\\.zip$", ""));
                }
            }
            for (String part : request != null ? request.split(";") : new String[0]) {
                if (part.startsWith(kinds[i] + ":")) {
                    ids.addAll(Arrays.asList(part.substring(kinds[i].length() + 1).split(",")));
                }
            }
            JsonArray urls = new JsonArray();
            for (String id : ids) {
                if (id.isEmpty()) {
                    continue;
                } else if (!new File(dir, id + ".zip").exists()) {
                    return result(false, "没有这个秀：" + kinds[i] + " " + id);
                }
                urls.add(getBaseUrl() + "/files/xiu/" + kinds[i] + "/" + id + ".zip");
            }
            answer.add(keys[i], urls);
        }
        JsonArray ars = new JsonArray();
        File[] arFiles = request == null ? new File(mFilesDir, "xiu/ar").listFiles() : null;
        for (File file : arFiles != null ? arFiles : new File[0]) {
            String name = file.getName().replaceAll("\\.zip$", "");
            JsonObject ar = new JsonObject();
            ar.addProperty("arId", name.substring(0, name.lastIndexOf('_')));
            ar.addProperty("version", name.substring(name.lastIndexOf('_') + 1));
            ar.addProperty("downloadUrl", getBaseUrl() + "/files/xiu/ar/" + file.getName());
            ars.add(ar);
        }
        answer.add("ars", ars);
        return answer;
    }

    private Object imSend(String from, Map<String, String> params) {
        boolean group = params.containsKey("group");
        TIMConversationType type = group ? TIMConversationType.Group : TIMConversationType.C2C;
        int code = ImServer.getInstance().post(from, type, params.get(group ? "group" : "to"),
                params.get("text"), params.get("ext"));
        JsonObject answer = result(code == 0, null);
        answer.addProperty("code", code);
        return answer;
    }

    private Object imJoin(String from, Map<String, String> params) {
        return result(ImServer.getInstance().join(params.get("group"), from), null);
    }

    private Object imQuit(String from, Map<String, String> params) {
        ImServer.getInstance().quit(params.get("group"), from);
        return result(true, null);
    }

    private static JsonObject result(boolean success, String msg) {
        JsonObject result = new JsonObject();
        result.addProperty("success", success);
        result.addProperty("msg", msg);
        return result;
    }

    private interface Api {
        Object answer(String uid, Map<String, String> params);
    }

    /** Answers a request with the handler's object as JSON: its params from the query and a form body. */
    private void api(HttpExchange exchange, Api handler) throws IOException {
        answer(exchange, "uid", handler);
    }

    /** Answers a request that names its user by the param; without one the answer is 401. */
    private void answer(HttpExchange exchange, String userParam, Api handler) throws IOException {
        Map<String, String> params = new HashMap<>();
        parseParams(exchange.getRequestURI().getRawQuery(), params);
        parseParams(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), params);
        String uid = params.get(userParam);
        if (uid == null || uid.isEmpty()) {
            send(exchange, 401, "text/plain", "no user".getBytes(StandardCharsets.UTF_8));
            return;
        }
        String json = new Gson().toJson(handler.answer(uid, params));
        send(exchange, 200, "application/json; charset=UTF-8", json.getBytes(StandardCharsets.UTF_8));
    }

    private static void parseParams(String encoded, Map<String, String> params) {
        if (encoded == null || encoded.isEmpty()) {
            return;
        }
        for (String pair : encoded.split("&")) {
            int eq = pair.indexOf('=');
            params.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8),
                    eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
    }

    private void serveFile(HttpExchange exchange) throws IOException {
        File file = new File(mFilesDir, exchange.getRequestURI().getPath().substring("/files/".length()));
        if (!file.isFile()) {
            send(exchange, 404, "text/plain", "not found".getBytes("UTF-8"));
            return;
        }
        send(exchange, 200, "application/octet-stream", Files.readAllBytes(file.toPath()));
    }

    static void send(HttpExchange exchange, int code, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
