package com.telvotra.android.vertical_s_bailongma;

import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ImageView;
import android.graphics.drawable.BitmapDrawable;

import com.sun.net.httpserver.HttpServer;
import com.telvotra.android.vertical_s_bailongma.dlna.cling.android.AndroidUpnpServiceImpl;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.awt.image.BufferedImage;
import java.io.File;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Collections;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

/** Helpers the tests share: waiting on background work, touches, and image files. */
public class TestUtil {

    /** Runs the main looper until the condition holds, for at most five seconds. */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // This runs at most 100 rounds of 50 ms real sleep, about 5 s, checking the condition
        // before each round. Nothing fails when the condition never holds, so the caller must
        // assert afterwards.
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        // One more idle runs what the final round's background work posted.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Binds the UPnP service stand-in through the connection. Robolectric starts no service itself: the
     * service is created here, its binder handed to the bind, and it is listed as running.
     */
    public static void bindUpnp(ServiceConnection connection) {
        Application app = RuntimeEnvironment.getApplication();
        ComponentName name = new ComponentName(app, AndroidUpnpServiceImpl.class);
        // Robolectric hands this binder to any bind of that component.
        shadowOf(app).setComponentNameAndServiceForBindService(name,
                Robolectric.buildService(AndroidUpnpServiceImpl.class).create().get().onBind(null));
        ActivityManager.RunningServiceInfo info = new ActivityManager.RunningServiceInfo();
        info.service = name;
        // The service is also listed as running, for code that asks ActivityManager whether it is
        // up.
        shadowOf(app.getSystemService(ActivityManager.class)).setServices(Collections.singletonList(info));
        app.bindService(new Intent(app, AndroidUpnpServiceImpl.class), connection, Context.BIND_AUTO_CREATE);
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static void tap(View view, float x, float y) {
        touch(view, MotionEvent.ACTION_DOWN, x, y);
        touch(view, MotionEvent.ACTION_UP, x, y);
        // Idling past the double-tap timeout lets a pending single tap be confirmed and keeps the
        // next tap from counting as a double tap.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getDoubleTapTimeout() + 50));
    }

    public static void longPress(View view, float x, float y) {
        touch(view, MotionEvent.ACTION_DOWN, x, y);
        // The press is held for twice the long-press timeout plus 100 ms, well past the point
        // where a long press fires.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout() * 2L + 100));
        touch(view, MotionEvent.ACTION_UP, x, y);
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
    }

    /**
     * Serves the file at any path of the returned address, but only once release is counted down;
     * served turns true when it has been sent.
     */
    public static String heldFile(File file, CountDownLatch release, AtomicBoolean served) throws Exception {
        // Port 0 lets the system pick a free port, which is read back below.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            try {
                // The request waits on the server's thread until release opens; an interrupt is
                // kept and the file is served anyway.
                release.await();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            byte[] body = Files.readAllBytes(file.toPath());
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
            // This is set only after the exchange is closed, so true means the body was written.
            served.set(true);
        });
        server.start();
        // The context "/" matches every path; the file name only decorates the URL.
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/" + file.getName();
    }

    /** The width of the bitmap the view shows, or 0. */
    public static int shownWidth(ImageView view) {
        return view.getDrawable() instanceof BitmapDrawable ? ((BitmapDrawable) view.getDrawable()).getBitmap().getWidth() : 0;
    }

    /** Writes a solid PNG of the given size and colour. */
    public static File png(File file, int width, int height, int rgb) throws Exception {
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < width; x++) {
            for (int y = 0; y < height; y++) {
                image.setRGB(x, y, rgb);
            }
        }
        file.getParentFile().mkdirs();
        ImageIO.write(image, "png", file);
        return file;
    }
}
