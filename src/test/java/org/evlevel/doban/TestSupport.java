package org.evlevel.doban;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.HashMap;
import java.util.function.BooleanSupplier;

import org.evlevel.doban.utils.HttpUtils;
import org.json.JSONObject;

import stub.StandInServer;

/** Runs the stand-in server and waits for the app's background work. */
public final class TestSupport {
    public static final String USER = "demo";
    public static final String PASSWORD = "demo1234";

    private TestSupport() {
    }

    public static void startServer() {
        StandInServer.ensureStarted();
    }

    /** Runs the main looper until the condition holds, for at most ten seconds. */
    public static void waitUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) fail("timed out");
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /** Logs in the way LoginActivity does: the server's answer and the session key are stored. */
    public static void login() throws Exception {
        startServer();
        HashMap<String, String> params = ApplicationLoader.accounts.getLoginParameter(
                ApplicationLoader.applicationContext, USER, PASSWORD, false);
        ApplicationLoader.accounts.doLogin(new JSONObject(HttpUtils.doPost("https://portal.example/mobile/app_login", params)));
        ApplicationLoader.accounts.updateOldSessionKey(USER, PASSWORD);
    }
}
