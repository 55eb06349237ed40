/*
 * Renders ListItem entries as alarm rows, with the content in the first text view and the title in
 * the second. The third text view shows an on or off label. All three text colors switch between
 * the accent color and a deep gray according to isEnable, so enabled and disabled alarms look
 * different. Rows are recycled through convertView.
 */
package org.evlevel.doban.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;

import org.evlevel.doban.R;

public class AlarmListAdapter extends ArrayAdapter<ListItem> {

    Context mContext;
    LayoutInflater Inflater;
    ArrayList<ListItem> items;
    int layout;

    public AlarmListAdapter(@NonNull Context context,
                            int resource,
                            @NonNull ArrayList<ListItem> objects) {

        super(context, resource, objects);

        this.mContext = context;
        this.Inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.items = objects;
        this.layout = resource;

    }

    @NonNull
    @Override
    public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {

        // A new row is inflated only when the list has none to recycle. A recycled row keeps its
        // previous text and colors until they are overwritten below.
        if (convertView == null) {
            convertView = Inflater.inflate(this.layout, parent, false);
        }

        // position indexes the same items list that the adapter was built with.
        ListItem data = items.get(position);

        TextView text1 = convertView.findViewById(R.id.list_text1);
        text1.setText(data.getContent());

        TextView text2 = convertView.findViewById(R.id.list_text2);
        text2.setText(data.getTitle());

        ImageView image = convertView.findViewById(R.id.list_alarm);
        TextView text3 = convertView.findViewById(R.id.list_text3);

        // Both branches set the label and all three colors, so a recycled row never shows the
        // previous item's enabled state.
        if (data.isEnable()) {
            text1.setTextColor(ContextCompat.getColor(mContext,R.color.colorAccent));
            text2.setTextColor(ContextCompat.getColor(mContext,R.color.colorAccent));
            text3.setText(R.string.mode_on);
            text3.setTextColor(ContextCompat.getColor(mContext,R.color.colorAccent));
        } else {
            text1.setTextColor(ContextCompat.getColor(mContext,R.color.DeepGray));
            text2.setTextColor(ContextCompat.getColor(mContext,R.color.DeepGray));
            text3.setText(R.string.mode_off);
            text3.setTextColor(ContextCompat.getColor(mContext,R.color.DeepGray));
        }

        return convertView;
    }




}
