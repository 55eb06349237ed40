/*
 * Tests the free-plan list, the add screen and the edit screen inside one MainActivity, checking
 * each list against PlanModel's stored order. Helpers idle the main looper after each action so
 * fragment switches and list updates are applied before views are read. The first test adds,
 * plays, modifies across a pause and resume, and deletes a plan. The second checks the two
 * refusals when saving. The third drops a row to a new place and deletes checked rows, with the
 * check state following the item when a row view is reused.
 */
package org.evlevel.doban.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import com.mobeta.android.dslv.DragSortListView;
import java.util.ArrayList;
import java.util.List;
import kankan.wheel.widget.WheelView;
import org.evlevel.doban.MainActivity;
import org.evlevel.doban.R;
import org.evlevel.doban.db.dao.Plan;
import org.evlevel.doban.models.PlanModel;
import org.evlevel.doban.ui.activities.AudioActivity;
import org.evlevel.doban.ui.dialogs.HanggongChoiceDialog;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** Free plans; the add screen's refusals; the edit screen's reorder and delete. */
@RunWith(RobolectricTestRunner.class)
public class FreePlanTest {
    /**
     * Field initializers run for each test, since JUnit makes a new instance per test method, so
     * every test starts with a fresh activity and five seeded free plans.
     */
    private final ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
    private final MainActivity a = c.get();

    /**
     * Idles first, so a pending fragment switch has put its list into the layout before the
     * lookup.
     */
    private ListView list() {
        shadowOf(Looper.getMainLooper()).idle();
        return a.findViewById(R.id.listview);
    }

    private String row(int i) {
        // Reads the laid-out child view, not the adapter, so row i must be on screen.
        LinearLayout r = (LinearLayout) list().getChildAt(i);
        return ((TextView) r.findViewById(R.id.list_text1)).getText() + "|" + ((TextView) r.findViewById(R.id.list_text2)).getText();
    }

    /**
     * index is the wheel's position, not its value; for example, main_time_input at index 20 shows
     * 20 min in the result text.
     */
    private void wheel(int id, int index) {
        ((WheelView) a.findViewById(id)).setCurrentItem(index);
    }

    private void title(String t) {
        ((EditText) a.findViewById(R.id.reg_title)).setText(t);
    }

    private void menu(int id) {
        shadowOf(a).clickMenuItem(id);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Picks entry i (0 modify, 1 delete) of the context menu a long press on the first row opens. */
    private void context(int i) {
        // A long press on the first row opens an AlertDialog whose list holds the menu entries.
        list().getChildAt(0).performLongClick();
        shadowOf(((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView()).performItemClick(i);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps a button of the latest dialog: android.R.id.button1 yes, button2 no. */
    private static void tap(int button) {
        // Looks the button up by id in the latest dialog and idles so the click's effects are
        // applied.
        ShadowDialog.getLatestDialog().findViewById(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Free plans as "order index:title", in list order. */
    private static String order() {
        // Reads the stored order through PlanModel, independent of any list view.
        List<String> s = new ArrayList<>();
        for (Plan p : PlanModel.getList()) {
            s.add(p.getOrderIdx() + ":" + p.getTitle());
        }
        return s.toString();
    }

    @Test
    public void listAddPlayModifyDelete() {
        a.switchContent(new PlanListFreeFragment());
        assertEquals(5, list().getCount());

        menu(R.id.add);
        title("Evening");
        // The result text follows the wheels immediately, before saving.
        wheel(R.id.myhg_cnt_input, 0);
        wheel(R.id.main_time_input, 20);
        assertEquals("Hanggong : 1~12 / 2 min / 1 rounds\nMain training : 20 min",
                ((TextView) a.findViewById(R.id.reg_result)).getText().toString());
        // The new plan is listed first, with "rounds" shown as "times" in the row.
        menu(R.id.save);
        assertEquals("Evening|Hanggong : 1~12, 2 min, 1 times\nMain training : 20 min", row(0));

        // Row 0 has 12 hanggong counts, so a tap opens the choice dialog instead of starting the
        // player; row 3 has main training only and starts AudioActivity directly with that plan's
        // id.
        shadowOf(list()).performItemClick(0); // 12 counts, choice setting on
        list();
        assertTrue(a.getSupportFragmentManager().findFragmentByTag("dialog") instanceof HanggongChoiceDialog);
        shadowOf(list()).performItemClick(3); // main training only
        Intent play = shadowOf(a).getNextStartedActivity();
        assertEquals(AudioActivity.class.getName(), play.getComponent().getClassName());
        assertEquals((long) PlanModel.getList().get(3).getId(), play.getLongExtra("PLAN_ID", 0));

        context(0);
        assertEquals("Evening", ((EditText) a.findViewById(R.id.reg_title)).getText().toString());
        title("Late");
        // Going through pause, stop, start and resume before saving must not lose the edited title
        // or the row being edited.
        c.pause().stop().start().resume(); // the user leaves and comes back before saving
        menu(R.id.save); // the same row, its place and its wheels kept
        assertEquals("Late|Hanggong : 1~12, 2 min, 1 times\nMain training : 20 min", row(0));
        // The modified plan keeps order index 0 instead of being added as a new plan.
        assertTrue(order().startsWith("[0:Late, 1:Hanggong, 3 rounds"));

        context(1);
        tap(android.R.id.button1);
        // After deletion the remaining plans keep their order indices, so the list now starts at
        // 1.
        assertTrue(order().startsWith("[1:Hanggong, 3 rounds"));
    }

    @Test
    public void saveRefusesNoContentThenNoTitle() {
        a.switchContent(new PlanAddFragment());
        list();
        // With all three wheels at index 0 there is no content, which is refused before the title
        // is checked.
        for (int id : new int[] {R.id.hg_loop_cnt_input, R.id.myhg_cnt_input, R.id.main_time_input}) {
            wheel(id, 0);
        }
        menu(R.id.save);
        assertEquals(a.getString(R.string.reg_msg_content), ShadowToast.getTextOfLatestToast());
        wheel(R.id.main_time_input, 5);
        // A title of spaces only is refused as empty; neither save adds a plan.
        title("  ");
        menu(R.id.save);
        assertEquals(a.getString(R.string.reg_msg_title), ShadowToast.getTextOfLatestToast());
        assertEquals(5, PlanModel.getList().size());
    }

    @Test
    public void dragSavesOneToNInShownOrderAndDeleteNeedsCheckAndYes() {
        PlanListFreeEditFragment f = new PlanListFreeEditFragment();
        a.switchContent(f);
        // Gets the DragSortListView's private drop listener by reflection and moves row 0 to
        // position 3 without touch gestures. The shown order is then saved as order indices 1 to
        // 5.
        DragSortListView.DropListener drop = ReflectionHelpers.getField(list(), "mDropListener");
        drop.drop(0, 3);
        String dragged = "[1:Hanggong, 2 rounds and 60 min, 2:Main training, 60 min, "
                + "3:Main training, 45 min, 4:Hanggong, 3 rounds, 5:Hanggong, 12 rounds]";
        assertEquals(dragged, order());

        // Delete with nothing checked shows a toast and opens no dialog.
        menu(R.id.delete);
        assertEquals(a.getString(R.string.no_selected_msg), ShadowToast.getTextOfLatestToast());
        assertNull(ShadowDialog.getLatestDialog());
        ((CheckBox) list().getChildAt(1).findViewById(R.id.item_check)).setChecked(true);
        ((CheckBox) list().getChildAt(3).findViewById(R.id.item_check)).setChecked(true);
        // Passing row 1's view to position 0 imitates recycling during a scroll; the checks must
        // stay with items 1 and 3, not move with the view.
        f.adapter.getView(0, list().getChildAt(1), list()); // a scroll hands row 1's view to row 0
        menu(R.id.delete);
        // "No" keeps everything. "Yes" removes the two checked plans, 2 and 4, and the others keep
        // indices 1, 3 and 5.
        tap(android.R.id.button2);
        assertEquals(dragged, order());
        menu(R.id.delete);
        tap(android.R.id.button1);
        assertEquals("[1:Hanggong, 2 rounds and 60 min, 3:Main training, 45 min, 5:Hanggong, 12 rounds]", order());
    }
}
