package server;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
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
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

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
 * </ul>
 */
public class StubServer {

    private final HttpServer mServer;
    private final File mFilesDir;
    private final Map<String, List<Poster>> mPosters = new HashMap<>();
    private int mLastPosterId;
    private final Map<String, Article> mArticles = new LinkedHashMap<>();
    private final Map<String, List<String>> mFavorites = new HashMap<>();

    public StubServer(File filesDir) throws IOException {
        mFilesDir = filesDir;
        mServer = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        mServer.createContext("/files/", this::serveFile);
        mServer.createContext("/api/live/poster/available", exchange -> api(exchange, this::posterAvailable));
        mServer.createContext("/api/live/poster/delete", exchange -> api(exchange, this::posterDelete));
        mServer.createContext("/api/article/fav/add", exchange -> api(exchange, this::favAdd));
        mServer.createContext("/api/article/fav/delete", exchange -> api(exchange, this::favDelete));
        mServer.createContext("/api/article/fav/list", exchange -> api(exchange, this::favList));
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
        Map<String, String> params = new HashMap<>();
        parseParams(exchange.getRequestURI().getRawQuery(), params);
        parseParams(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), params);
        String uid = params.get("uid");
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
