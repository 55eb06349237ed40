/*
 * Shows the user's diary entries as a paged list and routes to the write, calendar, search and
 * sync actions. showList rebuilds the backing item list and the adapter from setListItems. The
 * scroll listener starts a page load on a worker thread and asks the sync service for rows after
 * lastDate, and returnRes then appends the page and refreshes the adapter on the UI thread. A
 * broadcast receiver, registered in onCreate and removed in onDestroy, rebuilds the list when a
 * sync reports SYNC_DIARY_OK. Long-pressing a row opens an action mode whose delete and modify commands act on
 * the remembered row position.
 */
package org.evlevel.doban.ui.diary;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.ActionMode;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;

import androidx.appcompat.widget.SearchView;

import java.util.ArrayList;

import org.evlevel.doban.R;
import org.evlevel.doban.services.SyncService;
import org.evlevel.doban.ui.adapter.ListItem;
import org.evlevel.doban.ui.base.BaseFragment;
import org.evlevel.doban.utils.MyListAdapter;
import org.evlevel.doban.utils.ProgressBar;
import org.evlevel.tools.BasicUtils;
import org.evlevel.tools.DateUtils;
import org.evlevel.tools.http.JsonParser;

public class DiaryList extends BaseFragment implements View.OnClickListener {
    final String TAG = "DiaryList";
    ListView listView;
    MyListAdapter adapter;
    /**
     * Backing list shared by reference with the adapter; showList replaces both together, and
     * paging appends to it in place before notifyDataSetChanged.
     */
    ArrayList<ListItem> item;
    SearchView mSearchView;
    String mSearchKeyword;
    String mSearchDate;
    MenuItem mSearch;
    BroadcastReceiver receiver;
    ProgressBar progress;
    Handler handler;

    ActionMode mActionMode;
    /**
     * True between onCreateActionMode and onDestroyActionMode; plain taps are ignored while it is
     * set.
     */
    boolean isOpenActionMode = false;
    /**
     * Row position of the last long-press, read by the delete confirmation and by modify after the
     * action mode has already finished.
     */
    int mPosition = 0;
    /**
     * Count of rows added since the last showList reset.
     */
    int mStartNo = 0;
    /**
     * Set by onScroll before it starts a page load and cleared in returnRes, so onScroll starts no
     * new load while it is true.
     */
    boolean loadingMore = false;
    /**
     * Page size: paging starts only once the list holds at least this many rows, and sync requests
     * ask for twice this many (100).
     */
    int itemsPerPage = 50;
    int count = 0;
    /**
     * yyyyMMdd date of the last row added, sent to the sync service as the point to continue from.
     */
    String lastDate;
    /**
     * Running total of loaded rows: the first page count from showList plus each appended page.
     */
    int currentIndex = 0;

    /**
     * Cleared once the running total is below itemsPerPage, which stops scroll-triggered loads;
     * nothing in showList sets it back to true.
     */
    boolean isExistMoreItem = true;

    JsonParser parser = new JsonParser();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        progress = new ProgressBar(getActivity());
        // Main-thread handler driven by message codes: 0 hides the progress dialog, 1 shows it
        // with the update text, 2 and 3 show the failure and network toasts, 4 rebuilds the list.
        handler = new Handler(){
            @Override
            public void handleMessage(Message msg) {
                switch(msg.what) {
                    case 0:
                        progress.hide();
                        break;
                    case 1:
                        progress.show(getResources().getString(R.string.update_msg));
                        break;
                    case 2:
                        BasicUtils.showToast(getActivity(), R.string.fail_msg);
                        break;
                    case 3:
                        BasicUtils.showToast(getActivity(), R.string.location_network_msg);
                        break;
                    case 4:
                        showList();
                        break;
                }
            }
        };

        // Rebuilds the list from the first page whenever a broadcast carries STATUS SYNC_DIARY_OK;
        // other statuses and null intents are ignored.
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (intent != null) {
                    String status = intent.getStringExtra("STATUS");

                    if ("SYNC_DIARY_OK".equals(status)) {
                        showList();
                    }
                }

            }
        };

        // On Android O and later the receiver is registered as not exported, so broadcasts from
        // other apps are not delivered to it.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
            getActivity().registerReceiver(receiver, new IntentFilter("org.evlevel.doban.BR_MSG_STOP_AUDIO"), Context.RECEIVER_NOT_EXPORTED);
        }else{
            getActivity().registerReceiver(receiver, new IntentFilter("org.evlevel.doban.BR_MSG_STOP_AUDIO"));
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Rebuilds the list each time the fragment becomes visible, so returning from another
        // screen starts again from the first page.
        showList();
    }
    @Override
    public void onDestroy() {
        // Ends any open action mode first, then drops the receiver registered in onCreate so the
        // pair stays balanced.
        if(mActionMode != null) mActionMode.finish();
        getActivity().unregisterReceiver(receiver);
        super.onDestroy();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Required for onCreateOptionsMenu to be called for this fragment.
        setHasOptionsMenu(true);
        super.init();

        View root = inflater.inflate(R.layout.listview_add, container, false);

        setUI(root);

        return root;
    }

    public void setUI(View root) {
        setTitle(R.string.diary);
        // The item list starts empty here and is filled when showList runs in onStart.
        listView = (ListView) root.findViewById(R.id.listview);
        listView.setOnItemClickListener(itemClickListener);
        listView.setOnItemLongClickListener(itemLongClickListener);
        listView.setOnScrollListener(itemScrollListener);
        item = new ArrayList<ListItem>();

        ImageButton btn = (ImageButton) root.findViewById(R.id.btn_add);
        btn.setOnClickListener(this);
    }

    public void showList() {
        showList(null, null);
    }
    /**
     * Resets paging, stores the date and keyword filters, and builds a fresh list and adapter,
     * dropping rows from earlier pages; currentIndex restarts at the first page's row count.
     * Passing both as null gives an unfiltered list.
     */
    public void showList(String searchDate, String keyword) {
        mStartNo = 0;
        mSearchKeyword = keyword;
        mSearchDate = searchDate;

        item = new ArrayList<ListItem>();
        currentIndex = setListItems();

        adapter = new MyListAdapter(getActivity(), R.layout.list_item_diary, item);
        listView.setAdapter(adapter);
    }
    public void showListKeyword(String keyword) {
        showList(null, keyword);
    }
    public void showListDate(String searchDate) {
        setTitle(DateUtils.dateFormat(searchDate, "yyyy-MM-dd"));
        showList(searchDate, null);
    }
    public void showListMonth(String searchDate) {
        mSearchKeyword = null;
        mSearchDate = searchDate;
        // Appends day 01 to the month value before formatting it as yyyy-MM for the title.
        setTitle(DateUtils.dateFormat(searchDate+"01", "yyyy-MM"));

        showList(searchDate, null);
    }

    /**
     * Converts each Diary into a ListItem of id, title and a yyyy-MM-dd HH:mm date, appending to
     * item. Each row advances mStartNo and overwrites lastDate, so lastDate ends as the last row's
     * date. Returns only the rows added by this call.
     */
    public int setListItems() {
        int currentCount = 0;
        ArrayList<Diary> data = new ArrayList<>();

        for(Diary memo : data) {
            Long id = memo.getId();
            String title = memo.getTitle();
            String regDate = DateUtils.dateFormat(memo.getRegdate(), "yyyy-MM-dd HH:mm");

            ListItem newItem = new ListItem(id, title, regDate);
            item.add(newItem);
            mStartNo ++;
            currentCount++;
            lastDate = DateUtils.dateFormat(memo.getRegdate(), "yyyyMMdd");
        }

        return currentCount;
    }

    public void deleteItem(int position) {
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_add:
                openActivity(DiaryWriteActivity.class);
                break;
            default: break;
        }
    }

    public void modify(int position) {

    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }
   /*******************************************************************************
    *          Item Listener
    *******************************************************************************/
    public AbsListView.OnScrollListener itemScrollListener = new AbsListView.OnScrollListener() {
        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            // Fires when the last visible row reaches the end, the list holds at least a full
            // page, and more rows are expected. Example: first 42, 8 visible, total 50 gives 50 >=
            // 50 and 50 >= 50, so a load starts.
            if( ((firstVisibleItem + visibleItemCount) >= totalItemCount) && (totalItemCount >= itemsPerPage) && (isExistMoreItem) ) {
                if(!loadingMore) {
                    // Starts the local page load and also asks the sync service for up to 100 rows
                    // after lastDate; the service's SYNC_DIARY_OK broadcast later rebuilds the
                    // list through the receiver.
                    loadingMore = true;
                    new Thread(null, loadMoreListItems).start();

                    Intent intent = new Intent(getActivity(), SyncService.class);
                    intent.putExtra("act", "syncDiaryAll");
                    intent.putExtra("limitCount", ""+itemsPerPage*2);
                    intent.putExtra("lastDate", lastDate);
                    getActivity().startService(intent);
                }
            }
        }
        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {}
    };
    public AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // A long-press can also reach this listener because onItemLongClick returns false;
            // this check makes taps do nothing while the action mode is open.
            if (isOpenActionMode) return;
        }
    };
    public AdapterView.OnItemLongClickListener itemLongClickListener = new AdapterView.OnItemLongClickListener(){
        @Override
        public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
            // Stores the pressed row because the action mode callbacks receive no position.
            mActionMode = getActivity().startActionMode(mActionCallback);
            mPosition = position;

            return false;
        }
    };

    ActionMode.Callback mActionCallback = new ActionMode.Callback() {
        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            MenuInflater inflater = mode.getMenuInflater();
            inflater.inflate(R.menu.planlist_edit, menu);
            isOpenActionMode = true;

            return true;
        }

        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            // Returning false tells the framework the menu was not changed.
            return false;
        }

        @Override
        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
            switch (item.getItemId()) {
                case R.id.delete: {
                    AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());
                    alert.setMessage(getResources().getString(R.string.delete_confirm))
                            .setPositiveButton(getResources().getString(R.string.yes), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    deleteItem(mPosition);
                                }
                            })
                            .setNegativeButton(getResources().getString(R.string.no), null).show();
                    break;
                }
                case R.id.modify:
                    modify(mPosition);
                    break;
            }
            // The mode ends as soon as the dialog is shown, so the dialog's Yes handler relies on
            // mPosition rather than on the mode.
            mode.finish();

            return false;
        }

        @Override
        public void onDestroyActionMode(ActionMode mode) {
            isOpenActionMode = false;
        }
    };

    protected Runnable loadMoreListItems = new Runnable() {
        @Override
        public void run() {
            // Runs on a worker thread. It pauses one second, then hands off to returnRes on the UI
            // thread through handler, which needs no activity once the screen is gone.
            try {
                Thread.sleep(1000);
            } catch (InterruptedException e) {}

            handler.post(returnRes);
        }
    };
    protected Runnable returnRes = new Runnable() {
        @Override
        public void run() {
            // Appends the next page to item and adds its row count to currentIndex on the UI
            // thread, refreshes the adapter, then hides the progress dialog through handler code 0.
            currentIndex += setListItems();
            adapter.notifyDataSetChanged();
            handler.sendEmptyMessage(0);

            // A running total below one page ends paging: 30 rows sets the flag false, while 50
            // plus 20 = 70 leaves it true.
            if(currentIndex < itemsPerPage) isExistMoreItem = false;
            loadingMore = false;
        }
    };
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // Clears items already added by the host so that only the diary menu shows.
        menu.clear();
        inflater.inflate(R.menu.diary_list, menu);
        menu.findItem(R.id.calendar).setTitle(R.string.calendar);

        // SearchView
        mSearch = menu.findItem(R.id.search);
        mSearchView = (SearchView) mSearch.getActionView();
        mSearchView.setQueryHint(getString(R.string.search));

        mSearchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextChange(String newText) {
                // Text changes are consumed without acting, so filtering happens only on submit.
                return true;
            }
            @Override
            public boolean onQueryTextSubmit(String query) {
                // Reloads the list filtered by the query, then collapses the search box and drops
                // focus so the keyboard closes.
                showListKeyword(query);

                mSearchView.onActionViewCollapsed();
                mSearchView.clearFocus();
                return true;
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.add:
                openActivity(DiaryWriteActivity.class);
                break;
            case R.id.calendar:
                switchContent(new DiaryCalendar());
                break;
            case R.id.sync:
                // A manual sync requests up to 100 entries with no lastDate, unlike the
                // scroll-triggered request; the result arrives through the receiver.
                Intent intent = new Intent(getActivity(), SyncService.class);
                intent.putExtra("act", "syncDiaryAll");
                intent.putExtra("limitCount", ""+itemsPerPage*2);
                getActivity().startService(intent);
                break;
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }
}
