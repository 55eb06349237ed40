/*
 * Shows the user's rooms in a swipe-to-refresh list. A load clears the list, shows the spinner and
 * runs two network steps in a chain: the first posts the session key for the joined rooms and
 * parses them, then the second fetches the chat server's room names, and OnlineLiveManager merges
 * both into the list before a fresh adapter is set. The spinner is stopped when the first step
 * fails or when the second finishes. Tapping a row, its type icon or its button enters that room.
 * Guests get the options menu without the manage item.
 */
package org.evlevel.doban.ui.online;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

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

/**
 * Registered as the swipe layout's listener, so a pull-down gets to onRefresh.
 */
public class RoomsFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener {
    final String LOGTAG = "RoomsFragment";

    SwipeRefreshLayout mSwipeRefreshLayout;
    private RecyclerView mRecyclerView;
    private LinearLayoutManager mLayoutManager;
    private MyListAdapter mAdapter;

    /**
     * Network results replace this reference with new lists rather than filling it, which is why
     * setListView builds a new adapter afterward.
     */
    ArrayList<Room> mList = new ArrayList<>();
    /**
     * Shared by the parse, merge and enter-room steps.
     */
    OnlineLiveManager onlineLiveManager = new OnlineLiveManager();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Shows the action bar and declares an options menu, so onCreateOptionsMenu gets called.
        super.onCreate(savedInstanceState);

        ((AppCompatActivity) getActivity()).getSupportActionBar().show();

        setHasOptionsMenu(true);
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.online_rooms, container, false);

        getActivity().setTitle(R.string.online_room_title);

        mLayoutManager = new LinearLayoutManager(getActivity());
        mRecyclerView = (RecyclerView) view.findViewById(R.id.recyclerView);
        mRecyclerView.setLayoutManager(mLayoutManager);

        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(getActivity(), DividerItemDecoration.VERTICAL);
        mRecyclerView.addItemDecoration(dividerItemDecoration);

        mSwipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipeRefresh);
        mSwipeRefreshLayout.setOnRefreshListener(this);

        // setListView must come first: loadData calls notifyDataSetChanged on mAdapter, which is
        // still null until setListView runs.
        setListView();
        loadData();
        return view;
    }

    /**
     * Drops recycled rows and wraps the current mList in a new adapter, so rows show whatever list
     * mList points to now.
     */
    public void setListView() {
        mRecyclerView.getRecycledViewPool().clear();
        mAdapter = new MyListAdapter(getActivity(), mList);
        mRecyclerView.setAdapter(mAdapter);
    }


    /**
     * Called by a swipe; turns the spinner on and reloads from scratch.
     */
    public void onRefresh() {
        mSwipeRefreshLayout.setRefreshing(true);
        loadData();
    }

    public void loadData() {
        // Clearing and notifying empties the shown rows while the request runs, since the adapter
        // holds this same list object.
        mList.clear();
        mRecyclerView.getRecycledViewPool().clear();
        mAdapter.notifyDataSetChanged();

        mSwipeRefreshLayout.setRefreshing(true);
        // AsyncTask runs doInBackground off the main thread and onPostExecute back on it, so the
        // views can be touched there.
        new NetworkTask().execute();
    }

    public void loadChatRooms() {
        // Run only from NetworkTask's success path, so the chat rooms always merge with freshly
        // parsed joined rooms.
        new NetworkTaskChatRooms().execute();
    }

    /**
     * Holds the list it was given; a later reassignment of the fragment's mList does not reach it.
     */
    public class MyListAdapter extends RecyclerView.Adapter<MyListAdapter.MyViewHolder> {

        private ArrayList<Room> mList;
        Context context;

        public MyListAdapter(Context context, ArrayList<Room> list) {
            this.context = context;
            this.mList = list;
        }

        @Override
        public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View inflatedView = LayoutInflater.from(parent.getContext()).inflate(R.layout.online_room_list_item, parent, false);
            return new MyViewHolder(inflatedView);
        }

        @Override
        public void onBindViewHolder(MyViewHolder holder, int position) {
            final Room item = mList.get(position);

            holder.text1.setText(item.getTitle());
            holder.text2.setText(item.getCreator());
            // Enabled rooms show the enter image, others the close image; tapping calls enterRoom
            // either way.
            if(item.isEnabled()) {
                holder.btnEnter.setImageResource(R.drawable.btn_enter);
            } else {
                holder.btnEnter.setImageResource(R.drawable.btn_close);
            }
            // Room type 1 gets its own icon; every other value gets the second one.
            if(item.getRoomType() == 1) {
                holder.iconRoomType.setImageResource(R.drawable.ic_room_type_1);
            } else {
                holder.iconRoomType.setImageResource(R.drawable.ic_room_type_2);
            }

            // The row, type icon and button all call enterRoom with the same item.
            holder.itemLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    enterRoom(item);
                }
            });

            holder.iconRoomType.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    enterRoom(item);
                }
            });

            holder.btnEnter.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    enterRoom(item);
                }
            });
        }

        @Override
        public int getItemCount() {
            // A null list counts as zero rows.
            return (mList == null) ? 0 : mList.size();
        }

        public class MyViewHolder extends RecyclerView.ViewHolder {
            protected TextView text1;
            protected TextView text2;
            protected ImageButton btnEnter;
            protected ImageButton iconRoomType;
            protected LinearLayout itemLayout;

            public MyViewHolder(View itemView) {
                super(itemView);
                text1 = (TextView) itemView.findViewById(R.id.list_text1);
                text2 = (TextView) itemView.findViewById(R.id.list_text2);
                btnEnter = (ImageButton) itemView.findViewById(R.id.room_list_item_enter);
                iconRoomType = (ImageButton) itemView.findViewById(R.id.room_list_item_type);
                itemLayout = (LinearLayout) itemView.findViewById(R.id.room_list_item);
            }
        }
    }


    /**
     * A null room or one with id 0 is ignored; any other goes to OnlineLiveManager.
     */
    public void enterRoom(Room room) {
        if (room != null && room.getId() != 0) {
            onlineLiveManager.enterRoom(getContext(), room);
        }
    }

    public class NetworkTask extends AsyncTask<Void, Void, String> {

        protected String doInBackground(Void... voids) {
            // Posts the old session key from the accounts object as the "key" parameter.
            return HttpUtils.doPost("https://api.example/api/online/joined_rooms",
                    "key", ApplicationLoader.accounts.getOldSessionKey());
        }

        protected void onPostExecute(String s) {
            try {
                Log.e(LOGTAG, "" + s);
                // If parsing throws, the catch stops the spinner and the chat-room step never
                // runs, leaving the list cleared by loadData.
                mList = onlineLiveManager.parseJsonRoom(s);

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

        protected String doInBackground(Void... voids) {
            // Posted without parameters; the reply is a list of chat room names.
            return HttpUtils.doPost("https://chat.example:8004/rooms", null);
        }

        protected void onPostExecute(String s) {
            try {
                Log.e(LOGTAG, "" + s);
                ArrayList<String> chatRooms = onlineLiveManager.parseJsonChatRoom(s);
                // Merges the joined rooms with the chat room names, and setListView then shows the
                // result.
                mList = onlineLiveManager.getOpenRoomsInfo(mList, chatRooms);
                setListView();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // In finally, so the spinner stops whether the parse and merge succeed or throw.
                mSwipeRefreshLayout.setRefreshing(false);
            }
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // Removes any items already in the menu so only this fragment's menu is shown.
        menu.clear();
        inflater.inflate(R.menu.online_top, menu);

        MenuItem item = menu.findItem(R.id.manage);

        // Guests never see the manage item; any other account keeps it visible.
        if(ApplicationLoader.accounts.isGuest()) {
            item.setVisible(false);
        }
    }
}
