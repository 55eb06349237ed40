/*
 * Robolectric tests of the diary screens: DiaryWriteActivity for writing, DiaryViewActivity for
 * reading and deleting, and DiaryList inside MainActivity. The main test chains them: the writer
 * saves, finishes and starts the viewer, whose modify item reopens the writer on the same id, and
 * whose delete empties the entry on the server. Work done off the main thread is awaited with
 * waitUntil, while dialog clicks are followed by an idle of the main looper. The other tests cover
 * refusals: an empty memo, an id the server rejects on save or delete, and a guest writer. They
 * also check that a picked time survives a stop and restart, and that the list's sync item starts
 * SyncService.
 */
package org.evlevel.doban;

import static org.evlevel.doban.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import org.evlevel.doban.services.SyncService;
import org.evlevel.doban.ui.diary.DiaryList;
import org.evlevel.doban.ui.diary.DiaryViewActivity;
import org.evlevel.doban.ui.diary.DiaryWriteActivity;
import org.evlevel.doban.utils.HttpUtils;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The diary: write, view, modify, delete; the writer's refusals; the old list's sync. */
@RunWith(RobolectricTestRunner.class)
public class DiaryTest {

    /**
     * setup() runs the writer through create, start and resume with the given intent; an intent
     * with no "id" extra opens a new entry.
     */
    private static DiaryWriteActivity writer(Intent intent) {
        return Robolectric.buildActivity(DiaryWriteActivity.class, intent).setup().get();
    }

    /**
     * This only works for views that extend TextView, which includes the EditText fields.
     */
    private static String text(android.app.Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static void type(android.app.Activity a, int id, String s) {
        ((EditText) a.findViewById(id)).setText(s);
    }

    /**
     * The which value is a DialogInterface button constant; the idle runs whatever the click
     * posted to the main looper before the next assertion.
     */
    private static void pickButton(int which) {
        ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(which).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    /** Saves and returns the view screen the writer opens. */
    private static DiaryViewActivity saveAndView(DiaryWriteActivity w, String toast) {
        // The viewer is opened only after a start has been queued, and the toast is read only
        // then, so the toast comes from a finished save.
        shadowOf(w).clickMenuItem(R.id.save);
        waitUntil(() -> shadowOf(w).peekNextStartedActivity() != null);
        assertEquals(toast, ShadowToast.getTextOfLatestToast());
        assertTrue(w.isFinishing());
        Intent next = shadowOf(w).getNextStartedActivity();
        DiaryViewActivity v = Robolectric.buildActivity(DiaryViewActivity.class, next).setup().get();
        // The viewer fills in its fields after setup, so an empty date-time line means the entry
        // has not arrived yet.
        waitUntil(() -> !text(v, R.id.textview_datetime).isEmpty());
        return v;
    }

    @Test
    public void writeViewModifyDelete() throws Exception {
        TestSupport.login();
        DiaryWriteActivity w = writer(new Intent());
        type(w, R.id.text_title, "Morning");
        type(w, R.id.edittext, "Calm breath");
        w.findViewById(R.id.text_date).performClick();
        ((DatePickerDialog) ShadowDialog.getLatestDialog()).updateDate(2024, 2, 5);
        pickButton(DialogInterface.BUTTON_POSITIVE);
        w.findViewById(R.id.text_time).performClick();
        ((TimePickerDialog) ShadowDialog.getLatestDialog()).updateTime(9, 30);
        pickButton(DialogInterface.BUTTON_POSITIVE);

        DiaryViewActivity v = saveAndView(w, w.getString(R.string.saved_msg));
        // The date and time are shown on one line, separated by three spaces.
        assertEquals("2024-03-05   09:30", text(v, R.id.textview_datetime));
        assertEquals("Morning", text(v, R.id.textview_title));
        assertEquals("Calm breath", text(v, R.id.textview_memo));
        // The saved entry's id travels in the viewer's intent and is used later for the modify and
        // delete checks.
        String id = v.getIntent().getStringExtra("id");

        // Modify finishes the viewer and queues a writer intent, which is then built from the
        // queue.
        shadowOf(v).clickMenuItem(R.id.modify);
        assertTrue(v.isFinishing());
        DiaryWriteActivity m = writer(shadowOf(v).getNextStartedActivity());
        // The writer loads the existing entry after setup, so the test waits for the memo before
        // it reads the other fields.
        waitUntil(() -> !text(m, R.id.edittext).isEmpty());
        assertEquals("Morning", text(m, R.id.text_title));
        assertEquals("2024-03-05", text(m, R.id.text_date));
        assertEquals("09:30", text(m, R.id.text_time));
        type(m, R.id.edittext, "Calm breath, then rest");
        DiaryViewActivity v2 = saveAndView(m, m.getString(R.string.saved_msg));
        // The same id after the second save shows that the entry was updated, not added as a new
        // one.
        assertEquals(id, v2.getIntent().getStringExtra("id"));
        assertEquals("Calm breath, then rest", text(v2, R.id.textview_memo));

        shadowOf(v2).clickMenuItem(R.id.delete);
        pickButton(DialogInterface.BUTTON_POSITIVE);
        waitUntil(v2::isFinishing);
        assertEquals(v2.getString(R.string.deleted), ShadowToast.getTextOfLatestToast());
        // The entry is read straight from the server; an "sn" of 0 is how this test recognises an
        // entry that no longer exists.
        JSONObject read = new JSONObject(HttpUtils.doPost("https://portal.example/mobile/diary_read/", "id", id));
        assertEquals(0, read.getLong("sn"));
    }

    @Test
    public void emptyMemoIsRefusedAndLeavingWithItSavesNothing() throws Exception {
        TestSupport.login();
        DiaryWriteActivity w = writer(new Intent());
        type(w, R.id.text_title, "Only a title");
        // A memo made only of spaces is refused like an empty one, with a toast and no request.
        type(w, R.id.edittext, "  ");
        shadowOf(w).clickMenuItem(R.id.save);
        assertEquals(w.getString(R.string.reg_msg_content), ShadowToast.getTextOfLatestToast());
        assertFalse(w.isFinishing());

        // Clearing the toasts means a null below shows that the back press itself raised none.
        ShadowToast.reset();
        w.onBackPressed();
        assertTrue(w.isFinishing());
        assertNull(ShadowToast.getTextOfLatestToast());
        // Leaving with the refused memo starts nothing and saves nothing.
        assertNull(shadowOf(w).getNextStartedActivity());
    }

    @Test
    public void saveRefusedByServerShowsFailureAndStays() throws Exception {
        TestSupport.login();
        // Saving under an id the logged-in user cannot write to makes the server refuse, so the
        // writer shows fail_msg and stays open.
        DiaryWriteActivity w = writer(new Intent().putExtra("id", "999999"));
        type(w, R.id.edittext, "Not mine");
        shadowOf(w).clickMenuItem(R.id.save);
        waitUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(w.getString(R.string.fail_msg), ShadowToast.getTextOfLatestToast());
        assertFalse(w.isFinishing());
    }

    @Test
    public void comingBackToTheWriterKeepsThePickedTime() throws Exception {
        TestSupport.login();
        // The controller is kept so the test can drive the activity's lifecycle by hand.
        ActivityController<DiaryWriteActivity> c = Robolectric.buildActivity(DiaryWriteActivity.class, new Intent()).setup();
        DiaryWriteActivity w = c.get();
        w.findViewById(R.id.text_time).performClick();
        ((TimePickerDialog) ShadowDialog.getLatestDialog()).updateTime(9, 30);
        pickButton(DialogInterface.BUTTON_POSITIVE);
        // This takes the writer through pause, stop, restart, start and resume; the picked time
        // must survive the whole round.
        c.pause().stop().restart().start().resume();
        assertEquals("09:30", text(w, R.id.text_time));
    }

    @Test
    public void deleteRefusedByServerShowsFailureAndStays() throws Exception {
        TestSupport.login();
        // Deleting an id the server will not delete for this user shows fail_msg, and the viewer
        // stays open.
        DiaryViewActivity v = Robolectric.buildActivity(DiaryViewActivity.class, new Intent().putExtra("id", "999999")).setup().get();
        shadowOf(v).clickMenuItem(R.id.delete);
        pickButton(DialogInterface.BUTTON_POSITIVE);
        waitUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(v.getString(R.string.fail_msg), ShadowToast.getTextOfLatestToast());
        assertFalse(v.isFinishing());
    }

    @Test
    public void diaryListSyncStartsTheSyncService() {
        // No login is stored, and the sync item still starts SyncService.
        MainActivity m = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The idle that follows lets the fragment transaction finish, so that the sync menu item
        // exists before it is clicked.
        m.switchContent(new DiaryList());
        shadowOf(android.os.Looper.getMainLooper()).idle();
        shadowOf(m).clickMenuItem(R.id.sync);
        assertEquals(SyncService.class.getName(), shadowOf(m).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void guestGetsLoginToastAndLeaves() {
        // A guest writer shows please_login and finishes itself during setup.
        ApplicationLoader.accounts.doGuseetLogin();
        DiaryWriteActivity w = writer(new Intent());
        assertEquals(w.getString(R.string.please_login), ShadowToast.getTextOfLatestToast());
        assertTrue(w.isFinishing());
    }
}
