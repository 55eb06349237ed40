/*
 * Binds the month grid cells for the diary view: each cell is inflated once with its child views
 * kept in a DayViewHolde tag, then sized and colored for its DayInfo on every call. Cells are a
 * seventh of the screen wide and shorter than they are wide, and the rounding remainder goes to
 * the last column. Text and background colors show today, days outside the month and the
 * selection, and up to three icons show which activity counts are above zero.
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

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.evlevel.doban.R;

public class CalendarAdapterDiary extends CalendarAdapter {

	public CalendarAdapterDiary(Context c, int res, ArrayList<DayInfo> dayList) {
		super(c, res, dayList);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		DayInfo dayInfo = mDayList.get(position);

		DayViewHolde holder;

		if (convertView == null) {
			// Inflated with a null parent; the GridView layout params are set below instead.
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
			holder.ivContent3 = (ImageView) convertView
					.findViewById(R.id.day_image3);

			convertView.setTag(holder);
		} else {
			holder = (DayViewHolde) convertView.getTag();
		}

		// Layout params are set on every call, since a recycled view may come from another
		// column and only the last column is wider.
		if (position % 7 == 6) {
			convertView
					.setLayoutParams(new AbsListView.LayoutParams(getCellWidthDP()
							+ getRestCellWidthDP(), getCellHeightDP()));
		} else {
			convertView.setLayoutParams(new AbsListView.LayoutParams(
					getCellWidthDP(), getCellHeightDP()));
		}

		if (dayInfo != null) {
			holder.tvTopRight.setText("" + dayInfo.getDay());

			// 기본 색
			holder.tvTopRight.setTextColor(Color.parseColor("#A2A2A2"));

			int backgroundColor = Color.WHITE;

			// Today comes from the current clock on each bind, not from DayInfo's today flag, and
			// is compared as yyyyMMdd with the cell's ymd.
			String to = new SimpleDateFormat("yyyyMMdd").format(new Date());
			if (to.equals(String.valueOf(dayInfo.getYmd()))) {
				holder.tvTopRight.setTextColor(Color.parseColor("#0099FF"));
				backgroundColor = Color.parseColor("#F9F9F9");
			}

			// Checked after the today test, so the faded color wins when today appears as a
			// padding cell of a neighbouring month.
			if (dayInfo.isInMonth() == false) {
				holder.tvTopRight.setTextColor(Color.parseColor("#E6E6E6"));

			}

			// The selection color replaces the today background.
			if (dayInfo.isSelected() == true) {
				backgroundColor = Color.parseColor("#FDFDED");
			}

			// The same color goes on every part of the cell so the whole cell reads as one block.
			holder.llTop.setBackgroundColor(backgroundColor);
			holder.llContent.setBackgroundColor(backgroundColor);

			holder.ivContent1.setBackgroundColor(backgroundColor);
			holder.ivContent2.setBackgroundColor(backgroundColor);
			holder.ivContent3.setBackgroundColor(backgroundColor);

			// Each icon is cleared when its count is 0, since a recycled view may still show
			// another day's icon.
			if (dayInfo.getAct1() > 0) {
				holder.ivContent1
						.setImageResource(R.drawable.ic_mybook_event_1);
			} else {
				holder.ivContent1.setImageDrawable(null);
			}

			if (dayInfo.getAct2() > 0) {
				holder.ivContent2
						.setImageResource(R.drawable.ic_mybook_event_2);
			} else {
				holder.ivContent2.setImageDrawable(null);
			}

			if (dayInfo.getAct3() > 0) {
				holder.ivContent3
						.setImageResource(R.drawable.ic_mybook_event_3);
			} else {
				holder.ivContent3.setImageDrawable(null);
			}
		}

		return convertView;
	}

}
