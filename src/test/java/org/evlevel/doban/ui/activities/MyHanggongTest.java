/*
 * Works MyHanggongActivity through its menu. Entries are added through the "dialog" fragment's two
 * spinners and the row images are checked; then MyHanggongEditActivity reorders and deletes, and
 * PlanManager must put the remaining entry into plan 1 after its hanggong tracks. The second test
 * checks that saving from the dialog after the activity has been recreated fills the new
 * activity's list.
 */
package org.evlevel.doban.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import androidx.fragment.app.DialogFragment;
import com.mobeta.android.dslv.DragSortListView;
import org.evlevel.doban.R;
import org.evlevel.doban.managers.PlanManager;
import org.evlevel.doban.models.MyHanggongModel;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

/** My hanggong: add through the choice dialog, see the image, reorder and delete; a formal plan shows it. */
@RunWith(RobolectricTestRunner.class)
public class MyHanggongTest {
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * hg and item are zero-based spinner positions, while the image names count from 1: add(a, 2,
     * 4) gives hg_3_5 and add(a, 0, 11) gives hg_1_12.
     */
    private static void add(MyHanggongActivity a, int hg, int item) {
        shadowOf(a).clickMenuItem(R.id.add);
        idle();
        DialogFragment d = (DialogFragment) a.getSupportFragmentManager().findFragmentByTag("dialog");
        ((Spinner) d.requireView().findViewById(R.id.hg_list)).setSelection(hg);
        ((Spinner) d.requireView().findViewById(R.id.item_list)).setSelection(item);
        d.requireView().findViewById(R.id.btn_start).performClick();
        idle();
    }

    /**
     * The idle lets the list lay out its rows first; row is the index of a visible child view.
     */
    private static int image(ListView lv, int row) {
        idle();
        ImageView v = lv.getChildAt(row).findViewById(R.id.item_image);
        return shadowOf(v.getDrawable()).getCreatedFromResId();
    }

    @Test
    public void addSeeReorderDeleteAndPlay() {
        MyHanggongActivity a = Robolectric.buildActivity(MyHanggongActivity.class).setup().get();
        add(a, 2, 4);
        add(a, 0, 11);
        ListView lv = a.findViewById(R.id.listview);
        assertEquals(R.drawable.hg_1_12, image(lv, 0)); // the newer one first
        assertEquals(R.drawable.hg_3_5, image(lv, 1));

        shadowOf(a).clickMenuItem(R.id.edit);
        // The edit menu item starts MyHanggongEditActivity; it is built from that started intent.
        MyHanggongEditActivity e = Robolectric.buildActivity(MyHanggongEditActivity.class,
                shadowOf(a).getNextStartedActivity()).setup().get();
        DragSortListView dl = e.findViewById(R.id.listview);
        // Calls the list's drop listener as a drag of row 0 to position 1 would. Afterwards
        // orderIdx values of 1 and 2 are stored, counted from 1.
        ReflectionHelpers.<DragSortListView.DropListener>getField(dl, "mDropListener").drop(0, 1);
        assertEquals(1, (int) MyHanggongModel.getList().get(0).getOrderIdx());
        assertEquals(2, (int) MyHanggongModel.getList().get(1).getOrderIdx());

        idle();
        ((CheckBox) dl.getChildAt(1).findViewById(R.id.item_check)).setChecked(true);
        e.adapter.getView(0, dl.getChildAt(1), dl); // a scroll hands row 1's view to row 0
        // Deletes the checked entry after the confirmation's positive button, leaving exactly one
        // row. The recycled row view from the line above must not carry its check over to row 0.
        shadowOf(e).clickMenuItem(R.id.delete);
        ShadowDialog.getLatestDialog().findViewById(android.R.id.button1).performClick();
        idle();
        assertEquals(1, dl.getCount());

        PlanManager pm = new PlanManager(); // level 1's formal plan: 12 hanggong tracks, then one of mine
        pm.init(new Intent().putExtra("PLAN_ID", 1L));
        // Twelve nextTrack calls move from the first track to the thirteenth, which must be the
        // remaining entry of mine, hg_3_5.
        for (int i = 0; i < 12; i++) {
            pm.nextTrack();
        }
        assertEquals(R.drawable.hg_3_5, pm.getTrack().getImage());
    }

    @Test
    public void saveAfterRotationRefreshesTheNewScreen() {
        // The add dialog is open when the activity is recreated. The dialog found again on the new
        // activity saves with its default spinner positions, and that new activity's list must
        // show one row.
        ActivityController<MyHanggongActivity> c = Robolectric.buildActivity(MyHanggongActivity.class).setup();
        shadowOf(c.get()).clickMenuItem(R.id.add);
        idle();
        MyHanggongActivity a = c.recreate().get();
        DialogFragment d = (DialogFragment) a.getSupportFragmentManager().findFragmentByTag("dialog");
        d.requireView().findViewById(R.id.btn_start).performClick();
        idle();
        assertEquals(1, ((ListView) a.findViewById(R.id.listview)).getCount());
    }
}
