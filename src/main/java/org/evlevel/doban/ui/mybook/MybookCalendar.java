/*
 * Shows a month calendar whose day cells carry counts of mybook, practice and diary entries, with
 * a list of entries underneath. getList posts a date to the server on a worker thread, parses
 * three arrays into new lists and messages the handler, which redraws markers and list on the main
 * thread. A month load (act true) also makes its lists the month lists that setActData counts; a
 * day tap loads only that day's list, so the markers stay from the month. Each call replaces the
 * list fields, and the handler drops any message whose diary list is no longer current, so only
 * the latest load is shown. onCreate sets the handler and starting month, onStart moves the
 * calendar there, and onResume starts the month load.
 */
package org.evlevel.doban.ui.mybook;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;
import org.evlevel.doban.ApplicationLoader;
import org.evlevel.doban.R;
import org.evlevel.doban.ui.adapter.ListItem;
import org.evlevel.doban.ui.calendar.CalendarFragment;
import org.evlevel.doban.ui.dialogs.MybookDialog;
import org.evlevel.doban.ui.diary.Diary;
import org.evlevel.doban.ui.diary.DiaryViewActivity;
import org.evlevel.doban.ui.webview.WebViewActivity;
import org.evlevel.doban.utils.HttpUtils;
import org.evlevel.tools.BasicUtils;
import org.evlevel.tools.DateUtils;
import org.evlevel.tools.string.StringUtils;

public class MybookCalendar extends CalendarFragment {
    MybookListAdapter adapter;
    Handler handler;
    /**
     * Sorted rows backing the list view; onItemClick indexes into it, so it must be the same list
     * the current adapter holds, which showList ensures by building the adapter after sortItem.
     */
    ArrayList<ListItem> items;
    ListView listView;
    final String TAG = "MybookCalendar";
    /**
     * Lists of the latest load, month or day; getList replaces them on every call, and the diary
     * list's identity tells the handler which load a message belongs to.
     */
    ArrayList<Diary> mListDiary = new ArrayList<>();
    ArrayList<Mybook> mListMybook = new ArrayList<>();
    ArrayList<HanggongRecord> mListHg = new ArrayList<>();
    // The lists of the latest month load, from which the day markers are counted.
    ArrayList<Diary> mMonthDiary;
    ArrayList<Mybook> mMonthMybook;
    ArrayList<HanggongRecord> mMonthHg;

    /**
     * Year-month in yyyyMM form that onStart moves the calendar to; saved state is used first,
     * then the newInstance argument, else today.
     */
    String showYm = null;
    /**
     * Date of the tapped day, cleared whenever initCalendar starts a month load.
     */
    String selectedYmd = null;

    /**
     * Passes the starting year-month in yyyyMM form, read back in onCreate when there is no saved
     * state.
     */
    public static MybookCalendar newInstance(String ym) {
        MybookCalendar fragment = new MybookCalendar();
        Bundle args = new Bundle();
        args.putString("ym", ym);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setLayout(R.layout.calendar_view_diary);
        showYm = DateUtils.getToday("yyyyMM");
        // Saved state wins over the argument, since it holds the month shown when the fragment was
        // last saved.
        if (savedInstanceState != null) {
            showYm = savedInstanceState.getString("ym");
        } else if (getArguments() != null) {
            showYm = getArguments().getString("ym");
        }
        // All messages are sent from the worker thread in getList; list and calendar views are
        // touched only here on the handler's thread. Each message carries its load's diary list as
        // obj: the list is shown only for the latest load, and the markers are set by the latest
        // month load even when a day was tapped since.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // Example: a month load starts, then a day is tapped; the day load replaces
                // mListDiary but not mMonthDiary, so the month's message 0 still sets markers but
                // skips showList, while the day's message 1 shows the list.
                if (msg.obj != (msg.what == 0 ? mMonthDiary : mListDiary)) {
                    return;
                }
                switch (msg.what) {
                    case 0: // 캘린더 새로고침
                        setActData();
                        if (msg.obj == mListDiary) {
                            showList();
                        }
                        break;
                    case 1: // 목록보기
                        showList();
                        break;
                    // Sent for an empty response or any exception; it passes the check above only
                    // when the failed load is still the latest list load.
                    case 112:
                        BasicUtils.showToast(ApplicationLoader.applicationContext, R.string.fail_msg);
                        break;
                }
            }
        };
    }

    @Override
    public void onStart() {
        super.onStart();
        // The base calendar is initialised and moved to the stored month here; the month load
        // itself starts in onResume.
        super.init();
        moveYm(showYm);
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onResume() {
        super.onResume();
        initCalendar();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = super.onCreateView(inflater, container, savedInstanceState);
        setUI(v);
        return v;
    }

    public void setUI(View v) {
        setTitle(R.string.record_search);
        listView = v.findViewById(R.id.listview_plan);
        listView.setOnItemClickListener(this);
    }

    public void showList() {
        // Rebuilds the rows from the current lists; each row's value keeps the raw date used to
        // open it later, and its order key is the formatted date followed by the type digit 1, 2
        // or 3.
        items = new ArrayList<>();
        // 마이북 목록
        if (this.mListMybook != null && this.mListMybook.size() > 0) {
            for (Mybook data : mListMybook) {
                String ymd = DateUtils.dateFormat(data.getYmd(), "yyyy-MM-dd");
                ListItem item = new ListItem(data.getId(), data.getShortTitle(), ymd, 1);
                item.setValue(data.getYmd());
                item.setOrder(ymd+"1");
                items.add(item);
            }
        }
        // 행공 목록
        if (this.mListHg != null && this.mListHg.size() > 0) {
            for (HanggongRecord data : mListHg) {
                String ymd = DateUtils.dateFormat(data.getYmd(), "yyyy-MM-dd");
                // Counts of 3 and 2 give the caption 3행공 / 2본수련.
                String memo = data.getHgCount() + "행공 / " + data.getMainCount() + "본수련";
                ListItem item = new ListItem(data.getId(), memo, ymd, 2);
                item.setValue(data.getYmd());
                item.setOrder(ymd+"2");
                items.add(item);
            }
        }
        // 일기 목록
        if (this.mListDiary != null && this.mListDiary.size() > 0) {
            for (Diary data : mListDiary) {
                String ymd = DateUtils.dateFormat(data.getRegdate(), "yyyy-MM-dd");
                ListItem item = new ListItem(data.getId(), data.getShortTitle(), ymd, 3);
                item.setValue(data.getRegdate());
                item.setOrder(ymd+"3");
                items.add(item);
            }
        }

        sortItem();

        // A new adapter on every call, made after sortItem so its positions match items.
        adapter = new MybookListAdapter(getActivity(), R.layout.list_item_mybook, items);
        listView.setAdapter(adapter);
    }

    /**
     * Insertion sort: each item goes before the first placed item with a strictly greater order,
     * so ties keep arrival order; reversing then puts the largest order first and ties in reverse
     * arrival order. Time grows quadratically with the row count.
     */
    public void sortItem() {
        ArrayList<ListItem> tempList = new ArrayList<>();
        for (ListItem item : items) {
            boolean isAdded = false;
            int index = 0;
            for (ListItem temp : tempList) {
                if (item.getOrder() < temp.getOrder()) {
                    tempList.add(index, item);
                    isAdded = true;
                    break;
                }
                index++;
            }
            if (!isAdded) {
                tempList.add(item);
            }
        }
        items = tempList;
        Collections.reverse(items);
    }

    /**
     * Counts the latest month load's entries per day of month from the yyyyMMdd date; index 0
     * stays unused, so 32 slots cover days 1 to 31. Dates shorter than 8 characters are skipped.
     */
    public void setActData() {
        // 마이북 (내용이 있는 날)
        int[] dayData1 = new int[32];
        if (mMonthMybook != null && mMonthMybook.size() > 0) {
            for (Mybook data : mMonthMybook) {
                String ymd = data.getYmd();
                if (ymd == null || ymd.length() < 8) {
                    continue;
                }
                // Characters 6 and 7 of yyyyMMdd are the day, so a value ending in 07 adds one to
                // dayData1[7].
                int day = Integer.parseInt(ymd.substring(6, 8));
                dayData1[day] += 1;
            }
        }
        // 행공 (행공 수행한 날)
        int[] dayData2 = new int[32];
        if (mMonthHg != null && mMonthHg.size() > 0) {
            for (HanggongRecord data : mMonthHg) {
                String ymd = data.getYmd();
                if (ymd == null || ymd.length() < 8) {
                    continue;
                }
                int day = Integer.parseInt(ymd.substring(6, 8));
                dayData2[day] += 1;
            }
        }
        // 일기
        int[] dayData3 = new int[32];
        if (mMonthDiary != null && mMonthDiary.size() > 0) {
            for (Diary data : mMonthDiary) {
                String ymd = data.getRegdate();
                if (ymd == null || ymd.length() < 8) {
                    continue;
                }
                int day = Integer.parseInt(ymd.substring(6, 8));
                dayData3[day] += 1;
            }
        }
        // Hands the three count arrays to the base calendar, then sets its adapter up again so the
        // grid shows them.
        setActVal(dayData1, dayData2, dayData3);
        super.initCalendarAdapter(getActivity());
    }

    /**
     * The adapter set up right after the load starts has no new counts yet; they arrive with
     * message 0.
     */
    public void initCalendar() {
        selectedYmd = null;
        getList(getYm(), true);
        super.initCalendarAdapter(getActivity());
    }

   @Override
    public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
        int parentId = parent.getId();
        switch (parentId) {
            case R.id.calendar_gridview: // 날짜 선택
                // The tapped day is marked and its date loaded as a list-only load; if getYmd
                // gives null or empty, getList just shows an empty list.
                setSelectedDay(position);
                selectedYmd = getYmd(position);
                getList(selectedYmd, false);
                break;
            case R.id.listview_plan: // 일정 선택
                // Positions match items because the adapter was built from this same list.
                ListItem item = items.get(position);
                final long itemId = item.getId();
                // Rows with id 0 or less do nothing when tapped.
                if (itemId > 0) {
                    if (item.getType() == 1) {
                        // Mybook rows open by their raw date rather than their id; practice rows
                        // open a fixed history web page; diary rows open by id.
                        String ymd = item.getValue();
                        openActivity(MybookViewActivity.class, "ymd", ymd + "");
                    } else if (item.getType() == 2) {
                        Intent intent = new Intent(getContext(), WebViewActivity.class);
                        intent.putExtra("P_TITLE", getString(R.string.history_title));
                        intent.putExtra("P_URL", "https://members.example/m/event_hg/hg_lists");
                        getActivity().startActivity(intent);
                    } else if (item.getType() == 3) {
                        openActivity(DiaryViewActivity.class, "id", itemId + "");
                    }
                }
                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.calendar_btn_pre:
            case R.id.calendar_btn_pre_bg:
                // Moving the month and then calling initCalendar reloads markers and list for the
                // new month.
                moveLastMonth();
                initCalendar();
                break;
            case R.id.calendar_btn_next:
            case R.id.calendar_btn_next_bg:
                moveNextMonth();
                initCalendar();
                break;
        }
    }

    @Override
    public void onSaveInstanceState(Bundle bundle) {
        // Saves the month actually shown, which differs from showYm after the month buttons, and
        // syncs showYm so a restart returns to it.
        bundle.putString("ym", this.getYm());
        this.showYm = this.getYm();
        super.onSaveInstanceState(bundle);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.reload_add, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.add) {
            MybookDialog dialog = new MybookDialog();
            dialog.show(getActivity().getSupportFragmentManager(), "Mybook");
        } else if (id == R.id.reload) {
            // Runs a month load for the shown month, so the list switches to the whole month even
            // if a day was tapped; selectedYmd is left unchanged.
            getList(getYm(), true);
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Clears all three lists first; with an empty date the list is shown empty and no request is
     * made. The worker fills the lists of its own load, and the handler is told when the response
     * is non-empty and all three arrays parsed, or when the load fails.
     */
    public void getList(String date, boolean act) {
        // Fresh lists on every call: the worker keeps its own final references, so an older worker
        // still running fills lists that are no longer the fields, and its messages fail the
        // handler's identity check.
        final ArrayList<Diary> listDiary = this.mListDiary = new ArrayList<>();
        final ArrayList<Mybook> listMybook = this.mListMybook = new ArrayList<>();
        final ArrayList<HanggongRecord> listHg = this.mListHg = new ArrayList<>();
        // Only a month load becomes the source of the day markers.
        if (act) {
            mMonthDiary = listDiary;
            mMonthMybook = listMybook;
            mMonthHg = listHg;
        }
        // With act set, the month lists are now empty but setActData is not called, so the markers
        // keep their previous counts.
        if (StringUtils.isNullOrEmpty(date)) {
            showList();
            return;
        }

        // Network and parsing run off the main thread; views are touched only by the handler.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    HashMap<String, String> body = new HashMap<>();
                    body.put("date", date);
                    String ret = HttpUtils.doPost("https://members.example/mobile/mybook_list/", body);
                    if (!StringUtils.isNullOrEmpty(ret)) {
                        // Each key's value is read as a string and parsed again as an array; a
                        // missing key throws and ends the load with message 112.
                        JSONObject obj = new JSONObject(ret);
                        String str = obj.getString("diary");
                        JSONArray arr = new JSONArray(str);
                        for (int i = 0; i < arr.length(); i++) {
                            JSONObject obj2 = arr.getJSONObject(i);
                            Diary data = new Diary();
                            data.setId(obj2.getLong("sn"));
                            data.setTitle(obj2.getString("title"));
                            data.setRegdate(obj2.getString("regdate"));
                            listDiary.add(data);
                        }

                        str = obj.getString("mybook");
                        arr = new JSONArray(str);
                        for (int i = 0; i < arr.length(); i++) {
                            JSONObject obj2 = arr.getJSONObject(i);
                            Mybook data = new Mybook();
                            data.setId(obj2.getLong("id"));
                            data.setYmd(obj2.getString("ymd"));
                            data.setMemo1(obj2.getString("memo1"));
                            data.setMemo2(obj2.getString("memo2"));
                            data.setMemo3(obj2.getString("memo3"));
                            listMybook.add(data);
                        }

                        str = obj.getString("hanggong");
                        arr = new JSONArray(str);
                        for (int i = 0; i < arr.length(); i++) {
                            JSONObject obj2 = arr.getJSONObject(i);
                            HanggongRecord data = new HanggongRecord();
                            data.setId(obj2.getLong("sn"));
                            data.setYmd(obj2.getString("tdate"));
                            data.setHgCount(obj2.getString("hgcount"));
                            data.setMainCount(obj2.getString("main_count"));
                            // Only exactly Y counts as true; any other value, lowercase y
                            // included, gives false.
                            data.setReadBook("Y".equals(obj2.getString("read_book")) ? true : false);
                            listHg.add(data);
                        }
                        // The diary list travels as the message object so the handler can tell
                        // this load from later ones.
                        if (act) {
                            handler.obtainMessage(0, listDiary).sendToTarget();
                        } else {
                            handler.obtainMessage(1, listDiary).sendToTarget();
                        }
                    } else {
                        handler.obtainMessage(112, listDiary).sendToTarget();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    handler.obtainMessage(112, listDiary).sendToTarget();
                }
            }
        }).start();
    }
}
