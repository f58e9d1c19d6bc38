package com.telvotra.android.vertical_s_bailongma.im.helper;

import com.tencent.TIMMessage;
import com.tencent.TIMOfflinePushSettings;

/** Settings of the app's IM messages. */
public class ImMessageUtil {

    /** What the message's push notification says when its receiver is away. */
    public static void setOfflinePushSettings(TIMMessage message, String descr) {
        // Only the description is set; the other push options keep the settings object's defaults.
        TIMOfflinePushSettings settings = new TIMOfflinePushSettings();
        settings.setDescr(descr);
        message.setOfflinePushSettings(settings);
    }
}
