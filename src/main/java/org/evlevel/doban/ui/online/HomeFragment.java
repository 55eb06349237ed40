/*
 * Shows the home list of online rooms and lets a tap on a row enter that room. Loading runs as two
 * chained background requests. loadData starts NetworkTask, which posts the stored session key to
 * the rooms endpoint. Its onPostExecute parses the reply into mList and then starts
 * NetworkTaskChatRooms, which fetches the open chat rooms from the live server. The shared
 * OnlineLiveManager merges those into mList, and setListView then installs a new adapter. The
 * swipe spinner turns on when loading starts and turns off when the first request fails or the
 * second one ends.
 */
package org.evlevel.doban.ui.online;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import java.util.ArrayList;

import org.evlevel.doban.ApplicationLoader;
import org.evlevel.doban.R;
import org.evlevel.doban.managers.OnlineLiveManager;
import org.evlevel.doban.models.Room;
import org.evlevel.doban.utils.HttpUtils;

public class HomeFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener {
    final String LOGTAG = "HomeFragment";

    private RecyclerView mRecyclerView;
    private LinearLayoutManager mLayoutManager;
    private MyListAdapter mAdapter;
    /**
     * The adapter is built on this exact list object, but the network callbacks replace mList with
     * new lists, so the adapter keeps showing the old object until setListView runs again.
     */
    ArrayList<Room> mList = new ArrayList<Room>();
    SwipeRefreshLayout mSwipeRefreshLayout;

    /**
     * A single manager per fragment instance parses both replies, merges them and enters rooms.
     */
    private OnlineLiveManager onlineLiveManager;

    public HomeFragment() {
        onlineLiveManager = new OnlineLiveManager();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Hides the host activity's action bar while this screen is created; it stays hidden until
        // other code shows it again, as ManageRoomsFragment does in its own onCreate.
        ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
        actionBar.hide();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.online_home, container, false);
        setHasOptionsMenu(true);
        getActivity().setTitle(R.string.online_dojang);

        mLayoutManager = new LinearLayoutManager(getActivity());
        mRecyclerView = v.findViewById(R.id.recyclerView);
        mRecyclerView.setLayoutManager(mLayoutManager);

        mSwipeRefreshLayout = v.findViewById(R.id.swipeRefresh);
        mSwipeRefreshLayout.setOnRefreshListener(this);

        // setListView has to run before loadData, because loadData calls notifyDataSetChanged on
        // mAdapter, which is null until setListView creates it.
        setListView();
        loadData();

        return v;
    }

    public void setListView() {
        // Clearing the recycled pool drops holders that were styled for earlier data, so the new
        // adapter starts with freshly created rows.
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
        // Clearing mList also empties the adapter's list, since both still refer to the same
        // object at this point; with the notify below, this blanks the screen while the requests
        // run.
        mList.clear();
        mRecyclerView.getRecycledViewPool().clear();
        mAdapter.notifyDataSetChanged();
        mSwipeRefreshLayout.setRefreshing(true);
        NetworkTask networkTask = new NetworkTask();
        networkTask.execute();
    }

    /**
     * The POST runs on a worker thread in doInBackground, and the reply is handled in
     * onPostExecute on the main thread, where views may be touched.
     */
    public class NetworkTask extends AsyncTask<Void, Void, String> {
        @Override
        protected String doInBackground(Void... params) {
            String key = "key";
            // The session key is sent as the single form field named key.
            String value = ApplicationLoader.accounts.getOldSessionKey();
            String result; // 요청 결과를 저장할 변수.

            String url = "https://app.dojang.example/api/online/rooms";

            result = HttpUtils.doPost(url, key, value);

            return result;
        }

        @Override
        protected void onPostExecute(String s) {
            try {
                com.google.android.exoplayer2.util.Log.e(LOGTAG, "" + s);
                // If parsing throws, the catch only stops the spinner and the chat-room request is
                // never started, so the cleared list stays on screen.
                mList = onlineLiveManager.parseJsonRoom(s);
                // The chat-room request starts only after the room list is parsed, because its
                // merge step reads the freshly parsed mList.
                loadChatRooms();
            } catch (Exception e) {
                e.printStackTrace();
                mSwipeRefreshLayout.setRefreshing(false);
            }
        }
    }

    public class NetworkTaskChatRooms extends AsyncTask<Void, Void, String> {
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
                // The merged list becomes mList, and setListView hands it to a new adapter;
                // without that call the adapter would still hold the list that loadData cleared.
                mList = onlineLiveManager.getOpenRoomsInfo(mList, openRooms);
                setListView();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // The finally block turns off the spinner whether the parse and merge succeed or
                // throw.
                mSwipeRefreshLayout.setRefreshing(false);
            }
        }
    }
    
    public void loadChatRooms() {
        NetworkTaskChatRooms networkTaskChatRooms = new NetworkTaskChatRooms();
        networkTaskChatRooms.execute();
    }

    public void enterRoom(Room room) {
        // A null room or an id of 0 counts as no room, and the tap is ignored.
        if (room == null || room.getId() == 0) {
            return;
        }

        onlineLiveManager.enterRoom(getContext(), room);
    }

    public class MyListAdapter extends RecyclerView.Adapter<MyListAdapter.MyViewHolder> {
        /**
         * This field shadows the fragment's mList and stays bound to the list passed to the
         * constructor.
         */
        private ArrayList<Room> mList;
        Context mContext;

        public class MyViewHolder extends RecyclerView.ViewHolder {
            protected TextView text1;
            protected TextView text2;
            protected TextView text3;
            protected LinearLayout itemLayout;

            public MyViewHolder(View view) {
                super(view);
                this.text1 = itemView.findViewById(R.id.list_text1);
                this.text2 = itemView.findViewById(R.id.list_text2);
                this.text3 = itemView.findViewById(R.id.list_text3);
                this.itemLayout = itemView.findViewById(R.id.list_layout);
            }
        }

        public MyListAdapter(Context context, ArrayList<Room> aList){
            mContext = context;
            mList = aList;
        }

        @NonNull
        @Override
        public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.online_home_list_item, parent, false);
            return new MyViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull MyViewHolder holder, int position) {
            Room item = mList.get(position);

            holder.text1.setText(item.getTitle());
            holder.text2.setText(item.getCreator());

            // Both branches set visibility because holders are reused. A holder hidden for a
            // disabled room would stay hidden when later bound to an enabled one unless VISIBLE is
            // set again here.
            if (item.isEnabled()) {
                holder.itemView.setVisibility(View.VISIBLE);
                holder.itemLayout.setBackgroundResource(R.drawable.online_main_list_item_bg);
                holder.text1.setTextColor(ContextCompat.getColor(mContext, R.color.White));
                holder.text2.setTextColor(ContextCompat.getColor(mContext, R.color.White));
                holder.text3.setTextColor(ContextCompat.getColor(mContext, R.color.White));
                holder.text3.setText(mContext.getString(R.string.online_enter_room));
            } else {
                holder.itemLayout.setBackgroundResource(R.drawable.online_main_list_item_bg_off);
                holder.text1.setTextColor(ContextCompat.getColor(mContext, R.color.OnlineRoomOff));
                holder.text2.setTextColor(ContextCompat.getColor(mContext, R.color.OnlineRoomOff));
                holder.text3.setTextColor(ContextCompat.getColor(mContext, R.color.OnlineRoomOff));
                holder.text3.setText("OFF");
                // Disabled rows get the grey colors and the OFF label first, but GONE then hides
                // them from view entirely.
                holder.itemView.setVisibility(View.GONE);
            }

            // A new listener is set on every bind and captures this row's item, so a reused holder
            // always enters the room it currently shows.
            holder.itemLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    enterRoom(item);
                }
            });
        }

        @Override
        public int getItemCount() {
            // A null list is treated as zero rows.
            return mList == null ? 0 : mList.size();
        }
    }
}
