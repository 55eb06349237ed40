package org.evlevel.doban.ui.webview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;

import org.evlevel.doban.ApplicationLoader;
import org.evlevel.doban.MainActivity;
import org.evlevel.doban.PostingWebView;
import org.evlevel.doban.R;
import org.evlevel.doban.TestSupport;
import org.evlevel.doban.ui.dialogs.MybookDialog;
import org.evlevel.doban.ui.mybook.MybookCalendar;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The records menu (MybookDialog, as the records calendar's add item shows it): its history row opens the history page. */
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
        MybookDialog menu = (MybookDialog) main.getSupportFragmentManager().findFragmentByTag("Mybook");
        ListView rows = menu.getView().findViewById(R.id.listview);
        assertEquals("History", rows.getItemAtPosition(1));
        rows.performItemClick(null, 1, 1);
        Intent intent = shadowOf(main).getNextStartedActivity();
        WebViewActivity activity = Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();

        assertEquals("History", activity.getSupportActionBar().getTitle());
        PostingWebView web = PostingWebView.of(activity.findViewById(R.id.webView));
        assertEquals("https://app.example/m/event_hg/hg_lists", web.postedUrl);
        assertFalse(ApplicationLoader.accounts.getOldSessionKey().isEmpty());
        assertEquals(ApplicationLoader.accounts.getOldSessionKey(), web.field("key"));

        shadowOf(activity).clickMenuItem(android.R.id.home);
        assertTrue(activity.isFinishing());
    }
}
