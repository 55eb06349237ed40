/*
 * Checks the notice list and notice screens after TestSupport.login. Each WebView must POST the
 * stored session key to its page, and the notice page must also receive its sn. The list's
 * "android" JavaScript bridge opens NoticeActivity. Links inside the site load in the WebView
 * while others become an ACTION_VIEW intent, and back steps through the WebView's history before
 * the screen finishes. The PostingWebView shadow records the URL posted to and its fields.
 */
package org.evlevel.doban.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;

import org.evlevel.doban.ApplicationLoader;
import org.evlevel.doban.PostingWebView;
import org.evlevel.doban.R;
import org.evlevel.doban.TestSupport;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The notice list and a notice, in their WebViews. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PostingWebView.class)
public class NoticeActivityTest {
    private NoticeMainActivity main;

    @Before
    public void setUp() throws Exception {
        TestSupport.login();
        // The login comes first so the session key already exists when the activity posts its
        // page.
        main = Robolectric.buildActivity(NoticeMainActivity.class).setup().get();
    }

    private static WebView webView(Activity a) {
        return a.findViewById(R.id.webView);
    }

    /**
     * Robolectric's WebView runs no JavaScript, so the bridge method the page would call is
     * invoked directly, and the activity it starts is then built.
     */
    private NoticeActivity openNotice(String sn) {
        ((NoticeMainActivity.AndroidBridge) shadowOf(webView(main)).getJavascriptInterface("android")).openNoticeView(sn);
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(NoticeActivity.class.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(NoticeActivity.class, next).setup().get();
    }

    @Test
    public void listPostsKeyAndBridgeOpensNoticeWithSn() {
        // This is the key login stored through updateOldSessionKey; both pages must post it.
        String key = ApplicationLoader.accounts.getOldSessionKey();
        assertFalse(key.isEmpty());
        PostingWebView list = PostingWebView.of(webView(main));
        assertEquals("https://app.example/mobile/notice_main/", list.postedUrl);
        assertEquals(key, list.field("key"));
        assertEquals("Notices", main.getSupportActionBar().getTitle());

        PostingWebView notice = PostingWebView.of(webView(openNotice("7")));
        assertEquals("https://app.example/mobile/notice/", notice.postedUrl);
        assertEquals(key, notice.field("key"));
        // The sn given to the bridge reaches the notice page's POST through the intent.
        assertEquals("7", notice.field("sn"));
    }

    /** Site pages load in the WebView; other links go to another app. */
    private static void checkLinks(Activity a, String outside) {
        WebView w = webView(a);
        // For a site URL the client returns true and loads it itself into the same WebView, so it
        // becomes the last loaded URL and no activity starts.
        assertTrue(shadowOf(w).getWebViewClient().shouldOverrideUrlLoading(w, "https://app.example/mobile/notice/?sn=2"));
        assertEquals("https://app.example/mobile/notice/?sn=2", shadowOf(w).getLastLoadedUrl());
        assertNull(shadowOf(a).getNextStartedActivity());

        // A URL that counts as outside also returns true, but it goes to an ACTION_VIEW intent
        // carrying that exact URL.
        assertTrue(shadowOf(w).getWebViewClient().shouldOverrideUrlLoading(w, outside));
        Intent out = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, out.getAction());
        assertEquals(outside, out.getDataString());
    }

    @Test
    public void siteLinksStayAndOthersGoOut() {
        // On the list screen a URL on the same host but outside /mobile/ still goes out.
        checkLinks(main, "https://app.example/shop/");
        checkLinks(openNotice("7"), "https://other.example/page");
    }

    @Test
    public void backGoesBackInWebViewFirst() {
        NoticeActivity notice = openNotice("7");
        for (Activity a : new Activity[] {main, notice}) {
            // With history, back calls goBack once and keeps the screen open; without history, the
            // same press finishes it.
            shadowOf(webView(a)).setCanGoBack(true);
            a.onBackPressed();
            assertEquals(1, shadowOf(webView(a)).getGoBackInvocations());
            assertFalse(a.isFinishing());
            shadowOf(webView(a)).setCanGoBack(false);
            a.onBackPressed();
            assertTrue(a.isFinishing());
        }
    }
}
