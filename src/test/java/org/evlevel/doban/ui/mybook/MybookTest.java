/*
 * Tests the my-book day screen and the records calendar, with entries created over HTTP before the
 * screens open. seed posts form fields to one of four paths and parses the JSON reply; screens
 * load their data in the background, so tests wait with waitUntil or with short sleep-and-idle
 * loops. The calendar tests share activity, list and grid, which open sets. load clears the list's
 * adapter, runs an action and waits for a new adapter, so each result can be told apart from the
 * one before. marks renders a day's cell into a view reused from day 5, so a marker left over from
 * an earlier day would show up.
 */
package org.evlevel.doban.ui.mybook;

import static org.evlevel.doban.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

import org.evlevel.doban.MainActivity;
import org.evlevel.doban.R;
import org.evlevel.doban.TestSupport;
import org.evlevel.doban.ui.adapter.ListItem;
import org.evlevel.doban.ui.calendar.CalendarAdapterHistory;
import org.evlevel.doban.ui.calendar.DayInfo;
import org.evlevel.doban.utils.HttpUtils;
import org.evlevel.tools.DateUtils;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** My book (day, edit, share, delete) and the records calendar: markers, rows, weeks, order. */
@RunWith(RobolectricTestRunner.class)
public class MybookTest {
    /**
     * Set by open and read by load, rows, cell, marks and tapRow.
     */
    private MainActivity activity;
    private ListView list;
    private GridView grid;

    /** Reads my book (kind 0) or saves its memo 3 (1), a practice report (2) or a diary (3) for the day. */
    private static JSONObject seed(int kind, String ymd, String memo) throws Exception {
        // The same day is sent as ymd and tdate, and as datetime with 0930 appended; seq is always
        // 3.
        HashMap<String, String> m = new HashMap<>();
        String[] kv = { "ymd", ymd, "tdate", ymd, "datetime", ymd + "0930", "seq", "3", "memo", memo };
        for (int i = 0; i < kv.length; i += 2) {
            m.put(kv[i], kv[i + 1]);
        }
        // kind selects the path; the reply body must be a JSON object.
        String[] path = { "app.example/mobile/mybook_read/", "app.example/mobile/mybook_save/", "app.example/mobile/sync/", "portal.example/mobile/diary_save/" };
        return new JSONObject(HttpUtils.doPost("https://" + path[kind], m));
    }

    /**
     * Taps the positive button of the latest AlertDialog and idles.
     */
    private static void tapYes() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void mybookOpensOnItsDayEditsSharesDeletes() throws Exception {
        TestSupport.login();
        // Stores memo 3 "Walk" for the day before the screen opens, so the first load shows it.
        seed(1, "20240305", "Walk");
        MybookViewActivity a = Robolectric.buildActivity(MybookViewActivity.class, new Intent().putExtra("ymd", "20240305")).setup().get();
        TextView date = a.findViewById(R.id.text_date), memo1 = a.findViewById(R.id.textview_memo1), memo3 = a.findViewById(R.id.textview_memo3);
        waitUntil(() -> memo3.getText().toString().equals("Walk"));
        assertEquals("2024-03-05", date.getText().toString());

        // DatePickerDialog months are 0-based, so 2 is March; the new day has no memo 3, so the
        // view empties.
        date.performClick();
        ((DatePickerDialog) ShadowDialog.getLatestDialog()).updateDate(2024, 2, 6);
        tapYes();
        assertEquals("2024-03-06", date.getText().toString());
        waitUntil(() -> memo3.getText().toString().isEmpty());

        // The title opens the edit dialog tagged "Mybook". Saving updates the view and the stored
        // entry, which is read back with a dashed date.
        a.findViewById(R.id.text_memo1_title).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        View edit = ((DialogFragment) a.getSupportFragmentManager().findFragmentByTag("Mybook")).getView();
        ((TextView) edit.findViewById(R.id.text_memo)).setText("Stretch");
        edit.findViewById(R.id.btn_save).performClick();
        waitUntil(() -> memo1.getText().toString().equals("Stretch"));
        assertEquals("Stretch", seed(0, "2024-03-06", "").getString("memo1"));

        // Sharing wraps a send intent whose text lists the three sections, with only the first
        // memo filled.
        shadowOf(a).clickMenuItem(R.id.share);
        Intent send = shadowOf(a).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("◎ Practice\nStretch\n\n◎ Reading\n\n\n◎ Thoughts\n", send.getStringExtra(Intent.EXTRA_TEXT));

        // After "yes" the activity finishes with a toast, and reading the day returns id 0.
        shadowOf(a).clickMenuItem(R.id.delete);
        tapYes();
        waitUntil(a::isFinishing);
        assertEquals(a.getString(R.string.deleted), ShadowToast.getTextOfLatestToast());
        assertEquals(0, seed(0, "20240306", "").getLong("id"));
    }

    @Test
    public void editDialogSurvivesRecreation() throws Exception {
        TestSupport.login();
        // The edit dialog is open when the activity is recreated; the recreated activity must
        // still show the same day.
        ActivityController<MybookViewActivity> c = Robolectric.buildActivity(MybookViewActivity.class, new Intent().putExtra("ymd", "20240307")).setup();
        c.get().findViewById(R.id.text_memo2_title).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        c.recreate();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("2024-03-07", ((TextView) c.get().findViewById(R.id.text_date)).getText().toString());
    }

    @Test
    public void refusedDeleteKeepsTheDayOpen() throws Exception {
        TestSupport.login();
        seed(1, "20240308", "Run");
        MybookViewActivity a = Robolectric.buildActivity(MybookViewActivity.class, new Intent().putExtra("ymd", "20240308")).setup().get();
        TextView memo3 = a.findViewById(R.id.textview_memo3);
        waitUntil(() -> memo3.getText().toString().equals("Run"));
        // The entry is deleted on the server first, so the app's own delete fails: a fail toast is
        // shown and the activity stays open.
        HashMap<String, String> gone = new HashMap<>();
        gone.put("id", seed(0, "20240308", "").getString("id"));
        HttpUtils.doPost("https://app.example/mobile/mybook_delete/", gone); // deleted elsewhere meanwhile

        shadowOf(a).clickMenuItem(R.id.delete);
        tapYes();
        waitUntil(() -> a.getString(R.string.fail_msg).equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(a.isFinishing());
    }

    @Test
    public void historyCellReusedForAQuietDayLosesItsTint() {
        // Day 0 has activity values and day 1 has none. Rendering day 1 into day 0's view must
        // clear both tinted backgrounds.
        ArrayList<DayInfo> days = new ArrayList<>();
        DayInfo busy = new DayInfo();
        busy.setAct1(2);
        busy.setAct2(45);
        days.add(busy);
        days.add(new DayInfo());
        CalendarAdapterHistory cells = new CalendarAdapterHistory(Robolectric.setupActivity(MainActivity.class), R.layout.calendar_day_history, days);
        View v = cells.getView(1, cells.getView(0, null, null), null);
        assertNull(v.findViewById(R.id.day_image1).getBackground());
        assertNull(v.findViewById(R.id.day_image2).getBackground());
    }

    /**
     * Waits for the first adapter, which marks the end of the first load.
     */
    private void open(MybookCalendar f) {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        activity.switchContent(f);
        shadowOf(Looper.getMainLooper()).idle();
        list = activity.findViewById(R.id.listview_plan);
        grid = activity.findViewById(R.id.calendar_gridview);
        waitUntil(() -> list.getAdapter() != null);
    }

    /**
     * Nulling the adapter first lets the wait tell the new load's adapter apart from the old one.
     */
    private String load(Runnable action) {
        list.setAdapter(null);
        action.run();
        waitUntil(() -> list.getAdapter() != null);
        return rows();
    }

    /** The list's rows as day and kind. */
    private String rows() {
        // For each row, the content from index 8 on, then the type: content "2024-03-12" with type
        // 2 gives "122".
        String rows = "";
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            ListItem item = (ListItem) list.getAdapter().getItem(i);
            rows += item.getContent().substring(8) + item.getType() + " ";
        }
        return rows;
    }

    private int cell(int day) {
        // The first in-month cell for that day, skipping days shown from the neighbouring months.
        for (int i = 0; ; i++) {
            DayInfo d = (DayInfo) grid.getAdapter().getItem(i);
            if (d.isInMonth() && d.getDay() == day) return i;
        }
    }

    private String marks(int day) {
        // Each of the three image slots gives "x" if it has a drawable and "-" if not, after a
        // leading space.
        View v = grid.getAdapter().getView(cell(day), grid.getAdapter().getView(cell(5), null, grid), grid); // a cell reused from day 5
        String s = " ";
        for (int id : new int[] { R.id.day_image1, R.id.day_image2, R.id.day_image3 }) {
            s += ((ImageView) v.findViewById(id)).getDrawable() == null ? "-" : "x";
        }
        return s;
    }

    private Intent tapRow(int i) {
        list.performItemClick(null, i, 0);
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void calendarMarksLastMonthAndOpensDayEntries() throws Exception {
        TestSupport.login();
        // Last month as yyyyMM. Day 5 gets a diary, a memo and a practice report; day 12 gets a
        // practice report only.
        String ym = DateUtils.moveDate(DateUtils.getToday("yyyyMM") + "01", Calendar.MONTH, -1).substring(0, 6);
        String diaryId = seed(3, ym + "05", "m").getString("id");
        seed(1, ym + "05", "m");
        seed(2, ym + "05", "");
        seed(2, ym + "12", "");
        open(new MybookCalendar());
        // Going back and forth at once starts a request for the earlier month. For up to 75 × 40
        // ms (3 s) the test checks that its late reply does not replace the rows shown.
        String shown = rows();
        load(() -> {
            activity.findViewById(R.id.calendar_btn_pre).performClick();
            activity.findViewById(R.id.calendar_btn_next).performClick();
        });
        for (int i = 0; i < 75 && rows().equals(shown); i++) { // up to 3 s for the earlier month's reply
            Thread.sleep(40);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(shown, rows());

        // newest day first; on one day the diary, then practice, then my book
        assertEquals("122 053 052 051 ", load(() -> activity.findViewById(R.id.calendar_btn_pre).performClick()));
        // Day 5 has all three markers, day 12 only the middle one, and day 6 none.
        assertEquals(" xxx -x- ---", marks(5) + marks(12) + marks(6));
        TextView row = list.getAdapter().getView(0, null, list).findViewById(R.id.list_text2);
        assertEquals("History  " + DateUtils.dateFormat(ym + "12", "yyyy-MM-dd"), row.getText().toString());

        // day 5 tapped at once after coming back to the month: its rows, and the month's marks still come
        activity.findViewById(R.id.calendar_btn_next).performClick();
        activity.findViewById(R.id.calendar_btn_pre).performClick();
        assertEquals("053 052 051 ", load(() -> grid.performItemClick(null, cell(5), 0)));
        for (int i = 0; i < 75 && !marks(5).equals(" xxx"); i++) { // up to 3 s for the month's reply
            Thread.sleep(40);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(" xxx -x- 053 052 051 ", marks(5) + marks(12) + " " + rows());
        // The diary row carries its id, the my-book row (row 2) carries the day, and day 12's
        // practice row carries the title "History".
        assertEquals(diaryId, tapRow(0).getStringExtra("id"));
        assertEquals(ym + "05", tapRow(2).getStringExtra("ymd"));
        load(() -> grid.performItemClick(null, cell(12), 0));
        assertEquals("History", tapRow(0).getStringExtra("P_TITLE"));
    }

    /** Whole weeks: the previous month's tail, the month, the next month's head, across a year. */
    @Test
    public void monthGridFillsWholeWeeks() throws Exception {
        TestSupport.login();
        // Starts in December 2023. The moves are none, next, next_bg, next and pre_bg, giving
        // December, January, February, March, then February again.
        MybookCalendar f = MybookCalendar.newInstance("202312");
        open(f);
        int[] moves = { 0, R.id.calendar_btn_next, R.id.calendar_btn_next_bg, R.id.calendar_btn_next, R.id.calendar_btn_pre_bg };
        String[] months = { // after each move: title, cells, first cell, cell of day 1, last cell
                "December 2023 42 20231126 5 20240106", "January 2024 35 20231231 1 20240203",
                "February 2024 35 20240128 4 20240302", "March 2024 42 20240225 5 20240406",
                "February 2024 35 20240128 4 20240302" };
        // Weeks start on Sunday. December 2023 begins on a Friday, so day 1 is at cell 5 after
        // 26–30 November; 36 cells round up to 6 weeks, 42 cells, ending on 6 January.
        for (int m = 0; m < moves.length; m++) {
            if (moves[m] != 0) activity.findViewById(moves[m]).performClick();
            ListAdapter cells = grid.getAdapter();
            assertEquals(months[m], ((TextView) activity.findViewById(R.id.calendar_month_title)).getText() + " " + cells.getCount()
                    + " " + ((DayInfo) cells.getItem(0)).getYmd() + " " + cell(1) + " " + ((DayInfo) cells.getItem(cells.getCount() - 1)).getYmd());
        }
        // Tapping cell 0 of February, 28 January from the previous month, selects that day.
        load(() -> grid.performItemClick(null, 0, 0));
        assertEquals("20240128", f.getSelectedYmd());
    }
}
