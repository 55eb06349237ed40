/*
 * Holds one process-wide wake lock that turns the screen on bright; WakeupLock acquires it and
 * releaseLock frees it.
 */
package org.evlevel.doban.utils;

import android.content.Context;
import android.os.PowerManager;

public class AlarmAlertWakeup {
    private static final String LOGTAG = "AlarmAlertWakeup";
    // Wake lock that we'll hold while we are running the alert
    private static PowerManager.WakeLock sCpuWakeLock;

    public static void WakeupLock(final Context context) {
        // A call made while the lock is held does nothing, so one release balances any number of
        // calls.
        if (sCpuWakeLock != null) {
            return;
        }

        PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        sCpuWakeLock = pm.newWakeLock(
                PowerManager.SCREEN_BRIGHT_WAKE_LOCK |
                        PowerManager.ACQUIRE_CAUSES_WAKEUP |
                        PowerManager.ON_AFTER_RELEASE, LOGTAG);
        sCpuWakeLock.acquire();
    }

    public static void releaseLock() {
        if (sCpuWakeLock != null) {
            sCpuWakeLock.release();
            // Clearing the field lets the next WakeupLock create and acquire a new lock.
            sCpuWakeLock = null;
        }
    }
}
