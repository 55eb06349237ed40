/*
 * Copies every extra of the start intent into a string map, goes foreground on its own channel,
 * and posts the map to the sync endpoint on a new thread. When the post returns, the thread
 * removes the notification and calls stopSelf with this start's id. That call leaves the service
 * running if a newer start has arrived since.
 */
package org.evlevel.doban.services;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

import java.util.HashMap;

import org.evlevel.doban.R;
import org.evlevel.doban.utils.HttpUtils;

/**
 * Sends a play report (the intent's extras, e.g. act=playEnd and uuid) to the app server in the
 * foreground on a worker thread, then stops itself.
 */
public class SyncService extends Service {
    static final String CHANNEL_ID = "sync";
    static final int NOTI_SYNC = 1212;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, final int startId) {
        startForeground(NOTI_SYNC, EmptyService.builder(this, CHANNEL_ID)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setContentTitle(getString(R.string.app_name))
                .setContentText(getString(R.string.sync_msg))
                .build());

        final HashMap<String, String> params = new HashMap<>();
        Bundle extras = intent == null ? null : intent.getExtras();
        if (extras != null) {
            for (String key : extras.keySet()) {
                // String.valueOf turns an extra of any type into text; a null value becomes
                // "null".
                params.put(key, String.valueOf(extras.get(key)));
            }
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                HttpUtils.doPost("https://app.example/mobile/sync/", params);
                // Runs after doPost returns, so the notification stays up for as long as the
                // request takes.
                stopForeground(true);
                stopSelf(startId);
            }
        }).start();
        return START_NOT_STICKY;
    }
}
