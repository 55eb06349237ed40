/*
 * Editable list of ListItem rows that shows the title and content with a checkbox. The positions
 * of checked rows are kept in checkedPositions for the caller. It can move, remove and insert
 * items in the backing items list by index. remove(int) and insert only change items and do not
 * call notifyDataSetChanged, so the caller has to refresh the view. Checked state is stored by
 * position, not by item, so moving, removing or inserting items leaves checkedPositions pointing
 * at whichever items now hold those indexes.
 */
package org.evlevel.doban.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.ArrayList;

import org.evlevel.doban.R;

public class PlanListEditAdapter extends ArrayAdapter<ListItem> {


    Context maincon;
    LayoutInflater Inflater;
    ArrayList<ListItem> items;
    int layout;
    /**
     * Positions of checked rows in the order they were checked; getCheckedPositions returns this
     * same list.
     */
    ArrayList<Integer> checkedPositions;

    public PlanListEditAdapter(@NonNull Context context,
                               int resource,
                               @NonNull ArrayList<ListItem> objects) {

        super(context, resource, objects);

        this.maincon = context;
        this.Inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.items = objects;
        this.layout = resource;
        this.checkedPositions = new ArrayList<Integer>();

    }


    /**
     * 체크한 리스트 개수 반환
     * @return
     */
    public int getCheckedSize() {
        return checkedPositions.size();
    }


    /**
     * 체크한 리스트 포지션 반환
     * @return
     */
    public ArrayList<Integer> getCheckedPositions() {
        return checkedPositions;
    }


    /**
     * 위치 변경
     * @param fromPosition
     * @param toPosition
     */
    public void changePosition(int fromPosition, int toPosition) {

        // Example: from 3 to 0 on [A,B,C,D] removes D to give [A,B,C], then inserts at 0 to give
        // [D,A,B,C].
        ListItem temp = items.get(fromPosition);

        items.remove(fromPosition);
        items.add(toPosition, temp);

    }


    public ArrayList<ListItem> getItems() {

        return items;
    }

    @Nullable
    @Override
    public ListItem getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {

        // Uses the item's own id, so ids follow items through moves, removals and insertions.
        return items.get(position).getId();
    }

    /**
     * 아이템 삭제
     * @param position
     */
    public void remove(int position) {
        // This overload takes an index, unlike ArrayAdapter's remove by object. Later items shift
        // down one index, while checkedPositions is left as it was.
        items.remove(position);
    }


    /**
     * 아이템 추가
     * @param object
     * @param index
     */
    @Override
    public void insert(@Nullable ListItem object, int index) {
        // index may range from 0 to the current size; outside that range ArrayList throws
        // IndexOutOfBoundsException.
        items.add(index, object);
    }

    @NonNull
    @Override
    public View getView(final int position, @Nullable View convertView, @NonNull ViewGroup parent) {

        if (convertView == null) {
            convertView = Inflater.inflate(this.layout, parent, false);
        }

        TextView text1 = convertView.findViewById(R.id.list_text1);
        text1.setText(items.get(position).getTitle());

        TextView text2 = convertView.findViewById(R.id.list_text2);
        text2.setText(items.get(position).getContent());
        
        LinearLayout listContent = convertView.findViewById(R.id.list_content);

        CheckBox checkBox = convertView.findViewById(R.id.item_check);
        // The listener is cleared first so that setChecked on a recycled row does not run the
        // previous row's listener.
        checkBox.setOnCheckedChangeListener(null);
        checkBox.setChecked(checkedPositions.contains(position));
        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    // Records the position captured when this row was bound; checking the same row
                    // twice without unchecking adds it twice.
                    checkedPositions.add(position);
                } else {
                    for (int i = 0; i < checkedPositions.size(); i++) {
                        if (checkedPositions.get(i) == position) {
                            checkedPositions.remove(i);
                        }
                    }
                }
            }
        });

        return convertView;
    }



}
