package com.waqu.libwqav;

import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.ByteBuffer;

/**
 * Stand-in for the maker's streaming SDK (native libwqavsdk, not here): it posts each buffer it is
 * handed to the publish URL, with whether it is audio. There is no native library: the host here
 * meets System.loadLibrary("wqavsdk") itself, as it does ijkplayer's.
 */
public class WqavSDK {

    private static volatile String sPublishUrl;

    /** Starts publishing to the URL. */
    public static void wqavInit(String publishUrl) {
        sPublishUrl = publishUrl;
    }

    public static void wqavRelease() {
        sPublishUrl = null;
    }

    /**
     * Sends length units (16-bit samples for audio, pixels for video) of the buffer, from its start;
     * 0 when the server took them, -1 when they could not be sent.
     */
    public static int wqavSendLiveBuffer(ByteBuffer buffer, int length, long timestamp, long index, int unitBytes, boolean isAudio) {
        String url = sPublishUrl;
        if (url == null) {
            return -1;
        }
        try {
            byte[] bytes = new byte[Math.min(length * unitBytes, buffer.capacity())];
            ByteBuffer data = buffer.duplicate();
            data.rewind();
            data.get(bytes);
            HttpURLConnection connection = (HttpURLConnection) new URL(url + "?audio=" + isAudio + "&index=" + index).openConnection();
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.getOutputStream().write(bytes);
            int code = connection.getResponseCode();
            connection.disconnect();
            return code == 200 ? 0 : -1;
        } catch (Exception e) {
            return -1;
        }
    }
}
