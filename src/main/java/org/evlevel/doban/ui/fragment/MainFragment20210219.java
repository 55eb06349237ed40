/*
 * Builds the home screen: a page header, a row of plan shortcut buttons, a seven-day history
 * strip, a user counter and an online-live room indicator. Network fetches run on plain worker
 * threads. Each one writes its result into a shared field (userCount, mHistoryData, mRoomsTemp,
 * mRooms) and then posts a what-code to the main-thread handler, which updates the views. Room
 * loading has two stages: getRoomList posts 2, the handler calls getOpenRoomList, and that one
 * posts 3 to showRooms. setUI, run from onCreateView, must look up the views before onStart builds
 * the pager and onResume starts the fetches.
 */
package org.evlevel.doban.ui.fragment;

import android.content.BroadcastReceiver;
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
import android.webkit.WebView;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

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
import org.evlevel.doban.ui.activities.UserMapActivity;
import org.evlevel.doban.ui.activities.WaterSoundActivity;
import org.evlevel.doban.ui.alarm.AlarmListFragment;
import org.evlevel.doban.ui.base.BaseFragment;
import org.evlevel.doban.ui.dialogs.HanggongChoiceDialog;
import org.evlevel.doban.ui.dialogs.RoomListDialog;
import org.evlevel.doban.ui.diary.DiaryCalendar;
import org.evlevel.doban.ui.diary.DiaryWriteActivity;
import org.evlevel.doban.ui.online.OnlineMainActivity;
import org.evlevel.doban.ui.pager.Pager;
import org.evlevel.doban.ui.webview.WebViewActivity;
import org.evlevel.doban.utils.HttpUtils;
import org.evlevel.tools.BasicUtils;
import org.evlevel.tools.DateUtils;
import org.evlevel.tools.string.StringUtils;

public class MainFragment20210219 extends BaseFragment implements  View.OnClickListener {

  final String TAG = "MainFragment";

  // ########## 리소스
  View mRootVeiw;
  private WebView mWebView;


  /**
   * Last count read from the server as text. A worker thread writes it before posting message 0,
   * and the handler reads it.
   */
  String userCount = "0";
  LinearLayout mUserMapLayout;
  TextView userCounterView;

  /**
   * Dates in yyyyMMdd form from the weekly history response; setHistory compares each of the last
   * seven days against this list.
   */
  ArrayList<String> mHistoryData = new ArrayList<>();


  /**
   * Created in onCreate. What-codes: 0 shows userCount, 1 redraws the history strip, 2 starts the
   * open-room check, 3 shows the live-room indicator.
   */
  Handler handler;

  LinearLayout diaryAddBtn;
  LinearLayout historyAddBtn;

  HorizontalScrollView scrollView;
  /**
   * Counts every button addBtn has added on this instance; the first two get a narrower width and
   * all but the first get a left margin.
   */
  int btnCount = 0;
  ImageButton waterSoundBtn;

  Button planFormalBtn;

  ImageButton preBtn;
  ImageButton nextBtn;

  /**
   * Current header page, kept in preferences under "pager_position" when the user swipes.
   */
  private int mPagerPosition = 0;
  /**
   * Number of header pages the adapter reports; 3 normally, cut to 1 in onCreateView for guest or
   * offline accounts.
   */
  private int mPagerSize = 3;
  private ViewPager mPager;

  Menu menu;
  LinearLayout mOnlineLiveLayout;
  BroadcastReceiver receiver;

  /**
   * mRoomsTemp holds every room parsed from the rooms API, while mRooms holds only the rooms whose
   * chat room is open. getRoomList replaces both with new lists.
   */
  ArrayList<Room> mRoomsTemp = new ArrayList<>();
  ArrayList<Room> mRooms = new ArrayList<>();
  OnlineLiveManager onlineLiveManager;


  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
  }


  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    // The no-argument Handler binds to the looper of the creating thread; onCreate runs on the
    // main thread, so every case below may touch views.
    handler = new Handler(){
      @Override
      public void handleMessage(Message msg) {
        switch (msg.what){
          case 0:
            userCounterView.setText(userCount);
            break;
          case 1:
            setHistory();
            break;
          case 2:
            getOpenRoomList();
            break;
          case 3: showRooms(); break;
          default:
            break;
        }

      }
    };

    onlineLiveManager = new OnlineLiveManager();

  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    super.setHasOptionsMenu(true);
    mRootVeiw = inflater.inflate(R.layout.main, container, false);

    // Every branch below assigns mPagerPosition, so the page opened is 0 for guest or offline, 2
    // when the event flag is set, and 1 otherwise.
    mPagerPosition = ApplicationLoader.preferences.get("pager_position", 0);

    if (ApplicationLoader.accounts.isGuest() || ApplicationLoader.accounts.isOffline() ) {
      mPagerSize = 1;
      mPagerPosition = 0;
    } else {
        if(ApplicationLoader.accounts.getEventFlag()) {
          mPagerPosition = 2;
        }else {
          mPagerPosition = 1;
        }
    }

    // Must run before returning the view: onStart, onResume and the handler all use the fields
    // setUI fills.
    setUI(mRootVeiw);


    return mRootVeiw;
  }

  @Override
  public void onStart() {
    super.onStart();

    // Asks any playing audio to stop each time the home screen becomes visible.
    ApplicationLoader.sendBroadCast(getActivity(), "org.evlevel.doban.BR_MSG_STOP_AUDIO", "AUDIO_STOP");

    initData();
    // Builds a fresh adapter on every start and jumps to mPagerPosition.
    setPager();
  }

  @Override
  public void onResume() {
    super.onResume();

    getDailyCount();

    // Guests get only the daily count; history and live rooms need an account.
    if(!ApplicationLoader.accounts.isGuest()) {
      getHistoryData();
      getRoomList();
    }

    PlanModel.debug();
    HanggongModel.debug();
    LevelModel.debug();
    MyHanggongModel.debug();
    ApplicationLoader.accounts.debug();
    ApplicationLoader.settings.debug();
  }

  public void setUI(View view) {
    setTitle(R.string.app_name);

    mRootVeiw = view;
    userCounterView = view.findViewById(R.id.text_usermap_count);
    mUserMapLayout = view.findViewById(R.id.layout_usermap);
    mUserMapLayout.setOnClickListener(this);

    // Online Live part
    mOnlineLiveLayout = view.findViewById(R.id.layout_online_live);
    mOnlineLiveLayout.setOnClickListener(this);
    // Stays hidden until getOpenRoomList finds at least one open room and showRooms swaps it in
    // for the user map layout.
    mOnlineLiveLayout.setVisibility(View.INVISIBLE);

    TextView tvOnlinLive = view.findViewById(R.id.tv_online_live);
    tvOnlinLive.setSelected(true);

    planFormalBtn = view.findViewById(R.id.btn_plan_formal);

    Button planSimpleBtn = (Button) view.findViewById(R.id.btn_plan_simple);
    Button planOnlineBtn = (Button) view.findViewById(R.id.btn_plan_online);

    preBtn = view.findViewById(R.id.top_pre);
    nextBtn = view.findViewById(R.id.top_next);

    // These starting states assume page 0; showTopBtn below corrects them for the real position.
    preBtn.setVisibility(View.INVISIBLE);
    nextBtn.setVisibility(View.VISIBLE);


    preBtn.setOnClickListener(this);
    nextBtn.setOnClickListener(this);


    diaryAddBtn = (LinearLayout)view.findViewById(R.id.btn_diary_add);
    historyAddBtn = (LinearLayout) view.findViewById(R.id.btn_history_add);



    planFormalBtn.setOnClickListener(this);
    planSimpleBtn.setOnClickListener(this);
    planOnlineBtn.setOnClickListener(this);
    diaryAddBtn.setOnClickListener(this);
    historyAddBtn.setOnClickListener(this);

    //scrollView 설정
    scrollView = (HorizontalScrollView) view.findViewById(R.id.plan_scroll_view);
    scrollView.setVerticalScrollBarEnabled(false);
    scrollView.setHorizontalScrollBarEnabled(false);

    LinearLayout btnCalendar = (LinearLayout) view.findViewById(R.id.btn_menu_1);
    LinearLayout btnGan = (LinearLayout) view.findViewById(R.id.btn_menu_2);
    LinearLayout btnAlram = (LinearLayout) view.findViewById(R.id.btn_menu_3);
    LinearLayout btnContent = (LinearLayout) view.findViewById(R.id.btn_menu_4);
    LinearLayout btnHowTo = (LinearLayout) view.findViewById(R.id.btn_menu_5);


    btnCalendar.setOnClickListener(this);
    btnGan.setOnClickListener(this);
    btnAlram.setOnClickListener(this);
    btnContent.setOnClickListener(this);
    btnHowTo.setOnClickListener(this);

    mPager = (ViewPager)view.findViewById(R.id.pager);
    mPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
      @Override
      public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

      }

      @Override
      public void onPageSelected(int position) {
        // A swipe updates the position, the arrow buttons and the saved preference together, so a
        // later setPager reopens the same page.
        mPagerPosition = position;
        showTopBtn();

        ApplicationLoader.preferences.set("pager_position", mPagerPosition);
      }

      @Override
      public void onPageScrollStateChanged(int state) {

      }
    });

    showTopBtn();

    // 플랜 바로가기 버튼 목록 설정
    setPlanList(view);
  }

  public void setPager() {
    // A new adapter is set on each call, so arrow clicks and reload recreate the page fragments
    // before moving to mPagerPosition.
    mPager.setAdapter(new PagerAdapter(getChildFragmentManager()));
    mPager.setCurrentItem(mPagerPosition);

  }


  /**
   * With 3 pages, position 0 shows only next, 1 shows both and 2 shows only previous. With 1 page,
   * position 0 equals the last index, but the final check hides both arrows.
   */
  public void showTopBtn() {

    if(mPagerPosition == 1) {
      preBtn.setVisibility(View.VISIBLE);
      nextBtn.setVisibility(View.VISIBLE);
    }else {
      if (mPagerPosition == (mPagerSize - 1)) {
        preBtn.setVisibility(View.VISIBLE);
        nextBtn.setVisibility(View.INVISIBLE);
      } else {
        preBtn.setVisibility(View.INVISIBLE);
        nextBtn.setVisibility(View.VISIBLE);
      }
    }

    if(mPagerSize < 2) {
      preBtn.setVisibility(View.INVISIBLE);
      nextBtn.setVisibility(View.INVISIBLE);
    }
  }


  public void initData() {
      // Falls back to level "LEV001" when the stored level is null or empty.
      if(StringUtils.isNullOrEmpty(ApplicationLoader.accounts.getUserLevel())) {
        ApplicationLoader.accounts.setUserLevel("LEV001");
      }
  }



  /**
   * Adds one shortcut button per plan and then pads with blank buttons. A null list returns before
   * any button is added.
   */
  public void setPlanList(View v) {
    int limit = 4;
    LinearLayout layoutFreePlan = (LinearLayout) v.findViewById(R.id.layout_plan_free);

    List<Plan> planList = PlanModel.getList();

    if(planList == null) {
      return;
    }


    int i = 0;
    for(Plan plan:planList) {
      addBtn(layoutFreePlan, plan.getTitle(), plan.getId());

      // The button is added before this check, so at most 11 plan buttons appear: the eleventh is
      // added when i reaches 10.
      if(i >= 10) {
        break;
      }
      i++;
    }
    // 빈 버튼으로 최소 개수 채우기
    if(i <= limit){
      for(int j = i; j<= limit; j++ ) {
        addBtn(layoutFreePlan, "", 0);
      }
    }
  }


  public void addBtn(LinearLayout layout, String buttonTitle, long planId){
    // Each button is a quarter of the screen width. On a 1080 px screen that is 270 px, and the
    // first two buttons lose 1 dp to make room for the 1 dp left margins that follow.
    int deviceWidth = (BasicUtils.getDeviceSizeWith(getActivity())/4);
    int buttonWidth =  btnCount < 2 ? (deviceWidth - BasicUtils.getDipToPixel(getActivity(), 1.0F))  : deviceWidth;
    LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(buttonWidth, ViewGroup.LayoutParams.MATCH_PARENT);

    if(btnCount != 0) {
      lp.setMargins(BasicUtils.getDipToPixel(getActivity(), 1.0F), 0, 0, 0);
    }
      Button button = new Button(getActivity());
      button.setText(buttonTitle);
      button.setTextSize(13);
      button.setPadding(0, 0, 0, 0);

      button.setBackgroundColor(Color.rgb(251, 176, 65));
      button.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          // The plan is looked up at click time, not when the button is built, so a plan missing
          // by then makes the click do nothing.
          final Plan plan = PlanModel.get(planId);

          if(plan == null) {
            return;
          }

          // The choice dialog opens only when the plan has a loop count above 0, an HCnt of
          // exactly 12, and the choice setting on. Every other plan goes straight to the audio
          // screen.
          if (plan.getHLoopCnt() > 0 && plan.getHCnt() == 12 && ApplicationLoader.settings.getChoice()) {
            HanggongChoiceDialog.newInstance(planId).show(getActivity().getSupportFragmentManager(), "dialog");
          }else {
            playAudio(planId);
          }
        }
      });


      layout.addView(button, lp);
      btnCount++;



  }

  /**
   * Fills the seven history cells. It starts seven days back and adds one day before each cell, so
   * today on the 10th labels the cells 4 through 10. The first of a month shows as M/d.
   */
  public void setHistory() {

    // 오늘을 포함한 최근 7일
    Calendar cal = Calendar.getInstance();
    cal.add(Calendar.DATE, -7);

    int divId = 1;
    for(int rot = 0; rot < 7; rot++) {
      cal.add(Calendar.DATE, 1);
      String date = DateUtils.dateFormat(cal, "yyyyMMdd");

      String name = DateUtils.dateFormat(cal, "d");
      if(cal.get(Calendar.DATE) == 1 ) {
        name = DateUtils.dateFormat(cal, "M/d");
      }

      // Cells are found by resource name history_week_1..7. A cell that is missing is skipped
      // without advancing divId, so the next date takes its slot.
      TextView weekName = mRootVeiw.findViewById(BasicUtils.getResourceField(R.id.class, "history_week_"+divId));
      if(weekName != null) {
        weekName.setText(name);
        ImageView historyCheckView = mRootVeiw.findViewById(BasicUtils.getResourceField(R.id.class, "history_week_view_"+divId));
        historyCheckView.setImageResource(R.drawable.ic_check_on);
        // The check image is always set. Alpha 0 hides it when BasicUtils.inArray reports the date
        // absent from mHistoryData.
        if(!BasicUtils.inArray(mHistoryData, date)) {
          historyCheckView.setImageAlpha(0);
        }else{
          historyCheckView.setImageAlpha(255);
        }
        divId++;
      }
    }
  }


  @Override
  public void onClick(View v) {
    switch (v.getId()){
      case R.id.btn_plan_simple:
        switchContent(new PlanListSimpleFragment());
        break;
      case R.id.btn_plan_formal:
        switchContent(new PlanListFormalFragment());
        break;
      case R.id.btn_plan_online:
        openActivity(OnlineMainActivity.class, null);
        break;
      case R.id.btn_diary_add:
        if(ApplicationLoader.accounts.isGuest()) {
          BasicUtils.showToast(getActivity(), R.string.please_login);
        }else {
          openActivity(DiaryWriteActivity.class);
        }
        break;
      case R.id.btn_history_add:
      // The history button and menu item 2 share one path: a login check, then a web view opened
      // with a title and URL.
      case R.id.btn_menu_2:
        if (ApplicationLoader.accounts.isGuest()) {
          BasicUtils.showToast(getActivity(), R.string.please_login);
        } else {
          HashMap<String, String> param = new HashMap<>();
          param.put("P_TITLE", getString(R.string.history_title));
          param.put("P_URL", "https://app.example/m/event_hg/hg_lists");
          openActivity(WebViewActivity.class, param);
        }
        break;
      case R.id.btn_menu_1:
        switchContent(new DiaryCalendar());
        break;
      case R.id.btn_menu_3:
        switchContent(new AlarmListFragment());
        break;
      case R.id.btn_menu_4:
        openActivity(Pager.class, "CATEGORY", "0");
        break;
      case R.id.btn_menu_5:
        openActivity(Pager.class, "CATEGORY", "1");
        break;
      case R.id.top_pre:
        // The arrows move one page within 0..mPagerSize-1, rebuild the adapter through setPager,
        // then refresh the arrow visibility.
        if(mPagerPosition > 0 ) {
          mPagerPosition--;
          setPager();
          showTopBtn();

        }
        break;
      case R.id.top_next:
        if(mPagerPosition < (mPagerSize -1) ) {
          mPagerPosition++;
          setPager();
          showTopBtn();
        }
        break;
      case R.id.layout_usermap :
        openActivity(UserMapActivity.class);
        break;
      case R.id.layout_online_live:
        // The dialog gets the current mRooms list. getRoomList then assigns a new list and hides
        // the live indicator, so the open dialog keeps the list it was given.
        RoomListDialog diailog = new RoomListDialog(mRooms);
        diailog.show(getActivity().getSupportFragmentManager(), "Room List");

        getRoomList();
        break;
      default:
        break;
    }
  }

  public void playAudio(long planId) {

    Intent intent = new Intent(getActivity(), AudioActivity.class);

    // SINGLE_TOP with CLEAR_TOP reuses an existing AudioActivity by clearing the activities above
    // it, instead of stacking a second copy.
    intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);

    intent.putExtra("PLAN_ID", planId);
    startActivity(intent);
  }


  /**
   * Runs a GET on a worker thread, takes "count" as a string and posts 0. An empty reply leaves
   * the old count, and failures are only printed.
   */
  public void getDailyCount() {

    Thread thread = new Thread(new Runnable() {
      @Override
      public void run() {
        try {
          String url = "https://app.example/mobile/daily_count/";
          String result = HttpUtils.doGet(url);

          if(!StringUtils.isNullOrEmpty(result)) {
            JSONObject json = new JSONObject(result);
            userCount = json.getString("count");
            handler.sendEmptyMessage(0);
          }
        } catch (Exception e) {
          e.printStackTrace();
        }
      }

    });
    thread.start();

  }

  /**
   * Follows the same path as getDailyCount against a different endpoint. It writes the same
   * userCount and posts the same message 0.
   */
  public void getUsermapCount() {

    Thread thread = new Thread(new Runnable() {
      @Override
      public void run() {
        try {
          String url = "http://usermap.example/map/count";
          String result = HttpUtils.doGet(url);

          if(!StringUtils.isNullOrEmpty(result)) {
            JSONObject json = new JSONObject(result);
            userCount = json.getString("count");
            handler.sendEmptyMessage(0);
          }
        } catch (Exception e) {
          e.printStackTrace();
        }
      }

    });
    thread.start();

  }

  public void getHistoryData() {
      // Draws the strip at once with whatever history is already held, so the day labels appear
      // before the network reply.
      setHistory();

      if(ApplicationLoader.accounts.isGuest()) {
        return;
      }

      Thread thread = new Thread(new Runnable() {
      @Override
      public void run() {
        try {
          String url = "https://app.example/mobile/weekly_history/";

          String result = HttpUtils.doPost(url, null);

          if(!StringUtils.isNullOrEmpty(result)) {
            // A new list replaces mHistoryData only after a non-empty reply is read, so a failed
            // request keeps the previous week's checks and the strip never reads a half-filled list.
            ArrayList<String> history = new ArrayList<>();
            JSONObject json = new JSONObject(result);
            // "data" is read as a string and then parsed as a JSON array of date strings.
            JSONArray jsonArray = new JSONArray(json.getString("data"));
            for (int i = 0; i < jsonArray.length(); i++) {
              history.add(jsonArray.getString(i));
            }
            mHistoryData = history;

            handler.sendEmptyMessage(1);
          }
        } catch (Exception e) {
          e.printStackTrace();
        }
      }

    });

    thread.start();
  }

  @Override
  public void onPrepareOptionsMenu(Menu menu) {
    super.onPrepareOptionsMenu(menu);
  }


  @Override
  public void onCreateOptionsMenu (Menu menu, MenuInflater inflater){
    // The reload item is hidden for guests after the menu is inflated.
    this.menu = menu;
    super.onCreateOptionsMenu(menu, inflater);
    inflater.inflate(R.menu.main_old, menu);
    MenuItem reloadMenuItem = menu.findItem(R.id.reload);

    if (ApplicationLoader.accounts.isGuest()) {
      reloadMenuItem.setVisible(false);
    }
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {

    switch (item.getItemId()) {

      case R.id.reload:
        getDailyCount();
        if (!ApplicationLoader.accounts.isGuest()) {
          getHistoryData();
          getRoomList();
        }
        // Reads the page actually shown so the adapter rebuild stays on it.
        mPagerPosition = mPager.getCurrentItem();
        setPager();
        break;
      case R.id.water:
        try {
          Intent intent = new Intent(getActivity(), WaterSoundActivity.class);
          intent.putExtra("act", "play");
          getActivity().startActivity(intent);
        } catch (Exception e) {

        }
        break;
      default:
        break;
    }
    return super.onOptionsItemSelected(item);
  }


  /**
   * Page 0 is the logo, 1 the notice list and 2 the event web page; any other index also gives the
   * logo. The count follows mPagerSize, so a single-page account only ever sees the logo.
   */
  private class PagerAdapter extends FragmentPagerAdapter {

    public PagerAdapter(FragmentManager fm) {
      super(fm);
    }

    @Override
    public Fragment getItem(int i) {
      Fragment fragment = null;

      if(i == 0) {
        fragment = new MainLogoFragment();
      }else if (i == 1) {
        fragment = new MainNoticeFragment();
      }else if (i == 2 ) {
        fragment = new EventWebFragment();
      }else {
        fragment = new MainLogoFragment();
      }
      return fragment;
    }

    @Override
    public int getCount() {
      return mPagerSize;
    }
  }


  /**
   * Hides the live indicator and starts with empty lists; the indicator reappears only if both
   * stages find rooms. A non-empty parse posts 2, so the second request starts from the main
   * thread.
   */
  public void getRoomList() {
    Log.e(TAG, "getRoomList");

    hideRooms();

    mRoomsTemp = new ArrayList<>();
    mRooms = new ArrayList<>();


    Thread thread = new Thread(new Runnable() {
      @Override
      public void run() {
        try {
          String url = "https://app.example/api/online/rooms";
          String result = HttpUtils.doPost(url, null);

          Log.e(TAG, result);

          JSONObject json = new JSONObject(result);

          // A reply without "rooms" ends here, and the indicator stays hidden.
          if(json.has("rooms")) {
            JSONArray jsonArray = json.getJSONArray("rooms");



            if(jsonArray != null) {
              mRoomsTemp = onlineLiveManager.parseJsonRoom(jsonArray);

              if(mRoomsTemp.size() > 0) {
                handler.sendEmptyMessage(2);
              }
            }
          }
        } catch (Exception e) {
          e.printStackTrace();
        }
      }

    });

    thread.start();

  }


  /**
   * Fetches the open chat room ids and keeps the rooms from mRoomsTemp that match them. For
   * example, open ids [a, b] against rooms with chat ids a and c leave mRooms as [a], enabled.
   */
  public void getOpenRoomList() {
    Log.e(TAG, "getOpenRoomList");
    // The rooms this check matches; a reload replaces mRoomsTemp, and a check that ends after
    // that leaves mRooms to the reload.
    final ArrayList<Room> roomsTemp = mRoomsTemp;
    Thread thread = new Thread(new Runnable() {
      @Override
      public void run() {
        try {
          String url = "https://chat.example:8004/rooms";
          String result = HttpUtils.doPost(url, null);

          Log.e(TAG, result);

          if(!StringUtils.isNullOrEmpty(result)) {
            JSONObject json = new JSONObject(result);

            JSONArray jsonArray = new JSONArray(json.getString("rooms"));

            if(jsonArray != null) {
              ArrayList<Room> openRooms = new ArrayList<>();
              for (int i = 0; i < jsonArray.length(); i++) {
                String chatRoomId = jsonArray.getString(i);

                // The first empty id stops the scan; ids after it are not matched.
                if(StringUtils.isNullOrEmpty(chatRoomId)) {
                  break;
                }

                // 열려 있는 채팅방과 일치하는 룸만 활성화
                for(Room room: roomsTemp) {
                  // An id listed twice adds its matching room to the list twice.
                  if(chatRoomId.equals(room.getChatRoomId())) {
                    room.setEnabled(true);
                    openRooms.add(room);
                  }
                }
              }
              // This run's list replaces mRooms whole, and only while no reload has started since,
              // so a reload's list never gets an older run's rooms.
              if(roomsTemp != mRoomsTemp) {
                return;
              }
              mRooms = openRooms;

              Log.e(TAG, "Room size : " + mRooms.size());
              if(mRooms.size() > 0) {
                handler.sendEmptyMessage(3);
              }
            }
          }
        } catch (Exception e) {
          e.printStackTrace();
        }
      }

    });

    thread.start();

  }


  /**
   * The live indicator and the user map counter share one spot; showRooms and hideRooms each make
   * exactly one of them visible.
   */
  public void showRooms() {
    Log.e(TAG, "showRooms");
    mOnlineLiveLayout.setVisibility(View.VISIBLE);
    mUserMapLayout.setVisibility(View.INVISIBLE);

  }

  public void hideRooms() {
    Log.e(TAG, "hideRooms");
    mUserMapLayout.setVisibility(View.VISIBLE);
    mOnlineLiveLayout.setVisibility(View.INVISIBLE);

  }


}
