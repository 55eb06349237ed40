package org.evlevel.doban.ui.webview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.evlevel.doban.ApplicationLoader;
import org.evlevel.doban.PostingWebView;
import org.evlevel.doban.R;
import org.evlevel.doban.TestSupport;
import org.evlevel.doban.ui.activities.FullscreenEnableChromeClient;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** J16: the records menu's history row (its extras, as MybookDialog puts them) opens the history page. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PostingWebView.class)
public class WebViewActivityTest {

    @Test
    public void historyPageShowsTitleAndPostsKey() throws Exception {
        TestSupport.login();
        Intent intent = new Intent(ApplicationLoader.applicationContext, WebViewActivity.class);
        intent.putExtra("P_TITLE", ApplicationLoader.applicationContext.getString(R.string.history_title));
        intent.putExtra("P_URL", "https://app.example/m/event_hg/hg_lists");
        WebViewActivity activity = Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();

        assertEquals("History", activity.getSupportActionBar().getTitle());
        PostingWebView web = PostingWebView.of(activity.findViewById(R.id.webView));
        assertEquals("https://app.example/m/event_hg/hg_lists", web.postedUrl);
        assertFalse(ApplicationLoader.accounts.getOldSessionKey().isEmpty());
        assertEquals(ApplicationLoader.accounts.getOldSessionKey(), web.field("key"));
        assertTrue(web.getWebChromeClient() instanceof FullscreenEnableChromeClient);

        shadowOf(activity).clickMenuItem(android.R.id.home);
        assertTrue(activity.isFinishing());
    }
}
