/*
 * Builds one list row per stored alarm from its plan's title, its time and its on/off state, and
 * rebuilds the whole list after every change. A tap toggles the alarm through AlarmModel. The add
 * item opens a 24-hour time picker and then a dialog of the free plans. The chosen pair is
 * inserted as an enabled alarm and handed to AlarmModel to schedule.
 */
package org.evlevel.doban.ui.alarm;

import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TimePicker;

import androidx.appcompat.app.AlertDialog;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.evlevel.doban.ApplicationLoader;
import org.evlevel.doban.R;
import org.evlevel.doban.db.dao.Alarm;
import org.evlevel.doban.db.dao.Plan;
import org.evlevel.doban.models.AlarmModel;
import org.evlevel.doban.models.PlanModel;
import org.evlevel.doban.ui.adapter.AlarmListAdapter;
import org.evlevel.doban.ui.adapter.ListItem;
import org.evlevel.doban.ui.base.BaseFragment;
import org.evlevel.tools.DateUtils;

/**
 * Lists the alarms (time, plan, on/off); a tap turns one on or off, the add item asks a time and
 * a plan and schedules a new alarm.
 */
public class AlarmListFragment extends BaseFragment {
	ListView listView = null;
	/**
	 * Kept in the adapter's order, so a click position indexes straight into it; showList replaces
	 * it each time.
	 */
	ArrayList<ListItem> alarmItems;
	AlarmListAdapter adapter;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
				 Bundle savedInstanceState) {
		setHasOptionsMenu(true);

		View rootView = inflater.inflate(R.layout.alarm_list, container, false);
		setTitle(R.string.alarm);

		listView = (ListView) rootView.findViewById(R.id.listview);
		listView.setOnItemClickListener(itemClickListener);
		showList();

		return rootView;
	}

	public void showList() {
		// A fresh list on each call, so a toggled or new alarm never leaves a stale row behind.
		alarmItems = new ArrayList<ListItem>();
		List<Alarm> list = AlarmModel.getList();
		if ( list == null ) return;
		for(Alarm a: list) {
			Plan plan = PlanModel.get(a.getPlanId());
			String time = DateUtils.numberFormat(a.getHour(), 2) + ":" + DateUtils.numberFormat(a.getMinute(), 2);

			// When no plan is found for the alarm, the row's title is empty.
			ListItem li = new ListItem(a.getId(), plan != null ? plan.getTitle() : "", time);
			li.setEnable(AlarmModel.isEnabled(a));
			alarmItems.add(li);
		}

		adapter = new AlarmListAdapter(getActivity(), R.layout.list_item_alarm, alarmItems);
		listView.setAdapter(adapter);
	}

	public AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// Finds the alarm id of the tapped row, toggles it, then rebuilds the list so the row
			// shows the stored state.
			AlarmModel.toogle(alarmItems.get(position).getId());
			showList();
		}
	};

	/** Asks the time, then the plan; the alarm is saved on and scheduled. */
	public void addAlarm() {
		Calendar now = Calendar.getInstance();
		// Opens at the current time in 24-hour view; the plan dialog follows only after a time is
		// set.
		new TimePickerDialog(getActivity(), new TimePickerDialog.OnTimeSetListener() {
			@Override
			public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
				choosePlan(hourOfDay, minute);
			}
		}, now.get(Calendar.HOUR_OF_DAY), now.get(Calendar.MINUTE), true).show();
	}

	public void choosePlan(final int hour, final int minute) {
		final List<Plan> plans = PlanModel.getList();
		if ( plans == null ) return;
		String[] titles = new String[plans.size()];
		// The titles share their indexes with plans, so the tapped index picks the matching plan.
		for (int i = 0; i < titles.length; i++) titles[i] = plans.get(i).getTitle();

		new AlertDialog.Builder(getActivity())
			.setTitle(R.string.alarm_plan)
			.setItems(titles, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// The row starts with no id and with 1 as its last value, and it is inserted
					// before it goes to setAlarmReceiver.
					Alarm alarm = new Alarm(null, plans.get(which).getId(), hour, minute, 1);
					ApplicationLoader.databaseManager.insert(alarm);
					AlarmModel.setAlarmReceiver(alarm);
					showList();
				}
			})
			.show();
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		// Clears items the activity or other fragments added, so only this screen's menu shows.
		menu.clear();

		// Only the add item: this list has no edit screen.
		inflater.inflate(R.menu.editadd, menu);
		menu.removeItem(R.id.edit);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == R.id.add) {
			addAlarm();
		}

		return super.onOptionsItemSelected(item);
	}
}
