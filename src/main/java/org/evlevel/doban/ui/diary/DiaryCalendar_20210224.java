/*
 * Shows a month calendar of diary entries, marking each day by how many entries it has, with an
 * entry list underneath. Setting up a month, on resume or on the arrow buttons, fetches the whole
 * month on a worker thread; the handler then recounts the marks and fills the list. A tapped day
 * fetches only that day's entries into the list. A list row opens its entry, the add button opens
 * the editor for the selected day, and the reload menu item refetches the month. The shown month
 * is kept through recreation by the "ym" argument and saved state.
 */
package org.evlevel.doban.ui.diary;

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
import android.widget.ImageButton;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;
import org.evlevel.doban.ApplicationLoader;
import org.evlevel.doban.R;
import org.evlevel.doban.ui.adapter.ListItem;
import org.evlevel.doban.ui.calendar.CalendarFragment;
import org.evlevel.doban.utils.HttpUtils;
import org.evlevel.doban.utils.MyListAdapter;
import org.evlevel.tools.BasicUtils;
import org.evlevel.tools.DateUtils;
import org.evlevel.tools.string.StringUtils;

public class DiaryCalendar_20210224 extends CalendarFragment {
    final String TAG = "DiaryCalendar";
    ListView listView;
    Handler handler;
    MyListAdapter adapter;
    ArrayList<ListItem> items;

    ArrayList<Diary> mListData = new ArrayList<>();
    // The list of the latest month load, from which the per-day marks are counted.
    ArrayList<Diary> mMonthData;
    /**
     * Entry counts per day of month; 32 slots hold days 1 to 31, and slot 0 is never counted.
     */
    int mAct[] = new int[32];

    String showYm = null;
    /**
     * Holds the day last tapped on the grid; the add button sends it to the editor, and
     * initCalendar clears it whenever a month is set up.
     */
    String selectedYmd = null;

    public static DiaryCalendar_20210224 newInstance(String param1) {
        DiaryCalendar_20210224 fragment = new DiaryCalendar_20210224();
        Bundle args = new Bundle();
        args.putString("ym", param1);
        fragment.setArguments(args);
        return fragment;
    }

    public DiaryCalendar_20210224() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setLayout(R.layout.calendar_view_diary);

        // The month defaults to today, is replaced by the saved "ym" after recreation, and
        // otherwise by the "ym" argument from newInstance.
        showYm = DateUtils.getToday("yyyyMM");
        if(savedInstanceState != null) {
            showYm = savedInstanceState.getString("ym");
        } else {
            if(getArguments() != null) {
                showYm = getArguments().getString("ym");
            }
        }

        // Message 0 rebuilds the per-day marks and the list after a whole-month load; message 1
        // redraws the list only, after a single-day load; message 112 reports a failed load.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // Each message carries the list its load filled. Its list is shown only while no
                // later load has started, and its marks only while no later month load has, so a
                // day tapped during a month load keeps its list and gets the month's marks.
                if(msg.obj != (msg.what == 0 ? mMonthData : mListData)) return;
                switch(msg.what) {
                    case 0:
                        setActData();
                        if(msg.obj == mListData) showList();
                        break;

                    case 1:
                        showList();
                        break;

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
        // Because onStart precedes onResume, the base calendar is initialised and moved to showYm
        // before initCalendar fetches that month.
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
        // The month is refetched on every resume, so the list and marks reflect changes made while
        // the screen was hidden.
        initCalendar();

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = super.onCreateView(inflater, container, savedInstanceState);

        setUI(view);

        return view;
    }

    public void setUI(View view) {
        setTitle(R.string.diary);

        listView = (ListView) view.findViewById(R.id.listview_plan);
        listView.setOnItemClickListener(this);

        // + 버튼
        ImageButton btnAdd = (ImageButton) view.findViewById(R.id.btn_add);
        // The add button is routed to onClick, which opens the editor with the currently selected
        // day.
        btnAdd.setOnClickListener(this);
    }

    public void showList() {
        items = new ArrayList<>();

        if(mListData != null && mListData.size() > 0) {
            for(Diary p : mListData) {
                // Each row carries the entry id for onItemClick, and the register date is
                // reformatted for display.
                items.add(new ListItem(p.getId(), p.getTitle(), DateUtils.dateFormat(p.getRegdate(), "yyyy-MM-dd HH:mm")));
            }
        }
        // A new adapter over a new items list replaces the old one; onItemClick reads items by
        // position, so the two must always be built together.
        adapter = new MyListAdapter(getActivity(), R.layout.list_item_diary, items);

        listView.setAdapter(adapter);
    }

    /**
     * 캘린더에 뿌려줄 active정보 설정
     */
    public void setActData() {
        mAct = new int[32];

        if(mMonthData != null && mMonthData.size() > 0) {
            for(Diary p : mMonthData) {
                String regDate = p.getRegdate();
                if(regDate != null && regDate.length() >= 8) {
                    // The day comes from characters 6 and 7 of the register date, so "15" there
                    // adds one to mAct[15]; dates shorter than 8 characters are skipped by the
                    // check above.
                    int day = Integer.parseInt(regDate.substring(6, 8));
                    mAct[day]++;
                }
            }
        }

        // The counts are handed to the calendar base, and its adapter is rebuilt so the marks are
        // redrawn.
        setActVal(mAct, null);
        super.initCalendarAdapter(this.getActivity());
    }

    public void initCalendar() {
        selectedYmd = null;
        getList(getYm(), true);
        // The grid is redrawn for the new month right away, before the fetch returns, and redrawn
        // again by setActData when the month's list arrives.
        super.initCalendarAdapter(this.getActivity());
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        switch(parent.getId()) {
            case R.id.calendar_gridview:
                // A grid tap fetches just that day's entries; the marks keep the month's counts.
                setSelectedDay(position);
                selectedYmd = getYmd(position);

                getList(selectedYmd, false);
                break;

            case R.id.listview_plan:
                Long sn = items.get(position).getId();
                // The viewer opens only for positive ids, with the id sent as a string under "id".
                if(sn > 0) {
                    openActivity(DiaryViewActivity.class, "id", "" + sn);
                }
                break;

        }
    }

    @Override
    public void onClick(View view) {
        switch(view.getId()) {
            case R.id.calendar_btn_next:
            case R.id.calendar_btn_next_bg: // [>]
                // Both the arrow and its background area move the month; initCalendar then
                // refetches it and clears the selected day.
                moveNextMonth();
                initCalendar();
                break;

            case R.id.calendar_btn_pre:
            case R.id.calendar_btn_pre_bg: // [<]
                moveLastMonth();
                initCalendar();
                break;

            case R.id.btn_add:
               // If no day has been tapped since the month was last set up, selectedYmd is null,
               // so the editor receives a null "ymd".
               openActivity(DiaryWriteActivity.class, "ymd", selectedYmd);
               break;

        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putString("ym", getYm());
        // Updating showYm lets onStart's moveYm return to the month on screen rather than the
        // month first opened.
        showYm = getYm();

        super.onSaveInstanceState(outState);
    }



    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.reload, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch(item.getItemId()) {
            case R.id.reload:
                // A reload keeps the selected day and the current grid, unlike initCalendar; the
                // month's list replaces any day list, and the marks are recounted on arrival.
                getList(getYm(), true);
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    public void getList(final String date, final boolean refreshAct) {
        // Cleared at once on the calling thread; the worker fills this same list, and only this
        // one, before posting it to the handler.
        mListData = new ArrayList();
        final ArrayList<Diary> list = mListData;
        if(refreshAct) mMonthData = list;
        // With an empty date the cleared list is shown at once, and no request is sent.
        if(StringUtils.isNullOrEmpty(date)) {
            showList();
            return;
        }

        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // 데이터 읽기
                    HashMap<String, String> map = new HashMap();
                    map.put("date" , date);

                    String apiResult = HttpUtils.doPost("https://app.example/mobile/diary_list/", map);
                    if(!StringUtils.isNullOrEmpty(apiResult)) {
                        // 데이터 분석
                        JSONObject jsonObject = new JSONObject(apiResult);
                        // "data" is taken as text and parsed again as an array; a missing sn,
                        // title or regdate in any element throws, and the catch below posts
                        // message 112.
                        JSONArray array = new JSONArray(jsonObject.getString("data"));

                        for(int i=0; i<array.length(); i++) {
                            JSONObject o = array.getJSONObject(i);

                            Diary diary = new Diary();
                            diary.setId(o.getLong("sn"));
                            diary.setTitle(o.getString("title"));
                            diary.setRegdate(o.getString("regdate"));
                            list.add(diary);
                        }

                        if(refreshAct) {
                            handler.sendMessage(handler.obtainMessage(0, list));
                        } else {
                            handler.sendMessage(handler.obtainMessage(1, list));
                        }

                    } else {
                        handler.sendMessage(handler.obtainMessage(112, list));
                    }

                } catch(Exception e) {
                    // On a failure the screen keeps its previous list and shows the failure.
                    e.printStackTrace();
                    handler.sendMessage(handler.obtainMessage(112, list));
                }

            }
        }).start();

    }
}
