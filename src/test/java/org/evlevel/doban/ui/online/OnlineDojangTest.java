package org.evlevel.doban.ui.online;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.view.Menu;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.List;

import org.evlevel.doban.ApplicationLoader;
import org.evlevel.doban.PostingWebView;
import org.evlevel.doban.R;
import org.evlevel.doban.TestSupport;
import org.evlevel.doban.utils.HttpUtils;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import stub.StandInServer;

/** The online dojang: home, my rooms, manage, videos; rooms open in Chrome. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PostingWebView.class)
public class OnlineDojangTest {
    /**
     * Activity under test, assigned by start(); every helper reads it, so start() must run first.
     */
    private OnlineMainActivity a;

    /**
     * Gives the package manager a Chrome activity that accepts https VIEW intents in the default
     * category, so an https link can resolve to Chrome; chromeUrl() later expects each launch to
     * name Chrome's package.
     */
    private void start() {
        // Chrome is installed
        ComponentName chrome = new ComponentName("com.android.chrome", "Main");
        IntentFilter f = new IntentFilter(Intent.ACTION_VIEW);
        f.addCategory(Intent.CATEGORY_DEFAULT);
        f.addDataScheme("https");
        ShadowPackageManager pm = shadowOf(ApplicationLoader.applicationContext.getPackageManager());
        pm.addActivityIfNotPresent(chrome);
        pm.addIntentFilterForActivity(chrome, f);
        // setup() takes the activity through create, start and resume, so its first loads are
        // already under way when the test reads anything.
        a = Robolectric.buildActivity(OnlineMainActivity.class).setup().get();
    }

    /**
     * Measures and lays the list out at 480 by 4000 pixels on every call, so rows that arrived
     * since the last pass are bound as children before the caller reads them.
     */
    private RecyclerView list() {
        RecyclerView rv = a.findViewById(R.id.recyclerView);
        rv.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 480, 4000);
        return rv;
    }

    private void count(int n) {
        // Matches only an exact count, so count(60) means the first page is in and no second page
        // yet.
        TestSupport.waitUntil(() -> list().getAdapter().getItemCount() == n);
    }

    /** Waits for n rows, then gives the visible ones as "title:image;". */
    private String rows(int n) {
        count(n);
        StringBuilder s = new StringBuilder();
        RecyclerView rv = list();
        for (int i = 0; i < rv.getChildCount(); i++) {
            View row = rv.getChildAt(i);
            // Hidden children add nothing, so the string can list fewer titles than the n waited
            // for.
            if (row.getVisibility() != View.VISIBLE) continue;
            s.append(((TextView) row.findViewById(R.id.list_text1)).getText());
            ImageView b = row.findViewById(R.id.room_list_item_enter);
            // The enter button is named by the drawable resource it was created from, such as
            // btn_enter or btn_close, which makes each room's state comparable as text; rows
            // without that button get no ":" part.
            if (b != null) s.append(":").append(a.getResources().getResourceEntryName(shadowOf(b.getDrawable()).getCreatedFromResId()));
            s.append(";");
        }
        return s.toString();
    }

    private void tap(int item) {
        a.findViewById(item).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private String chromeUrl() {
        // getNextStartedActivity consumes the intent it returns, so each call checks a newer
        // launch.
        Intent i = shadowOf(a).getNextStartedActivity();
        assertEquals("com.android.chrome", i.getPackage());
        return i.getDataString();
    }

    private boolean manageShown() {
        // Lets 100 ms of main-looper time pass so a pending menu update has run; a missing item
        // counts as not shown.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
        Menu menu = ((androidx.appcompat.widget.Toolbar) a.findViewById(R.id.action_bar)).getMenu();
        return menu.findItem(R.id.manage) != null && menu.findItem(R.id.manage).isVisible();
    }

    @Test
    public void joinedRoomsEnterVideosPlayManagedRoomsOpenAndBackReturnsHome() throws Exception {
        TestSupport.login();
        start();
        String key = ApplicationLoader.accounts.getOldSessionKey();
        PostingWebView hidden = PostingWebView.of(a.findViewById(R.id.hiddenLayout).findViewById(R.id.webView));
        // The hidden web view logs into the online service by posting the account's stored session
        // key.
        assertEquals("https://app.dojang.example/api/online/login", hidden.postedUrl);
        assertEquals(key, hidden.field("key"));
        WebView hiddenView = a.findViewById(R.id.hiddenLayout).findViewById(R.id.webView);
        assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, hiddenView.getSettings().getMixedContentMode());

        assertEquals("주말 단체 수련;아침 행공 수련;", rows(3));
        list().getChildAt(0).performClick();
        // The key goes into the query URL-encoded.
        assertEquals("https://doin.example/api/online/enter_room?id=chat-weekend&key=" + java.net.URLEncoder.encode(key, "UTF-8"), chromeUrl());

        tap(R.id.online_bottom_videos);
        // The first page holds 60 videos; scrolling to the end asks for the next one, which adds 7
        // to reach 67.
        count(60);
        list().scrollBy(0, 100000);
        count(67);
        TabLayout tabs = a.findViewById(R.id.tabs);
        assertEquals(5, tabs.getTabCount());
        tabs.getTabAt(1).select();
        count(2);
        // Tab 1 narrows the list to two videos; the second one's intent is used to build the
        // player activity, as the system would.
        list().getChildAt(1).performClick();
        PlayerView p = Robolectric.buildActivity(VideoPlayerActivity.class, shadowOf(a).getNextStartedActivity()).setup()
                .get().findViewById(R.id.playerView);
        assertEquals("https://videos.example/media/301.mp4", p.getPlayer().getCurrentMediaItem().localConfiguration.uri.toString());

        tap(R.id.online_bottom_rooms);
        // The rooms tab lists joined rooms; manage narrows it to the one room with a btn_enter_2
        // button, whose tap opens open_room rather than enter_room.
        assertEquals("주말 단체 수련:btn_enter;아침 행공 수련:btn_enter;", rows(2));
        assertTrue(manageShown());
        shadowOf(a).clickMenuItem(R.id.manage);
        assertEquals("아침 행공 수련:btn_enter_2;", rows(1));
        list().getChildAt(0).findViewById(R.id.room_list_item_enter).performClick();
        assertTrue(chromeUrl().startsWith("https://doin.example/api/online/open_room?id=chat-morning&key="));

        // Back goes from manage to rooms, then to home; the third press leaves home in place and
        // finishes the activity.
        for (String tag : new String[] {"rooms", "home", "home"}) {
            a.onBackPressed();
            shadowOf(Looper.getMainLooper()).idle();
            assertTrue(a.getSupportFragmentManager().findFragmentByTag(tag).isVisible());
        }
        assertTrue(a.isFinishing());
    }

    @Test
    public void aFailedPageIsAskedForAgainAndAnOldTabsLateAnswerIsDropped() throws Exception {
        TestSupport.login();
        start();
        count(3);
        // each request waits here until the test runs it
        List<Runnable> held = new ArrayList<>();
        // From here each AsyncTask lands in held in the order it was started, so held.get(k) is
        // the k-th request.
        ShadowPausedAsyncTask.overrideExecutor(held::add);
        System.setProperty(StandInServer.FAIL_ONCE, "/api/online/videos?category=0&page=2&limit=60");
        tap(R.id.online_bottom_videos);
        held.get(0).run();
        count(60);
        list().scrollBy(0, 100000);
        // Page 2 fails, so the list stays at 60.
        held.get(1).run();
        count(60);
        // Scrolling away and back to the end asks for page 2 again; that third request succeeds
        // and brings 67.
        list().scrollBy(0, -100);
        list().scrollBy(0, 100000);
        held.get(2).run();
        count(67);
        TabLayout tabs = a.findViewById(R.id.tabs);
        tabs.getTabAt(1).select();
        // Tab 1's request runs before tab 2 is picked; tab 1 holds two videos, so count(1) passes
        // only if its answer does not replace tab 2's single item.
        held.get(3).run();
        tabs.getTabAt(2).select();
        held.get(4).run();
        count(1);
    }

    @Test
    public void studyVideosShowTheirCategoryNameAndDropAnOldCategorysLateAnswer() throws Exception {
        TestSupport.login();
        start();
        count(3);
        // each request waits here until the test runs it
        List<Runnable> held = new ArrayList<>();
        ShadowPausedAsyncTask.overrideExecutor(held::add);
        Videos2Fragment f = new Videos2Fragment();
        a.getSupportFragmentManager().beginTransaction().replace(R.id.frameLayout, f).commitNow();
        // The fragment's first load runs before loadCategory(102), so its answer belongs to a
        // category no longer shown.
        held.get(0).run();
        f.loadCategory(102);
        // The category name switches before any answer for 102 arrives.
        assertEquals(a.getString(R.string.videos_cate4), ((TextView) a.findViewById(R.id.cateName)).getText().toString());
        held.get(1).run();
        count(1);
    }

    @Test
    public void recreatedRoomsKeepOneOfEachFragment() throws Exception {
        TestSupport.login();
        Intent i = new Intent().putExtra("chatRoomId", "chat-morning").putExtra("streamKey", "key-morning");
        // recreate() destroys and rebuilds each activity; the counts show that restored fragments
        // are not added again.
        ActivityController<Room2Activity> room2 = Robolectric.buildActivity(Room2Activity.class, i).setup().recreate();
        assertEquals(2, room2.get().getSupportFragmentManager().getFragments().size());
        ActivityController<Room2ActivityBak> bak = Robolectric.buildActivity(Room2ActivityBak.class, i).setup().recreate();
        assertEquals(2, bak.get().getSupportFragmentManager().getFragments().size());
        ActivityController<Room1Activity> room1 = Robolectric.buildActivity(Room1Activity.class, i).setup().recreate();
        assertEquals(1, room1.get().getSupportFragmentManager().getFragments().size());
    }

    @Test
    public void closedJoinedRoomShowsItsToast() throws Exception {
        TestSupport.startServer();
        ApplicationLoader.accounts.doLogin(new JSONObject(HttpUtils.doPost("https://portal.example/mobile/app_login",
                ApplicationLoader.accounts.getLoginParameter(ApplicationLoader.applicationContext, "second", "second1234", false))));
        ApplicationLoader.accounts.updateOldSessionKey("second", "second1234");
        start();
        tap(R.id.online_bottom_rooms);
        // That account's only joined room is closed; tapping it shows a toast and launches
        // nothing.
        assertEquals("저녁 명상:btn_close;", rows(1));
        list().getChildAt(0).performClick();
        assertEquals(a.getString(R.string.msg_room_is_not_open), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(a).getNextStartedActivity());
    }

    @Test
    public void guestSeesNoCategoryTabsAndNoManage() throws Exception {
        TestSupport.startServer();
        ApplicationLoader.accounts.doGuseetLogin();
        start();
        tap(R.id.online_bottom_rooms);
        // A guest gets no manage item, and the videos still load while the category tabs stay
        // hidden.
        assertFalse(manageShown());
        tap(R.id.online_bottom_videos);
        count(60);
        assertEquals(View.GONE, a.findViewById(R.id.tabs).getVisibility());
    }
}
