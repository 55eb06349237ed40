/*
 * Lists the rooms the user can manage and opens a room when its row, its type icon or its enter
 * button is tapped. It uses the same two-step load as the home list. NetworkTask posts the session
 * key to the manage_rooms endpoint and parses the reply into mList. It then starts
 * NetworkTaskChatRooms, whose reply of open chat rooms OnlineLiveManager merges into mList before
 * setListView installs a new adapter. Unlike the home list, this screen shows the action bar and
 * draws dividers between rows.
 */
package org.evlevel.doban.ui.online;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import java.util.ArrayList;

import org.evlevel.doban.ApplicationLoader;
import org.evlevel.doban.R;
import org.evlevel.doban.managers.OnlineLiveManager;
import org.evlevel.doban.models.Room;
import org.evlevel.doban.utils.HttpUtils;

public class ManageRoomsFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener {
    final String LOGTAG = "ManageRoomsFragment";

    private RecyclerView mRecyclerView;
    private LinearLayoutManager mLayoutManager;
    private MyListAdapter mAdapter;
    /**
     * The adapter is built on this object, while the network callbacks assign new lists to the
     * field, so only setListView makes a new list visible.
     */
    ArrayList<Room> mList = new ArrayList<>();
    SwipeRefreshLayout mSwipeRefreshLayout;

    /**
     * A single manager per fragment instance parses both replies, merges them and opens rooms.
     */
    OnlineLiveManager onlineLiveManager = new OnlineLiveManager();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
        // Shows the action bar again, since HomeFragment hides it in its own onCreate.
        actionBar.show();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.online_manage_rooms, container, false);
        getActivity().setTitle(R.string.online_room_manage);

        mLayoutManager = new LinearLayoutManager(getActivity());
        mRecyclerView = v.findViewById(R.id.recyclerView);
        mRecyclerView.setLayoutManager(mLayoutManager);
        // A vertical divider decoration draws a line between consecutive room rows.
        mRecyclerView.addItemDecoration(new DividerItemDecoration(getActivity(), DividerItemDecoration.VERTICAL));

        mSwipeRefreshLayout = v.findViewById(R.id.swipeRefresh);
        mSwipeRefreshLayout.setOnRefreshListener(this);

        // setListView must come first, because loadData notifies mAdapter, which is null until
        // setListView creates it.
        setListView();
        loadData();

        return v;
    }

    public void setListView() {
        // Dropping recycled holders keeps rows bound under the previous adapter from being reused
        // by the new one.
        mRecyclerView.getRecycledViewPool().clear();
        mAdapter = new MyListAdapter(getActivity(), mList);
        mRecyclerView.setAdapter(mAdapter);
    }

    @Override
    public void onRefresh() {
        mSwipeRefreshLayout.setRefreshing(true);
        loadData();
    }

    public void loadData() {
        // The clear acts on the object the adapter still holds, so together with the notify the
        // old rows disappear while loading.
        mList.clear();
        mRecyclerView.getRecycledViewPool().clear();
        mAdapter.notifyDataSetChanged();
        mSwipeRefreshLayout.setRefreshing(true);
        NetworkTask networkTask = new NetworkTask();
        networkTask.execute();
    }

    public class NetworkTask extends AsyncTask<Void, Void, String> {
        @Override
        protected String doInBackground(Void... params) {
            String key = "key";
            // The session key is posted as the single form field named key.
            String value = ApplicationLoader.accounts.getOldSessionKey();
            String result; // 요청 결과를 저장할 변수.

            String url = "https://app.dojang.example/api/online/manage_rooms";

            result = HttpUtils.doPost(url, key, value);

            return result;
        }

        @Override
        protected void onPostExecute(String s) {
            try {
                Log.e(LOGTAG, "" + s);
                // A parse failure falls into the catch, which stops the spinner without starting
                // the chat-room request.
                mList = onlineLiveManager.parseJsonRoom(s);
                // The chat-room request is chained here so that the merge step sees the room list
                // just parsed.
                loadChatRooms();
            } catch (Exception e) {
                e.printStackTrace();
                mSwipeRefreshLayout.setRefreshing(false);
            }
        }
    }

    public class NetworkTaskChatRooms extends AsyncTask<Void, Void, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(Void... params) {
            String result; // 요청 결과를 저장할 변수.

            String url = "https://live.dojang.example:8004/rooms";
            result = HttpUtils.doPost(url, null);
            return result;
        }

        @Override
        protected void onPostExecute(String s) {
            try {
                Log.e(LOGTAG, "" + s);
                ArrayList<String> openRooms = onlineLiveManager.parseJsonChatRoom(s);
                // The merge result replaces mList, and only the setListView call below puts it on
                // screen.
                mList = onlineLiveManager.getOpenRoomsInfo(mList, openRooms);
                setListView();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // The spinner stops in finally, whether the merge succeeds or throws.
                mSwipeRefreshLayout.setRefreshing(false);
            }
        }
    }

    public void loadChatRooms() {
        NetworkTaskChatRooms networkTaskChatRooms = new NetworkTaskChatRooms();
        networkTaskChatRooms.execute();
    }

    public void openRoom(Room room) {
        // A null room or an id of 0 is treated as no room, and nothing is opened.
        if (room == null || room.getId() == 0) {
            return;
        }

        onlineLiveManager.openRoom(getContext(), room);
    }

    public class MyListAdapter extends RecyclerView.Adapter<MyListAdapter.MyViewHolder> {
        /**
         * This field shadows the fragment's mList and keeps the list given at construction.
         */
        private ArrayList<Room> mList;
        Context context;

        public class MyViewHolder extends RecyclerView.ViewHolder {
            protected TextView text1;
            protected TextView text2;
            protected ImageButton btnEnter;
            protected ImageButton iconRoomType;
            protected LinearLayout itemLayout;

            public MyViewHolder(View view) {
                super(view);
                this.text1 = itemView.findViewById(R.id.list_text1);
                this.text2 = itemView.findViewById(R.id.list_text2);
                this.btnEnter = itemView.findViewById(R.id.room_list_item_enter);
                this.iconRoomType = itemView.findViewById(R.id.room_list_item_type);
                this.itemLayout = itemView.findViewById(R.id.room_list_item);
            }
        }

        public MyListAdapter(Context context, ArrayList<Room> aList){
            this.context = context;
            this.mList = aList;
        }

        @NonNull
        @Override
        public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.online_room_list_item, parent, false);
            return new MyViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull MyViewHolder holder, int position) {
            Room item = mList.get(position);

            holder.text1.setText(item.getTitle());
            holder.text2.setText(item.getCreator());

            // The enter image marks an enabled room; any other room shows the open image instead.
            if (item.isEnabled()) {
                holder.btnEnter.setImageResource(R.drawable.btn_enter_2);
            } else {
                holder.btnEnter.setImageResource(R.drawable.btn_open);
            }

            // Only room type 1 gets the first icon; every other value, including 0, falls through
            // to the type 2 icon.
            if (item.getRoomType() == 1) {
                holder.iconRoomType.setImageResource(R.drawable.ic_room_type_1);
            } else {
                holder.iconRoomType.setImageResource(R.drawable.ic_room_type_2);
            }

            // The row, the type icon and the enter button all call openRoom with the item captured
            // at this bind, so a tap anywhere on a reused row opens the room it currently shows.
            holder.itemLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openRoom(item);
                }
            });

            holder.iconRoomType.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openRoom(item);
                }
            });

            holder.btnEnter.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openRoom(item);
                }
            });
        }

        @Override
        public int getItemCount() {
            // A null list counts as zero rows.
            return mList == null ? 0 : mList.size();
        }
    }
}
