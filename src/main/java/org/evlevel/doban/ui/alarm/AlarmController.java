package org.evlevel.doban.ui.alarm;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import java.util.Calendar;

import org.evlevel.doban.db.dao.Alarm;
import org.evlevel.doban.models.AlarmModel;
import org.evlevel.doban.ui.activities.AudioActivity;

/**
 * Schedules an alarm with the system AlarmManager: every day at its hour:minute it starts
 * AudioActivity with the alarm's plan (PLAN_ID). The pending intent's request code is the alarm id.
 */
public class AlarmController {
	Context mContext;
	AlarmManager alarmManager;

	public AlarmController(Context context) {
		mContext = context;
		alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
	}

	/** The next hour:minute of the stored alarm (tomorrow when today's has passed), then daily. */
	public void setAlarm(long id) {
		Alarm alarm = AlarmModel.get(id);
		if (alarm == null) return;

		long now = System.currentTimeMillis();
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(now);
		calendar.set(Calendar.HOUR_OF_DAY, alarm.getHour());
		calendar.set(Calendar.MINUTE, alarm.getMinute());
		calendar.set(Calendar.SECOND, 0);
		calendar.set(Calendar.MILLISECOND, 0);
		if (calendar.getTimeInMillis() <= now) calendar.add(Calendar.DATE, 1);

		Intent intent = new Intent(mContext, AudioActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.putExtra("PLAN_ID", alarm.getPlanId());
		PendingIntent pendingIntent = PendingIntent.getActivity(mContext, (int) id, intent,
				PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

		alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(),
				AlarmManager.INTERVAL_DAY, pendingIntent);
	}

	public void cancelAlarm(long id) {
		Intent intent = new Intent(mContext, AudioActivity.class);
		PendingIntent pendingIntent = PendingIntent.getActivity(mContext, (int) id, intent,
				PendingIntent.FLAG_NO_CREATE | PendingIntent.FLAG_IMMUTABLE);
		if (pendingIntent == null) return;

		alarmManager.cancel(pendingIntent);
		pendingIntent.cancel();
	}

	/** Cancels, then schedules again from the stored row when it is on. */
	public void resetAlarm(long id) {
		cancelAlarm(id);
		if (AlarmModel.isEnabled(AlarmModel.get(id))) setAlarm(id);
	}
}
