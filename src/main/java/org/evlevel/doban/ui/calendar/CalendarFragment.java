/*
 * Builds a month grid of DayInfo cells for a GridView: the trailing days of the previous month
 * that fill the first week, every day of the shown month, then cells from the next month.
 * mCalendar is kept on the first day of the shown month. Each move (moveLastMonth, moveNextMonth,
 * moveRecentMonth, moveYm) repositions it and calls getCalendar, which refills the shared mDayList
 * and the title. Selection and the per-day values from setActVal are read back through that list
 * by grid index. getCalendar needs onCreate to have made the list and setUI to have found the
 * title view.
 */
package org.evlevel.doban.ui.calendar;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

import org.evlevel.doban.R;
import org.evlevel.doban.ui.base.BaseFragment;
import org.evlevel.tools.BasicUtils;
import org.evlevel.tools.DateUtils;

public class CalendarFragment
        extends BaseFragment
        implements AdapterView.OnItemClickListener, View.OnClickListener {

    /**
     * These values equal java.util.Calendar's DAY_OF_WEEK numbering, SUNDAY 1 through SATURDAY 7,
     * which is the numbering getCalendar counts from.
     */
    public static int SUNDAY =1;
    public static int MONDAY =2;
    public static int TUESDAY =3;
    public static int WEDNSESDAY =4;
    public static int THURSDAY =5;
    public static int FRIDAY =6;
    public static int SATURDAY =7;

    final String LOGTAG = "CalendarActivity";

    /**
     * The shown month as yyyyMM, set by getCalendar. It is the prefix for in-month cell keys and
     * the base for getLastMonth and getNextMonth.
     */
    private String ym;
    /**
     * Today's key, built lazily by getToday; once built it stays fixed unless setToday replaces
     * it.
     */
    private String today;
    /**
     * Day number of the last selected cell; for a cell outside the month this is the neighbouring
     * month's day number.
     */
    private int selectedDay;
    /**
     * Layout resource inflated in onCreateView; it must be set through setLayout first, because 0
     * is not a valid resource id.
     */
    private int layout=0;

    private TextView mTvCalendarTitle;
    private GridView mGvCalendar;
    /**
     * Positioned on day 1 of the shown month before every getCalendar call, because getCalendar
     * reads that date's day of week as the month's first weekday.
     */
    private Calendar mCalendar;
    private ArrayList<DayInfo> mDayList;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mDayList = new ArrayList<>();

    }

    public void setLayout(int layout){
        this.layout = layout;
    }

    @Override
    public void init() {

        moveRecentMonth();

    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        setHasOptionsMenu(true);
        super.init();

        View view = inflater.inflate(layout, container, false);
        setUI(view);
        return view;
    }
    private void setUI(View view)
    {
        LinearLayout btn_pre_bg = view.findViewById(R.id.calendar_btn_pre_bg);
        btn_pre_bg.setOnClickListener(this);
        LinearLayout btn_next_bg = view.findViewById(R.id.calendar_btn_next_bg);
        btn_next_bg.setOnClickListener(this);
        ImageButton btn_pre = view.findViewById(R.id.calendar_btn_pre);
        btn_pre.setOnClickListener(this);
        ImageButton btn_next = view.findViewById(R.id.calendar_btn_next);
        btn_next.setOnClickListener(this);

        mTvCalendarTitle = view.findViewById(R.id.calendar_month_title);

        mGvCalendar = view.findViewById(R.id.calendar_gridview);
        mGvCalendar.setOnItemClickListener(this);
    }

    @Override
    public void onClick(View view) {

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

    }

    /**
     * Rebuilds mDayList and the title for the month of calendar, which must be on day 1. The
     * calendar steps back a month and forward again to read the previous month's length; from day
     * 1 that round trip lands on the same date.
     */
    private void getCalendar(Calendar calendar) {

        mDayList.clear();

        setYm(DateUtils.dateFormat(calendar,"yyyyMM"));
        int lastDay = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);

        calendar.add(Calendar.MONTH, -1);
        int lastMonthMaxDay = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
        calendar.add(Calendar.MONTH, 1);


        // First day number of the leading cells. Example: the month starts on a Wednesday
        // (DAY_OF_WEEK 4) after a 31-day month, so startDay is 31 - 2 = 29 and the loop below adds
        // 29, 30, 31. A month starting on Sunday gets no leading cells.
        int startDay = lastMonthMaxDay - (calendar.get(Calendar.DAY_OF_WEEK) - 1 - 1);
        int endDay = lastDay;
        int day = startDay;

        if(Locale.getDefault().getLanguage()=="ko")
            mTvCalendarTitle.setText(DateUtils.dateFormat(calendar, "yyyy년 MMM"));
        else if(Locale.getDefault().getLanguage()=="ja") {
            mTvCalendarTitle.setText(DateUtils.dateFormat(calendar, "yyyy年 MMM"));
        }
        else
            mTvCalendarTitle.setText(DateUtils.dateFormat(calendar, "MMMM yyyy"));

        // trailing days of the previous month that fill the first week
        for (int i = 1; i < calendar.get(Calendar.DAY_OF_WEEK); i++) {
            DayInfo dayInfo = new DayInfo();
            dayInfo.setDay(day++);
            dayInfo.setInMonth(false);
            // Leading cells take the previous month's yyyyMM, so their keys name that month rather
            // than the shown one.
            dayInfo.setYmd(getLastMonth() + BasicUtils.doubleString(dayInfo.getDay()));
            mDayList.add(dayInfo);
        }
        for (int i = 1; i <= endDay; i++) {
            DayInfo dayInfo = new DayInfo();
            String ymd = getYm() + BasicUtils.doubleString(i);
            dayInfo.setYmd(ymd);
            dayInfo.setDay(i);
            dayInfo.setInMonth(true);
            // Compared against the cached key from getToday; only an in-month cell can be marked
            // as today.
            if(getToday().equals(ymd))
                dayInfo.setToday(true);
            mDayList.add(dayInfo);
        }
        // leading days of the next month
        int i = 1;
        // The bound is re-read from the growing list on each pass; these cells take the next
        // month's yyyyMM prefix.
        while (i <= mDayList.size() % 7) {
            DayInfo dayInfo = new DayInfo();
            dayInfo.setDay(i++);
            dayInfo.setInMonth(false);
            dayInfo.setYmd(getNextMonth() + BasicUtils.doubleString(dayInfo.getDay()));
            mDayList.add(dayInfo);
        }

    }

    protected void moveLastMonth() {

        // Resets to day 1 before shifting, so getCalendar reads the new month's first weekday.
        mCalendar.set(mCalendar.get(Calendar.YEAR),mCalendar.get(Calendar.MONTH),1);
        mCalendar.add(Calendar.MONTH, -1);

        getCalendar(mCalendar);

    }

    protected void moveNextMonth() {
        // Same day-1 reset as moveLastMonth, then one month forward.
        mCalendar.set(mCalendar.get(Calendar.YEAR),mCalendar.get(Calendar.MONTH),1);
        mCalendar.add(Calendar.MONTH, 1);

        getCalendar(mCalendar);
    }

    protected void moveRecentMonth()
    {
        // Starts from the current date moved to day 1. The getToday call fills the cached today
        // key before cells are compared against it.
        mCalendar = Calendar.getInstance();
        mCalendar.set(Calendar.DAY_OF_MONTH,1);
        getToday();
        getCalendar(mCalendar);
    }

    /**
     * Clears the flag on every cell, then sets it on cell idx. An idx outside the list throws from
     * ArrayList.get before any flag is cleared.
     */
    protected void setSelectedDay(int idx)
    {
        DayInfo dayInfo = getDayInfo(idx);
        for (DayInfo dayInfo2 : mDayList) {
            dayInfo2.setSelected(false);
        }
        dayInfo.setSelected(true);
        selectedDay = dayInfo.getDay();
    }

    protected DayInfo getDayInfo(int idx)
    {
        return mDayList.get(idx);
    }

    protected int getDayNum(int idx)
    {
        return mDayList.get(idx).getDay();
    }

    /**
     * Must run after onCreateView, since mGvCalendar is found in setUI. The adapter is handed the
     * same mDayList object that later month moves clear and refill.
     */
    protected void initCalendarAdapter(Context context)
    {
        CalendarAdapterDiary calendarAdapter = new CalendarAdapterDiary(context, R.layout.calendar_day_mybook, mDayList);
        mGvCalendar.setAdapter(calendarAdapter);
    }

    /**
     * Copies per-day values into in-month cells only, indexing each array by day number, so index
     * 0 is never read and an array must reach the month's last day. A null array is skipped. If an
     * index fails, the exception is swallowed and that cell's remaining values are left unset.
     */
    protected void setActVal(int[] act1, int[] act2)
    {
        if(act1==null&&act2==null)
            return;

        for (DayInfo dayInfo : mDayList) {
            if(dayInfo.isInMonth()){
                try {
                    if(act1!=null) dayInfo.setAct1(act1[dayInfo.getDay()]);
                    if(act2!=null) dayInfo.setAct2(act2[dayInfo.getDay()]);
                } catch(Exception ex) {}

            }
        }
    }

    /**
     * Same as the two-array form with a third series, read and guarded the same way.
     */
    protected void setActVal(int[] act1, int[] act2, int[] act3)
    {
        if(act1==null&&act2==null&&act3==null)
            return;

        for (DayInfo dayInfo : mDayList) {
            if(dayInfo.isInMonth()){
                try {
                    if(act1!=null) dayInfo.setAct1(act1[dayInfo.getDay()]);
                    if(act2!=null) dayInfo.setAct2(act2[dayInfo.getDay()]);
                    if(act3!=null) dayInfo.setAct3(act3[dayInfo.getDay()]);
                } catch(Exception ex) {}

            }
        }
    }

    public String getToday() {
        if( today == null ) {
            Calendar calendar = Calendar.getInstance();
            // Calendar months are zero-based, hence the + 1.
            today = calendar.get(Calendar.YEAR) + "" + BasicUtils.doubleString(calendar.get(Calendar.MONTH) + 1) + BasicUtils.doubleString(calendar.get(Calendar.DAY_OF_MONTH));
        }
        return today;
    }

    public void setToday(String today) {
        this.today = today;
    }

    public String getYm() {
        return ym;
    }

    public void setYm(String ym) {
        this.ym = ym;
    }

    /**
     * Reads the first four characters as the year and the next two as the month, so "202403" moves
     * to 1 March 2024. A null string leaves the view unchanged; a shorter or non-numeric string
     * throws.
     */
    public void moveYm(String s) {
        if( s == null ) return;
        mCalendar.set(Integer.parseInt(s.substring(0,4)),Integer.parseInt(s.substring(4,6))-1,1);
        getCalendar(mCalendar);
    }

    public int getSelectedDay() {
        return selectedDay;
    }

    /**
     * Returns the key of the flagged cell. When no cell is flagged, it falls back to a key built
     * from the shown month and selectedDay.
     */
    public String getSelectedYmd()
    {
        // The selected cell's own key, so a day of the neighbouring month keeps its month.
        for (DayInfo dayInfo : mDayList) {
            if (dayInfo.isSelected()) return dayInfo.getYmd();
        }
        return getYm() + DateUtils.numberFormat(selectedDay,2);
    }


    protected String getLastMonth()
    {
        // Moves the first of the shown month back one month with DateUtils.moveDate and keeps the
        // leading six characters as the prefix for leading cells.
        return DateUtils.moveDate(getYm()+"01",Calendar.MONTH,-1).substring(0,6);
    }

    protected String getNextMonth()
    {
        // Same as getLastMonth, one month forward, giving the prefix for the cells after the
        // month.
        return DateUtils.moveDate(getYm()+"01",Calendar.MONTH,1).substring(0,6);
    }

    protected String getYmd(int idx) {
        DayInfo dayInfo = getDayInfo(idx);
        return dayInfo.getYmd();
    }

}
