/*
 * Builds every API url once per host by appending fixed paths to it, and caches the result in a
 * static instance. getInstance() reads the host setting on each call and rebuilds only when it
 * differs from the cached HOST, so callers fetch the instance each time rather than keep one
 * across a host change. parseGetUrl turns a url and a list of params into a GET address with each
 * name and value percent-encoded.
 */
package com.telvotra.android.vertical_s_bailongma.config;

import com.waqu.android.framework.utils.PrefsUtil;

import org.apache.http.NameValuePair;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.List;

/**
 * The addresses of the server's API. The host comes from the common setting PREF_HOST, such as
 * "http://127.0.0.1:8080"; getInstance() builds the addresses anew when that setting changes.
 */
public class WaquAPI {

    /**
     * The key of the common preference that holds the host; a new value stored there takes effect
     * on the next getInstance() call.
     */
    public static final String PREF_HOST = "waqu_api_host";

    private static final String DEFAULT_HOST = "http://127.0.0.1:8080";

    private static WaquAPI sInstance;

    /**
     * Kept to compare with the current setting in getInstance(); every url field below is derived
     * from it in the constructor.
     */
    private final String HOST;

    public final String LIVE_POSTER_AVAILABLE;
    public final String LIVE_POSTER_DELETE;
    public final String CHANGE_LIVE_MODE_URL;
    public final String FINISH_RISK_URL;
    public final String DONATE_RISK_URL;
    public final String TURN_RISK_TOP_URL;
    public final String GET_RISK_SETTING_URL;
    public final String CHANGE_SINGLE_RISK_URL;
    public final String CHANGE_ALL_RISK_URL;
    public final String SAVE_RISK_SETTING_URL;
    public final String GET_ALL_XIUS;
    public final String GET_XIU;
    public final String GET_SNAP_TEXT_REST;
    public final String SNAP_MEDIA_INFO;
    public final String USER_CENTER_URL;
    public final String LIVE_INFO;
    public final String USER_INFO;
    public final String CLOSE_LIVE;
    public final String SET_TOP_COMMENT;
    public final String ONLINE_TOP;
    public final String LIVE_GIFTS;
    public final String SEND_GIFT;
    public final String LIVE_WEB_URL;
    public final String CREATE_LIVE;
    public final String REVOKE_LIVE;
    public final String UPLOAD_LIVE_COVER;
    public final String APPLY_ANCHOR;
    public final String IM_USERS;
    public final String FAV_ARTICLE;
    public final String DEL_FAV_ARTICLES;
    public final String GET_FAV_ARTICLES;

    private WaquAPI(String host) {
        HOST = host;
        LIVE_POSTER_AVAILABLE = host + "/api/live/poster/available";
        LIVE_POSTER_DELETE = host + "/api/live/poster/delete";
        CHANGE_LIVE_MODE_URL = host + "/api/live/mode/change";
        FINISH_RISK_URL = host + "/api/live/risk/finish";
        DONATE_RISK_URL = host + "/api/live/risk/donate";
        TURN_RISK_TOP_URL = host + "/api/live/risk/top";
        GET_RISK_SETTING_URL = host + "/api/live/risk/setting";
        CHANGE_SINGLE_RISK_URL = host + "/api/live/risk/setting/change_single";
        CHANGE_ALL_RISK_URL = host + "/api/live/risk/setting/change_all";
        SAVE_RISK_SETTING_URL = host + "/api/live/risk/setting/save";
        GET_ALL_XIUS = host + "/api/xiu/all";
        GET_XIU = host + "/api/xiu/get";
        GET_SNAP_TEXT_REST = host + "/api/snap/text_res";
        SNAP_MEDIA_INFO = host + "/api/snap/media_info";
        USER_CENTER_URL = host + "/api/user/center";
        LIVE_INFO = host + "/api/live/info";
        USER_INFO = host + "/api/user/info";
        CLOSE_LIVE = host + "/api/live/close";
        SET_TOP_COMMENT = host + "/api/live/top_comment";
        ONLINE_TOP = host + "/api/live/online_top";
        LIVE_GIFTS = host + "/api/live/gifts";
        SEND_GIFT = host + "/api/live/gift/send";
        LIVE_WEB_URL = host + "/h5/live";
        CREATE_LIVE = host + "/api/live/create";
        REVOKE_LIVE = host + "/api/live/revoke";
        UPLOAD_LIVE_COVER = host + "/api/upload/live_cover";
        APPLY_ANCHOR = host + "/api/live/apply";
        IM_USERS = host + "/api/im/users";
        FAV_ARTICLE = host + "/api/article/fav/add";
        DEL_FAV_ARTICLES = host + "/api/article/fav/delete";
        GET_FAV_ARTICLES = host + "/api/article/fav/list";
    }

    /**
     * synchronized guards the check-and-replace of sInstance. An instance handed out earlier keeps
     * its old urls; only later calls see a new host.
     */
    public static synchronized WaquAPI getInstance() {
        String host = PrefsUtil.getCommonStringPrefs(PREF_HOST, DEFAULT_HOST);
        if (sInstance == null || !sInstance.HOST.equals(host)) {
            sInstance = new WaquAPI(host);
        }
        return sInstance;
    }

    /** The url with the params as its URL-encoded query, such as "u?a=1&b=x%20y". */
    public String parseGetUrl(List<NameValuePair> params, String url) {
        StringBuilder builder = new StringBuilder(url);
        // The first pair opens the query with '?', each later one with '&'; an empty list returns
        // the url unchanged, and the url is taken to have no query yet.
        for (int i = 0; i < params.size(); i++) {
            builder.append(i == 0 ? '?' : '&').append(encode(params.get(i).getName()))
                    .append('=').append(encode(params.get(i).getValue()));
        }
        return builder.toString();
    }

    private static String encode(String value) {
        try {
            // URLEncoder writes a space as '+', form style; replacing '+' with "%20" gives the
            // percent form, while a literal '+' is already "%2B" and is left alone. A null name or
            // value is sent as an empty string.
            return URLEncoder.encode(value == null ? "" : value, "UTF-8").replace("+", "%20");
        } catch (UnsupportedEncodingException e) {
            // UTF-8 is a charset every Java platform supports, so this is not expected to be
            // reached.
            throw new IllegalStateException(e);
        }
    }
}
