/*
 * Month calendar screen: it builds a list of DayInfo cells for one month and shows them in a
 * GridView through CalendarAdapterHistory, padding the list with the last days of the previous
 * month and the first days of the next so rows start on Sunday and fill whole weeks. mCalendar
 * holds the shown month on day 1; moveRecentMonth, moveLastMonth, moveNextMonth and moveYm change
 * it and rebuild the list through getCalendar, which also updates ym and the title. init must run
 * after the layout is set so setUI finds the views before the first build. Selection and per-day
 * activity values are written into the same DayInfo objects the adapter reads.
 */
package org.evlevel.doban.ui.calendar;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Calendar;

import org.evlevel.doban.R;
import org.evlevel.tools.BasicUtils;
import org.evlevel.tools.DateUtils;

/**
 * 캘린더 레이아웃이 구현된 뷰
 * 
 */
public class CalendarActivity extends Activity
		implements AdapterView.OnItemClickListener, View.OnClickListener {
	final String LOGTAG = CalendarActivity.class.getSimpleName();

	/**
	 * Shown month, kept on day 1 of that month by every method that moves it.
	 */
	private Calendar mCalendar; // 달력 제어용 변수

	/**
	 * Cells in grid order; the same list object is handed to the adapter, so it is cleared and
	 * refilled in place, never replaced.
	 */
	private ArrayList<DayInfo> mDayList;
	private CalendarAdapterHistory mCalendarAdapter;

	private TextView mTvCalendarTitle;
	private GridView mGvCalendar;

	/**
	 * Today as yyyyMMdd, built once by getToday and then cached.
	 */
	private String today;
	/**
	 * Shown month as yyyyMM, set by getCalendar.
	 */
	private String ym;
	/**
	 * Day number of the last selected cell, stored as a string without its month.
	 */
	private String selectedDay;

	/**
	 * Same values as the java.util.Calendar weekday constants, from Sunday = 1 through Saturday =
	 * 7.
	 */
	public static int MONDAY = 2;
	public static int TUESDAY = 3;
	public static int WEDNSESDAY = 4;
	public static int THURSDAY = 5;
	public static int FRIDAY = 6;
	public static int SATURDAY = 7;
	public static int SUNDAY = 1;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.calendar_view_history);
		mDayList = new ArrayList<DayInfo>();
	}

	protected void init() {
		// setUI must come first, because getCalendar writes to the title view that setUI looks up.
		setUI();

		moveRecentMonth();

	}

	// 달력 UI 셋업
	private void setUI() {
		ImageButton btnPre = (ImageButton) findViewById(R.id.calendar_btn_pre);
		btnPre.setOnClickListener(this);

		ImageButton btnNext = (ImageButton) findViewById(R.id.calendar_btn_next);
		btnNext.setOnClickListener(this);

		mTvCalendarTitle = (TextView) findViewById(R.id.calendar_month_title);

		mGvCalendar = (GridView) findViewById(R.id.calendar_gridview);
		mGvCalendar.setOnItemClickListener(this);

	}

	/**
	 * calendar must be on day 1 of the month, so DAY_OF_WEEK is the weekday of the 1st. Every
	 * caller sets this.
	 */
	private void getCalendar(Calendar calendar) {
		mDayList.clear();

		// 달력 셋팅
		setYm(calendar.get(Calendar.YEAR)
				+ BasicUtils.doubleString(calendar.get(Calendar.MONTH) + 1));

		// ym is set before this point because getLastMonth and getNextMonth, called in the loops
		// below, derive from it.
		int thisDay = calendar.get(Calendar.DAY_OF_WEEK);
		int curMonthDays = calendar
				.getActualMaximum(Calendar.DAY_OF_MONTH);

		// 지난달 총 날 수
		calendar.add(Calendar.MONTH, -1);
		int lastMonthDays = calendar
				.getActualMaximum(Calendar.DAY_OF_MONTH);
		// Stepping forward again restores the shown month; starting from day 1, neither move
		// clamps the day, so the calendar ends where it started.
		calendar.add(Calendar.MONTH, 1);

		// Example: if the 1st is a Wednesday, thisDay is 4 and fromPrevious is 3; with a 30-day
		// previous month, prevMonthStartDay is 28, which gives 28, 29 and 30 before day 1. A month
		// that starts on Sunday gets no leading cells.
		int fromPrevious = thisDay - 1;
		int prevMonthStartDay = lastMonthDays - (fromPrevious - 1);

		// 달력 타이틀
		mTvCalendarTitle.setText(calendar.get(Calendar.YEAR)
				+ getResources().getString(R.string.year)
				+ (calendar.get(Calendar.MONTH) + 1)
				+ getResources().getString(R.string.month));

		// 지난달
		for (int i = 0; i < fromPrevious; i++) {

			int day = prevMonthStartDay + i;

			DayInfo inputInfo = new DayInfo();
			inputInfo.setDay(day);
			inputInfo.setInMonth(false);
			inputInfo.setYmd(getLastMonth() + BasicUtils.doubleString(day));
			mDayList.add(inputInfo);

		}

		// 이번달
		for (int i = 1; i <= curMonthDays; i++) {
			DayInfo inputInfo = new DayInfo();
			String ymd = getYm() + BasicUtils.doubleString(i);
			inputInfo.setYmd(ymd);
			inputInfo.setDay(i);
			inputInfo.setInMonth(true);
			// Both strings are in yyyyMMdd form, so equality marks today's cell.
			if (getToday().equals(ymd)) {
				inputInfo.setToday(true);
			}

			mDayList.add(inputInfo);
		}

		// 다음달: 조건이 매번 다시 계산되어 마지막 주가 7칸이 될 때까지 채운다
		for (int i = 1; i <= mDayList.size() % 7; i++) {
			DayInfo inputInfo = new DayInfo();
			// Example: a 31-day month starting on Sunday has 31 cells, and 31 % 7 = 3; the loop
			// adds days 1 to 4 to reach 35.
			inputInfo.setDay(i);
			inputInfo.setInMonth(false);
			inputInfo.setYmd(getNextMonth() + BasicUtils.doubleString(i));
			mDayList.add(inputInfo);
		}
	}

	/**
	 * 지난 달로 변경
	 */
	protected void moveLastMonth() {
		// Pinning day 1 first keeps add from clamping; from March 31, for example, subtracting a
		// month would otherwise land on the last day of February.
		mCalendar.set(mCalendar.get(Calendar.YEAR),
				mCalendar.get(Calendar.MONTH), 1);

		mCalendar.add(Calendar.MONTH, -1); // 현재 가지고 있는 달력에서 1을 뺀뒤
												// 표시한다

		getCalendar(mCalendar);
	}

	/**
	 * 다음 달로 변경
	 */
	protected void moveNextMonth() {
		// Same day-1 pin as moveLastMonth, applied before adding a month.
		mCalendar.set(mCalendar.get(Calendar.YEAR),
				mCalendar.get(Calendar.MONTH), 1);

		mCalendar.add(Calendar.MONTH, 1); // 현재 가지고 있는 달력에서 1을 더한뒤
											// 표시한다

		getCalendar(mCalendar);
	}

	/**
	 * 초기 구동시  달력 셋팅
	 */
	protected void moveRecentMonth() {
		mCalendar = Calendar.getInstance();
		// getCalendar needs day 1; the time of day is left at the current time.
		mCalendar.set(Calendar.DATE, 1);

		// today => yyyymmdd
		today = getToday();

		getCalendar(mCalendar);
	}

	/**
	 * 선텍일자 셋팅
	 * @param position
	 */
	protected void setSelectedDay(int position) {
		DayInfo dayInfo = getDayInfo(position);

		// All flags are cleared so at most one cell is selected; padding cells can be selected
		// too.
		for (DayInfo tempInfo : mDayList) {
			tempInfo.setSelected(false);
		}

		dayInfo.setSelected(true);

		// Only the day number is kept, so a selected padding cell stores a day of the neighbouring
		// month without its month.
		setSelectedDay(String.valueOf(dayInfo.getDay()));
	}

	/**
	 * 리스트에서 DayInfo 리턴
	 * @param position
	 */
	protected DayInfo getDayInfo(int position) {
		return mDayList.get(position);
	}

	/**
	 * 리스트에서 날짜만 리턴
	 * @param position
	 */
	protected int getDayNum(int position) {
		return mDayList.get(position).getDay();
	}

	/**
	 * 달력 입력용 Adapter 셋팅
	 */
	protected void initCalendarAdapter() {
		mCalendarAdapter = new CalendarAdapterHistory(this,
				R.layout.calendar_day_history, mDayList);

		mGvCalendar.setAdapter(mCalendarAdapter);
	}

	/**
	 * 날짜별 활동 값 셋팅
	 * @param act1Values
	 * @param act2Values
	 */
	protected void setActVal(int[] act1Values, int[] act2Values) {

		// Returns only when both arrays are null; a single null array is handled value by value
		// below.
		if (act1Values == null && act2Values == null)
			return;

		for (DayInfo info : mDayList) {

			// Padding cells carry the neighbouring month's day numbers and are skipped so they
			// receive no values.
			if (info.isInMonth() == false)
				continue;

			try {
				// Arrays are indexed by day number, so index 0 is unused and a 31-day month needs
				// length 32; a null or too-short array leaves that day's value unchanged.
				info.setAct1(act1Values[info.getDay()]);
			} catch (Exception e) {
			}

			try {
				info.setAct2(act2Values[info.getDay()]);
			} catch (Exception e) {
			}
		}
	}

	@Override
	public void onClick(View view) {
	}


	public String getToday() {
		if (today == null) {
			Calendar calendar = Calendar.getInstance();

			// The month from Calendar is 0-based, hence the + 1.
			today = calendar.get(Calendar.YEAR)
					+ BasicUtils.doubleString(calendar.get(Calendar.MONTH) + 1)
					+ BasicUtils.doubleString(calendar.get(Calendar.DATE));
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

	public void moveYm(String ym) {

		if (ym == null) {
			return;
		}

		// ym needs at least six characters, yyyy followed by MM digits, or substring or parseInt
		// throws; mCalendar must already exist, so moveRecentMonth has to have run first.
		int y = Integer.parseInt(ym.substring(0, 4));
		int m = Integer.parseInt(ym.substring(4, 6));

		mCalendar.set(y, m - 1, 1);

		getCalendar(mCalendar);

	}

	public String getSelectedDay() {
		return selectedDay;
	}

	public void setSelectedDay(String selectedDay) {
		this.selectedDay = selectedDay;
	}

	public CalendarAdapterHistory getCalendarAdapter() {
		return mCalendarAdapter;
	}

	protected String getLastMonth() {

		String et = getYm() + "01";

		// Steps from day 1 of the shown month, so month length does not affect the result; only
		// the first six characters are kept.
		return DateUtils.moveDate(et, Calendar.MONTH, -1).substring(0, 6);
	}

	protected String getNextMonth() {

		String et = getYm() + "01";

		return DateUtils.moveDate(et, Calendar.MONTH, +1).substring(0, 6);
	}

	protected String getYmd(int position) {
		DayInfo info = getDayInfo(position);
		return info.getYmd();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

	}

}
