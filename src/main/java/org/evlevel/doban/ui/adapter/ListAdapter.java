/*
 * Shows each ListItem as a two-line row, with the title in list_text1 and the content in
 * list_text2. It inflates the supplied layout only when no recycled row is passed in. getView
 * reads from its own items field, not from the superclass's getItem.
 */
package org.evlevel.doban.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.ArrayList;

import org.evlevel.doban.R;

/**
 * 리스트 - 편집 X
 */
public class ListAdapter extends ArrayAdapter<ListItem> {


    Context maincon;
    LayoutInflater Inflater;
    ArrayList<ListItem> items;
    int layout;

    public ListAdapter(@NonNull Context context,
                       int resource,
                       @NonNull ArrayList<ListItem> objects) {

        super(context, resource, objects);

        this.maincon = context;
        this.Inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.items = objects;
        this.layout = resource;

    }

    @NonNull
    @Override
    public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {

        // Reuses the recycled row when one is given; the text views below are overwritten each
        // time.
        if (convertView == null) {
            convertView = Inflater.inflate(this.layout, parent, false);
        }

        // The layout must contain list_text1 and list_text2; otherwise findViewById returns null
        // and setText throws.
        TextView text1 = convertView.findViewById(R.id.list_text1);
        text1.setText(items.get(position).getTitle());

        TextView text2 = convertView.findViewById(R.id.list_text2);
        text2.setText(items.get(position).getContent());

        return convertView;
    }



}
