package gdx;

import android.app.Activity;
import android.view.View;

import com.badlogic.gdx.ApplicationListener;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.backends.android.AndroidFiles;
import com.badlogic.gdx.backends.headless.HeadlessApplication;
import com.badlogic.gdx.graphics.GL20;

import java.lang.reflect.Proxy;
import java.nio.IntBuffer;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Stands in for the device's GL surface where there is no GL ES 2 (under Robolectric here): runs an
 * ApplicationListener in libGDX's headless backend, with a GL20 that is not a renderer (its shaders
 * compile and link, its gen, create and location calls hand out new ids, every other call is
 * accepted and draws nothing) and the app's assets as the internal files. The loop ends when the
 * activity finishes, or when another starts: one runs at a time, as a device runs one room.
 */
public class HeadlessHost {

    private static final AtomicInteger sIds = new AtomicInteger();
    private static HeadlessApplication sApp;

    private static final GL20 GL = (GL20) Proxy.newProxyInstance(GL20.class.getClassLoader(), new Class<?>[]{GL20.class},
            (proxy, method, args) -> {
                String name = method.getName();
                if (name.equals("glGetShaderiv") || name.equals("glGetProgramiv")) {
                    // Any shader source compiles and links here, unlike real GL, which reports
                    // errors.
                    int param = (Integer) args[1];
                    ((IntBuffer) args[2]).put(0, param == GL20.GL_COMPILE_STATUS || param == GL20.GL_LINK_STATUS ? 1 : 0);
                }
                Class<?> type = method.getReturnType();
                if (type == int.class) {
                    return name.startsWith("glGen") || name.startsWith("glCreate") || name.endsWith("Location") ? sIds.incrementAndGet() : 0;
                }
                // Unlike a real GL ES 2 context, glGetString gives "" and glIsEnabled and the
                // other boolean queries give false.
                return type == boolean.class ? Boolean.FALSE : type == String.class ? "" : null;
            });

    /** Starts the listener for the activity; the view returned stands where the GL surface would. */
    public static synchronized View start(Activity activity, ApplicationListener listener) {
        if (sApp != null) {
            sApp.exit();
        }
        Gdx.gl = Gdx.gl20 = GL;
        HeadlessApplication[] app = new HeadlessApplication[1];
        app[0] = sApp = new HeadlessApplication(new ApplicationListener() {
            @Override
            public void create() {
                Gdx.files = new AndroidFiles(activity.getAssets(), activity);
                listener.create();
            }

            @Override
            public void resize(int width, int height) {
                listener.resize(width, height);
            }

            @Override
            public void render() {
                if (!activity.isFinishing()) {
                    listener.render();
                } else if (app[0] != null) {
                    app[0].exit();
                }
            }

            @Override
            public void pause() {
                listener.pause();
            }

            @Override
            public void resume() {
                listener.resume();
            }

            @Override
            public void dispose() {
                listener.dispose();
            }
        });
        return new View(activity);
    }
}
