package org.evlevel.doban.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;

import androidx.fragment.app.DialogFragment;

import com.mobeta.android.dslv.DragSortListView;

import org.evlevel.doban.R;
import org.evlevel.doban.models.MyHanggongModel;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

/** J9: add through the choice dialog, see the image, reorder and delete on the edit screen. */
@RunWith(RobolectricTestRunner.class)
public class MyHanggongTest {

    private static void add(MyHanggongActivity a, int hg, int item) {
        shadowOf(a).clickMenuItem(R.id.add);
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment d = (DialogFragment) a.getSupportFragmentManager().findFragmentByTag("dialog");
        ((Spinner) d.requireView().findViewById(R.id.hg_list)).setSelection(hg);
        ((Spinner) d.requireView().findViewById(R.id.item_list)).setSelection(item);
        d.requireView().findViewById(R.id.btn_start).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static int image(ListView lv, int row) {
        shadowOf(lv).populateItems();
        ImageView v = lv.getChildAt(row).findViewById(R.id.item_image);
        return shadowOf(v.getDrawable()).getCreatedFromResId();
    }

    private static String images() {
        return MyHanggongModel.getImageResources().toString();
    }

    @Test
    public void addSeeReorderDelete() {
        ActivityController<MyHanggongActivity> c = Robolectric.buildActivity(MyHanggongActivity.class).setup();
        MyHanggongActivity a = c.get();
        add(a, 2, 4);
        add(a, 0, 11);
        ListView lv = a.findViewById(R.id.listview);
        assertEquals(2, lv.getAdapter().getCount());
        assertEquals(R.drawable.hg_1_12, image(lv, 0)); // the newer one first
        assertEquals(R.drawable.hg_3_5, image(lv, 1));

        shadowOf(a).clickMenuItem(R.id.edit);
        c.pause().stop();
        MyHanggongEditActivity e = Robolectric.buildActivity(MyHanggongEditActivity.class,
                shadowOf(a).getNextStartedActivity()).setup().get();
        DragSortListView dl = e.findViewById(R.id.listview);
        DragSortListView.DropListener drop = ReflectionHelpers.getField(dl, "mDropListener");
        drop.drop(0, 1);
        assertEquals("[" + R.drawable.hg_3_5 + ", " + R.drawable.hg_1_12 + "]", images());
        assertEquals(1, (int) MyHanggongModel.getList().get(0).getOrderIdx());

        shadowOf(Looper.getMainLooper()).idle();
        ((CheckBox) dl.getChildAt(0).findViewById(R.id.item_check)).setChecked(true);
        shadowOf(e).clickMenuItem(R.id.delete);
        ((android.app.AlertDialog) ShadowDialog.getLatestDialog())
                .getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("[" + R.drawable.hg_1_12 + "]", images());

        shadowOf(e).clickMenuItem(R.id.close);
        c.restart().start().resume();
        assertEquals(R.drawable.hg_1_12, image(lv, 0));
    }
}
