/*
 * Shows the titles of a given list of rooms; when one is tapped, it passes that room to an
 * OnlineLiveManager to enter it, then closes. With no rooms, a single placeholder row is shown,
 * and tapping it only closes the dialog.
 */
package org.evlevel.doban.ui.dialogs;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.fragment.app.DialogFragment;

import java.util.ArrayList;

import org.evlevel.doban.R;
import org.evlevel.doban.managers.OnlineLiveManager;
import org.evlevel.doban.models.Room;

public class RoomListDialog extends DialogFragment implements AdapterView.OnItemClickListener {
    public static String TAG = "RoomListDialog";

    OnlineLiveManager onlineLiveManager = new OnlineLiveManager();
    ArrayList<Room> mRooms;
    int selectedIdx;

    public RoomListDialog() {
        // The no-argument constructor, which the framework uses when it recreates the dialog,
        // starts from an empty list, so only the placeholder appears.
        mRooms = new ArrayList<>();
    }

    public RoomListDialog(ArrayList<Room> rooms) {
        mRooms = rooms;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.online_room_list_dialog, container, false);
        getDialog().setTitle(getString(R.string.online_room_enter));

        ListView listView = (ListView) view.findViewById(R.id.listview);
        listView.setAdapter(new ArrayAdapter(getActivity(), R.layout.list_item_simple1, R.id.tv_item_simple1, getRoomNames()));
        listView.setOnItemClickListener(this);

        return view;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if(mRooms != null && mRooms.size() > 0) {
            // Titles are built in list order, so the tapped position indexes mRooms directly; the
            // size check keeps the placeholder row from being looked up as a room.
            Room room = mRooms.get(position);

            onlineLiveManager.enterRoom(getActivity(), room);
        }
        dismiss();
    }

    public String[] getRoomNames() {
        if(mRooms != null && mRooms.size() > 0) {
            // Returns one title per room in the same order; a null or empty list yields the
            // one-element placeholder array instead.
            String[] names = new String[mRooms.size()];
            int i = 0;
            for(Room r : mRooms) {
                names[i] = r.getTitle();
                i++;
            }
            return names;
        } else {
            return new String[] { getString(R.string.online_room_not_exist) };
        }
    }

}
