/*
 * Reads alarm rows from the app database and keeps the system alarm schedule in step with each
 * row's enabled flag, where 1 means on and any other value off. toogle flips the flag, saves it,
 * then schedules or cancels through AlarmController, so the stored state and the scheduled alarm
 * change together.
 */
package org.evlevel.doban.models;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import org.evlevel.doban.ApplicationLoader;
import org.evlevel.doban.db.dao.Alarm;
import org.evlevel.doban.ui.alarm.AlarmController;

public class AlarmModel {

    public static List<Alarm> getListAll() {
        return ApplicationLoader.databaseManager.select(Alarm.class);
    }

    public static List<Alarm> getList() {
        return getListAll();
    }

    /**
     * Keeps rows whose enabled value is exactly 1; returns null only when the query itself returns
     * null.
     */
    public static List<Alarm> getEnableList() {
        List<Alarm> list = getListAll();
        if (list == null) return null;

        List<Alarm> ret = new ArrayList<>();
        for (Alarm obj : list) {
            if (obj.getEnabled() == 1) ret.add(obj);
        }
        return ret;
    }

    public static Alarm get(long id) {
        return ApplicationLoader.databaseManager.select(Alarm.class, id);
    }

    /**
     * Unknown ids are ignored. The row is saved before setAlarmReceiver, so both reflect the new
     * value.
     */
    public static void toogle(long id) {
        Alarm alarm = get(id);
        if (alarm == null) return;
        if (alarm.getEnabled() == 1) {
            alarm.setEnabled(0);
        } else {
            alarm.setEnabled(1);
        }
        ApplicationLoader.databaseManager.update(alarm);

        setAlarmReceiver(alarm);
    }

    /**
     * Enabled rows are scheduled by id; all others are cancelled.
     */
    public static void setAlarmReceiver(Alarm alarm) {
        AlarmController alarmController = new AlarmController(ApplicationLoader.applicationContext);
        if (alarm.getEnabled() == 1) {
            alarmController.setAlarm(alarm.getId());
        } else {
            alarmController.cancelAlarm(alarm.getId());
        }
    }

    /**
     * Delegates entirely to AlarmController.resetAlarm for the given id.
     */
    public static void resetAlarmReceiver(long id) {
        AlarmController alarmController = new AlarmController(ApplicationLoader.applicationContext);
        alarmController.resetAlarm(id);
    }

    public static boolean isEnabled(Alarm alarm) {
        if (alarm == null) return false;

        return alarm.getEnabled() == 1;
    }

    public static void setTempData() {
    }

    public static void debug() {
        List<Alarm> list = getListAll();
        Log.d("AlarmModel", "================= alarm table");
        if (list == null) return;
        for (Alarm obj : list) {
            Log.d("AlarmModel", "id:" + obj.getId() + ", planId:" + obj.getPlanId() + ", hour:" + obj.getHour() + ", minute:" + obj.getMinute() + ", enabled:" + obj.getEnabled());
        }
    }
}
