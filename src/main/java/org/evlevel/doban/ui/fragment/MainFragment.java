/*
 * Builds the app's home screen: it inflates the main layout, connects each tile and menu entry to
 * a fragment switch or an activity launch, and fills a horizontal strip with one yellow button per
 * saved plan, an add button and blank fillers. On every resume it fetches the latest notice and,
 * for non-guest accounts, the online room list, each on its own background thread. Worker threads
 * never touch views; they store results in fields and post a message code to the main-thread
 * handler, which then updates the notice text, starts the second room request or relabels the
 * online button. A room counts as open only when its chat id also appears in the chat server's
 * list.
 */
package org.evlevel.doban.ui.fragment;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;
import org.evlevel.doban.ApplicationLoader;
import org.evlevel.doban.R;
import org.evlevel.doban.db.dao.Plan;
import org.evlevel.doban.managers.OnlineLiveManager;
import org.evlevel.doban.models.HanggongModel;
import org.evlevel.doban.models.LevelModel;
import org.evlevel.doban.models.MyHanggongModel;
import org.evlevel.doban.models.PlanModel;
import org.evlevel.doban.models.Room;
import org.evlevel.doban.ui.activities.AudioActivity;
import org.evlevel.doban.ui.activities.MyHanggongActivity;
import org.evlevel.doban.ui.activities.NoticeMainActivity;
import org.evlevel.doban.ui.activities.SettingActivity;
import org.evlevel.doban.ui.activities.WaterSoundActivity;
import org.evlevel.doban.ui.alarm.AlarmListFragment;
import org.evlevel.doban.ui.base.BaseFragment;
import org.evlevel.doban.ui.dialogs.HanggongChoiceDialog;
import org.evlevel.doban.ui.dialogs.MybookDialog;
import org.evlevel.doban.ui.mybook.MybookCalendar;
import org.evlevel.doban.ui.online.OnlineMainActivity;
import org.evlevel.doban.ui.pager.Pager;
import org.evlevel.doban.utils.HttpUtils;
import org.evlevel.tools.BasicUtils;
import org.evlevel.tools.string.StringUtils;

public class MainFragment extends BaseFragment implements View.OnClickListener {
    final String TAG = "MainFragment";
    View mRootVeiw;
    TextView noticeTitle;
    TextView noticeDate;
    HorizontalScrollView scrollView;
    ImageButton btn_next;
    LinearLayout mOnlineLiveLayout;
    Menu menu;

    /**
     * Created in onCreate on the main thread, so it is bound to the main looper and handleMessage
     * runs where views may be changed.
     */
    Handler handler;
    /**
     * Counts every button addBtn has added through this instance, and is never reset here; it
     * decides the narrower width and the left margin.
     */
    int btnCount = 0;
    int roomCount = 0;
    /**
     * Filled by the notice worker thread under the keys "sn", "title" and "date", and read by
     * handler message 0; the thread replaces the map instead of clearing it.
     */
    HashMap<String, String> mNoticeLatest = new HashMap<>();

    /**
     * Every room parsed from the app server's response, before it is checked against the chat
     * server's open list.
     */
    ArrayList<Room> mRoomsTemp = new ArrayList<>();
    /**
     * Only the rooms from mRoomsTemp whose chat id the chat server reported, each marked enabled.
     */
    ArrayList<Room> mRooms = new ArrayList<>();

    OnlineLiveManager onlineLiveManager;

    Button mOnlineNewBtn;

    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // Message codes: 0 shows the fetched notice, 2 starts the open-room check after
                // rooms were parsed, and 3 relabels the online button from roomCount.
                switch (msg.what) {
                    case 0:
                        noticeTitle.setText(mNoticeLatest.get("title"));

                        // The server date is expected as yyyy-MM-dd and is re-rendered as an
                        // abbreviated month and the day number; a date in another form is shown
                        // as it came.
                        String dateString = mNoticeLatest.get("date");
                        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
                        Date date = null;
                        try {
                            date = sdf.parse(dateString);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        SimpleDateFormat sdfNewClient;
                        // Korean and Japanese displays append their day character after the
                        // number; every other language gets the month and day only.
                        if(Locale.getDefault().getLanguage() == "ko")
                            sdfNewClient = new SimpleDateFormat("MMM d일");
                        else if(Locale.getDefault().getLanguage() == "ja")
                            sdfNewClient = new SimpleDateFormat("MMM d日");
                        else
                            sdfNewClient = new SimpleDateFormat("MMM d");
                        String noticeDateText = date == null ? dateString : sdfNewClient.format(date);
                        noticeDate.setText(noticeDateText);
                        break;
                    // Sent only when getRoomList parsed at least one room, so the chat server is
                    // never asked when there is nothing to match.
                    case 2:
                        getOpenRoomList();
                        break;
                    case 3:
                        showOnineNewBtn();
                        break;
                }
            }
        };

        // Its parseJsonRoom turns the rooms JSON array into Room objects for getRoomList.
        onlineLiveManager = new OnlineLiveManager();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Needed so that onCreateOptionsMenu is called for this fragment.
        setHasOptionsMenu(true);
        mRootVeiw = inflater.inflate(R.layout.main, container, false);
        setUI(mRootVeiw);
        return mRootVeiw;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Asks any running audio to stop whenever the home screen becomes visible.
        ApplicationLoader.sendBroadCast(getActivity(), "org.evlevel.doban.BR_MSG_STOP_AUDIO", "AUDIO_STOP");

        initData();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Guests never request rooms, so the online button keeps its default "enter" label.
        if(!ApplicationLoader.accounts.isGuest()) {
            getRoomList();
        }
        getNoticeLatest();

        PlanModel.debug();
        HanggongModel.debug();
        LevelModel.debug();
        MyHanggongModel.debug();
        ApplicationLoader.accounts.debug();
        ApplicationLoader.settings.debug();
    }

    public void setUI(View view) {
        setTitle(getString(R.string.app_title));

        // Stored again because setUI may be called with a view other than the one onCreateView
        // just inflated.
        mRootVeiw = view;
        mOnlineLiveLayout = view.findViewById(R.id.layout_online_live);
        LinearLayout boardLayout = view.findViewById(R.id.layout_board);
        LinearLayout mybookRecordLayout = view.findViewById(R.id.btn_mybook_record);
        LinearLayout mybookSearchLayout = view.findViewById(R.id.btn_mybook_search);

        mOnlineLiveLayout.setOnClickListener(this);
        boardLayout.setOnClickListener(this);
        mybookRecordLayout.setOnClickListener(this);
        mybookSearchLayout.setOnClickListener(this);

        mOnlineNewBtn = view.findViewById(R.id.online_new_btn);
        mOnlineNewBtn.setOnClickListener(this);

        Button btnFormal = view.findViewById(R.id.btn_plan_formal);
        Button btnSimple = view.findViewById(R.id.btn_plan_simple);

        btnFormal.setOnClickListener(this);
        btnSimple.setOnClickListener(this);

        scrollView = view.findViewById(R.id.plan_scroll_view);
        scrollView.setVerticalScrollBarEnabled(false);
        scrollView.setHorizontalScrollBarEnabled(false);

        LinearLayout btnMenu1 = view.findViewById(R.id.btn_menu_1);
        LinearLayout btnMenu2 = view.findViewById(R.id.btn_menu_2);
        LinearLayout btnMenu3 = view.findViewById(R.id.btn_menu_3);
        LinearLayout btnMenu4 = view.findViewById(R.id.btn_menu_4);
        LinearLayout btnMenu5 = view.findViewById(R.id.btn_menu_5);

        btnMenu1.setOnClickListener(this);
        btnMenu2.setOnClickListener(this);
        btnMenu3.setOnClickListener(this);
        btnMenu4.setOnClickListener(this);
        btnMenu5.setOnClickListener(this);

        noticeTitle = view.findViewById(R.id.tv_board_title);
        noticeDate = view.findViewById(R.id.tv_board_date);

        // Must run after the views above are bound, since it inflates nothing and adds buttons
        // straight into the view's plan layout.
        setPlanList(view);
    }

    public void initData() {
        // Gives the account a default level string when none is stored yet.
        if(StringUtils.isNullOrEmpty(ApplicationLoader.accounts.getUserLevel())) {
            ApplicationLoader.accounts.setUserLevel("LEV001");
        }
    }

    public void setPlanList(View v) {
        LinearLayout freeWrapper = v.findViewById(R.id.layout_plan_free);
        btnCount = 0;
        List<Plan> planList = PlanModel.getList();
        // A null list leaves the strip empty, without even the add button.
        if(planList == null) {
            return;
        }
        int i = 0;
        for (Plan plan : planList) {
            addBtn(freeWrapper, plan.getTitle(), plan.getId());
            // i is checked before it is increased, so the loop stops right after the eleventh
            // plan; at most 11 plan buttons are shown.
            if (i++ >= 10)
                break;
        }

        // "add plan" button followed by empty placeholders
        addBtn(freeWrapper, "", 99991234);
        // Pads the strip so the total reaches six buttons when there are few plans. With 2 plans,
        // i is 2 after the loop, the test passes for 2, 3 and 4, and three blanks are added,
        // giving 2 + 1 + 3 = 6; with 0 plans, five blanks are added; from 5 plans up, none.
        while (i++ <= 4) {
            addBtn(freeWrapper, "", 0);
        }
    }

    public void addBtn(LinearLayout layout, String title, long id) {
        // Each button is a quarter of the screen width, so four fit across and the rest scroll
        // sideways.
        int deviceWidth = BasicUtils.getDeviceSizeWith(getActivity()) / 4;
        // The first two buttons are 1 dp narrower, to make up for the 1 dp left margin that every
        // button after the first gets.
        if(btnCount < 2) {
            deviceWidth -= BasicUtils.getDipToPixel(getActivity(), 1.0f);
        }

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(deviceWidth, LinearLayout.LayoutParams.MATCH_PARENT);
        if(btnCount != 0)
            params.setMargins(BasicUtils.getDipToPixel(getActivity(), 1.0f), 0, 0, 0);

        Button btn = new Button(getActivity());
        // 99991234 is the add button's sentinel id; its click opens PlanAddFragment instead of
        // looking up a plan.
        if(id == 99991234)
            btn.setText("╋");
        else
            btn.setText(title);
        btn.setTextSize(14.7f);

        btn.setTextColor(Color.parseColor("#292929"));

        btn.setBackgroundColor(Color.parseColor("#FFCA47"));
        btn.setMinHeight(0);
        btn.setMinimumWidth(0);
        btn.setMinimumHeight(0);
        btn.setPadding(10,5,10,5);
        btn.setAllCaps(false);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The id is captured by the listener, so each button keeps the plan id it was
                // created with.
                if(id == 99991234) {
                    switchContent(new PlanAddFragment());
                    return;
                }
                // Blank fillers carry id 0; if no plan is found for the id, the click does
                // nothing.
                Plan plan = PlanModel.get(id);
                if(plan == null) {
                    return;
                }

                // The choice dialog opens only for a plan with a loop count above zero and exactly
                // 12 in getHCnt, and only when the choice setting is on; any other plan starts
                // playback at once.
                if(plan.getHLoopCnt() > 0 && plan.getHCnt() == 12 && ApplicationLoader.settings.getChoice()) {
                    HanggongChoiceDialog dialog = HanggongChoiceDialog.newInstance(id);
                    dialog.show(getActivity().getSupportFragmentManager(), "dialog");
                } else {
                    playAudio(id);
                }
            }
        });
        layout.addView(btn, params);
        btnCount++;
    }

    @Override
    public void onClick(View v) {
        // Board, record and search entries require a logged-in account; guests get a login toast
        // instead.
        switch (v.getId()) {
            case R.id.btn_plan_formal:
                switchContent(new PlanListFormalFragment());
                break;

            case R.id.btn_plan_simple:
                switchContent(new PlanListSimpleFragment());
                break;

            case R.id.online_new_btn:
            case R.id.layout_online_live:
                openActivity(OnlineMainActivity.class, null);
                break;

            case R.id.layout_board:
                if (!ApplicationLoader.accounts.isGuest()) {
                    openActivity(NoticeMainActivity.class, null);
                } else {
                    BasicUtils.showToast(getActivity(), R.string.please_login);
                }
                break;

            case R.id.btn_menu_1:
                switchContent(new AlarmListFragment());
                break;
            case R.id.btn_menu_2:
                // Both category buttons open the same pager activity, and only the "CATEGORY"
                // extra, "0" or "1", tells them apart.
                openActivity(Pager.class, "CATEGORY", "0");
                break;
            case R.id.btn_menu_3:
                openActivity(Pager.class, "CATEGORY", "1");
                break;
            case R.id.btn_menu_4:
                switchContent(new CenterFragment());
                break;
            case R.id.btn_menu_5:
                openActivity(SettingActivity.class, null);
                break;

            case R.id.btn_mybook_record:
                if(ApplicationLoader.accounts.isGuest()) {
                    BasicUtils.showToast(getActivity(), R.string.please_login);
                } else {
                    MybookDialog dialog = new MybookDialog();
                    dialog.show(getActivity().getSupportFragmentManager(), "Mybook");
                }
                break;
            case R.id.btn_mybook_search:
                if(ApplicationLoader.accounts.isGuest()) {
                    BasicUtils.showToast(getActivity(), R.string.please_login);
                } else {
                    switchContent(new MybookCalendar());
                }
                break;
        }
    }

    public void playAudio(long id) {
        Intent intent = new Intent(getActivity(), AudioActivity.class);
        // CLEAR_TOP with SINGLE_TOP reuses an AudioActivity that is already on top instead of
        // stacking a new one; the plan id goes in the "PLAN_ID" extra.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                | Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra("PLAN_ID", id);
        startActivity(intent);
    }

    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
    }
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Kept so the fragment can reach its menu items later.
        this.menu = menu;
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.main_old, menu);

        MenuItem btnReload = menu.findItem(R.id.reload);
        // The reload item is inflated but hidden, so the reload branch of onOptionsItemSelected
        // runs only if something makes the item visible again.
        btnReload.setVisible(false);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.reload:
                // Repeats the onResume refresh: rooms for non-guest accounts only, and the notice
                // always.
                if(!ApplicationLoader.accounts.isGuest()) {
                    getRoomList();
                }
                getNoticeLatest();
                break;
            case R.id.water:
                // Starts the water sound with the "act" extra set to "play"; any exception from
                // the launch is ignored.
                try {
                    Intent intent = new Intent(getActivity(), WaterSoundActivity.class);
                    intent.putExtra("act", "play");
                    getActivity().startActivity(intent);
                } catch(Exception e) {
                }
                break;
            case R.id.myhg:
                startActivity(new Intent(getActivity(), MyHanggongActivity.class));
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    public void getNoticeLatest() {
        Log.e(TAG, "getNoticeLatest");
        // Resets the online button label and both room lists before the request, just as
        // getRoomList does.
        hideOnineNewBtn();
        mRoomsTemp = new ArrayList<>();
        mRooms = new ArrayList<>();
        Thread thread = new Thread(new Runnable() {
            public void run() {
                try {
                    String result = HttpUtils.doPost("https://app.example/mobile/notice_latest/", null);
                    Log.e(TAG, result);
                    JSONObject obj = new JSONObject(result);
                    // A response without "item" quietly leaves the previous notice on screen.
                    if(!obj.has("item")) {
                        return;
                    }

                    JSONObject item = obj.getJSONObject("item");
                    if(item != null) {
                        // A new map is built before it is published, so the handler reads either
                        // the old notice or a complete new one.
                        mNoticeLatest = new HashMap<>();
                        mNoticeLatest.put("sn", item.getString("sn"));
                        mNoticeLatest.put("title", item.getString("title"));
                        mNoticeLatest.put("date", item.getString("date"));
                        // Message 0 moves the view update onto the main thread.
                        handler.sendEmptyMessage(0);
                    }
                } catch(Exception e) {
                    e.printStackTrace();
                }
            }
        });
        thread.start();
    }

    public void getRoomList() {
        Log.e(TAG, "getRoomList");
        hideOnineNewBtn();
        mRoomsTemp = new ArrayList<>();
        mRooms = new ArrayList<>();
        Thread thread = new Thread(new Runnable() {
            public void run() {
                try {
                    String result = HttpUtils.doPost("https://app.example/api/online/rooms", null);
                    Log.e(TAG, result);
                    JSONObject obj = new JSONObject(result);
                    if(!obj.has("rooms")) {
                        return;
                    }

                    JSONArray rooms = obj.getJSONArray("rooms");
                    if(rooms != null) {
                        // The parsed list replaces mRoomsTemp; getOpenRoomList later reads it on
                        // another thread.
                        mRoomsTemp = onlineLiveManager.parseJsonRoom(rooms);
                        // With no rooms, nothing is posted and the button keeps the "enter" label
                        // set by hideOnineNewBtn.
                        if(mRoomsTemp.size() > 0) {
                            handler.sendEmptyMessage(2);
                        }
                    }
                } catch(Exception e) {
                    e.printStackTrace();
                }
            }
        });
        thread.start();
    }

    public void getOpenRoomList() {
        Log.e(TAG, "getOpenRoomList");
        // The rooms this check matches; a refresh replaces mRoomsTemp, and a check that ends
        // after that leaves mRooms and the count to the refresh.
        final ArrayList<Room> roomsTemp = mRoomsTemp;
        // Called from the handler, so the request is moved off the main thread again.
        Thread thread = new Thread(new Runnable() {
            public void run() {
                try {
                    String result = HttpUtils.doPost("https://chat.example:8004/rooms", null);
                    Log.e(TAG, result);
                    // An empty reply sends no message, so the label stays "enter".
                    if(!StringUtils.isNullOrEmpty(result)) {
                        JSONObject obj = new JSONObject(result);
                        // The "rooms" value is read as a string and parsed again as a JSON array
                        // of chat room ids.
                        JSONArray rooms = new JSONArray(obj.getString("rooms"));
                        ArrayList<Room> openRooms = new ArrayList<>();
                        for(int i = 0; i < rooms.length(); i++) {
                            String chatRoomId = rooms.getString(i);
                            // The first empty id ends the scan, and ids after it are ignored.
                            if(StringUtils.isNullOrEmpty(chatRoomId)) {
                                break;
                            }
                            // Each open chat id is compared with every parsed room, and each match
                            // is marked enabled and appended to this run's list, which then
                            // replaces mRooms.
                            for(Room room : roomsTemp) {
                                if(chatRoomId.equals(room.getChatRoomId())) {
                                    room.setEnabled(true);
                                    openRooms.add(room);
                                }
                            }
                        }
                        if(roomsTemp != mRoomsTemp) {
                            return;
                        }
                        mRooms = openRooms;
                        Log.e(TAG, "Room size : " + mRooms.size());
                        // Stored in a field because handler message 3 carries no data;
                        // showOnineNewBtn reads the count from here.
                        roomCount = mRooms.size();
                        handler.sendEmptyMessage(3);
                    }
                } catch(Exception e) {
                    e.printStackTrace();
                }
            }
        });
        thread.start();
    }

    public void showOnineNewBtn() {
        // One or more matched open rooms switch the label to the "room created" text; zero matches
        // restore "enter".
        if(roomCount > 0) {
            mOnlineNewBtn.setText(R.string.room_created);
        } else {
            mOnlineNewBtn.setText(R.string.enter);
        }
    }

    public void hideOnineNewBtn() {
        // Restores the default label while a refresh is in progress, so an old room state is not
        // shown.
        mOnlineNewBtn.setText(R.string.enter);
    }
}
