/*
 * Plays a looping raw sound in a bound service, and bound clients control it through the
 * IRemoteService stub returned from onBind. Playback is refused during an active call. Each play
 * registers a phone-state listener that stops the audio when a call rings or is answered. Every
 * stop, whether from the binder, the stop broadcast or a call, hides the notification and starts
 * SyncService with a playEnd action. A background thread counts seconds while playing, and
 * onDestroy releases the player, interrupts that thread and removes the listener and receiver.
 */
package org.evlevel.doban.services;

import android.annotation.SuppressLint;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.IBinder;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import org.evlevel.doban.R;
import org.evlevel.doban.ui.activities.WaterSoundActivity;
import org.evlevel.doban.utils.NotifyUtils;
import org.evlevel.tools.BasicUtils;

@SuppressLint("SoonBlockedPrivateApi")
public class WaterSoundService extends Service implements Runnable{
	
	static final String TAG = "WaterSoundService";
	
	/**
	 * Recreated on each play and set to null on stop, so null means no sound is loaded.
	 */
	MediaPlayer mp  = null;

	NotifyUtils mNotify;

	boolean mPausedPhoneCall = false;
	/**
	 * Only a reported flag: setPause never touches the player, so sound keeps playing while this
	 * is true.
	 */
	boolean isPause = false;
	
	private IRemoteService.Stub mBinder = new IRemoteService.Stub() {
		
		@Override
		public void stop() {
			stopAudio();
		}
		
		@Override
		public void play() {
			playAudio();
		}

		@Override
		public void pause() {
			setPause(true);
		}

		@Override
		public void resume() {
			setPause(false);
		}

		@Override
		public boolean isPause() {
			return isPlayPause();
		}

		@Override
		public boolean isPlaying() {
			return isPlayAudio();
		}
	};
	
	Thread thread;
	boolean threadAlived = false;
	/**
	 * Reset to 0 on each play and raised once per second while threadAlived is true, so 5 seconds
	 * of playing gives 5.
	 */
	int time = 0;

	@Override
	public void onCreate() {
		super.onCreate();

		mNotify = new NotifyUtils(this);

		receiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				if(intent != null) {
					String status = intent.getStringExtra("STATUS");
					if("AUDIO_STOP".equals(status)) {
						stopAudio();
						WaterSoundService.this.stopSelf();
					}
				}
			}
		};

		// From Android 13, runtime receivers need an export flag, and RECEIVER_NOT_EXPORTED limits
		// delivery to this app.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(receiver, new IntentFilter("org.evlevel.doban.BR_MSG_STOP_AUDIO"), RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(receiver, new IntentFilter("org.evlevel.doban.BR_MSG_STOP_AUDIO"));
		}
	}
	
	
	@Override
	public void onDestroy() {
		mNotify.hideAudio();
		if(mp != null) {
			mp.release();
			mp = null;
		}
		// thread stays null until the first playAudio, and the empty catch absorbs the exception
		// that interrupting it would then throw.
		try {
			thread.interrupt();
		} catch (Exception e) {
		}

		TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		// Removes the call listener that playAudio registered.
		telephonyManager.listen(mPhoneStateListener, PhoneStateListener.LISTEN_NONE);

		unregisterReceiver(receiver);
		super.onDestroy();
	}
	
	@Override
	public IBinder onBind(Intent intent) {
		// Any other action gets null, so such clients receive no binder.
		if (IRemoteService.class.getName().equals(intent.getAction())) {
	        return mBinder;
	    }
		return null;
	}
	
	@Override
	public void onRebind(Intent intent) {
		super.onRebind(intent);
	}

	@SuppressLint("MissingPermission")
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	public boolean onUnbind(Intent intent) {
		return super.onUnbind(intent);
	}


	public boolean isPlayAudio() {
		try {
			if(mp != null && mp.isPlaying()) {
				return true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	public boolean isPlayPause() {
		return isPause;
	}

	public void playAudio() {
		@SuppressLint("WrongConstant") TelephonyManager tmgr = (TelephonyManager) this .getSystemService(Context.TELEPHONY_SERVICE);
		// Returns before registering the listener or touching the player while a call is off-hook.
		if (tmgr.getCallState() == TelephonyManager.CALL_STATE_OFFHOOK) {
			return;
		}
		tmgr.listen(mPhoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
		mPausedPhoneCall = false;
		try {
			// Releases any earlier player so repeated play calls do not leave an old one holding
			// resources.
			if(mp != null) {
				mp.release();
			}
			mp = MediaPlayer.create(WaterSoundService.this, R.raw.bon);
			mp.setLooping(true);
			mp.start();
			mNotify.showAudio(getResources().getString(R.string.water), WaterSoundActivity.class);

			time = 0;
			threadAlived = true;
			// The counting thread is created once and reused; later plays only reset time and
			// threadAlived.
			if(thread == null) {
				thread = new Thread(this);
				thread.start();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}
	public void stopAudio() { 
		try {
			if(mp != null) {
				mp.release();
				mp = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		mNotify.hideAudio();
		threadAlived = false;

		// startService is overridden below, so on Android O and later this starts SyncService as a
		// foreground service.
		Intent intent = new Intent(WaterSoundService.this, SyncService.class);
		intent.putExtra("act","playEnd");
		intent.putExtra("uuid", BasicUtils.getDeviceKey(WaterSoundService.this));
		startService(intent);
	}

	BroadcastReceiver receiver;


	@Override
	public void run() {
		while(true) {
			try {
				Thread.sleep(1000);
				if(threadAlived) {
					time++;
				}
			} catch (InterruptedException e) {
				// Ends the loop, which is how the interrupt in onDestroy stops the thread.
				return;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	
	public void setPause(boolean pause) {
		isPause = pause;
	}
	
	// On Android O and later, services are started as foreground services
	@Override
	public ComponentName startService(Intent intent) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			return startForegroundService(intent);
		}
		return super.startService(intent);
	}

	private PhoneStateListener mPhoneStateListener = new PhoneStateListener() {
		@Override
		public void onCallStateChanged(int state, String incomingNumber) {
			switch (state) {
				case TelephonyManager.CALL_STATE_RINGING:
					if (isPlayAudio()) {
						mPausedPhoneCall = true;
						stopAudio();
					}
					break;
				// Off-hook is handled exactly like ringing, and the flag records that the call
				// caused the stop.
				case TelephonyManager.CALL_STATE_OFFHOOK:
					if (isPlayAudio()) {
						mPausedPhoneCall = true;
						stopAudio();
					}
					break;
				case TelephonyManager.CALL_STATE_IDLE:
					// When the call ends, this runs the stop path again, hiding the notification
					// and notifying SyncService, then clears the flag; nothing restarts playback
					// here.
					if (mPausedPhoneCall) {
						stopAudio();
						mPausedPhoneCall = false;
					}
					break;
			}
		}
	};
	

}
