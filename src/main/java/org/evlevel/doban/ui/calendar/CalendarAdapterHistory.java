/*
 * Binds cells for the history calendar that CalendarActivity shows: cells are square, a seventh of
 * the screen wide with the remainder on the last column, and reuse a DayViewHolde tag. Day numbers
 * are colored by column, with the first and last columns apart from the rest, and padding days are
 * drawn in white. Two image views act as intensity swatches: act1 is graded by exact level and
 * act2 by thresholds of 30 and 60, and a zero value clears the swatch.
 */
package org.evlevel.doban.ui.calendar;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import java.util.ArrayList;

import org.evlevel.doban.R;

public class CalendarAdapterHistory extends CalendarAdapter {

	public CalendarAdapterHistory(Context c, int res, ArrayList<DayInfo> dayList) {
		super(c, res, dayList);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		DayInfo dayInfo = mDayList.get(position);

		DayViewHolde holder;

		if (convertView == null) {
			convertView = mLiInflater.inflate(mResource, null);

			holder = new DayViewHolde();
			holder.llBackground = (LinearLayout) convertView
					.findViewById(R.id.day_cell_ll_background);
			holder.ivTopLeft = (ImageView) convertView
					.findViewById(R.id.day_top_left);
			holder.tvTopRight = (TextView) convertView
					.findViewById(R.id.day_top_right);

			holder.llContent = (LinearLayout) convertView
					.findViewById(R.id.day_ll_content);

			holder.llTop = (LinearLayout) convertView
					.findViewById(R.id.day_ll_top);

			holder.ivContent1 = (ImageView) convertView
					.findViewById(R.id.day_image1);
			holder.ivContent2 = (ImageView) convertView
					.findViewById(R.id.day_image2);

			convertView.setTag(holder);
		} else {
			holder = (DayViewHolde) convertView.getTag();
		}

		// Set on every call, since a recycled view may come from another column.
		if (position % 7 == 6) {
			convertView
					.setLayoutParams(new AbsListView.LayoutParams(getCellWidthDP()
							+ getRestCellWidthDP(), getCellWidthDP()));
		} else {
			convertView.setLayoutParams(new AbsListView.LayoutParams(
					getCellWidthDP(), getCellWidthDP()));
		}

		if (dayInfo != null) {
			holder.tvTopRight.setText("" + dayInfo.getDay());

			int backgroundColor = Color.WHITE;

			if (dayInfo.isInMonth()) {
				// CalendarActivity starts each row on Sunday, so column 0 is Sunday and column 6
				// is Saturday.
				switch (position % 7) {
				case 0:
					holder.tvTopRight.setTextColor(ContextCompat.getColor(mContext, R.color.OrangeRed));
					break;
				case 6:
					holder.tvTopRight.setTextColor(ContextCompat.getColor(mContext, R.color.WhiteBlue));
					break;
				default:
					holder.tvTopRight.setTextColor(ContextCompat.getColor(mContext, R.color.DeepGray));
				}
			} else {
				// White text on the default white background hides padding days unless the cell is
				// selected.
				holder.tvTopRight.setTextColor(Color.WHITE);
			}

			if (dayInfo.isSelected()) {
				backgroundColor = Color.YELLOW;
			}

			holder.llTop.setBackgroundColor(backgroundColor);
			holder.llContent.setBackgroundColor(backgroundColor);

			// A tint is cleared when its value is 0, since a recycled cell may still show an earlier
			// day's tint. Act1 values of 3 and up all share the strongest tint.
			if (dayInfo.getAct1() != 0) {

				// Any value other than 0, 1 or 2, negatives included, takes the last branch.
				if (dayInfo.getAct1() == 1) {
					holder.ivContent1.setBackgroundColor(ContextCompat.getColor(mContext, R.color.LightCyan));

				} else if (dayInfo.getAct1() == 2) {
					holder.ivContent1.setBackgroundColor(ContextCompat.getColor(mContext, R.color.LightBlue));

				} else {
					holder.ivContent1.setBackgroundColor(ContextCompat.getColor(mContext, R.color.SkyBlue));

				}
			} else {
				// setBackground(null) removes the color entirely rather than painting the view
				// white.
				holder.ivContent1.setBackground(null);
			}

			if (dayInfo.getAct2() != 0) {

				// For example, 45 falls in the middle band and gets LightBlue, and 60 and above
				// get SkyBlue; any non-zero value below 30, negatives included, gets LightCyan.
				if (dayInfo.getAct2() < 30) {
					holder.ivContent2.setBackgroundColor(ContextCompat.getColor(mContext, R.color.LightCyan));
				} else if (dayInfo.getAct2() < 60) {
					holder.ivContent2.setBackgroundColor(ContextCompat.getColor(mContext, R.color.LightBlue));
				} else {
					holder.ivContent2.setBackgroundColor(ContextCompat.getColor(mContext, R.color.SkyBlue));
				}

			} else {
				holder.ivContent2.setBackground(null);
			}
		}

		return convertView;
	}

}
