/*
 * Checks the app's web page screens under Robolectric, with PostingWebView recording what each
 * WebView posts. One test walks from the records calendar's add item through the records menu into
 * WebViewActivity and checks its title, posted URL, key and home button. hosting() logs in and
 * shows a fragment inside MainActivity with the main looper drained; the other tests use it to
 * reach a fragment's WebView client, chrome client and JavaScript bridge directly.
 */
package org.evlevel.doban.ui.webview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.webkit.JsResult;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import org.evlevel.doban.ApplicationLoader;
import org.evlevel.doban.MainActivity;
import org.evlevel.doban.PostingWebView;
import org.evlevel.doban.R;
import org.evlevel.doban.TestSupport;
import org.evlevel.doban.ui.dialogs.MybookDialog;
import org.evlevel.doban.ui.fragment.EventWebFragment;
import org.evlevel.doban.ui.mybook.MybookCalendar;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

/** The records menu (MybookDialog, as the records calendar's add item shows it): its history row opens the history page; the web page fragments. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PostingWebView.class)
public class WebViewActivityTest {

    @Test
    public void historyRowOpensHistoryPage() throws Exception {
        TestSupport.login();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.switchContent(new MybookCalendar());
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(main).clickMenuItem(R.id.add);
        shadowOf(Looper.getMainLooper()).idle();
        // The add item shows the records menu as a dialog fragment tagged "Mybook".
        MybookDialog menu = (MybookDialog) main.getSupportFragmentManager().findFragmentByTag("Mybook");
        ListView rows = menu.getView().findViewById(R.id.listview);
        assertEquals("History", rows.getItemAtPosition(1));
        // Clicks position 1 with id 1 and no row view.
        rows.performItemClick(null, 1, 1);
        Intent intent = shadowOf(main).getNextStartedActivity();
        // Builds the page activity from the intent MainActivity started, as the system would.
        WebViewActivity activity = Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();

        assertEquals("History", activity.getSupportActionBar().getTitle());
        PostingWebView web = PostingWebView.of(activity.findViewById(R.id.webView));
        assertEquals("https://app.example/m/event_hg/hg_lists", web.postedUrl);
        // A non-empty key keeps the next equality check meaningful.
        assertFalse(ApplicationLoader.accounts.getOldSessionKey().isEmpty());
        assertEquals(ApplicationLoader.accounts.getOldSessionKey(), web.field("key"));

        shadowOf(activity).clickMenuItem(android.R.id.home);
        assertTrue(activity.isFinishing());
    }

    /**
     * Idling lets the fragment create its view, which callers read through getView().
     */
    private static MainActivity hosting(Fragment fragment) throws Exception {
        TestSupport.login();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.switchContent(fragment);
        shadowOf(Looper.getMainLooper()).idle();
        return main;
    }

    @Test
    public void pageBridgeOpensOnlyAllowedHostsAndNoMixedContent() throws Exception {
        WebViewFragment fragment = WebViewFragment.newInstance("https://app-portal.example/mobile", "Page");
        MainActivity main = hosting(fragment);
        WebView web = fragment.getView().findViewById(R.id.webView);
        assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, web.getSettings().getMixedContentMode());
        // The bridge is fetched under the name "android" and called as page script would call it.
        WebViewFragment.AndroidBridge bridge = (WebViewFragment.AndroidBridge) shadowOf(web).getJavascriptInterface("android");
        // A host the bridge does not accept starts nothing; the guide host starts a page with its
        // URL in P_URL.
        bridge.openWebView("Other", "https://other.example/page");
        assertNull(shadowOf(main).getNextStartedActivity());
        bridge.openWebView("Guide", "https://guide.example/page");
        assertEquals("https://guide.example/page", shadowOf(main).getNextStartedActivity().getStringExtra("P_URL"));
    }

    @Test
    public void eventPageLinksKeepHeadersAndBackingOutOfConfirmAnswersIt() throws Exception {
        EventWebFragment fragment = new EventWebFragment();
        hosting(fragment);
        WebView web = fragment.getView().findViewById(R.id.webView);
        // Returning true means the fragment loads the link itself, and that load carries the
        // os-type header.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "https://portal.example/mobile/event_view/"));
        assertEquals("android", shadowOf(web).getLastAdditionalHttpHeaders().get("os-type"));
        // Cancelling the confirm dialog must cancel the page's JsResult, so the page's confirm
        // gets an answer.
        JsResult result = new JsResult(null);
        shadowOf(web).getWebChromeClient().onJsConfirm(web, "https://portal.example/mobile/event_main/", "Join?", result);
        ShadowAlertDialog.getLatestAlertDialog().cancel();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shadowOf(result).wasCancelled());
    }
}
