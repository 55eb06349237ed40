/*
 * Robolectric tests of the two start activities, BootstrapActivity and BootstrapActivity_old, run
 * where the device reads as rooted. Robolectric's WebView never finishes loading a page, so each
 * test fetches the WebViewClient from the shadow and calls onPageFinished itself; that call is
 * what makes the activity move on. Each test then reads the started activity from the shadow's
 * queue and checks the stored account or the WebView's mixed-content setting. startAndFinishPage
 * is shared with BootstrapNotRootedTest, so the URL it asserts holds for both classes.
 */
package org.evlevel.doban;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebSettings;
import android.webkit.WebView;

import org.evlevel.doban.ui.activities.BootstrapActivity;
import org.evlevel.doban.ui.activities.BootstrapActivity_old;
import org.evlevel.doban.ui.activities.LoginActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;

/** The start on this machine, where su exists: the device looks rooted, the account is cleared and login shows. */
@RunWith(RobolectricTestRunner.class)
public class BootstrapActivityTest {

    /** Plays the WebView's part: the page the app loaded has finished. */
    static BootstrapActivity startAndFinishPage() {
        // setup() runs the activity through create, start and resume, so the WebView has already
        // been asked to load its first page.
        BootstrapActivity activity = Robolectric.buildActivity(BootstrapActivity.class).setup().get();
        WebView webView = activity.findViewById(R.id.webView);
        ShadowWebView shadow = shadowOf(webView);
        // A different first URL fails here, before any test asserts on the screen that follows.
        assertEquals("https://portal.example/mobile/mobile/empty", shadow.getLastLoadedUrl());
        // The finished URL is the one last loaded, which is the page the activity asked for.
        shadow.getWebViewClient().onPageFinished(webView, shadow.getLastLoadedUrl());
        return activity;
    }

    @Test
    public void startShowsLogin() {
        BootstrapActivity activity = startAndFinishPage();
        // getNextStartedActivity removes the intent it returns from the shadow's queue.
        assertEquals(LoginActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        WebView webView = activity.findViewById(R.id.webView);
        assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, webView.getSettings().getMixedContentMode());
    }

    @Test
    public void rootedDeviceClearsStoredAccount() throws Exception {
        // A login is stored first, so the assertions below show the rooted start clearing it, not
        // an account that was never there.
        TestSupport.login();
        startAndFinishPage();
        assertNull(ApplicationLoader.accounts.getUserId());
        // The cleared session key reads as an empty string, while the user id reads as null.
        assertEquals("", ApplicationLoader.accounts.getOldSessionKey());
    }

    @Test
    public void oldStartOpensLoginOnce() {
        BootstrapActivity_old activity = Robolectric.buildActivity(BootstrapActivity_old.class).setup().get();
        WebView webView = activity.findViewById(R.id.webView);
        assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, webView.getSettings().getMixedContentMode());
        // Unlike the helper above, this test does not assert which URL was loaded before finishing
        // the page.
        shadowOf(webView).getWebViewClient().onPageFinished(webView, shadowOf(webView).getLastLoadedUrl());
        assertEquals(LoginActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // The first read emptied the queue, so a null here means the finished page started
        // LoginActivity once and only once.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
