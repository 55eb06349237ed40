/*
 * Posts and cancels two notifications through the system NotificationManager, each under its own
 * fixed id, NOTI_AUDIO or NOTI_SYNC. Each show method cancels the notification with its id before
 * posting, so at most one of each kind is shown. The audio one opens the given activity when
 * tapped and stays after the tap. The sync one has no tap action but plays the default sound and
 * vibration.
 */
package org.evlevel.doban.utils;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;

import org.evlevel.doban.R;

public class NotifyUtils {
	static final String TAG = "WaterNotify";
	final static int NOTI_SYNC = 1212;
	final static int NOTI_AUDIO = 1213;
	Context mContext;
	boolean hideNotify = true;
	NotificationManager mNotiManager;
	public NotifyUtils(Context mContext)
	{
		this.mContext = mContext;
		mNotiManager = (NotificationManager) this.mContext.getSystemService(Context.NOTIFICATION_SERVICE);
	}
	public void showAudio(String msg, Class<?> cls)
	{
		Intent intent = new Intent(mContext, cls);
		// NEW_TASK lets the intent start an activity from a non-activity context; SINGLE_TOP
		// reuses the instance already on top instead of stacking another.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		// Request code 0 with FLAG_UPDATE_CURRENT makes a later call for the same class update the
		// existing PendingIntent rather than create a new one.
		PendingIntent contentIntent = PendingIntent.getActivity(mContext,
				0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		Notification.Builder builder = null;
		
		builder = new Notification.Builder(mContext);
	    builder.setLargeIcon(BitmapFactory.decodeResource(mContext.getResources(), R.mipmap.ic_launcher));
		builder.setSmallIcon(R.mipmap.ic_launcher);
		builder.setContentTitle(msg);
		builder.setContentText(mContext.getResources().getString(R.string.app_name));
		builder.setWhen(System.currentTimeMillis());
		 
		builder.setContentIntent(contentIntent);
		builder.setAutoCancel(false);
		hideAudio();
		builder.setCategory(Notification.CATEGORY_MESSAGE)
                .setPriority(Notification.PRIORITY_HIGH)
                .setVisibility(Notification.VISIBILITY_PUBLIC);
        
		mNotiManager.notify(NOTI_AUDIO, builder.build());
	}

	public void showSync()
	{
		Notification notification = null;
		Notification.Builder builder = null;
		
		builder = new Notification.Builder(mContext)
				.setContentIntent(null)
				.setSmallIcon(R.mipmap.ic_launcher)
				.setContentTitle(mContext.getResources().getString(R.string.app_name))
				.setContentText(mContext.getResources().getString(R.string.sync_msg))
				.setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE)
				.setTicker(mContext.getResources().getString(R.string.sync_msg));
		notification = builder.build();
		hideSync();
		// Any exception from posting is swallowed, so the caller gets no sign of failure.
		try{
			mNotiManager.notify(NOTI_SYNC,notification);
		}
		catch(Exception e ){}
	}
	
	public void getNotification()
	{
	}
	public void hideAudio()
	{
		mNotiManager.cancel(NOTI_AUDIO);
	}

	public void hideSync()
	{
		mNotiManager.cancel(NOTI_SYNC);
	}


	public void hideNotify(int type)
	{
		mNotiManager.cancel(type);
	}
	/**
	 * Removes every notification this app has posted, not only the two ids above.
	 */
	public void cancelAll()
	{
		mNotiManager.cancelAll();
	}
}
