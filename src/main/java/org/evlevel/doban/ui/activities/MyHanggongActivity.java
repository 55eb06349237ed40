/*
 * Shows the user's saved hanggong rows as a list of images, with menu actions to edit the list or
 * add an entry. Each time the screen starts, showData reads the saved rows from MyHanggongModel
 * and looks up the matching Hanggong for each one. It then builds a ListItem holding the row id, a
 * drawable name and a title, and hands the list to the inner ImageListAdapter. The adapter turns
 * each drawable name into a resource id only when it draws that row.
 */
package org.evlevel.doban.ui.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

import org.evlevel.doban.R;
import org.evlevel.doban.db.dao.Hanggong;
import org.evlevel.doban.db.dao.MyHanggong;
import org.evlevel.doban.models.HanggongModel;
import org.evlevel.doban.models.MyHanggongModel;
import org.evlevel.doban.ui.adapter.ListItem;
import org.evlevel.doban.ui.base.BaseActivity;
import org.evlevel.doban.ui.dialogs.MyHanggongChoiceDialog;
import org.evlevel.tools.BasicUtils;

public class MyHanggongActivity extends BaseActivity {
    final String TAG = MyHanggongActivity.class.getSimpleName();
    ListView listView;
    /**
     * Replaced on every showData call. The adapter built there holds a reference to this same
     * list.
     */
    ArrayList<ListItem> items;
    ImageListAdapter adapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.listview);
        this.setTitle(R.string.myhg);
        listView = findViewById(R.id.listview);
    }

    @Override
    public void onStart() {
        super.onStart();
        // The list is rebuilt here rather than in onCreate, so changes made in
        // MyHanggongEditActivity show up when the user comes back to this screen.
        showData();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    public void showData() {
        items = new ArrayList<>();

        final List<MyHanggong> list = MyHanggongModel.getList();
        // On a null result, items is already replaced but the ListView keeps whatever adapter it
        // had before.
        if ( list == null )
            return;

        for ( MyHanggong row : list ) {
            Hanggong hg = HanggongModel.get(row.getCode());
            // Rows whose code has no Hanggong entry are left out of the display instead of showing
            // a blank row.
            if ( hg == null )
                continue;

            // The drawable name has the form hg_<code index>_<symmetry>. For example, code index 3
            // with symmetry 2 gives "hg_3_2".
            String image_name = "hg_" + HanggongModel.getCodeIdx(hg.getCode()) + "_" + row.getSymmetry();
            String title = hg.getName() + " " + row.getSymmetry();
            items.add(new ListItem(row.getId(), image_name, title));
        }

        adapter = new ImageListAdapter(this, R.layout.list_item_image, items);
        listView.setAdapter(adapter);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.editadd, menu);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.edit) {
            Intent intent = new Intent(this, MyHanggongEditActivity.class);
            startActivity(intent);
        } else if (id == R.id.add) {
            // The add action shows a dialog fragment tagged "dialog" instead of starting an
            // activity.
            MyHanggongChoiceDialog.newInstance(this).show(getSupportFragmentManager(), "dialog");
        }

        // The superclass result is returned even when edit or add has already been handled above.
        return super.onOptionsItemSelected(item);
    }

    /**
     * A row adapter that shows only an image. The item text is used to look up the drawable and is
     * never displayed.
     */
    public class ImageListAdapter extends ArrayAdapter<ListItem> {
        Context maincon;
        LayoutInflater Inflater;
        ArrayList<ListItem> items;
        int layout;

        public ImageListAdapter(Context context, int alayout, ArrayList<ListItem> aitems) {
            super(context, alayout, aitems);
            this.maincon = context;
            this.Inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            this.items = aitems;
            this.layout = alayout;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            int imageResource;

            if (convertView == null) {
                // A view is inflated only when there is no recycled one. The image is set again
                // below on every call, so a reused view never keeps the previous row's picture.
                convertView = Inflater.inflate(layout, parent, false);
            }

            final ListItem listItem = items.get(position);
            ImageView imageView = convertView.findViewById(R.id.item_image);

            // the item title holds the drawable name
            imageResource = BasicUtils.getResourceField(R.drawable.class, listItem.getTitle());
            // The lookup resolves the name by reflection against R.drawable at draw time, so a
            // name with no matching drawable is only noticed while scrolling.
            imageView.setImageResource(imageResource);
            return convertView;
        }
    }
}
