/*
 * Lets the user reorder and delete saved hanggong rows. showList loads the rows from
 * MyHanggongModel into a ListEditAdapter on a DragSortListView. A drag-and-drop calls sort, which
 * moves the item inside the adapter, writes a 1-based order index to every row through the
 * database manager, and then reloads the list. Deleting works on the adapter's checked positions
 * and runs only after the user confirms in an AlertDialog. Every change is written at once; close
 * just finishes the activity.
 */
package org.evlevel.doban.ui.activities;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import com.mobeta.android.dslv.DragSortListView;

import java.util.ArrayList;
import java.util.List;

import org.evlevel.doban.ApplicationLoader;
import org.evlevel.doban.R;
import org.evlevel.doban.db.dao.MyHanggong;
import org.evlevel.doban.models.HanggongModel;
import org.evlevel.doban.models.MyHanggongModel;
import org.evlevel.doban.models.PlanModel;
import org.evlevel.doban.ui.adapter.ListEditAdapter;
import org.evlevel.doban.ui.adapter.ListItem;
import org.evlevel.doban.ui.base.BaseActivity;
import org.evlevel.tools.BasicUtils;

public class MyHanggongEditActivity extends BaseActivity {

    final String TAG = MyHanggongEditActivity.class.getSimpleName();
    DragSortListView listView;
    ListEditAdapter adapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.listview_edit);

        this.setTitle(getString(R.string.myhg) + " " + getString(R.string.edit));

        listView = findViewById(R.id.listview);
        // This listener is the only path into sort, so it has to be attached before the user can
        // drag.
        listView.setDropListener(onDrop);
    }

    @Override
    public void onStart() {
        super.onStart();
        // The list is reloaded on every start so it matches what is stored.
        showList();
    }

    public void showList() {
        ArrayList<ListItem> items = new ArrayList<>();
        final List<MyHanggong> list = MyHanggongModel.getList();
        if ( list == null )
            return;

        for ( MyHanggong row : list ) {
            // The third ListItem argument is empty because this list shows text only, built from
            // the name and the symmetry.
            String title = HanggongModel.getName(row.getCode()) + " " + row.getSymmetry();
            items.add(new ListItem(row.getId(), title, ""));
        }

        adapter = new ListEditAdapter(this, R.layout.list_item_edit, items);
        listView.setAdapter(adapter);

        PlanModel.debug();
    }

    private DragSortListView.DropListener onDrop = new DragSortListView.DropListener() {
        @Override
        public void drop(int from, int to) {
            // Dropping an item back on its own position writes nothing.
            if (from != to) {
                sort(from, to);
            }
        }
    };

    public void sort(int from, int to) {
        // The adapter is reordered first because the loop below reads the new order from
        // adapter.getItems().
        adapter.changePosition(from, to);

        // store the new list order
        int order = 1;
        // Numbering starts at 1 and follows the adapter order. For example, moving the third of
        // three rows to the top gives it 1 and the other two 2 and 3.
        for (ListItem row : adapter.getItems()) {
            MyHanggong hg = MyHanggongModel.get(row.getId());
            hg.setOrderIdx(order);
            // There is one database update per row, so every move rewrites all rows.
            ApplicationLoader.databaseManager.update(hg);
            order++;
        }

        // Reloading from the model makes the screen show the order as it was stored.
        showList();
    }

    public void delete() {
        if ( adapter.getCheckedSize() == 0 )
            return;

        for ( int position : adapter.getCheckedPositions() ) {
            // Ids are read by position from the current adapter before showList replaces it, so
            // every checked row is resolved against the same, unchanged list.
            MyHanggongModel.delete(adapter.getItemId(position));
        }

        showList();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.delete_close, menu);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if ( id == R.id.close ) {
            finish();
        } else if ( id == R.id.delete ) {
            // With nothing checked, a toast is shown and false is returned, so no empty
            // confirmation dialog appears.
            if (adapter.getCheckedSize() == 0) {
                BasicUtils.showToast(this, R.string.no_selected_msg);
                return false;
            }

            new AlertDialog.Builder(this)
                    .setMessage(getResources().getString(R.string.delete_confirm_selected))
                    .setPositiveButton(getResources().getString(R.string.yes), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            delete();
                        }
                    })
                    .setNegativeButton(getResources().getString(R.string.no), null)
                    .show();
        }

        return super.onOptionsItemSelected(item);
    }
}
