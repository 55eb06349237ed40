package org.evlevel.doban.ui.calendar;

/**
 * One cell of the month grid: its day number, its yyyyMMdd key, whether it lies in the shown month,
 * is today or is selected, and the counts of the three kinds of entries on that day.
 */
public class DayInfo {
	private int day;
	private String ymd;
	private boolean inMonth;
	private boolean today;
	private boolean selected;
	private int act1;
	private int act2;
	private int act3;

	public int getDay() {
		return day;
	}

	public void setDay(int day) {
		this.day = day;
	}

	public String getYmd() {
		return ymd;
	}

	public void setYmd(String ymd) {
		this.ymd = ymd;
	}

	public boolean isInMonth() {
		return inMonth;
	}

	public void setInMonth(boolean inMonth) {
		this.inMonth = inMonth;
	}

	public void setToday(boolean today) {
		this.today = today;
	}

	public boolean isSelected() {
		return selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}

	public int getAct1() {
		return act1;
	}

	public void setAct1(int act1) {
		this.act1 = act1;
	}

	public int getAct2() {
		return act2;
	}

	public void setAct2(int act2) {
		this.act2 = act2;
	}

	public int getAct3() {
		return act3;
	}

	public void setAct3(int act3) {
		this.act3 = act3;
	}
}
