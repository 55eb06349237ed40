/*
 * Robolectric tests of LoginActivity against the test server that TestSupport starts. submit fills
 * the two fields and clicks the login button. A successful login is awaited through the
 * started-activity queue, and a failed one through the latest toast. Refusals for empty input are
 * checked right away, since they happen before any request. The last two tests use Accounts and
 * HttpUtils directly: one checks that the session cookie is gone after a logout, and the other
 * sends GET parameters to the login endpoint.
 */
package org.evlevel.doban;

import static org.evlevel.doban.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import java.util.HashMap;

import org.evlevel.doban.Preferences.Accounts;
import org.evlevel.doban.ui.activities.LoginActivity;
import org.evlevel.doban.utils.HttpUtils;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Login and guest login. */
@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {
    /**
     * A fresh activity is built for each test by setUp.
     */
    private LoginActivity activity;

    @Before
    public void setUp() {
        // The server is started before the activity is built, so requests from the first click
        // already have an answer.
        TestSupport.startServer();
        activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
    }

    private void submit(String id, String password) {
        ((EditText) activity.findViewById(R.id.login_id)).setText(id);
        ((EditText) activity.findViewById(R.id.login_passwd)).setText(password);
        activity.findViewById(R.id.btn_login).performClick();
    }

    @Test
    public void userAndPasswordReachMainActivity() {
        submit(TestSupport.USER, TestSupport.PASSWORD);
        // The login answer comes back off the main thread, so the test polls the queue with peek,
        // which leaves the intent in place for the get below.
        waitUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(TestSupport.USER, ApplicationLoader.accounts.getUserId());
        // A successful login stores the user id and a non-empty session key.
        assertFalse(ApplicationLoader.accounts.getOldSessionKey().isEmpty());
    }

    @Test
    public void theMembersGenderIsStored() {
        // This is a second member account; its stored gender is expected to be "F".
        submit("second", "second1234");
        waitUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);
        assertEquals("F", ApplicationLoader.accounts.getGender());
    }

    @Test
    public void wrongPasswordShowsAuthFailAndStays() {
        // A wrong password leaves no user id and starts no activity.
        submit(TestSupport.USER, "wrong");
        waitUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(activity.getString(R.string.auth_fail), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertNull(ApplicationLoader.accounts.getUserId());
    }

    @Test
    public void emptyIdOrPasswordIsRefusedBeforeAnyCall() {
        // An id made only of a space is refused like an empty one. Each refusal is checked at
        // once, with no waiting, because it happens before any request.
        submit(" ", TestSupport.PASSWORD);
        assertEquals(activity.getString(R.string.login_id_msg), ShadowToast.getTextOfLatestToast());
        submit(TestSupport.USER, "");
        assertEquals(activity.getString(R.string.login_pw_msg), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void guestLoginReachesMainActivity() {
        // Guest login starts MainActivity right away, with no server round trip to wait for.
        activity.findViewById(R.id.btn_guest_login).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        // isLogin is true for a guest as well, and isGuest tells a guest apart from a member.
        assertTrue(ApplicationLoader.accounts.isLogin());
        assertTrue(ApplicationLoader.accounts.isGuest());
    }

    @Test
    public void logoutKeepsTheSessionOutOfTheCookieStore() {
        // A session cookie is set first, so the null below shows that doLogout removed it.
        ApplicationLoader.accounts.setSessionCookie("session-1");
        ApplicationLoader.accounts.doLogout();
        // A new Accounts is built from the application context before the cookie is read back.
        new Accounts(ApplicationLoader.applicationContext);
        assertNull(ApplicationLoader.accounts.getCookieValue("evlevel_session"));
    }

    @Test
    public void getSendsItsParameters() throws Exception {
        HashMap<String, String> params = new HashMap<>();
        params.put("login_id", TestSupport.USER);
        params.put("password", TestSupport.PASSWORD);
        // The map's entries are sent as query parameters; an "rst" of 1 is the server's answer to
        // accepted credentials.
        JSONObject answer = new JSONObject(HttpUtils.doGet("https://portal.example/mobile/app_login", params));
        assertEquals(1, answer.getInt("rst"));
    }
}
