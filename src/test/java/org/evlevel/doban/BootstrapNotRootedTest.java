/*
 * Robolectric tests of BootstrapActivity when no su is on the PATH, where it decides between
 * LoginActivity and MainActivity from the stored account. Each test first stores a state: a
 * checked login, a login whose session key no longer matches, a guest, or nothing. It then
 * finishes the page through BootstrapActivityTest.startAndFinishPage and waits for a start to be
 * queued. The assertions check the screen that was chosen and what is left in
 * ApplicationLoader.accounts.
 */
package org.evlevel.doban;

import static org.evlevel.doban.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.evlevel.doban.ui.activities.BootstrapActivity;
import org.evlevel.doban.ui.activities.LoginActivity;
import org.evlevel.tools.BasicUtils;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The start with a PATH that holds no su (surefire's not-rooted execution): the stored login is checked. */
@RunWith(RobolectricTestRunner.class)
public class BootstrapNotRootedTest {

    /**
     * This guard fails every test at once if the machine reads as rooted; the outcomes below would
     * not hold on a rooted machine.
     */
    @Before
    public void notRooted() {
        org.junit.Assert.assertFalse(BasicUtils.isRooted());
    }

    private Intent startedAfterPage() {
        BootstrapActivity activity = BootstrapActivityTest.startAndFinishPage();
        // peekNextStartedActivity leaves the queue untouched, so the getNextStartedActivity below
        // returns the same intent.
        waitUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void storedLoginIsCheckedAndGoesToMain() throws Exception {
        TestSupport.login();
        assertEquals(MainActivity.class.getName(), startedAfterPage().getComponent().getClassName());
        assertEquals(TestSupport.USER, ApplicationLoader.accounts.getUserId());
    }

    @Test
    public void refusedLoginGoesToLogin() throws Exception {
        TestSupport.login();
        // Changing the stored session key for the user makes the server refuse the stored login.
        ApplicationLoader.accounts.updateOldSessionKey(TestSupport.USER, "changed-elsewhere");
        assertEquals(LoginActivity.class.getName(), startedAfterPage().getComponent().getClassName());
        // The refusal shows the auth_fail string as a toast and clears the user id, as the next
        // line checks.
        assertEquals(ApplicationLoader.applicationContext.getString(R.string.auth_fail), ShadowToast.getTextOfLatestToast());
        assertNull(ApplicationLoader.accounts.getUserId());
    }

    @Test
    public void guestGoesStraightToMain() {
        // A guest has no credentials to check, yet the start still ends on MainActivity.
        ApplicationLoader.accounts.doGuseetLogin();
        assertEquals(MainActivity.class.getName(), startedAfterPage().getComponent().getClassName());
    }

    @Test
    public void noStoredLoginGoesToLogin() {
        // With nothing stored, the start goes to LoginActivity.
        assertEquals(LoginActivity.class.getName(), startedAfterPage().getComponent().getClassName());
    }
}
