/*
 * Runs a timed audio session for one plan of tracks. A background thread ticks once a second to
 * advance the plan and track counters, move the seek bar, play each track's ment once, switch
 * tracks and stop after the last one. All view changes go through timerViewHandler. playStart,
 * playPause, playResume and playStop drive both the AudioManager and the thread's stateCode. Phone
 * calls pause and later resume the session, and a foreground EmptyService runs for as long as a
 * session is playing.
 */
package org.evlevel.doban.ui.activities;

import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ServiceInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import org.evlevel.doban.ApplicationLoader;
import org.evlevel.doban.R;
import org.evlevel.doban.db.dao.Plan;
import org.evlevel.doban.managers.AudioManager;
import org.evlevel.doban.managers.PlanManager;
import org.evlevel.doban.models.PlanModel;
import org.evlevel.doban.services.EmptyService;
import org.evlevel.doban.services.SyncService;
import org.evlevel.doban.ui.base.BaseActivity;
import org.evlevel.doban.ui.dialogs.MentDialog;
import org.evlevel.doban.utils.AlarmAlertWakeup;
import org.evlevel.doban.utils.NotifyUtils;
import org.evlevel.tools.BasicUtils;
import org.evlevel.tools.string.StringUtils;

public class AudioActivity extends BaseActivity
		implements Runnable, View.OnTouchListener, View.OnClickListener
{

	final String TAG = "AudioActivity";

	/**
	 * Message codes that callHandler posts to timerViewHandler so that views change only on the
	 * handler's thread.
	 */
	public static final int EVENT_TIMER = 0;
	public static final int EVENT_TITLE = 1;
	public static final int EVENT_PLAY_BTN = 2;
	public static final int EVENT_TRACK_IMG = 3;
	public static final int EVENT_INTRO_OUTRO = 4;

	/**
	 * Not read anywhere in this class.
	 */
	static final int LOCATION_HERE_ACTIVITY = 2;

	String mentType;
	String mTitle;
	boolean isMuteEnable = false;
	boolean isWakeEnable = false;
	boolean isCompleted = false;
	boolean isStoped = false;

	Menu menu;

	AudioManager am;
	PlanManager pm;

	// Timer
	long startTimeMillis = 0;
	long startSubTimeMillis = 0;
	long markTimeMillis = 0;
	/**
	 * Seconds elapsed in the whole plan, including earlier tracks.
	 */
	int countMainTime = 0;
	/**
	 * Seconds elapsed in the current track, which is also the seek bar position.
	 */
	int countSubTime = 0;
	/**
	 * Value of countMainTime when the current track began, so countMainTime = startSubTime +
	 * countSubTime after a seek.
	 */
	int startSubTime = 0;

	int countMainTotalTime = 0;
	int countSubLeftTime = 0;

	TextView mainTimerView;
	TextView mainTimerView2;
	TextView subTimerView;
	TextView subTitleView;
	ImageButton playBtn;
	SeekBar seekbar;
	ImageView imageView;

	NotifyUtils mNotify;
	boolean isPlayMent = false;

	/**
	 * Seconds spent paused, added to in playResume and reset on each new track, stop or fresh
	 * start.
	 */
	int suspendTime = 0;

	String uuid;

	double touchPointX;
	double touchTime;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.audio);

		// Stop Audio Player
		ApplicationLoader.sendBroadCast(this, "org.evlevel.doban.BR_MSG_STOP_AUDIO",
				"AUDIO_STOP");

		setUI();
		init();

		playStart();

	}

	public void setUI()
	{
		mainTimerView = (TextView)findViewById(R.id.mainTimeView);
		mainTimerView2 = (TextView)findViewById(R.id.mainTimeView2);
		subTimerView = (TextView)findViewById(R.id.subTimeView);

		subTitleView = (TextView)findViewById(R.id.subTitleView);

		seekbar = (SeekBar)findViewById(R.id.seekBar1);
		seekbar.setOnSeekBarChangeListener(listenGenerator);
		imageView = (ImageView)findViewById(R.id.trackImageView);
		imageView.setOnTouchListener(this);

		playBtn = (ImageButton)findViewById(R.id.play);
		playBtn.setOnClickListener(this);
		// Only "pause" selects the pause icon, so "Play" shows the play icon until playback
		// starts.
		callHandler(EVENT_PLAY_BTN, "Play");

		ImageButton btn = (ImageButton)findViewById(R.id.next);
		btn.setBackground(
				ContextCompat.getDrawable(this, R.drawable.audio_next));
		btn.setOnClickListener(this);

		btn = (ImageButton)findViewById(R.id.prev);
		btn.setBackground(
				ContextCompat.getDrawable(this, R.drawable.audio_previous));
		btn.setOnClickListener(this);

		btn = (ImageButton)findViewById(R.id.stop);
		btn.setBackground(ContextCompat.getDrawable(this, R.drawable.audio_stop));
		btn.setOnClickListener(this);

		mTitle = ApplicationLoader.applicationContext
				.getString(R.string.course_room);

		if (getIntent() != null)
		{
			Bundle param = getIntent().getExtras();
			if (param != null)
			{
				String title = getIntent().getStringExtra("title");
				// An explicit title extra wins; otherwise a positive PLAN_ID is looked up and the
				// plan's title is used if it exists.
				if (StringUtils.isNullOrEmpty(title) == false)
				{
					mTitle = title;
				}
				else
				{
					long planId = getIntent().getLongExtra("PLAN_ID", 0l);
					if (planId > 0l)
					{
						Plan plan = PlanModel.get(planId);
						if (plan != null)
						{
							mTitle = plan.getTitle();
						}
					}
				}

			}
		}

		setTitle(mTitle);
	}

	public void init()
	{
		mNotify = new NotifyUtils(this);

		pm = new PlanManager();
		// On failure the activity shows a toast and finishes, but the rest of init still runs in
		// this call.
		boolean ret = pm.init(getIntent());
		if (ret == false)
		{
			BasicUtils.showToast(this, R.string.fail_msg);
			finish();
		}

		am = new AudioManager(this);

		if (ApplicationLoader.settings.getWakeup())
		{
			isWakeEnable = true;
		}

		if (ApplicationLoader.settings.getMute())
		{
			isMuteEnable = true;
		}

		// Lets the screen show over the lock screen; O_MR1 and later also get setShowWhenLocked.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
				| WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1)
		{
			setShowWhenLocked(true);
		}

		TextView textView = (TextView)findViewById(R.id.genderView);
		if ("F".equals(ApplicationLoader.accounts.getGender()) == true)
		{
			textView.setText(getResources().getString(R.string.female_hanja));
		}

		uuid = BasicUtils.getDeviceId(this);

		mentType = ApplicationLoader.settings.getMentType();
	}

	public void playStart()
	{
		// Does not start while the plan failed to build or a call is in progress.
		if (pm.isEnable() == false)
		{
			return;
		}

		TelephonyManager telephonyManager = (TelephonyManager)getSystemService(
				TELEPHONY_SERVICE);
		if (telephonyManager.getCallState() == TelephonyManager.CALL_STATE_OFFHOOK)
		{
			return;
		}

		// The listener is registered on every start; onDestroy removes it with LISTEN_NONE.
		telephonyManager.listen(mPhoneStateListener,
				PhoneStateListener.LISTEN_CALL_STATE);
		mPausedPhoneCall = false;

		am.playBg();
		callHandler(EVENT_PLAY_BTN, "pause");

		// A paused session continues from where it stopped instead of being reset to the first
		// track.
		if (stateCode == STATE_SUSPENDED)
		{
			playResume();
		}
		else
		{
			countMainTime = 0;
			countSubTime = 0;
			startSubTime = 0;

			suspendTime = 0;

			isStoped = false;
			isCompleted = false;

			startSubTimeMillis = System.currentTimeMillis();
			startTimeMillis = System.currentTimeMillis();
			// start() does nothing if the thread is already running; setMent then loads the
			// current track's ment and seek bar range.
			start();
			setMent();
		}

		startEmptyService();

	}

	public void playResume()
	{
		callHandler(EVENT_PLAY_BTN, "pause");

		// Adds the whole seconds spent paused since playPause stored markTimeMillis; a 7.9 s pause
		// adds 7.
		suspendTime += diffTimeSecFrom(markTimeMillis);
		resume();
		am.resume();
		mPausedPhoneCall = false;
	}

	public void playPause()
	{
		am.pause();

		callHandler(EVENT_PLAY_BTN, "Play");
		suspend();
		markTimeMillis = System.currentTimeMillis();
	}

	public void playStop()
	{
		am.stop();
		pm.stop();
		this.stop();

		callHandler(EVENT_PLAY_BTN, "Play");

		// Set before the counters reset so that onDestroy does not stop and report the session a
		// second time.
		isStoped = true;

		// Reports the end of playback, with the device id, through SyncService.
		Intent intent = new Intent(this, SyncService.class);
		intent.putExtra("act", "playEnd");
		intent.putExtra("uuid", uuid);
		startService(intent);

		countMainTime = 0;
		countSubTime = 0;
		startSubTime = 0;

		suspendTime = 0;

		// This also fires listenGenerator with progress 0, which makes countMainTime equal
		// startSubTime, and that is 0 here.
		seekbar.setProgress(0);

		showTime();
		showMent();

		stopEmptyService();
	}

	public void goNextTrack()
	{
		if (pm.nextTrack() == true)
		{
			setMent();
			// When wakeup is on, each track change briefly takes and then releases the wake lock.
			if (isWakeEnable == true)
			{
				AlarmAlertWakeup.WakeupLock(this);
				AlarmAlertWakeup.releaseLock();
			}
		}
	}

	public void goPreTrack()
	{
		if (pm.preTrack() == true)
		{
			setMent();
		}
	}

	public void setMent()
	{
		// Main time jumps to the plan time at which this track starts, and the track counter
		// restarts at 0.
		countMainTime = pm.getCurrentTotalTime();
		startSubTime = countMainTime;
		countSubTime = 0;

		suspendTime = 0;

		startSubTimeMillis = System.currentTimeMillis();
		// Cleared so that run() plays the new track's ment within its first 5 seconds.
		isPlayMent = false;

		seekbar.setMax(pm.getTrack().getTime());
		seekbar.setProgress(0);
		showMent();
		showTime();

		callHandler(EVENT_TRACK_IMG, null);
		am.stopMent();
		am.setResMent(
				pm.getTrack().getMent(),
				pm.getTrack().isBgSound() == false);
		am.mute(isMuteEnable);
	}

	public void showTime()
	{
		callHandler(EVENT_TIMER, null);
	}

	public void showMent()
	{
		callHandler(EVENT_TITLE, null);
	}

	/**
	 * Created while the activity is constructed on the main thread, so the no-argument Handler
	 * binds to the main looper and every message updates views there.
	 */
	public Handler timerViewHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			switch (msg.what)
			{
			case EVENT_TIMER:
				// Splits seconds into h:mm:ss, and drops the hour when it is zero. For example,
				// 3725 gives sec 5, min 62, hours 1, min 2, shown as "1:02:05", while 125 shows as
				// "2:05".
				int sec = countMainTime % 60;
				int min = countMainTime / 60;
				int hours = min / 60;
				min = min % 60;

				if (hours >= 1)
				{
					mainTimerView.setText(
							String.format("%d:%02d:%02d", hours, min, sec));
				}
				else
				{
					mainTimerView.setText(
							String.format("%d:%02d", min, sec));
				}

				countMainTotalTime = pm.getTotalTime();

				sec = countMainTotalTime % 60;
				min = countMainTotalTime / 60;
				hours = min / 60;
				min = min % 60;
				if (hours >= 1)
				{
					mainTimerView2.setText(" / " + String.format("%d:%02d:%02d",
							hours, min, sec));
				}
				else
				{
					mainTimerView2.setText(" / " + String.format("%d:%02d", min,
							sec));
				}

				// The track timer counts down. For example, a 300 s track at countSubTime 65
				// leaves 235, shown as "3:55".
				countSubLeftTime = pm.getTrack().getTime() - countSubTime;
				sec = countSubLeftTime % 60;
				min = countSubLeftTime / 60;
				hours = min / 60;
				min = min % 60;
				if (hours >= 1)
				{
					subTimerView.setText(
							String.format("%d:%02d:%02d", hours, min, sec));
				}
				else
				{
					subTimerView.setText(
							String.format("%d:%02d", min, sec));
				}

				break;
			case EVENT_TITLE:
				subTitleView.setText(pm.getTrack().getTitle());
				break;
			case EVENT_PLAY_BTN:
				if (((String)msg.obj).equals("pause"))
				{
					playBtn.setBackground(
							ContextCompat.getDrawable(AudioActivity.this,
									R.drawable.audio_pause));
				}
				else
				{
					playBtn.setBackground(
							ContextCompat.getDrawable(AudioActivity.this,
									R.drawable.audio_play));
				}
				break;
			case EVENT_TRACK_IMG:
				try
				{
					// A positive resource id is shown; anything else shows the empty drawable, and
					// any exception leaves the image unchanged.
					if (pm.getTrack().getImage() > 0)
					{
						imageView.setImageResource(pm.getTrack().getImage());
					}
					else
					{
						imageView.setImageResource(R.drawable.empty);
					}
				}
				catch (Exception e)
				{

				}
				break;
			case EVENT_INTRO_OUTRO:
				// The drawable id arrives as a decimal string from showIntro or showOutro.
				int imgId = Integer.parseInt((String)msg.obj);
				imageView.setImageResource(imgId);
				break;
			default:

				break;
			}
		}
	};

	/**
	 * Safe to call from the timer thread, because only the message is built here and the handler
	 * applies it.
	 */
	public void callHandler(int eventId, String obj)
	{
		Message msg = timerViewHandler.obtainMessage();
		msg.what = eventId;
		msg.obj = obj;

		timerViewHandler.sendMessage(msg);
	}

	// Possible values for stateCode
	private static final int STATE_INIT = 1;
	private static final int STATE_STARTED = 2;
	private static final int STATE_SUSPENDED = 3;
	private static final int STATE_STOPPED = 4;

	private Thread thisThread;
	private String threadName;
	/**
	 * Shared between the UI thread and the timer thread. It moves INIT→STARTED in start,
	 * STARTED→SUSPENDED in suspend, SUSPENDED→STARTED in resume, and from any state to STOPPED in
	 * stop.
	 */
	private int stateCode = STATE_INIT;
	/**
	 * Fires for both user drags and the timer thread's setProgress, so the counters always follow
	 * the bar. Only a user drag (fromUser true) moves the audio, and only within the ment's duration
	 * plus 3.
	 */
	private SeekBar.OnSeekBarChangeListener listenGenerator =
			new SeekBar.OnSeekBarChangeListener()
			{
				public void onProgressChanged(SeekBar sb, int progress, boolean fromUser)
				{
					calcCountTime(true, progress);

					if (fromUser == true && am.getMent() != null)
					{
						if (progress < am.getMent().getDuration() + 3)
						{
							am.seek(progress);
						}
					}
				}

				public void onStartTrackingTouch(SeekBar sb)
				{
				}

				public void onStopTrackingTouch(SeekBar sb)
				{
				}
			};

	public void start()
	{
		synchronized (this)
		{
			// A stopped session gets a new thread here, and playStart sends a suspended one to
			// playResume instead.
			if (stateCode == STATE_STARTED)
			{
				return;
			}

			thisThread = new Thread(this);
			if (threadName != null)
			{
				thisThread.setName(threadName);
			}
			thisThread.start();

			stateCode = STATE_STARTED;
		}
	}

	public void stop()
	{
		synchronized (this)
		{
			if (stateCode != STATE_STOPPED)
			{
				stateCode = STATE_STOPPED;
				if (thisThread != null)
				{
					// Wakes the thread from its one-second sleep so that run() returns without
					// waiting for the next tick.
					thisThread.interrupt();
				}
			}
		}
	}

	public void suspend()
	{
		synchronized (this)
		{
			if (stateCode == STATE_SUSPENDED)
			{
				return;
			}
			if (stateCode == STATE_INIT)
			{
				return;
			}
			if (stateCode == STATE_STOPPED)
			{
				return;
			}

			stateCode = STATE_SUSPENDED;
		}
	}

	public void resume()
	{
		synchronized (this)
		{
			if (stateCode == STATE_STARTED || stateCode == STATE_INIT)
			{
				return;
			}
			if (stateCode == STATE_STOPPED)
			{
				return;
			}

			stateCode = STATE_STARTED;
			// Interrupting cuts short the suspended loop's sleep so that counting resumes at once.
			thisThread.interrupt();
		}
	}

	/**
	 * Computes the counters from wall-clock time instead of by tick. A seek backdates
	 * startSubTimeMillis by the seek position. Otherwise the track time is the elapsed seconds
	 * minus the paused seconds; for example, a track started 30 s ago with 8 s paused gives 22.
	 */
	public synchronized void calcCountTime_del(boolean seek, int countSubTime)
	{
		if (seek == true)
		{
			this.countSubTime = countSubTime;
			startSubTimeMillis = System.currentTimeMillis() - countSubTime * 1000;

			suspendTime = 0;
		}
		else
		{
			int diffSec = diffTimeSecFrom(startSubTimeMillis);
			this.countSubTime = diffSec - suspendTime;
		}
		countMainTime = startSubTime + this.countSubTime;
	}

	/**
	 * A seek sets both counters from the bar position. A timer tick adds one second to each, so
	 * the counters advance only while the thread is in STARTED.
	 */
	public synchronized void calcCountTime(boolean seek, int countSubTime)
	{

		if (seek == true)
		{
			countMainTime = startSubTime + countSubTime;
			this.countSubTime = countSubTime;
		}
		else
		{
			countMainTime += 1;
			this.countSubTime += 1;
		}
	}

	//this function returns difference time with second.
	public int diffTimeSecFrom(long start)
	{
		// Integer division truncates, so 2999 ms gives 2.
		return (int)((System.currentTimeMillis() - start) / 1000);
	}

	/**
	 * The order of each tick matters. The counters advance first, then the seek bar update calls
	 * back into calcCountTime with the same value, and only then are the end of the track, ment
	 * playback and intro or outro images checked.
	 */
	public void run()
	{
		while (true)
		{
			try
			{
				// After playStop, stateCode is STOPPED, so the next pass through the loop ends the
				// thread.
				if (stateCode == STATE_STOPPED)
				{
					return;
				}

				if (stateCode == STATE_SUSPENDED)
				{
					// While paused, the thread only polls once a second; resume() interrupts this
					// sleep.
					Thread.sleep(1000);
					continue;
				}

				calcCountTime(false, 0);
				seekbar.setProgress(countSubTime);

				// The plan timer is not redrawn once countMainTime passes the plan total.
				if (pm.getTotalTime() >= countMainTime)
				{
					showTime();
				}

				if (pm.getTrack().getTime() <= countSubTime)
				{
					if (pm.isLastTrack())
					{
						// isCompleted is set after playStop, so it is true only for a session that
						// played to the end.
						am.finish();
						this.playStop();
						isCompleted = true;
					}
					else //다음 트랙으로 진행
					{
						goNextTrack();
					}
				}
				else if (countSubTime <= 5 && isPlayMent == false)
				{
					isPlayMent = true;
					am.playMent(mentType, pm.getTrack());
				}
				// track type 4: intro, 5: outro
				if (pm.getTrack().getType() == 4)
				{
					showIntro();
				}
				else if (pm.getTrack().getType() == 5)
				{
					showOutro();
				}

				Thread.sleep(1000);
			}
			catch (InterruptedException e)
			{
				e.printStackTrace();
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
	}

	@Override
	protected void onStart()
	{
		super.onStart();

		// Resumes a session that a phone call paused while the activity was not visible.
		if (mPausedPhoneCall == true)
		{
			playResume();
		}
	}

	@Override
	protected void onResume()
	{
		super.onResume();

	}

	@Override
	protected void onPause()
	{
		super.onPause();

	}

	@Override
	protected void onStop()
	{
		super.onStop();

	}

	@Override
	public void onDestroy()
	{
		// A plan that could not be built, a session that never started and one already stopped or
		// completed have nothing to stop or report.
		if (pm.isEnable() && isStoped == false && stateCode != STATE_INIT)
		{
			this.playStop();
		}

		if (am != null)
		{
			am.stop();
		}
		if (pm != null)
		{
			pm.stop();
		}

		stop();

		am.release();

		TelephonyManager mgr = (TelephonyManager)getSystemService(
				TELEPHONY_SERVICE);
		mgr.listen(mPhoneStateListener, PhoneStateListener.LISTEN_NONE);

		super.onDestroy();

	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		switch (item.getItemId())
		{
		case android.R.id.home:
			finish();
			return true;
		case R.id.toggle_mute:
			// Handled here and then passed on to the superclass, whereas home returns at once.
			this.toogleMute(true);
			break;
		case R.id.toggle_wakeup:
			this.toogleWakeup(true);
			break;
		case R.id.toggle_ment:
			MentDialog dialog = MentDialog.getInstance(R.string.ment);
			dialog.show(getSupportFragmentManager(), null);
			break;
		}

		return super.onOptionsItemSelected(item);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		this.menu = menu;
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.audio, menu);

		MenuItem item = menu.findItem(R.id.toggle_mute);
		// The menu icons start out matching the mute and wakeup settings read in init.
		if (isMuteEnable == true)
		{
			item.setIcon(R.drawable.ic_action_volume_muted);
		}

		item = menu.findItem(R.id.toggle_wakeup);
		if (isWakeEnable == false)
		{
			item.setIcon(R.drawable.ic_action_bightness_low);
		}
		return true;
	}

	public void toogleMute(boolean toast)
	{
		// Relies on the menu that onCreateOptionsMenu stored.
		MenuItem item = menu.findItem(R.id.toggle_mute);
		int msgId = R.string.mute_on_msg;

		if (isMuteEnable == true)
		{
			item.setIcon(R.drawable.ic_action_volume_on);
			isMuteEnable = false;
			msgId = R.string.mute_off_msg;
		}
		else
		{
			item.setIcon(R.drawable.ic_action_volume_muted);
			isMuteEnable = true;
			msgId = R.string.mute_on_msg;
		}

		if (toast == true)
			BasicUtils.showToast(this, msgId);

		// The new mute state takes effect on the playing audio at once, and setMent applies it
		// again on each track change.
		am.mute(isMuteEnable);
	}

	public void toogleWakeup(boolean toast)
	{
		MenuItem item = menu.findItem(R.id.toggle_wakeup);

		int msgId = R.string.wakeup_on_msg;
		if (isWakeEnable == true)
		{
			item.setIcon(R.drawable.ic_action_bightness_low);
			isWakeEnable = false;
			msgId = R.string.wakeup_off_msg;
		}
		else
		{
			item.setIcon(R.drawable.ic_action_brightness_high);
			isWakeEnable = true;
			msgId = R.string.wakeup_on_msg;
		}

		if (toast == true)
			BasicUtils.showToast(this, msgId);

	}

	/**
	 * Set only when a ringing or answered call pauses an active session. Ending the call or
	 * returning to the activity resumes the session and clears the flag.
	 */
	boolean mPausedPhoneCall = false;

	private PhoneStateListener mPhoneStateListener = new PhoneStateListener()
	{
		@Override
		public void onCallStateChanged(int state, String incomingNumber)
		{

			switch (state)
			{
			case TelephonyManager.CALL_STATE_IDLE: //전화 끝남, 벨 소리 X
				if (mPausedPhoneCall == true)
				{
					playResume();
					mPausedPhoneCall = false;
				}
				break;
			case TelephonyManager.CALL_STATE_OFFHOOK: //전화 받아서 통화 중
				//현재 실행되고 있다면 멈춘다.
				if (isPlaying())
				{
					mPausedPhoneCall = true;
					playPause();
				}
				break;
			case TelephonyManager.CALL_STATE_RINGING: //전화 벨 울림
				//현재 실행되고 있다면 멈춘다.
				if (isPlaying())
				{
					mPausedPhoneCall = true;
					playPause();
				}
				break;
			}
		}
	};

	/**
	 * Suspended, stopped and never-started sessions all count as not playing.
	 */
	public boolean isPlaying()
	{
		if (stateCode == STATE_STARTED)
		{
			return true;
		}
		return false;
	}

	public void setMentType(String mentType)
	{
		this.mentType = mentType;
	}

	/**
	 * Swipe thresholds for onTouch: the distance in pixels and the time in milliseconds.
	 */
	int limitDistance = 100;
	double limitTime = 100;

	@Override
	public boolean onTouch(View view, MotionEvent event)
	{
		if (view == imageView)
		{
			switch (event.getAction())
			{
			case MotionEvent.ACTION_DOWN:
				touchPointX = event.getX();
				touchTime = System.currentTimeMillis();
				break;
			case MotionEvent.ACTION_UP:
				double distanceX = event.getX() - touchPointX;
				double duringTime = System.currentTimeMillis() - touchTime;

				// Touches held for less than limitTime are not handled as swipes and are not
				// consumed.
				if (duringTime < limitTime)
				{
					return false;
				}

				// Moving right goes to the previous track and moving left goes to the next one.
				// For example, a press at x=300 released at x=150 after 250 ms gives −150, which
				// is more than 100 to the left, so the next track plays.
				if (distanceX > 0)
				{
					if (distanceX > limitDistance)
					{
						goPreTrack();
					}
				}
				else if (distanceX * -1 > limitDistance)
				{
					goNextTrack();
				}
				break;

			case MotionEvent.ACTION_MOVE:
				break;
			}

		}

		return true;
	}

	@Override
	public void onClick(View view)
	{
		switch (view.getId())
		{
		case R.id.prev:
			goPreTrack();
			break;
		case R.id.next:
			goNextTrack();
			break;
		case R.id.play:
			// The play button toggles between pausing and starting or resuming, depending on
			// stateCode.
			if (isPlaying())
			{
				playPause();
			}
			else
			{
				playStart();
			}
			break;
		case R.id.stop:
			playStop();
			break;
		}
	}

	int currentIntroIdx = 0;

	/**
	 * Called on every tick of an intro track. Before 100 seconds it resets the field and posts the
	 * intro image each time. From 100 seconds on, it returns only while the field holds the empty
	 * drawable; otherwise it posts the intro image again.
	 */
	public void showIntro()
	{
		if (countSubTime < 100)
		{
			currentIntroIdx = R.drawable.empty;
		}
		else if (countSubTime < 638)
		{
			if (currentIntroIdx == R.drawable.empty)
			{
				return;
			}
			else
			{
				currentIntroIdx = R.drawable.empty;
			}
		}
		else
		{
			if (currentIntroIdx == R.drawable.empty)
			{
				return;
			}
			else
			{
				currentIntroIdx = R.drawable.empty;
			}
		}

		currentIntroIdx = R.drawable.intro;

		callHandler(EVENT_INTRO_OUTRO, currentIntroIdx + "");

	}

	int currentOutroIdx = 0;

	/**
	 * Picks an outro image from the seconds elapsed in the track and posts it only when the choice
	 * changes. For example, 120 s selects outro_1, and the image does not change again until 129
	 * s, when it becomes outro_3.
	 */
	public void showOutro()
	{
		if (countSubTime < 104)
		{
			if (currentOutroIdx == R.drawable.outro)
			{
				return;
			}
			currentOutroIdx = R.drawable.outro;
		}
		else if (countSubTime < 129)
		{
			if (currentOutroIdx == R.drawable.outro_1)
			{
				return;
			}
			currentOutroIdx = R.drawable.outro_1;
		}
		else if (countSubTime < 147)
		{
			if (currentOutroIdx == R.drawable.outro_3)
			{
				return;
			}
			currentOutroIdx = R.drawable.outro_3;
		}
		else if (countSubTime < 167)
		{
			if (currentOutroIdx == R.drawable.outro_4)
			{
				return;
			}
			currentOutroIdx = R.drawable.outro_4;
		}
		else if (countSubTime < 211)
		{
			if (currentOutroIdx == R.drawable.outro_5)
			{
				return;
			}
			currentOutroIdx = R.drawable.outro_5;
		}
		else if (countSubTime < 281)
		{
			if (currentOutroIdx == R.drawable.outro_6)
			{
				return;
			}
			currentOutroIdx = R.drawable.outro_6;
		}

		else if (countSubTime < 354)
		{
			if (currentOutroIdx == R.drawable.outro_7)
			{
				return;
			}
			currentOutroIdx = R.drawable.outro_7;
		}
		else if (countSubTime < 407)
		{
			if (currentOutroIdx == R.drawable.outro_8)
			{
				return;
			}
			currentOutroIdx = R.drawable.outro_8;
		}
		else if (countSubTime < 568)
		{
			if (currentOutroIdx == R.drawable.outro_10)
			{
				return;
			}
			currentOutroIdx = R.drawable.outro_10;
		}
		else if (countSubTime < 608)
		{
			if (currentOutroIdx == R.drawable.outro_11)
			{
				return;
			}
			currentOutroIdx = R.drawable.outro_11;
		}
		else if (countSubTime < 655)
		{
			if (currentOutroIdx == R.drawable.outro_12)
			{
				return;
			}
			currentOutroIdx = R.drawable.outro_12;
		}
		else if (countSubTime < 729)
		{
			if (currentOutroIdx == R.drawable.outro_13)
			{
				return;
			}
			currentOutroIdx = R.drawable.outro_13;
		}
		else
		{
			if (currentOutroIdx == R.drawable.outro_14)
			{
				return;
			}
			currentOutroIdx = R.drawable.outro_14;
		}

		callHandler(EVENT_INTRO_OUTRO, currentOutroIdx + "");
	}

	EmptyService mService = null;
	boolean mBound = false;

	public void startEmptyService()
	{
		// Called on each playStart before the service is launched.
		ApplicationLoader.setAudioContext(this);

		Intent intent = new Intent(this, EmptyService.class);
		//Attempts to launch the service. If it is not running, it will be started
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
		{
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
			{
				// On TIRAMISU and later, the launch intent also carries the media-playback
				// foreground service type as an extra.
				intent.putExtra(
						"foregroundServiceType",
						ServiceInfo.FOREGROUND_SERVICE_TYPE_MEDIA_PLAYBACK);
			}
			startForegroundService(intent);
		}
		else
		{
			startService(intent);
		}

	}

	/** Defines callbacks for service binding */
	private ServiceConnection serviceConnection = new ServiceConnection()
	{

		@Override
		public void onServiceConnected(ComponentName name,
				IBinder service)
		{
			// Cast the IBinder and get the EmptyService instance
			EmptyService.LocalBinder binder =
					(EmptyService.LocalBinder)service;
			// Stores the service instance and sets mBound, which stopEmptyService checks before
			// unbinding.
			mService = binder.getService();
			mBound = true;
		}

		@Override
		public void onServiceDisconnected(ComponentName name)
		{
			mService = null;
			mBound = false;
		}
	};

	public void stopEmptyService()
	{
		if (mBound)
		{
			// Unbinding happens only after a connection was made; the service is stopped in either
			// case.
			unbindService(serviceConnection);
		}

		Intent intent = new Intent(this, EmptyService.class);
		stopService(intent);
	}

}
