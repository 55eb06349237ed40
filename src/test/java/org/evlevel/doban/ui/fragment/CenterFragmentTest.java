/*
 * Tests the centers screen against the local server that TestSupport.startServer brings up, with
 * Geocoder shadowed to answer every name with one fixed point. The first test waits for the
 * background load, filters by spinner and by search text, and then uses row 1's context menu for
 * the map, call and share intents; the call is tried with the permission denied and then granted.
 * It ends with a reload that fetches the same data version, and the searched list must stay as it
 * was. The second test leaves the screen while the load is still running and checks that the home
 * fragment remains.
 */
package org.evlevel.doban.ui.fragment;

import static org.evlevel.doban.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.Collections;
import java.util.List;

import org.evlevel.doban.MainActivity;
import org.evlevel.doban.R;
import org.evlevel.doban.TestSupport;
import org.evlevel.doban.models.DepartmentModel;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The centers screen: load, filter, a row's map / call / share, reload. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = CenterFragmentTest.OneGeocoder.class)
public class CenterFragmentTest {
    /** Every address is at one place. */
    @Implements(Geocoder.class)
    public static class OneGeocoder {
        /**
         * Static so the test can read the name the fragment geocoded; it keeps the last value
         * between tests.
         */
        static String asked;

        @Implementation
        protected List<Address> getFromLocationName(String name, int max) {
            // Any name gives 37.5, 127.0, which makes the map intent's query predictable.
            asked = name;
            Address a = new Address(java.util.Locale.KOREA);
            a.setLatitude(37.5);
            a.setLongitude(127.0);
            return Collections.singletonList(a);
        }
    }

    private MainActivity a;
    private ListView list;

    /**
     * Renders row i with a fresh view and joins its two texts with "|".
     */
    private String row(int i) {
        View v = list.getAdapter().getView(i, null, list);
        return ((TextView) v.findViewById(R.id.list_text1)).getText() + "|" + ((TextView) v.findViewById(R.id.list_text2)).getText();
    }

    private void search(String s) {
        ((EditText) a.findViewById(R.id.et_search)).setText(s);
    }

    /** Taps row 1 and picks item i of its context menu; the activity it starts. */
    private Intent pick(int i) {
        // An unlaid-out ListView has no children, so it is measured and laid out at 480x2000
        // first; otherwise getChildAt(1) would be null. Then item i of the context dialog is
        // picked, the looper is idled, and the next started activity is returned, or null if none
        // started.
        int exactly = View.MeasureSpec.EXACTLY;
        list.measure(View.MeasureSpec.makeMeasureSpec(480, exactly), View.MeasureSpec.makeMeasureSpec(2000, exactly));
        list.layout(0, 0, 480, 2000);
        list.performItemClick(list.getChildAt(1), 1, 1);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, i, i);
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(a).getNextStartedActivity();
    }

    @Test
    public void loadFilterActAndReload() throws Exception {
        TestSupport.startServer();
        a = Robolectric.buildActivity(MainActivity.class).setup().get();
        CenterFragment f = new CenterFragment();
        a.switchContent(f);
        shadowOf(Looper.getMainLooper()).idle();
        list = a.findViewById(R.id.listview);
        // The list is filled from a background thread, so the test polls instead of idling once.
        waitUntil(() -> list.getAdapter().getCount() == 5);
        assertEquals("Centers", a.getSupportActionBar().getTitle());
        assertEquals("종로 도장|서울 종로구 종로 1\n02-000-0001", row(0));

        ((Spinner) a.findViewById(R.id.spinner)).setSelection(2); // 경기
        // Spinner position 2 narrows the list to two rows.
        waitUntil(() -> list.getAdapter().getCount() == 2); // 수원, 일산
        // Search filtering is applied at once. "강남" leaves one row, while "도장" brings back all
        // five although the spinner still shows position 2.
        search("강남");
        assertEquals(1, list.getAdapter().getCount());
        search("도장");
        assertEquals(5, list.getAdapter().getCount());

        // With "도장" searched, row 1 is 강남 도장; its address is what the geocoder was asked, and the
        // map URI uses the fixed point and the center's name.
        Intent map = pick(0); // row 1: 강남 도장
        assertEquals("서울 강남구 테헤란로 2", OneGeocoder.asked);
        assertEquals(Intent.ACTION_VIEW + " 0,0?q=37.5,127.0(강남 도장)", map.getAction() + " " + map.getData().getSchemeSpecificPart());
        // With CALL_PHONE denied, nothing is started and a toast explains why.
        shadowOf(a.getApplication()).denyPermissions(Manifest.permission.CALL_PHONE);
        assertNull(pick(1));
        assertEquals("전화걸기 권한이 없습니다.", ShadowToast.getTextOfLatestToast());
        shadowOf(a.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        Intent call = pick(1);
        assertEquals(Intent.ACTION_CALL + " tel:02-000-0002", call.getAction() + " " + call.getDataString());
        // Share starts a wrapper intent whose EXTRA_INTENT carries the text: name, address and
        // phone, one per line.
        Intent send = pick(2).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("강남 도장\n서울 강남구 테헤란로 2\n02-000-0002", send.getStringExtra(Intent.EXTRA_TEXT));

        // Reload gets version 3 again: the fetch ends (0) without 4; the searched list stays.
        search("강남");
        // Handler messages stay queued because the main looper is not idled. The loop waits up to
        // 500 × 20 ms for message 0, then 200 ms more so a message 4, if one were sent, would also
        // be queued.
        shadowOf(a).clickMenuItem(R.id.reload);
        for (int n = 0; n < 500 && !f.handler.hasMessages(0); n++) {
            Thread.sleep(20);
        }
        Thread.sleep(200);
        assertTrue(f.handler.hasMessages(0) && !f.handler.hasMessages(4));
        // Handling the queued messages must keep the searched result of one row.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, list.getAdapter().getCount());
    }

    @Test
    public void leavingBeforeTheLoadEnds() throws Exception {
        TestSupport.startServer();
        a = Robolectric.buildActivity(MainActivity.class).setup().get();
        a.switchContent(new CenterFragment());
        // Commits the switch so the fragment is attached and its load has started before it is
        // popped.
        a.getSupportFragmentManager().executePendingTransactions();
        a.getSupportFragmentManager().popBackStackImmediate();
        // The load still completes after the fragment has gone; idling then delivers its result,
        // and the home fragment must still be the one shown.
        waitUntil(() -> DepartmentModel.getListAll().size() == 5);
        Thread.sleep(200);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(a.getSupportFragmentManager().findFragmentById(R.id.content_main) instanceof MainFragment);
    }
}
