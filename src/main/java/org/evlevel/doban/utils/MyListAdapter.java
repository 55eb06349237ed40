/*
 * Fills each list row from a ListItem, putting its title and content into two TextViews of the
 * given row layout and reusing recycled rows.
 */
package org.evlevel.doban.utils;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;

import org.evlevel.doban.R;
import org.evlevel.doban.ui.adapter.ListItem;

public class MyListAdapter extends ArrayAdapter<ListItem> {

	Context maincon;
	LayoutInflater Inflater;
	ArrayList<ListItem> items;
	int layout;

	public MyListAdapter(Context context, int alayout, ArrayList<ListItem> aitems) {
		super(context, alayout, aitems);
		this.maincon = context;
		this.Inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.items = aitems;
		this.layout = alayout;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		if (convertView == null) {
			// Inflates only when there is no recycled row; attachToRoot is false because the list
			// adds the row itself.
			convertView = Inflater.inflate(layout, parent, false);
		}

		// The layout must contain list_text1 and list_text2, or findViewById returns null and
		// setText throws.
		TextView title = (TextView) convertView
				.findViewById(R.id.list_text1);
		title.setText(items.get(position).getTitle());
		
		TextView content = (TextView) convertView
				.findViewById(R.id.list_text2);
		content.setText(items.get(position).getContent());

		
		return convertView;
	}

}
