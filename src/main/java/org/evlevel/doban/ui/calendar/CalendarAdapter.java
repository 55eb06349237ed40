/*
 * Base grid adapter over a shared list of DayInfo cells: it counts and returns items from that
 * list and computes cell sizes from the device size, while subclasses inflate the layout resource
 * and bind each cell in getView. The list is the caller's own object, so changes the activity
 * makes to it appear on the next redraw.
 */
package org.evlevel.doban.ui.calendar;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

import org.evlevel.tools.BasicUtils;

public class CalendarAdapter extends BaseAdapter {

	protected Context mContext;
	protected ArrayList<DayInfo> mDayList;
	protected LayoutInflater mLiInflater;
	protected int mResource;
	
	public CalendarAdapter(Context c, int res, ArrayList<DayInfo> dayList) {
		mContext = c;

		mDayList = dayList;

		mResource = res;
		mLiInflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		return mDayList.size();
	}

	@Override
	public Object getItem(int position) {
		return mDayList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Every item reports id 0.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		DayInfo dayInfo = mDayList.get(position);

		// Returns the recycled view unchanged, or null; subclasses supply the real binding.
		return convertView;
	}

	/**
	 * Cached child views of one cell, stored as the view's tag so that a recycled cell skips
	 * findViewById.
	 */
	public class DayViewHolde {

		public LinearLayout llBackground;
		public ImageView ivTopLeft;
		public TextView tvTopRight;

		public LinearLayout llContent;

		public LinearLayout llTop;

		public ImageView ivContent1;
		public ImageView ivContent2;
		public ImageView ivContent3;
	}

	/**
	 * 화면 폭을 7등분한 칸 너비
	 */
	public int getCellWidthDP() {
		return (BasicUtils.getDeviceSizeWith(mContext) / 7);
	}

	public int getRestCellWidthDP() {
		// Width that seven equal cells cannot share; for example, 1080 gives cells of 154 and a
		// rest of 2, which the subclasses add to the last column.
		return (BasicUtils.getDeviceSizeWith(mContext) % 7);
	}

	public int getCellHeightDP() {
		// An eighth of the width minus 5; for example, 1080 gives 130.
		return (BasicUtils.getDeviceSizeWith(mContext) / 8) - 5;
	}

	public int getCellHeightDPFill() {
		// Divides the height minus 300 by the number of weeks, so 35 cells give 5 rows; a list
		// with fewer than 7 cells gives 0 rows and an ArithmeticException.
		return (BasicUtils.getDeviceSizeHeight(mContext) - 300)
				/ (mDayList.size() / 7);
	}
}
