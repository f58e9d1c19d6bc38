/*
 * Serves the player's requests from a lazily made singleton that listens on a loopback port the
 * system picks. A daemon thread accepts connections and gives each one its own thread running
 * serve. serve fetches the url named in the request's query and streams the body both to the
 * player and into a temporary file beside the cache file. The temporary file is renamed to the
 * id's cache file only when the byte count checks out, and it is deleted in every other case.
 * getCachedPath is static, so checking the cache does not start the server.
 */
package com.telvotra.android.vertical_s_bailongma.player.httpproxy;

import android.net.Uri;

import com.waqu.android.framework.session.Session;
import com.waqu.android.framework.utils.LogUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * A local HTTP proxy on 127.0.0.1 for the videos the app streams: the address getProxyUrl gives
 * fetches the video from its url and passes it on to the player, keeping a copy in the cache file
 * of the video's id. Only a copy that came whole is kept, and getCachedPath then gives it.
 */
public class VideoCacheHttpProxy {

    private static VideoCacheHttpProxy sInstance;

    private final ServerSocket mServer;

    public static synchronized VideoCacheHttpProxy getInstance() {
        if (sInstance == null) {
            sInstance = new VideoCacheHttpProxy();
        }
        return sInstance;
    }

    private VideoCacheHttpProxy() {
        try {
            // Port 0 lets the system choose a free port, which getProxyUrl reads back; the queue
            // holds up to 8 pending connections. A bind failure escapes getInstance as
            // IllegalStateException.
            mServer = new ServerSocket(0, 8, InetAddress.getByName("127.0.0.1"));
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        Thread accept = new Thread(() -> {
            // The loop ends only when accept throws, for example once the server socket is closed.
            // The thread is a daemon, so it does not keep the process alive.
            while (true) {
                try {
                    Socket socket = mServer.accept();
                    new Thread(() -> serve(socket)).start();
                } catch (IOException e) {
                    return;
                }
            }
        }, "video-proxy");
        accept.setDaemon(true);
        accept.start();
    }

    /** The whole cached video of the id, or null. */
    public static String getCachedPath(String id) {
        File file = cacheFile(id);
        return file.isFile() ? file.getAbsolutePath() : null;
    }

    public String getProxyUrl(String url, String id) {
        return "http://127.0.0.1:" + mServer.getLocalPort() + "/" + Uri.encode(id) + "?url=" + Uri.encode(url);
    }

    private static File cacheFile(String id) {
        File dir = new File(Session.getInstance().getRootPath(), "video_cache");
        // The folder is created on every lookup, so the cache can be checked before any video has
        // been saved.
        dir.mkdirs();
        return new File(dir, id + ".mp4");
    }

    /** Answers one request of the player with the whole video (a Range asked is not honoured). */
    private void serve(Socket client) {
        File part = null;
        try (Socket socket = client) {
            BufferedReader reader = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.ISO_8859_1));
            // The request line "GET /id?url=... HTTP/1.1" splits on spaces, and its second part is
            // the path and query; the host prefix makes it parseable as a Uri.
            Uri request = Uri.parse("http://127.0.0.1" + reader.readLine().split(" ")[1]);
            String header;
            // Request headers are read up to the blank line and then dropped.
            do {
                header = reader.readLine();
            } while (header != null && !header.isEmpty());
            String id = request.getLastPathSegment();
            HttpURLConnection connection = (HttpURLConnection) new URL(request.getQueryParameter("url")).openConnection();
            OutputStream out = socket.getOutputStream();
            // Any upstream status but 200, including 206, becomes a 502 with an empty body, and
            // nothing is cached.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                out.write("HTTP/1.1 502 Bad Gateway\r\nContent-Length: 0\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1));
                return;
            }
            // This is -1 when upstream sends no length; the reply then has no Content-Length, and
            // Connection: close marks its end.
            long length = connection.getContentLengthLong();
            // The temporary file sits in the cache folder, so renameTo stays on one filesystem.
            // Its random suffix lets two requests for the same id download side by side without
            // clashing.
            part = File.createTempFile(id + ".part", null, cacheFile(id).getParentFile());
            out.write(("HTTP/1.1 200 OK\r\nContent-Type: video/mp4\r\n" + (length < 0 ? "" : "Content-Length: " + length + "\r\n")
                    + "Connection: close\r\n\r\n").getBytes(StandardCharsets.ISO_8859_1));
            long copied = 0;
            try (InputStream in = connection.getInputStream(); OutputStream cache = new FileOutputStream(part)) {
                byte[] buffer = new byte[8192];
                // A write failure, such as the player closing the socket, throws out to the catch
                // below, and the partial file is then deleted.
                for (int n; (n = in.read(buffer)) > 0; copied += n) {
                    out.write(buffer, 0, n);
                    cache.write(buffer, 0, n);
                }
            }
            out.flush();
            // Kept when the length is unknown or matches. For example, a length of 1000 with 600
            // bytes copied leaves part set, so the finally block deletes it; a failed rename is
            // cleaned up the same way.
            if ((length < 0 || copied == length) && part.renameTo(cacheFile(id))) {
                part = null;
            }
        } catch (IOException | RuntimeException e) {
            LogUtil.e(e);
        } finally {
            if (part != null) {
                part.delete();
            }
        }
    }
}
