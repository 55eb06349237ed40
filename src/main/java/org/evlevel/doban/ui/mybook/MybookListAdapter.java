/*
 * Draws one list row per ListItem: the row type picks the icon color and a label put before the
 * row's content, with types 1, 2 and 3 matching the mybook, practice and diary rows built by
 * MybookCalendar.showList. A row is inflated from the given layout only when the list view offers
 * no view to reuse.
 */
package org.evlevel.doban.ui.mybook;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;

import org.evlevel.doban.ApplicationLoader;
import org.evlevel.doban.R;
import org.evlevel.doban.ui.adapter.ListItem;

public class MybookListAdapter extends ArrayAdapter<ListItem> {
    Context mContext;
    LayoutInflater Inflater;
    ArrayList<ListItem> items;
    int layout;
    String txtTemp = "";

    public MybookListAdapter(Context c, int layout, ArrayList<ListItem> item) {
        super(c, layout, item);
        mContext = c;
        Inflater = (LayoutInflater) c.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The same list passed to the super adapter, so getView's index matches the rows the base
        // adapter counts.
        items = item;
        this.layout = layout;
    }

    @Override
    public View getView(final int index, final View view, ViewGroup parent) {
        View v = view;
        // A reused row keeps its earlier icon color and texts until they are set again below.
        if (v == null) {
            v = Inflater.inflate(this.layout, parent, false);
        }

        ListItem item = items.get(index);

        TextView list_item_icon = v.findViewById(R.id.list_item_icon);
        TextView list_text1 = v.findViewById(R.id.list_text1);
        TextView list_text2 = v.findViewById(R.id.list_text2);

        if (item.getType() == 1) {
            list_item_icon.setBackgroundColor(mContext.getResources().getColor(R.color.Mybook1));
            list_text1.setText(item.getTitle());
            list_text2.setText(ApplicationLoader.applicationContext.getResources().getString(R.string.mybook) + "  " +  item.getContent());
        } else if (item.getType() == 2) {
            list_item_icon.setBackgroundColor(mContext.getResources().getColor(R.color.Mybook2));
            list_text1.setText(item.getTitle());
            list_text2.setText(ApplicationLoader.applicationContext.getResources().getString(R.string.menu_history) + "  " + item.getContent());
        } else if (item.getType() == 3) {
            list_item_icon.setBackgroundColor(mContext.getResources().getColor(R.color.Mybook3));
            list_text1.setText(item.getTitle());
            list_text2.setText(ApplicationLoader.applicationContext.getResources().getString(R.string.diary) + "  " + item.getContent());
        } else {
            list_text1.setText(item.getTitle());
            list_text2.setText(item.getContent());
        }
        // Logs each row's type at error level every time a row is drawn.
        Log.e(MybookListAdapter.class.getSimpleName(), "item type : " + item.getType());


        return v;
    }

}
