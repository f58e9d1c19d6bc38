package share;

import com.waqu.android.framework.utils.LogUtil;

/**
 * Stand-in for the WeChat, QQ and Sina Weibo share SDKs, which can't be had here: a share only
 * goes to the log.
 */
public class ShareService {

    public static void share(String platform, String title) {
        LogUtil.d("share to " + platform + ": " + title);
    }

    /** The answer a platform's app sends back after a share; only logged. */
    public static void onActivityResult(String platform, int requestCode, int resultCode) {
        LogUtil.d("share answer from " + platform + ": " + requestCode + " " + resultCode);
    }
}
