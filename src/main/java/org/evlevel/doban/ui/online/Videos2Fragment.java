/*
 * Shows a single-column, paged list of study videos fetched from a server, and opens a tapped
 * video in VideoPlayerActivity. onCreateView builds the list and calls loadData, which resets
 * paging and starts a NetworkTask for page 1. Scrolling to the last item calls loadMoreData for
 * the next page. Each task posts a request with category, page and limit, then on the UI thread
 * parses the "videos" array into mList, which the fragment and MyListAdapter share, and refreshes
 * the adapter. mTask holds the newest task, so older answers are ignored and a further page is
 * asked for only once the previous task has finished.
 */
package org.evlevel.doban.ui.online;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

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

public class Videos2Fragment extends Fragment {

    final String LOGTAG = "Videos2Fragment";
    /**
     * The adapter holds this same list object, so it is cleared and filled in place and never
     * replaced; a new list here would leave the adapter showing the old one.
     */
    ArrayList<Video> mList = new ArrayList<>();
    private RecyclerView mRecyclerView;
    private MyListAdapter mAdapter;

    private GridLayoutManager mGridManager;

    private int count = 1;
    private String mPageToken = null;
    private String mOrder = null;

    /**
     * Sent as the limit of each page, and also the size the list must reach before scrolling asks
     * for more, so a first page shorter than 60 never leads to a second request.
     */
    private int mLoadPerCount = 60;
    /**
     * Page number of the newest request: loadData sets 1, loadMoreData adds one, and an empty
     * response steps it back.
     */
    private int mLoadMorePageCount = 0;
    private int mLoadMoreLimitCount = 10;

    /**
     * Set when a page comes back with no videos and cleared only by loadData.
     */
    private boolean mLoadFinish = false;

    /**
     * Read by doInBackground when the request is built, not when the task is created.
     */
    private int mCategory = 0;
    private NetworkTask mTask = null;

    private TextView tvCateName = null;
    private TextView tvCateSelect = null;

    private LinearLayout linearLayoutCateInfo = null;
    private TextView tvCateInfoText = null;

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
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.online_videos, container, false);
        setHasOptionsMenu(true);
        getActivity().setTitle(R.string.online_video2_title);

        // A span count of 1 gives one column, and the scroll listener can still cast this manager
        // to LinearLayoutManager because GridLayoutManager extends it.
        mGridManager = new GridLayoutManager(getActivity(), 1);

        mRecyclerView = (RecyclerView)view.findViewById(R.id.recyclerView);
        mRecyclerView.setLayoutManager(mGridManager);
        mRecyclerView.addOnScrollListener(onScrollListener);
        mRecyclerView.getRecycledViewPool().clear();

        mAdapter = new MyListAdapter(getActivity(), mList);
        mRecyclerView.setAdapter(mAdapter);

        linearLayoutCateInfo = view.findViewById(R.id.cateInfo);
        linearLayoutCateInfo.setVisibility(View.GONE);
        tvCateInfoText = view.findViewById(R.id.cateInfoText);
        tvCateName = view.findViewById(R.id.cateName);
        tvCateName.setVisibility(View.VISIBLE);

        // Must come after the view and adapter are set up, since loadData uses both; calling
        // loadData or loadCategory before onCreateView would hit null fields.
        loadData();

        return view;
    }

    /**
     * The previous task is not cancelled; replacing mTask is what makes its later result be
     * ignored in onPostExecute.
     */
    public void loadData() {
        mList.clear();
        mPageToken = null;
        mLoadFinish = false;
        mLoadMorePageCount = 1;

        count = 1;

        mRecyclerView.getRecycledViewPool().clear();
        // Notifies right after clearing so the view drops rows whose positions no longer exist
        // before new data arrives.
        mAdapter.notifyDataSetChanged();

        NetworkTask networkTask = new NetworkTask(mOrder, mLoadMorePageCount, null);
        mTask = networkTask;
        networkTask.execute();
    }


    public void loadMoreData() {
        // With a limit of 10 and a page size of 60, paging stops at page 10, which is at most 600
        // items. An empty page also stops it, through mLoadFinish, and a page still loading holds it.
        if (mLoadMorePageCount < mLoadMoreLimitCount && !mLoadFinish && mTask.getStatus() == AsyncTask.Status.FINISHED) {
            mLoadMorePageCount = ++mLoadMorePageCount;
            NetworkTask networkTask = new NetworkTask(mOrder, mLoadMorePageCount, null);
            mTask = networkTask;
            networkTask.execute();
        }
    }

    /**
     * Only stores the value; the header stays as it is and nothing reloads until the next request
     * reads it.
     */
    public void setCategory(int newCategory) {
        mCategory = newCategory;
    }

    /**
     * Codes 101 to 103 each choose a name and an info text and show the info bar; any other value
     * shows the "all" name and hides the bar. For example, loadCategory(102) shows videos_cate4
     * and online_cate_info2, then reloads page 1 for category 102.
     */
    public void loadCategory(int cate) {
        this.mCategory = cate;

        if(cate == 101) {
            tvCateName.setText(getResources().getString(R.string.videos_cate3));
            linearLayoutCateInfo.setVisibility(View.VISIBLE);
            tvCateInfoText.setText(getResources().getString(R.string.online_cate_info1));
        } else if(cate == 102) {
            tvCateName.setText(getResources().getString(R.string.videos_cate4));
            linearLayoutCateInfo.setVisibility(View.VISIBLE);
            tvCateInfoText.setText(getResources().getString(R.string.online_cate_info2));
        } else if(cate == 103) {
            tvCateName.setText(getResources().getString(R.string.videos_cate5));
            linearLayoutCateInfo.setVisibility(View.VISIBLE);
            tvCateInfoText.setText(getResources().getString(R.string.online_cate_info3));
        } else {
            tvCateName.setText(getResources().getString(R.string.all));
            linearLayoutCateInfo.setVisibility(View.GONE);
        }

        loadData();
    }


    /**
     * Each entry must have every key read below; a missing one throws JSONException partway
     * through, leaving the entries already added in mList and skipping the adapter refresh in
     * onPostExecute.
     */
    private void paringJsonDataSearch(JSONObject jsonData) throws JSONException {
        JSONArray jsonArrayList = jsonData.getJSONArray("videos");

        // An empty array marks the end of paging, which loadMoreData checks.
        if(jsonArrayList.length() == 0) {
            mLoadFinish = true;
        }

        for (int i = 0; i < jsonArrayList.length(); i++) {
            JSONObject jsonObject = jsonArrayList.getJSONObject(i);

            Video video = new Video();
            video.setId(jsonObject.getInt("id"));
            video.setTitle(jsonObject.getString("title"));
            video.setThumbnail(jsonObject.getString("image_url"));
            video.setUrl(jsonObject.getString("mobile_video_url"));

            video.setMemo(jsonObject.getString("memo"));
            video.setCreatedAt(jsonObject.getString("created_at"));

            video.setUserName(jsonObject.getString("user_name"));
            video.setNickName(jsonObject.getString("nick_name"));

            mList.add(video);

            Log.e(LOGTAG, video.getTitle());
            Log.e(LOGTAG, video.getThumbnail());
        }
        Log.e(LOGTAG, "paringJsonDataSearch end");
    }

    /**
     * The page is fixed when the task is built, while category and limit are read from the
     * fragment when the background step runs.
     */
    public class NetworkTask extends AsyncTask<Void, Void, String> {
        String query;
        int page;
        String order;
        ContentValues values;

        NetworkTask(String order, int page, ContentValues values) {
            this.query = query;
            this.page = page;
            this.order = order;
            this.values = values;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(Void... params) {
            Log.e("Videos2Fragment", "LoadMoreCount : " + mLoadMorePageCount);

            String url = "https://videos.example/api/online/study_videos";
            url += "?category=" + mCategory;
            url += "&page=" + page;
            url += "&limit=" + mLoadPerCount;

            return HttpUtils.doPost(url, "key", ApplicationLoader.accounts.getOldSessionKey());
        }

        @Override
        protected void onPostExecute(String json) {
            try {
                Log.e("Videos2Fragment", ""+json);

                // An answer to a request made before the last reload is dropped.
                if (this != mTask) {
                    return;
                }

                // A null or empty response leaves the list and the adapter untouched and takes the
                // page count back, so the same page number is asked for again.
                if (StringUtils.isNullOrEmpty(json)) {
                    mLoadMorePageCount = page - 1;
                    return;
                }

                JSONObject jsonData = new JSONObject(json);
                // Parsing runs on the UI thread here, so mList is changed on the same thread the
                // adapter reads it from.
                paringJsonDataSearch(jsonData);

                mRecyclerView.getRecycledViewPool().clear();

                mAdapter.notifyDataSetChanged();

            }
            catch(Exception e) {
                // Any parse or view error ends up here and is only logged, so the list keeps
                // whatever was added before the error.
                Log.e("Videos2Fragment", "======================================");
                e.printStackTrace();
            }

        }
    }

    /**
     * Binds rows from the fragment's shared list; each row shows a thumbnail and a title, and a
     * tap opens the video.
     */
    public class MyListAdapter extends RecyclerView.Adapter<MyListAdapter.MyViewHolder> {
        Context context;
        private ArrayList<Video> mList;

        public MyListAdapter(Context context, ArrayList<Video> list) {
            this.context = context;
            this.mList = list;
        }

        public class MyViewHolder extends RecyclerView.ViewHolder {
            protected ImageView imageView;
            protected TextView title;
            protected TextView user;
            protected LinearLayout itemLayout;

            public MyViewHolder(View view) {
                super(view);
                imageView = (ImageView) view.findViewById(R.id.video_image);
                title = (TextView) view.findViewById(R.id.video_title);
                user = (TextView) view.findViewById(R.id.video_user);
                itemLayout = (LinearLayout) view.findViewById(R.id.video_list_item2);
            }
        }

        @Override
        public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.online_video_list_item2, parent, false);

            return new MyViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(MyViewHolder holder, int position) {
            final Video item = mList.get(position);

            String url = item.getThumbnail();

            try {
                // The thumbnail URL is URL-decoded before loading; UTF-8 is always supported in
                // Java, so the catch branch does not run in practice.
                url = URLDecoder.decode(url, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            Log.e("VideoAdapter", url);

            Glide.with(context).load(url).into(holder.imageView);

            holder.title.setText(item.getTitle());
            // The minimum height is in pixels, not density-independent units.
            holder.title.setMinHeight(90);
            // The user line is hidden on every row.
            holder.user.setVisibility(View.GONE);

            // A new listener is set on each bind so that it holds the item now at this position,
            // because holders are reused for other rows.
            holder.itemLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openVideo(item);
                }
            });
        }

        @Override
        public int getItemCount() {
            return (null != mList ? mList.size() : 0);
        }

    }

    RecyclerView.OnScrollListener onScrollListener = new RecyclerView.OnScrollListener(){
        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy){
            super.onScrolled(recyclerView, dx, dy);

            // The cast throws ClassCastException if the manager is not a LinearLayoutManager or
            // one of its subclasses.
            LinearLayoutManager layoutManager = LinearLayoutManager.class.cast(recyclerView.getLayoutManager());
            int totalItemCount = layoutManager.getItemCount();
            int lastVisibled = layoutManager.findLastCompletelyVisibleItemPosition();

            // The info bar is hidden once the list has scrolled more than 10 pixels down.
            if(recyclerView.computeVerticalScrollOffset() > 10) {
                linearLayoutCateInfo.setVisibility(View.GONE);
            }

            Log.d(LOGTAG, "mList.size: " + mList.size() + ", lastVisible: " + lastVisibled + ", totalItemCount: " + totalItemCount);

            // The pre-decrement turns the count into the last index: with 60 items it becomes 59,
            // so when row 59 is fully visible and mList holds at least 60, more is requested.
            // Repeated scroll events are harmless because loadMoreData waits for the current task
            // to finish.
            if (mList.size() >= mLoadPerCount && lastVisibled >= --totalItemCount) {
                Log.d(LOGTAG, "lastVisibled");
                loadMoreData();
            }
        }

        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newscrollState){
            if(newscrollState == recyclerView.SCROLL_STATE_IDLE){
                // The bar comes back only when scrolling stops within 3 pixels of the top and a
                // category above 0 is chosen.
                if(mCategory > 0 && recyclerView.computeVerticalScrollOffset() < 3) {
                    linearLayoutCateInfo.setVisibility(View.VISIBLE);
                }
            }
        }
    };


    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // Clears items already in the menu before inflating, so only this fragment's category menu
        // is shown.
        menu.clear();
        inflater.inflate(R.menu.video2_category, menu);
    }

    /**
     * A null video is ignored; otherwise the player gets the video's id, URL and title as extras.
     */
    public void openVideo(Video video) {
        if(video == null) return;

        Log.e(LOGTAG, "video name : " + video.getTitle());

        Intent intent = new Intent(getActivity(), VideoPlayerActivity.class);
        intent.putExtra("id", video.getId());
        intent.putExtra("url", video.getUrl());
        intent.putExtra("title", video.getTitle());
        startActivity(intent);
    }

}
