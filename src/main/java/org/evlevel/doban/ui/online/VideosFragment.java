/*
 * Shows online videos in a paged grid filled from a server request. onCreateView sets up the
 * RecyclerView, tabs and scroll listener, then loadData starts page 1. Near the end of the list
 * the scroll listener calls loadMoreData, and each NetworkTask posts the session key, parses the
 * JSON "videos" array into the shared mList and refreshes the adapter. A category number, set by
 * the tabs through loadCategory, picks the endpoint, the item layout, the column count and an info
 * banner. mTask marks the one request whose answer is accepted, and tapping an item opens
 * VideoPlayerActivity.
 */
package org.evlevel.doban.ui.online;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.google.android.material.tabs.TabLayout;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.evlevel.doban.ApplicationLoader;
import org.evlevel.doban.R;
import org.evlevel.doban.models.Video;
import org.evlevel.doban.utils.HttpUtils;
import org.evlevel.tools.string.StringUtils;

/**
 * State lives in fields because the adapter, scroll listener and NetworkTask are inner classes
 * that read mCategory and mList directly. mList is the same object the adapter holds, so it is
 * cleared and refilled in place, never replaced.
 */
public class VideosFragment extends Fragment {

    final String LOGTAG = "VideosFragment";
    private RecyclerView mRecyclerView;
    private MyListAdapter mAdapter;
    ArrayList<Video> mList = new ArrayList<Video>();
    private GridLayoutManager mGridManager;
    private int count = 1;
    private String mPageToken = null;
    private String mOrder = null;
    /**
     * Used both as the page size sent as limit and as the list size at which scrolling may ask for
     * more.
     */
    private int mLoadPerCount = 60;
    /**
     * Current page: 1 after loadData, raised by loadMoreData, and lowered again after an empty
     * response.
     */
    private int mLoadMorePageCount = 0;
    private int mLoadMoreLimitCount = 10;
    /**
     * Set when a page comes back with no videos, which stops loadMoreData until the next loadData
     * resets it.
     */
    private boolean mLoadFinish = false;
    /**
     * Category sent to the server: 1 and 2 for the plain tabs, 101 to 103 for the study tabs, and
     * 0 until one is set. Values above 100 switch the endpoint, the item layout and the banner.
     */
    private int mCategory = 0;
    /**
     * The request most recently started. Its status gates loadMoreData.
     */
    private NetworkTask mTask = null;

    private LinearLayout linearLayoutCateInfo = null;
    private TextView tvCateInfoText = null;

    private TabLayout tabs;
    private FrameLayout tabcontent;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ((AppCompatActivity)getActivity()).getSupportActionBar().show();
        setHasOptionsMenu(true);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater,
            ViewGroup container,
            Bundle savedInstanceState
    ) {
        View root = inflater.inflate(R.layout.online_videos, container, false);
        setHasOptionsMenu(true);
        getActivity().setTitle(R.string.online_video_title);

        // Two columns by default; loadCategory switches to one column for study categories.
        mGridManager = new GridLayoutManager(getActivity(), 2);
        mRecyclerView = (RecyclerView)root.findViewById(R.id.recyclerView);
        mRecyclerView.setLayoutManager(mGridManager);
        mRecyclerView.addOnScrollListener(onScrollListener);
        mRecyclerView.getRecycledViewPool().clear();
        mAdapter = new MyListAdapter(getActivity(), mList);
        mRecyclerView.setAdapter(mAdapter);

        linearLayoutCateInfo = (LinearLayout)root.findViewById(R.id.cateInfo);
        linearLayoutCateInfo.setVisibility(View.GONE);

        tvCateInfoText = (TextView)root.findViewById(R.id.cateInfoText);

        tabs = (TabLayout) root.findViewById(R.id.tabs);
        tabcontent = (FrameLayout) root.findViewById(R.id.tabcontent);

        // Guests get no tabs and stay on the category in mCategory. Logged-in users get five tabs,
        // whose order onTabSelected maps to categories.
        if (ApplicationLoader.accounts.isGuest() == true) {
            tabs.setVisibility(View.GONE);
        } else {
            tabs.addTab(tabs.newTab().setText(getResources().getString(R.string.videos_cate1)));
            tabs.addTab(tabs.newTab().setText(getResources().getString(R.string.videos_cate3)));
            tabs.addTab(tabs.newTab().setText(getResources().getString(R.string.videos_cate4)));
            tabs.addTab(tabs.newTab().setText(getResources().getString(R.string.videos_cate5)));
            tabs.addTab(tabs.newTab().setText(getResources().getString(R.string.videos_cate2)));
        }

        // The listener is added after the tabs, so the first tab's automatic selection never
        // reaches it. loadData below therefore fetches with mCategory as it stands: 0, unless
        // setCategory ran earlier.
        initListener();

        loadData();

        return root;
    }

    private void initListener() {
        tabs.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {

            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Reaches into TabLayout's own view tree. Child 0 is the strip of tab views, and
                // child 1 of a tab view is cast to the TextView that turns bold.
                ViewGroup vg = (ViewGroup)tabs.getChildAt(0);
                LinearLayout tabLinearLayout = (LinearLayout)vg.getChildAt(tab.getPosition());
                TextView tabTextView = (TextView)tabLinearLayout.getChildAt(1);
                tabTextView.setTypeface(tabTextView.getTypeface(), Typeface.BOLD);
                // Position to category: 0→1, 1→101, 2→102, 3→103, 4→2. For example, the fifth tab
                // (index 4) loads category 2 in two columns. Guests always get 1.
                int tabIndex = tab.getPosition();
                if (ApplicationLoader.accounts.isGuest() == true) {
                    loadCategory(1);
                } else {
                    if      (tabIndex == 1)     loadCategory(101);
                    else if (tabIndex == 2)     loadCategory(102);
                    else if (tabIndex == 3)     loadCategory(103);
                    else if (tabIndex == 4)     loadCategory(2);
                    else loadCategory(1);
                }
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                ViewGroup vg = (ViewGroup)tabs.getChildAt(0);
                LinearLayout tabLinearLayout = (LinearLayout)vg.getChildAt(tab.getPosition());
                TextView tabTextView = (TextView)tabLinearLayout.getChildAt(1);
                // Passing null resets the tab to the default typeface in normal style, not just
                // un-bolding the current one.
                tabTextView.setTypeface(null, Typeface.NORMAL);
            }
        });
    }

    /**
     * Resets paging and empties the shared list before starting page 1, so the adapter shows
     * nothing until the response arrives.
     */
    public void loadData() {

        mList.clear();
        mPageToken = null;
        mLoadFinish = false;

        mLoadMorePageCount = 1;
        count = 1;
        // Clearing the pool drops view holders inflated for the previous category's layout, since
        // onCreateViewHolder picks the layout from mCategory.
        mRecyclerView.getRecycledViewPool().clear();
        mAdapter.notifyDataSetChanged();
        // Replacing mTask makes any request still running for the old category stale.
        NetworkTask networkTask = new NetworkTask(mOrder, mLoadMorePageCount, null);
        mTask = networkTask;
        networkTask.execute();
    }

    public void loadMoreData() {
        // Pages run from 1 up to mLoadMoreLimitCount. With 60 per page and a limit of 10, at most
        // 600 items load. No further pages are fetched after an empty response, nor while the
        // last request is still running.
        if ((mLoadMorePageCount < mLoadMoreLimitCount) && (mLoadFinish == false) && (mTask.getStatus() == AsyncTask.Status.FINISHED)) {
            // mTask is set by the loadData call in onCreateView, so it is not null by the time
            // scrolling calls this.
            mLoadMorePageCount++;
            NetworkTask networkTask = new NetworkTask(mOrder, mLoadMorePageCount, null);
            mTask = networkTask;
            networkTask.execute();
        }
    }

    /**
     * Only stores the category. Nothing reloads until loadData or loadCategory runs, so it can be
     * called before onCreateView to choose the first load.
     */
    public void setCategory(int category) {
        mCategory = category;
    }

    /**
     * Categories 101 to 103 show their info text and a single column; any other value hides the
     * banner and uses two columns. The span change comes before loadData, so the emptied list and
     * the new page lay out in the new grid.
     */
    public void loadCategory(int category) {
        mCategory = category;
        if(category == 101) {
            linearLayoutCateInfo.setVisibility(View.VISIBLE);
            tvCateInfoText.setText(getResources().getString(R.string.online_cate_info1));
            mGridManager.setSpanCount(1);
        }
        else if (category == 102) {
            linearLayoutCateInfo.setVisibility(View.VISIBLE);
            tvCateInfoText.setText(getResources().getString(R.string.online_cate_info2));
            mGridManager.setSpanCount(1);
        }
        else if (category == 103) {
            linearLayoutCateInfo.setVisibility(View.VISIBLE);
            tvCateInfoText.setText(getResources().getString(R.string.online_cate_info3));
            mGridManager.setSpanCount(1);
        }
        else {
            linearLayoutCateInfo.setVisibility(View.GONE);
            mGridManager.setSpanCount(2);
        }
        loadData();
    }

    RecyclerView.OnScrollListener onScrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);

            // GridLayoutManager extends LinearLayoutManager, so this cast holds for the grid set
            // in onCreateView.
            LinearLayoutManager layoutManager = LinearLayoutManager.class.cast(recyclerView.getLayoutManager());
            int totalItemCount = layoutManager.getItemCount();
            int lastVisible = layoutManager.findLastCompletelyVisibleItemPosition();
            int off = recyclerView.computeVerticalScrollOffset();
            // Hides the banner once the list has scrolled past 20 pixels; onScrollStateChanged
            // brings it back near the top.
            if (off > 20) {
                linearLayoutCateInfo.setVisibility(View.GONE);
            }
            Log.d(LOGTAG, "mList.size: " + mList.size() + ", lastVisible: " + lastVisible + ", totalItemCount: " + totalItemCount);
            // Below one full page (60 items) no more is requested, so a first page shorter than
            // mLoadPerCount also ends paging.
            if (mList.size() >= mLoadPerCount) {
                // Fires when the last item is fully visible. Repeated scroll events can call this
                // several times; loadMoreData asks for the next page only once the last one is in.
                if (lastVisible >= (totalItemCount - 1)) {
                    Log.d(LOGTAG, "lastVisibled");
                    loadMoreData();
                }
            }
        }

        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            int off = recyclerView.computeVerticalScrollOffset();
            // The study banner reappears only when scrolling stops within 3 pixels of the top.
            if ((newState == RecyclerView.SCROLL_STATE_IDLE) && (mCategory > 0) && (off < 3)) {
                if (mCategory > 100) {
                    linearLayoutCateInfo.setVisibility(View.VISIBLE);
                }
            }
        }
    };

    /**
     * Appends each entry of the "videos" array to mList without clearing it, so pages build up one
     * after another. An empty array marks the end of paging. A missing or wrongly typed key throws
     * JSONException, which stops the loop with the earlier entries already added; onPostExecute
     * catches it.
     */
    private void paringJsonDataSearch (JSONObject jsonObject) throws JSONException {
        JSONArray jsonArray = jsonObject.getJSONArray("videos");
        if (jsonArray.length() == 0) {
            mLoadFinish = true;
        }
        for (int i = 0; i < jsonArray.length(); i++) {
            JSONObject jsonItem = jsonArray.getJSONObject(i);

            Video video = new Video();

            video.setId(jsonItem.getInt("id"));
            video.setTitle(jsonItem.getString("title"));
            video.setThumbnail(jsonItem.getString("image_url"));
            video.setUrl(jsonItem.getString("mobile_video_url"));
            video.setMemo(jsonItem.getString("memo"));
            video.setCreatedAt(jsonItem.getString("created_at"));
            video.setUserName(jsonItem.getString("user_name"));
            video.setNickName(jsonItem.getString("nick_name"));

            mList.add(video);
            Log.e(LOGTAG, video.getTitle());
            Log.e(LOGTAG, video.getThumbnail());
        }
        Log.e(LOGTAG, "paringJsonDataSearch end");
    }

    /**
     * One page request. doInBackground builds the URL and posts off the main thread; onPostExecute
     * runs on the main thread, where mList and the adapter are changed.
     */
    public class NetworkTask extends AsyncTask<Void, Void, String> {
        String query;
        int page;
        String order;
        ContentValues values;

        NetworkTask(String orderquery, int loadmorecount, ContentValues values) {
            this.query = query;
            this.page = loadmorecount;
            this.order = orderquery;
            this.values = values;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(Void... params) {
            String result; // 요청 결과를 저장할 변수.
            // mCategory is read when the task runs, not when it was created. Categories above 100
            // use the study_videos path. For example, category 102 on page 3 asks for study videos
            // with page=3 and limit=60.
            String url = "https://videos.example/api/online/videos?category="+mCategory+"&page="+page+"&limit="+mLoadPerCount;
            if (mCategory > 100)
                url = "https://videos.example/api/online/study_videos?category="+mCategory+"&page="+page+"&limit="+mLoadPerCount;
            Log.e(LOGTAG, "LoadMoreCount : " + mLoadMorePageCount);
            // Posts the value from getOldSessionKey as the field named key. The returned body,
            // which may be null or empty, goes to onPostExecute.
            result = HttpUtils.doPost(url, "key", ApplicationLoader.accounts.getOldSessionKey());
            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            try {
                Log.e(LOGTAG, "" + result);
                // Only the latest request's answer counts; one from before a reload is dropped.
                if (this != mTask) return;
                // An empty or null response leaves the list and mLoadFinish unchanged and takes the
                // page count back, so a later scroll requests the same page again.
                if (StringUtils.isNullOrEmpty(result) == true) {
                    mLoadMorePageCount = page - 1;
                    return;
                }
                JSONObject jsonObject = new JSONObject(result);
                paringJsonDataSearch(jsonObject);
                // Cleared again before each refresh, so holders recycled since loadData are
                // inflated anew with the current layout.
                mRecyclerView.getRecycledViewPool().clear();
                mAdapter.notifyDataSetChanged();
            } catch (Exception e) {
                Log.e(LOGTAG, "======================================");
                e.printStackTrace();
            }
        }
    }

    /**
     * Does nothing for null. Otherwise it starts VideoPlayerActivity with the video's id, url and
     * title as extras.
     */
    public void openVideo(final Video video) {
        if (video == null)
            return;
        Log.e(LOGTAG, "video name : " + video.getTitle());
        Intent i = new Intent(getActivity(), VideoPlayerActivity.class);
        i.putExtra("id", video.getId());
        i.putExtra("url", video.getUrl());
        i.putExtra("title", video.getTitle());
        startActivity(i);
    }

    /**
     * Holds the fragment's mList object itself, so the fragment changes the data and calls
     * notifyDataSetChanged.
     */
    public class MyListAdapter extends RecyclerView.Adapter<MyListAdapter.MyViewHolder> {

        private ArrayList<Video> mList;
        Context context;

        public class MyViewHolder extends RecyclerView.ViewHolder {
            protected ImageView imageView;
            protected TextView title;
            protected TextView user;
            protected LinearLayout itemLayout;

            public MyViewHolder(View itemView) {
                super(itemView);
                imageView = (ImageView)itemView.findViewById(R.id.video_image);
                title = (TextView) itemView.findViewById(R.id.video_title);
                user = (TextView) itemView.findViewById(R.id.video_user);
                // The clickable container has a different id in each item layout, so this lookup
                // uses the same mCategory test as onCreateViewHolder.
                if (mCategory > 100) {
                    itemLayout = (LinearLayout) itemView.findViewById(R.id.video_list_item2);
                } else {
                    itemLayout = (LinearLayout) itemView.findViewById(R.id.video_list_item);
                }
            }
        }

        public MyListAdapter(Context context, ArrayList<Video> list) {
            this.context = context;
            this.mList = list;
        }

        @Override
        public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view;
            if (mCategory > 100) {
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.online_video_list_item2, parent, false);
            } else {
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.online_video_list_item, parent, false);
            }
            return new MyViewHolder(view);
        }

        @Override
        public void onBindViewHolder(final MyViewHolder holder, int position) {
            final Video item = mList.get(position);

            String url = item.getThumbnail();
            try {
                // Decodes percent-escapes in the stored thumbnail; "%20" and "+" both become a
                // space. On UnsupportedEncodingException the raw value is kept.
                url = URLDecoder.decode(url, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            Log.e("VideoAdapter", url);

            Glide.with(context).load(url).into(holder.imageView);
            holder.title.setText(item.getTitle());
            if (mCategory > 100) {
                // Study items hide the user line and keep the title at least 90 pixels tall.
                holder.title.setMinHeight(90);
                holder.user.setVisibility(View.GONE);
            } else {
                holder.user.setText(item.getNickName());
            }

            // A new listener is set on every bind, so a recycled holder opens the video now at
            // this position.
            holder.itemLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openVideo(item);
                }
            });
        }

        @Override
        public int getItemCount() {
            return mList == null ? 0 : mList.size();
        }
    }

}
