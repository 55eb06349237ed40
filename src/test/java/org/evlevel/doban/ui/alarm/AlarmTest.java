/*
 * Drives the alarm screens through MainActivity and calls AlarmModel directly, then checks what
 * ShadowAlarmManager has recorded after each step. Each test sets Robolectric's clock with
 * SystemClock.setCurrentTimeMillis before anything is scheduled, because the alarm code reads that
 * clock as "now". Expected trigger times are built with at, so they can be compared exactly. The
 * first test goes from the add menu through the time picker and plan choice to the list row,
 * toggles the alarm twice, then fires it. The other two check the today/tomorrow boundary and that
 * toggle and reset act on one alarm only.
 */
package org.evlevel.doban.ui.alarm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import java.util.Calendar;
import java.util.List;

import org.evlevel.doban.ApplicationLoader;
import org.evlevel.doban.MainActivity;
import org.evlevel.doban.R;
import org.evlevel.doban.db.dao.Alarm;
import org.evlevel.doban.db.dao.Plan;
import org.evlevel.doban.models.AlarmModel;
import org.evlevel.doban.models.PlanModel;
import org.evlevel.doban.ui.activities.AudioActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowDialog;

/**
 * Alarms: list, add, on/off; the next-time and toggle rules of the scheduling. The alarm
 * package is instrumented so that its System.currentTimeMillis() reads Robolectric's clock.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "org.evlevel.doban.ui.alarm")
public class AlarmTest {

    /** A local time in March 2030. */
    private static long at(int day, int hour, int minute) {
        // Clearing first zeroes the seconds and milliseconds, so the result equals a trigger time
        // set for that minute. Calendar is lenient by default, so a day past the month rolls over:
        // at(32, 7, 30) is 1 April, 07:30.
        Calendar c = Calendar.getInstance();
        c.clear();
        c.set(2030, Calendar.MARCH, day, hour, minute);
        return c.getTimeInMillis();
    }

    /**
     * The shadow records every alarm set or cancelled through the application's AlarmManager, so
     * tests can read the schedule without waiting for real time to pass.
     */
    private static ShadowAlarmManager alarms() {
        return shadowOf(RuntimeEnvironment.getApplication().getSystemService(AlarmManager.class));
    }

    /**
     * Runs the tasks already posted to the main looper, so dialogs and list refreshes queued by a
     * click are in place before the next lookup.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Always renders position 0, so it is only meaningful while the list has exactly one row; id
     * picks which of the row's text views is read.
     */
    private static String row(ListView list, int id) {
        View v = list.getAdapter().getView(0, null, list);
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    @Test
    public void addAt0730ListsItOnTapTogglesAndFiringStartsThePlan() throws Exception {
        // 06:00 on day 5, so 07:30 that day is still ahead and becomes the first trigger.
        SystemClock.setCurrentTimeMillis(at(5, 6, 0));
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.switchContent(new AlarmListFragment());
        idle();

        shadowOf(main).clickMenuItem(R.id.add);
        TimePickerDialog time = (TimePickerDialog) ShadowDialog.getLatestDialog();
        time.updateTime(7, 30);
        time.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // The plan at index 1 of PlanModel's list must be item 1 of the choice dialog; the assert
        // below checks that the two orders agree at that index.
        Plan plan = PlanModel.getList().get(1);
        ListView choices = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        assertEquals(plan.getTitle(), choices.getAdapter().getItem(1));
        shadowOf(choices).performItemClick(1);
        idle();

        ListView list = main.findViewById(R.id.listview);
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("07:30", row(list, R.id.list_text1));
        assertEquals(plan.getTitle(), row(list, R.id.list_text2));
        assertEquals(main.getString(R.string.mode_on), row(list, R.id.list_text3));
        // A daily repeating alarm: first at 07:30 today, then every INTERVAL_DAY.
        ScheduledAlarm next = alarms().peekNextScheduledAlarm();
        assertEquals(at(5, 7, 30), next.triggerAtTime);
        assertEquals(AlarmManager.INTERVAL_DAY, next.interval);

        // Turning the row off must also cancel the PendingIntent itself. FLAG_NO_CREATE returns
        // null only when no matching intent exists, and the request code is the row's item id.
        list.performItemClick(null, 0, 0);
        assertEquals(main.getString(R.string.mode_off), row(list, R.id.list_text3));
        assertEquals(0, alarms().getScheduledAlarms().size());
        assertNull(PendingIntent.getActivity(main, (int) list.getAdapter().getItemId(0),
                new Intent(main, AudioActivity.class),
                PendingIntent.FLAG_NO_CREATE | PendingIntent.FLAG_IMMUTABLE));

        // Turning it back on re-arms it for the same 07:30, because the clock has not moved.
        list.performItemClick(null, 0, 0);
        assertEquals(main.getString(R.string.mode_on), row(list, R.id.list_text3));
        next = alarms().peekNextScheduledAlarm();
        assertEquals(at(5, 7, 30), next.triggerAtTime);

        // Firing sends the stored operation, which must start AudioActivity with the chosen plan's
        // id. resolveActivity is non-null only if the started intent matches an activity declared
        // in the manifest.
        alarms().fireAlarm(next);
        idle();
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(AudioActivity.class.getName(), started.getComponent().getClassName());
        assertNotNull(main.getPackageManager().resolveActivity(started, 0));
        assertEquals((long) plan.getId(), started.getLongExtra("PLAN_ID", 0));
    }

    @Test
    public void nextTimeIsTodayBeforeItAndTomorrowFromItOn() {
        // The second argument becomes the PLAN_ID extra, as the 16L check in the third test shows;
        // hour 7, minute 30.
        Alarm alarm = new Alarm(null, 15, 7, 30, 1);
        ApplicationLoader.databaseManager.insert(alarm);

        // One minute before 07:30, so the next time is today.
        SystemClock.setCurrentTimeMillis(at(31, 7, 29));
        AlarmModel.setAlarmReceiver(alarm);
        assertEquals(at(31, 7, 30), alarms().peekNextScheduledAlarm().triggerAtTime);

        // Exactly at 07:30 counts as passed, so the next time is tomorrow (day 32, i.e. 1 April).
        // Setting the alarm again replaces the earlier one, leaving a single scheduled alarm.
        SystemClock.setCurrentTimeMillis(at(31, 7, 30));
        AlarmModel.setAlarmReceiver(alarm);
        List<ScheduledAlarm> all = alarms().getScheduledAlarms();
        assertEquals(1, all.size());
        assertEquals(at(32, 7, 30), all.get(0).triggerAtTime);
    }

    @Test
    public void toggleCancelsOnlyItsOwnAlarmAndResetFollowsTheStoredRow() {
        SystemClock.setCurrentTimeMillis(at(5, 6, 0));
        Alarm a = new Alarm(null, 15, 7, 30, 1);
        Alarm b = new Alarm(null, 16, 21, 0, 1);
        ApplicationLoader.databaseManager.insert(a);
        ApplicationLoader.databaseManager.insert(b);
        AlarmModel.setAlarmReceiver(a);
        AlarmModel.setAlarmReceiver(b);

        // Toggling a disables its stored row and cancels a's alarm only; the one left still
        // carries b's plan id, 16.
        AlarmModel.toogle(a.getId());
        assertEquals(0, AlarmModel.get(a.getId()).getEnabled());
        List<ScheduledAlarm> left = alarms().getScheduledAlarms();
        assertEquals(1, left.size());
        assertEquals(16L, shadowOf(left.get(0).operation).getSavedIntent().getLongExtra("PLAN_ID", 0));

        // Reset reschedules from the stored row: b now fires at 22:00 on day 5. Resetting a, which
        // is disabled, schedules nothing, so one alarm remains.
        b.setHour(22);
        ApplicationLoader.databaseManager.update(b);
        AlarmModel.resetAlarmReceiver(b.getId());
        AlarmModel.resetAlarmReceiver(a.getId());
        left = alarms().getScheduledAlarms();
        assertEquals(1, left.size());
        assertEquals(at(5, 22, 0), left.get(0).triggerAtTime);
    }
}
