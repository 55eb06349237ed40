/*
 * Puts itself in the foreground with a low-importance notification on each start command, and
 * hands bound clients the service object through LocalBinder. SyncService shares the static
 * builder and passes its own channel id. A service type read from the intent is applied only on Q
 * and later, where startForeground accepts one; otherwise the two-argument form is used.
 */
package org.evlevel.doban.services;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;

import org.evlevel.doban.R;

/**
 * Keeps the app in the foreground (media playback) while AudioActivity plays a session; it does
 * nothing else and is stopped by AudioActivity.stopEmptyService.
 */
public class EmptyService extends Service {
    static final String CHANNEL_ID = "audio";
    /**
     * Notification id, different from SyncService's, so the two notifications stay separate.
     */
    static final int NOTI_AUDIO = 1213;

    private final IBinder binder = new LocalBinder();

    public class LocalBinder extends Binder {
        public EmptyService getService() {
            return EmptyService.this;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    /** A notification builder on the channel, which is created first from O on (channels exist from O). */
    static Notification.Builder builder(Service service, String channelId) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager manager = (NotificationManager) service.getSystemService(NOTIFICATION_SERVICE);
            // Creating a channel with an id that already exists does not make a second channel, so
            // calling this on every start adds none.
            manager.createNotificationChannel(new NotificationChannel(channelId, service.getString(R.string.app_name), NotificationManager.IMPORTANCE_LOW));
            return new Notification.Builder(service, channelId);
        }
        return new Notification.Builder(service);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Notification notification = builder(this, CHANNEL_ID)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setContentTitle(getString(R.string.app_name))
                .setContentText(getString(R.string.audio_service_msg))
                .build();
        // A null intent or a missing extra gives 0, which sends the call to the two-argument
        // startForeground below.
        int type = intent == null ? 0 : intent.getIntExtra("foregroundServiceType", 0);
        if (type != 0 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            startForeground(NOTI_AUDIO, notification, type);
        } else {
            startForeground(NOTI_AUDIO, notification);
        }
        return START_NOT_STICKY;
    }
}
