/*
 * Tests the three ways of starting the player: the formal list, the simple plan's wheels, and the
 * hanggong choice dialog. Each path is checked through the extras of the intent that started
 * AudioActivity. shown returns the view of the last fragment in the manager's list, which is the
 * newest screen or dialog once the looper has idled. The last test also reads the saved plan's
 * items back, to check what the choice dialog wrote.
 */
package org.evlevel.doban.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import kankan.wheel.widget.WheelView;
import org.evlevel.doban.MainActivity;
import org.evlevel.doban.R;
import org.evlevel.doban.db.dao.PlanItem;
import org.evlevel.doban.models.PlanModel;
import org.evlevel.doban.ui.activities.AudioActivity;
import org.evlevel.doban.ui.dialogs.HanggongChoiceDialog;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The hanggong choice, the formal plans and the simple plan: what each hands to the player. */
@RunWith(RobolectricTestRunner.class)
public class PlanListTest {
    /**
     * Built for each test, since JUnit makes a new instance per test method.
     */
    private final MainActivity m = Robolectric.buildActivity(MainActivity.class).setup().get();

    /**
     * Idles first, so a fragment added or shown just before is in the manager's list.
     */
    private View shown() {
        shadowOf(Looper.getMainLooper()).idle();
        List<androidx.fragment.app.Fragment> f = m.getSupportFragmentManager().getFragments();
        return f.get(f.size() - 1).getView();
    }

    /**
     * Fails unless the next started activity is AudioActivity.
     */
    private Intent started() {
        Intent i = shadowOf(m).getNextStartedActivity();
        assertEquals(AudioActivity.class.getName(), i.getComponent().getClassName());
        return i;
    }

    /**
     * Spinner i inside the dialog's hg_list container.
     */
    private static Spinner spinner(View v, int i) {
        return (Spinner) ((ViewGroup) v.findViewById(R.id.hg_list)).getChildAt(i);
    }

    @Test
    public void formalListPlaysTheTappedPlan() {
        m.switchContent(new PlanListFormalFragment());
        View v = shown();
        ListView list = v.findViewById(R.id.listview);
        assertEquals(14, list.getCount());
        assertEquals("Formal training", ((TextView) list.getAdapter().getView(13, null, list).findViewById(R.id.list_text1)).getText());
        // The outro button turns the outro extra to false; intro stays true.
        v.findViewById(R.id.btn_outro).performClick();
        shadowOf(list).performItemClick(13);
        Intent i = started();
        assertEquals(14, i.getLongExtra("PLAN_ID", 0));
        assertTrue(i.getBooleanExtra("intro", false));
        assertFalse(i.getBooleanExtra("outro", true));
    }

    @Test
    public void simplePlanStartsWithItsWheels() {
        m.switchContent(new PlanListSimpleFragment());
        View v = shown();
        WheelView loops = v.findViewById(R.id.hg_loop_cnt_input), main = v.findViewById(R.id.main_time_input);
        loops.setCurrentItem(0);
        main.setCurrentItem(0);
        v.findViewById(R.id.btn_start).performClick();
        assertEquals(m.getString(R.string.reg_msg_content), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(m).getNextStartedActivity());

        // Loops index 2 and main index 10 give hLoopCnt 2 and bTime 10. With 12 counts the dialog
        // appears first, and choosing position 4 in the first spinner puts HNG005 first in
        // hgCodes.
        loops.setCurrentItem(2); // with 12 counts and the choice setting on: the dialog
        main.setCurrentItem(10);
        v.findViewById(R.id.btn_start).performClick();
        View d = shown();
        spinner(d, 0).setSelection(4);
        d.findViewById(R.id.btn_start).performClick();
        Intent i = started();
        assertEquals(Arrays.asList("HNG005", "HNG001"), i.getSerializableExtra("hgCodes"));
        assertEquals(Arrays.asList(10, 12, 2, 2), Arrays.asList(i.getIntExtra("bTime", 0),
                i.getIntExtra("hCnt", 0), i.getIntExtra("hTime", 0), i.getIntExtra("hLoopCnt", 0)));

        ((WheelView) v.findViewById(R.id.hg_cnt_input)).setCurrentItem(4);
        // With hg_cnt at index 4 (5 counts) the player starts at once, without the dialog.
        v.findViewById(R.id.btn_start).performClick();
        assertEquals(5, started().getIntExtra("hCnt", 0));
    }

    @Test
    public void choiceForASavedPlanReplacesItsItems() {
        // Opens the dialog for saved plan 19, whose twelfth spinner starts at "Hanggong 12".
        HanggongChoiceDialog.newInstance(19, true, false).show(m.getSupportFragmentManager(), "dialog");
        View d = shown();
        assertEquals("Hanggong 12", spinner(d, 11).getSelectedItem());
        spinner(d, 0).setSelection(4);
        // Starting rewrites plan 19's items: slot 0 becomes HNG005, and the other eleven keep
        // HNG002 to HNG012 with order indices 0 to 11.
        d.findViewById(R.id.btn_start).performClick();
        Intent i = started();
        assertEquals(19, i.getLongExtra("PLAN_ID", 0));
        assertTrue(i.getBooleanExtra("intro", false));
        List<String> rows = new ArrayList<>();
        for (PlanItem item : PlanModel.getItems(19)) {
            rows.add(item.getOrderIdx() + item.getHgCode());
        }
        assertEquals(Arrays.asList("0HNG005", "1HNG002", "2HNG003", "3HNG004", "4HNG005", "5HNG006",
                "6HNG007", "7HNG008", "8HNG009", "9HNG010", "10HNG011", "11HNG012"), rows);
    }
}
