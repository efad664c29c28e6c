package com.dalribex.template;

import android.os.Looper;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;

import com.dalribex.template.ui.activity.LoginActivity;
import com.dalribex.template.userdata.UserData;
import com.dalribex.template.utils.UtilTools;

import com.zalleria.library.Config;

import java.lang.reflect.Field;
import java.util.Map;
import java.util.concurrent.Callable;

import backend.BackendServer;

import org.robolectric.Robolectric;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Test helpers: a fresh backend stand-in on this machine with the app's settings pointed at it, a wait that
 * runs the main looper while the request threads answer, and the user's login through the SMS login screen.
 */
public final class TestServer {

    /** One port for the whole run: the app keeps addresses it built from Config.URL when a class first loaded. */
    private static int port;

    private TestServer() {
    }

    public static BackendServer start() throws Exception {
        // a new test is a new user session: the app's double-tap guard must not hold the last test's tap
        Field lastClickTime = UtilTools.class.getDeclaredField("lastClickTime");
        lastClickTime.setAccessible(true);
        lastClickTime.setLong(null, 0);
        BackendServer server = BackendServer.start(port);
        port = server.getPort();
        server.setQuiet(true);
        System.setProperty("app.server", server.getUrl());
        Config.URL = server.getUrl();
        return server;
    }

    public static void waitUntil(Callable<Boolean> condition) throws Exception {
        long deadline = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            Thread.sleep(20);
        }
        fail("timed out");
    }

    /** Logs in through the SMS login screen with the code the backend sent. */
    public static void logIn(BackendServer server, String phone) throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        FrameLayout root = (FrameLayout) login.findViewById(R.id.fl_root);
        waitUntil(() -> !UserData.getVersionChannelClient().isEmpty());
        ((EditText) root.getChildAt(0).findViewById(R.id.et_phone)).setText(phone);
        root.getChildAt(0).findViewById(R.id.btn_next).performClick();
        waitUntil(() -> root.getChildAt(1).getVisibility() == View.VISIBLE);
        String code;
        synchronized (server.getState()) {
            code = server.getState().smsCodes.get(phone).code;
        }
        ((EditText) root.getChildAt(1).findViewById(R.id.et_vc)).setText(code);
        waitUntil(login::isFinishing);
        shadowOf(login).clearNextStartedActivities();
    }

    /**
     * FileProvider keeps the roots it read in a static cache; each test here has its own cache folder, so the
     * roots of an earlier test are dropped (an app process has one folder for its whole life).
     */
    public static void forgetFileProviderRoots() throws Exception {
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        synchronized (cache.get(null)) {
            ((Map<?, ?>) cache.get(null)).clear();
        }
    }
}
