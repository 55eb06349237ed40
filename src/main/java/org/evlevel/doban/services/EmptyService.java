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

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Notification.Builder builder;
        // Notification channels exist from O on.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, getString(R.string.app_name), NotificationManager.IMPORTANCE_LOW));
            builder = new Notification.Builder(this, CHANNEL_ID);
        } else {
            builder = new Notification.Builder(this);
        }
        Notification notification = builder
                .setSmallIcon(R.mipmap.ic_launcher)
                .setContentTitle(getString(R.string.app_name))
                .setContentText(getString(R.string.audio_service_msg))
                .build();
        int type = intent == null ? 0 : intent.getIntExtra("foregroundServiceType", 0);
        if (type != 0 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            startForeground(NOTI_AUDIO, notification, type);
        } else {
            startForeground(NOTI_AUDIO, notification);
        }
        return START_NOT_STICKY;
    }
}
