/*
 * Runs a timed, track-by-track audio session on one screen, counting seconds on a background
 * worker thread. onCreate stops other audio, binds views, loads the plan and player settings, then
 * calls playStart. From then on, run() ticks once a second while stateCode is STATE_STARTED: it
 * advances the counters and the seek bar, starts each track's voice on its first tick, and moves
 * to the next track or ends the session on the last one. View changes are posted as messages
 * through callHandler to timerViewHandler. The counters, stateCode and the flags are shared by the
 * worker thread, the UI callbacks and the call-state listener, which pauses playback during a call
 * and resumes it afterwards.
 */
package org.evlevel.doban.ui.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.view.Menu;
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
import org.evlevel.doban.managers.AudioManager;
import org.evlevel.doban.managers.PlanManager;
import org.evlevel.doban.services.SyncService;
import org.evlevel.doban.ui.base.BaseActivity;
import org.evlevel.doban.ui.dialogs.MentDialog;
import org.evlevel.doban.utils.AlarmAlertWakeup;
import org.evlevel.doban.utils.NotifyUtils;
import org.evlevel.tools.BasicUtils;

public class AudioActivityOld extends BaseActivity
                    implements Runnable, View.OnTouchListener, View.OnClickListener {
    final String TAG = "AudioActivity";
	/**
	 * countMainTime is seconds elapsed in the whole plan and countSubTime is seconds elapsed in
	 * the current track. startSubTime is the plan time at which the current track began, so
	 * countMainTime = startSubTime + countSubTime.
	 */
	int countMainTime, countSubTime, startSubTime;
	SeekBar seekbar;
	TextView mainTimerView, subTimerView, subTitleView;
	ImageView imageView;
	ImageButton playBtn;
	PlanManager pm;
    AudioManager am;
    NotifyUtils mNotify;
    
    boolean isMuteEnable = false;
    boolean isWakeEnable = false;
    boolean isCompleted = false;
    /**
     * isStoped is set by playStop and read in onDestroy. isCompleted is set when the last track
     * ends and is cleared on a fresh start.
     */
    boolean isStoped = false;
    long startTime = 0L;
    /**
     * Set when a ringing or off-hook call paused playback; playResume clears it, and onStart and
     * the idle-call branch both use it to resume.
     */
    boolean mPausedPhoneCall = false;
    String mTitle = "";
    String uuid;
    String mentType;
    
    /**
     * The worker created by start(); resume() and stop() interrupt it so that it leaves its
     * one-second sleep early.
     */
    private Thread thisThread;
    private String threadName;
    private SeekBar.OnSeekBarChangeListener listenGenerator = new SeekBar.OnSeekBarChangeListener() {
		
		public void onStopTrackingTouch(SeekBar seekBar) {			
		}
		
		public void onStartTrackingTouch(SeekBar seekBar) {			
		}
		
		// Fires both for user drags and for setProgress calls from the worker and setMent, so the
		// counters always follow the bar. Example: startSubTime 300 and progress 45 give
		// countMainTime 345 and countSubTime 45.
		public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
			countMainTime = startSubTime + progress;
			countSubTime = progress;
			if(fromUser) {
				if(am.getMent() != null) {
				   // Only user drags seek the audio, and only while progress is below the voice
				   // duration plus 3. With a 60-second duration, positions up to 62 seek.
				   if(progress < am.getMent().getDuration() + 3) {
			   	   	   am.seek(progress);
				   }
				}				
			}
		}
	};

    /**
     * Built during field initialisation on the thread that creates the activity, so every view
     * update posted through callHandler runs on that thread.
     */
    public Handler timerViewHandler = new Handler() {
		public void handleMessage(Message msg) {
			int hour, min, sec;
			switch (msg.what) {
			case EVENT_TIMER:
				// Splits seconds into hours, minutes and seconds. Example: 3725 gives sec 5, min
				// 62, hour 1, min 2, shown as " 1:  2 :  5".
				sec = countMainTime % 60;
				min = countMainTime / 60;
				hour = (min / 60);
				min = min % 60;
				mainTimerView.setText(String.format("%2d: %2d : %2d",hour, min, sec));
				
				//sub
				sec = countSubTime % 60;
				min = (countSubTime) / 60;
				hour = (min / 60);
				min = min % 60;
				subTimerView.setText(String.format("%2d: %2d : %2d",hour, min, sec));
				
				break;
			case EVENT_TITLE:
				subTitleView.setText(pm.getTrack().getTitle());
				break;
			case EVENT_PLAY_BTN:
				// The case-sensitive string "pause" shows the pause icon, which means audio is
				// running. Any other string, such as "Play", shows the play icon.
				if ( ((String)msg.obj).equals("pause")) {
					playBtn.setBackground(ContextCompat.getDrawable(AudioActivityOld.this, R.drawable.audio_pause));
				} else {
					playBtn.setBackground(ContextCompat.getDrawable(AudioActivityOld.this, R.drawable.audio_play));
				}
				break;
			
			case EVENT_TRACK_IMG:
	        	try {        		
	        		// A positive image value is used as a drawable id; zero or a negative value
	        		// shows the empty drawable. Any exception from the track lookup is swallowed
	        		// and the current image stays.
	        		if(pm.getTrack().getImage()>0) {
	        			imageView.setImageResource(pm.getTrack().getImage());
	        		} else {
	        			imageView.setImageResource(R.drawable.empty);        			
	        		}
	        	} catch(Exception e ) {
	        		
	        	}

	        	break;
	        	
			case EVENT_INTRO_OUTRO:
				// showIntro and showOutro send a drawable id as a decimal string, which is parsed
				// back here.
				int imgId = Integer.parseInt((String)msg.obj);
				imageView.setImageResource(imgId);
				break;
				
			}
		};
	};

	static final int NOTI = 1;
	static final int LOCATION_HERE_ACTIVITY = 2;	
    /**
     * Message "what" codes that select a branch in timerViewHandler.
     */
    public static final int EVENT_TIMER = 0;
    public static final int EVENT_TITLE = 1;
    public static final int EVENT_PLAY_BTN = 2;
    public static final int EVENT_TRACK_IMG = 3;
    public static final int EVENT_INTRO_OUTRO = 4;
   
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setUI runs before init because init reads a view from this layout, and playStart needs
        // the pm and am objects that init creates.
        setContentView(R.layout.audio);
        //stop other audio playback
        ApplicationLoader.sendBroadCast(this, "org.evlevel.doban.BR_MSG_STOP_AUDIO", "AUDIO_STOP");
        setUI();        
        init();
       	playStart();
    }

    public void setUI() {
        mainTimerView = (TextView)findViewById(R.id.mainTimeView);
        subTimerView = (TextView)findViewById(R.id.subTimeView);
        subTitleView = (TextView)findViewById(R.id.subTitleView);
        
        seekbar = (SeekBar)findViewById(R.id.seekBar1);
        seekbar.setOnSeekBarChangeListener(listenGenerator);      
        imageView = (ImageView)findViewById(R.id.trackImageView);
        
        imageView.setOnTouchListener(this);
        playBtn = (ImageButton)findViewById(R.id.play);
        playBtn.setOnClickListener(this);
        // The button starts with the play icon until playStart switches it to pause.
        callHandler(EVENT_PLAY_BTN, "Play");
        
        ImageButton nextButton = (ImageButton)findViewById(R.id.next);
        nextButton.setBackground(ContextCompat.getDrawable(this, R.drawable.audio_next));
        nextButton.setOnClickListener(this);
        
        ImageButton prevButton = (ImageButton)findViewById(R.id.prev);
        prevButton.setBackground(ContextCompat.getDrawable(this, R.drawable.audio_previous));
        prevButton.setOnClickListener(this);

        ImageButton stopButton = (ImageButton)findViewById(R.id.stop);
        stopButton.setBackground(ContextCompat.getDrawable(this, R.drawable.audio_stop));        
        stopButton.setOnClickListener(this);
        
        // A missing extra defaults to 1. Type 1 uses the formal title and 4 the ansim title; 3 and
        // every other value use the simple title. The title is also reused in the notification
        // text.
        int stype = getIntent().getIntExtra("stype", 1);
        if(stype == 1) {
            mTitle = ApplicationLoader.applicationContext.getString(R.string.plan_formal);
        } else  if(stype == 4) {
        	mTitle = ApplicationLoader.applicationContext.getString(R.string.plan_ansim);
        } else  if(stype == 3) {
        	mTitle = ApplicationLoader.applicationContext.getString(R.string.plan_simple);
        } else {
        	mTitle = ApplicationLoader.applicationContext.getString(R.string.plan_simple);
        }  
        this.setTitle(mTitle);
    }
    
    /**
     * 멤버변수 초기화
     */
    public void init() {              
        mNotify = new NotifyUtils(this);
        
    	pm = new PlanManager();   
    	// When pm.init rejects the launching intent, a failure toast is shown and finish() is
    	// requested.
    	if(! pm.init(getIntent())) {
            BasicUtils.showToast(this, R.string.fail_msg);
            finish();
    	}
    
        //Init Audio player
        am = new AudioManager(this);
        
        if(ApplicationLoader.settings.getWakeup()) {
    		isWakeEnable = true;
        }
        
        if(ApplicationLoader.settings.getMute()) {
        	isMuteEnable = true;
        }
              
        //show alert before lock screen.
        getWindow().addFlags(
            WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED |
            WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);


        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
            setShowWhenLocked(true);
        }

        TextView genderView = (TextView) findViewById(R.id.genderView);
        String genderCode = ApplicationLoader.accounts.getGender();
        // Only the code "F" changes the gender label; any other code keeps the layout's text.
        if("F".equals(genderCode)) {
        	genderView.setText(getResources().getString(R.string.female_hanja)); // 여
        }
        
        // uuid is sent to SyncService when a session ends. mentType is passed to am.playMent on
        // each track's first tick and can be changed through setMentType.
        uuid = BasicUtils.getDeviceId(this);
        mentType = ApplicationLoader.settings.getMentType();
    }
    
    /**
     * Returns without doing anything when pm reports playback as disabled or a call is off-hook.
     * Otherwise it registers the call listener and starts the background sound. A suspended
     * session is resumed with its counters kept; any other state resets the counters, starts the
     * worker and loads the current track. Either path ends by showing the notification.
     */
    public void playStart() {
        if(!pm.isEnable()) //재생 설정여부 체크
        	return;
        
        TelephonyManager mTelephonyManager
        = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);

        // 통화중이라면 오디오 미재생
        if(mTelephonyManager.getCallState() ==  TelephonyManager.CALL_STATE_OFFHOOK) {
        	return;
        }
        
        mTelephonyManager.listen(mPhoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
        mPausedPhoneCall = false;
        
        doSendBroadcast("FINISH_WATER_BASIC");
        am.playBg();
        callHandler(EVENT_PLAY_BTN, "pause");
        
        // Because isPlaying is false while suspended, the play button reaches this branch after a
        // pause.
        if(stateCode == STATE_SUSPENDED) {
            playResume();
        } else {
            countMainTime = countSubTime = startSubTime = 0;
            isStoped = false;
            isCompleted = false;
            startTime = System.currentTimeMillis();
            start();
            setMent();
        }

        //노티용
        String noti = getResources().getString(R.string.suryeon) + " - " + mTitle;

        mNotify.showAudio(noti, this.getClass());
    }
    
    public void playResume() {
        callHandler(EVENT_PLAY_BTN, "pause");
        // resume() switches the state and interrupts the sleeping worker, so counting restarts at
        // once instead of after the rest of the second.
        resume();
        am.resume();
        mPausedPhoneCall = false;
    }
    
    public void playPause() {
        am.pause();
        callHandler(EVENT_PLAY_BTN, "Play");
        // suspend only changes stateCode; the worker keeps waking every second but skips counting
        // until resume.
        suspend();
    }
    
    /**
     * Also reached from run() when the last track ends, so it can execute on the worker thread.
     * stop() makes the worker exit at its next state check. SyncService is told the session ended,
     * and the counters, bar and notification are reset.
     */
    public void playStop() {
        am.stop();
        pm.stop();
        stop();
        callHandler(EVENT_PLAY_BTN, "Play");
        isStoped = true;
        
        Intent act = new Intent(AudioActivityOld.this, SyncService.class);
        act.putExtra("act", "playEnd");
        act.putExtra("uuid", uuid);
        startService(act);
    
        
        countMainTime = countSubTime = startSubTime = 0;
        // setProgress(0) fires the seek listener, which recomputes countMainTime as 0 from the
        // startSubTime just zeroed.
        seekbar.setProgress(0);
        showTime();
        showMent();
        
        //notify clear
        mNotify.hideAudio();
    }

    /**
     * Does nothing when pm.nextTrack() returns false. With wake-up enabled, a wake lock is taken
     * and released at once to light the screen on a track change.
     */
    public void goNextTrack() {
        if(pm.nextTrack()){
            //재생을 계속해야 한다.
            setMent();
            	if(isWakeEnable) {
                    //wake the screen on track change
                    AlarmAlertWakeup.WakeupLock(this);
                    AlarmAlertWakeup.releaseLock();
            	}
        }
    }

    public void goPreTrack() {
        if(pm.preTrack()){
            //재생을 계속해야 한다.
            setMent();
        }
    }
    
    /**
     * Puts both counters at the plan time where the new track starts and sizes the bar to the
     * track length. The old voice is stopped before the new one loads, and mute is applied after
     * loading so the new voice follows the current setting.
     */
    public void setMent() {
    	startSubTime = countMainTime = pm.getCurrentTotalTime();
    	seekbar.setMax(pm.getTrack().getTime());
    	// Fires the seek listener, which sets countSubTime to 0 and countMainTime back to
    	// startSubTime.
    	seekbar.setProgress(0);
    	
   		showMent();
   		showTime();
   		
   		callHandler(EVENT_TRACK_IMG, null);
   		
   	    am.stopMent();
   		am.setResMent(pm.getTrack().getMent(), !pm.getTrack().isBgSound());
   		am.mute(isMuteEnable);
    }
    
    public void showTime() {
    	callHandler(EVENT_TIMER, null);
    }

    public void showMent() {
    	countSubTime = 0; //초기화    	
    	callHandler(EVENT_TITLE, null);
    }
    
    /**
     * Posts to timerViewHandler instead of touching views directly, so it can be called from the
     * worker. Only EVENT_PLAY_BTN and EVENT_INTRO_OUTRO read otherData.
     */
    public void callHandler(int what, String otherData) {
        Message timerMsg = timerViewHandler.obtainMessage();
        timerMsg.what = what;
        timerMsg.obj = otherData;
		timerViewHandler.sendMessage(timerMsg);	
    }

                
    /**
     * INIT moves to STARTED through start(). STARTED and SUSPENDED switch through suspend() and
     * resume(), and stop() moves any state to STOPPED. start() refuses only STARTED, so a session
     * that was stopped can be started again with a fresh thread.
     */
    private int stateCode = STATE_INIT;
    private static final int STATE_INIT = 1;
    private static final int STATE_STARTED = 2;
    private static final int STATE_SUSPENDED = 3;
    private static final int STATE_STOPPED = 4;
    /**
     * Locks on the activity, as suspend, resume and stop do, so state changes and thread creation
     * don't interleave.
     */
    public void start() { 
        synchronized(this) {  
            if(stateCode == STATE_STARTED)
                return;  
            
            thisThread = new Thread(this);  
            if(threadName != null) {  
                thisThread.setName(threadName);  
            }  
            thisThread.start();  
            stateCode = STATE_STARTED;  
        }  
    }  
    public void stop() {        
        synchronized(this) {  
        	// The interrupt wakes a sleeping worker so that it sees STOPPED and returns.
        	if(stateCode != STATE_STOPPED) {
                stateCode = STATE_STOPPED;  
                if(thisThread != null)
                    thisThread.interrupt();  
        	}
        }  
    }  
    /**
     * Only a STARTED session can be suspended; other states are left unchanged.
     */
    public void suspend() {  
        synchronized(this) {  
            if(stateCode == STATE_SUSPENDED)
                return;
            if(stateCode == STATE_INIT)
                return;
            if(stateCode == STATE_STOPPED)
                return;
            stateCode = STATE_SUSPENDED;  
        }  
    }  
    /**
     * Only a SUSPENDED session is resumed.
     */
    public void resume() {  
        synchronized(this) {  
            if(stateCode == STATE_STARTED || stateCode == STATE_INIT)
                return;            
        	if(stateCode == STATE_STOPPED) 
        		return;
            stateCode = STATE_STARTED;      
            thisThread.interrupt();
        }  
    }  
    /**
     * Each pass while not suspended adds one second to both counters and mirrors countSubTime onto
     * the seek bar. The timer view is redrawn only while countMainTime is within the plan's total
     * time.
     */
    public void run() {
        while(true) {  
            try {
                if(stateCode == STATE_STOPPED) {
                    return;
                }
                if(stateCode != STATE_SUSPENDED) {
                
                countMainTime++;
                countSubTime++;
                seekbar.setProgress(countSubTime);

                    if(pm.getTotalTime() >= countMainTime) {
                        showTime();
                    }
                    
                    int currentTime = countSubTime;

                    int trackTime = pm.getTrack().getTime();
                    
                    // Example: with a 120-second track, the tick on which countSubTime reaches 120
                    // moves to the next track, or ends the session if this is the last. The tick
                    // on which countSubTime is 1, just after a track loads, starts its voice.
                    if(trackTime <= currentTime) {
                    	if(pm.isLastTrack()) {                 
                    	    am.finish();	
                            playStop();
                            isCompleted = true;	
                    	} else
                    		goNextTrack(); 
                    } else if(currentTime <= 1) {
                        //가장 첫음성 시작            
                    	am.playMent(mentType, pm.getTrack());
                    }

                        //인트로, 아웃트로 이미지
                           if(pm.getTrack().getType() == 4) {
                               // Type 4 tracks show the intro image and type 5 tracks step through
                               // the outro images, checked again on every tick.
                               showIntro();
                           } else if(pm.getTrack().getType() == 5) {
                               showOutro();
                           }
                }
                       
                // The sleep runs even while suspended, so a paused worker still re-checks
                // stateCode every second. InterruptedException from resume or stop and any other
                // exception are printed, and the loop keeps going.
                Thread.sleep(1000);
            } catch (InterruptedException e) {  
                // interrupt였다면 resume()이나 stop()으로 상태가 변경된 것임.  
                e.printStackTrace();  
            } catch (Exception e) {  
                e.printStackTrace();  
            }  
        }
    }  
       
    @Override
    protected void onStart() {
    	super.onStart();
    	// Resumes a session that a call paused while the activity was away.
    	if(mPausedPhoneCall) {
    		playResume();
    	}
    }
    
    @Override
    protected void onResume() {
    	super.onResume();
    }
    
    @Override
    protected void onPause() {
    	super.onPause();
    }
    
    @Override
    protected void onStop() {
    	super.onStop();
    }

    
    @Override
    public void onDestroy() {
        // playStop runs before the player is released, unless the session never started or was
        // already stopped, and the call listener is removed so no callback reaches this destroyed
        // activity.
        if(!isStoped && stateCode != STATE_INIT)
            playStop();
        am.release();
        
        TelephonyManager mTelephonyManager = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
        mTelephonyManager.listen(mPhoneStateListener, PhoneStateListener.LISTEN_NONE);
        
        super.onDestroy();
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Home closes the screen. The three toggle items open the voice dialog or flip wake-up or
        // mute with a toast, then fall through to the superclass.
        switch (item.getItemId()) {
        case android.R.id.home:
            finish();
            return true; 
        case R.id.toggle_ment:
        	MentDialog md = MentDialog.getInstance(R.string.ment);
        	md.show(getSupportFragmentManager(), null);
        	break;
        case R.id.toggle_wakeup:
        	toogleWakeup(true);
        	break;
        case R.id.toggle_mute:
        	toogleMute(true);
        	break;
        }

        return super.onOptionsItemSelected(item);
    }
    
    Menu menu;
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
    	// Stored so that toogleMute and toogleWakeup can reach their items later; they rely on
    	// this having run first. The icons start from the settings read in init.
    	this.menu = menu;
        getMenuInflater().inflate(R.menu.audio, menu);
        MenuItem item = menu.findItem(R.id.toggle_mute);               
        if(isMuteEnable) {
        	item.setIcon(R.drawable.ic_action_volume_muted);
        }
        item = menu.findItem(R.id.toggle_wakeup);               
        if(!isWakeEnable) {
        	item.setIcon(R.drawable.ic_action_bightness_low);
        }
        return true;
    }
    
    /**
     * Flips the flag, icon and message, and applies the new mute state to the player at once.
     * setMent also applies it again on every track change.
     */
    public void toogleMute(boolean toast) {
        MenuItem item = menu.findItem(R.id.toggle_mute); 
        int resId = 0;
        if(isMuteEnable) {
        	item.setIcon(R.drawable.ic_action_volume_on);
        	isMuteEnable = false;
        	resId = R.string.mute_off_msg;
        } else {
        	item.setIcon(R.drawable.ic_action_volume_muted);
        	isMuteEnable = true;
        	resId = R.string.mute_on_msg;
        }
        if(toast) {
        	BasicUtils.showToast(this, resId);        	
        }
        am.mute(isMuteEnable);
    } 
    
    /**
     * Only the flag and icon change; the flag takes effect on the next goNextTrack.
     */
    public void toogleWakeup(boolean toast) {
    	MenuItem item = menu.findItem(R.id.toggle_wakeup);        
        int resId = 0;
        if(isWakeEnable) {
        	item.setIcon(R.drawable.ic_action_bightness_low);
        	isWakeEnable = false;
        	resId = R.string.wakeup_off_msg;
        } else {
        	item.setIcon(R.drawable.ic_action_brightness_high);
        	isWakeEnable = true;
        	resId = R.string.wakeup_on_msg;
        }
        if(toast) {
        	BasicUtils.showToast(this, resId);        	
        }
    }  
  
    /**
     * SUSPENDED counts as not playing, so onClick and the call listener treat a paused session as
     * idle.
     */
    public boolean isPlaying() {
    	if(stateCode == STATE_STARTED) {
    		return true;
    	} else {
    		return false;
    	}
    }
    
    public void setMentType(String type) {
    	mentType = type;
    }
    
    /**
     * X position and time of the last ACTION_DOWN on the track image, used to turn a horizontal
     * swipe into a track change.
     */
    double touchPointX ;    
    int limitDistance = 100; //이동거리
    double limitTime = 100; //최소 터치 시간
    double touchTime;
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		int action = event.getAction();
		if(v == imageView) {			
			switch(action ) {
				case MotionEvent.ACTION_DOWN :
					touchPointX = event.getX();
					touchTime = System.currentTimeMillis()  ;
					break;
				case MotionEvent.ACTION_UP :				
					double nowPointX = event.getX();
					double moveX = nowPointX - touchPointX; //왼쪽으로 이동하면 음수다.
					
					double nowTime = System.currentTimeMillis() ;
					// Touches shorter than 100 ms are ignored. Example: down at x 400 and up at x
					// 250 after 300 ms gives moveX -150, which is past 100 and goes to the next
					// track; a rightward swipe past 100 goes back one track.
					if( (nowTime - touchTime) < limitTime) {
						return false;
					}
					
					if(moveX > 0 ) {
						if(moveX > limitDistance) {
							goPreTrack();
						}
					} else {
						if(moveX*(-1)  > limitDistance) {
							goNextTrack();
						}
					}
				break;
			}
		
		}
		// Returning true for ACTION_DOWN is what lets this view receive the matching ACTION_UP.
		return true;
	}	
	
	static final String ACTION_FINISH = "AUDIO_FINISH";
	/**
	 * Sends a broadcast with the ACTION_FINISH action and the given text in its STATUS extra.
	 */
	public void doSendBroadcast(String msg) {		       
        Intent intent = new Intent(ACTION_FINISH);
        intent.putExtra("STATUS", msg);
        sendBroadcast(intent);
	}
	
	public void onClick(View v) {		
		switch(v.getId()) {
		case R.id.play:
		    // The same button pauses a running session and starts or resumes any other one.
		    if(isPlaying()) {
		    	playPause();
		    } else {
		    	playStart();
		    }
		    break;
		case R.id.stop:
			playStop();
			break;
		case R.id.next:
			goNextTrack();
			break;
		case R.id.prev:
			goPreTrack();
			break;
		}
	}
	
	private PhoneStateListener mPhoneStateListener = new PhoneStateListener(){
		public void onCallStateChanged(int state, String incomingNumber) {
			// Ringing and off-hook both pause a running session and mark it as paused by the call;
			// idle resumes only a session marked that way.
			switch(state){
			case TelephonyManager.CALL_STATE_IDLE :                            /* 대기 상태 */
				if(mPausedPhoneCall) {
					playResume();
					mPausedPhoneCall = false;
				}
				break;
			case TelephonyManager.CALL_STATE_OFFHOOK :                            /* 전화를 걸기 위해 수신기를 드는 순간 또는 통화연결 */
				if(isPlaying()) {
					//pause
					mPausedPhoneCall = true;
					playPause();
				}
				break;
			case TelephonyManager.CALL_STATE_RINGING :   /* 전화가 울리는 동안 */
				if(isPlaying()) {
					//pause
					mPausedPhoneCall = true;
					playPause();
				}
				break;                 
			default:; 
			}
		} 
	};
	
	/**
	 * The last drawable id sent to the image view; showOutro compares against it so it posts a
	 * message only when the image changes.
	 */
	int currentIntroIdx = 0;
	int currentOutroIdx = 0;
	
	/**
	 * Ends by posting the intro drawable id to the handler as a decimal string.
	 */
	public void showIntro() {
		
		if(countSubTime < 100) {
			currentIntroIdx = R.drawable.empty;
		} else if(countSubTime < (53*12)+2) {
			if(currentIntroIdx == R.drawable.empty) return;
			currentIntroIdx = R.drawable.empty;
		} else {
			if(currentIntroIdx == R.drawable.empty) return;
			currentIntroIdx = R.drawable.empty;
		}
		
		currentIntroIdx = R.drawable.intro;
		
		callHandler(EVENT_INTRO_OUTRO, ""+currentIntroIdx);		
	}
	
	/**
	 * Picks the outro image from fixed bounds on countSubTime and posts only when it changes.
	 * Example: at 140 seconds outro_3 is chosen; at 141 the same image is already set, so the
	 * method returns without posting.
	 */
	public void showOutro() {
		if(countSubTime < 107) {
			if(currentOutroIdx == R.drawable.outro) return;
			currentOutroIdx = R.drawable.outro;
		} else if(countSubTime < 133) { 
			if(currentOutroIdx == R.drawable.outro_1) return;
			currentOutroIdx = R.drawable.outro_1;
		} else if(countSubTime < 152) { 
			if(currentOutroIdx == R.drawable.outro_3) return;
			currentOutroIdx = R.drawable.outro_3;
		} else if(countSubTime < 173) {
			if(currentOutroIdx == R.drawable.outro_4) return;
			currentOutroIdx = R.drawable.outro_4;
		} else if(countSubTime < 219) {
			if(currentOutroIdx == R.drawable.outro_5) return;
			currentOutroIdx = R.drawable.outro_5;
		} else if(countSubTime < 291) {
			if(currentOutroIdx == R.drawable.outro_6) return;
			currentOutroIdx = R.drawable.outro_6;
		} else if(countSubTime < 366) {
			if(currentOutroIdx == R.drawable.outro_7) return;
			currentOutroIdx = R.drawable.outro_7;
		} else if(countSubTime < 420) {
			if(currentOutroIdx == R.drawable.outro_8) return;
			currentOutroIdx = R.drawable.outro_8;
		} else if(countSubTime < 588) {
			if(currentOutroIdx == R.drawable.outro_10) return;
			currentOutroIdx = R.drawable.outro_10;
		} else if(countSubTime < 630) {
			if(currentOutroIdx == R.drawable.outro_11) return;
			currentOutroIdx = R.drawable.outro_11;
		} else if(countSubTime < 678) {
			if(currentOutroIdx == R.drawable.outro_12) return;
			currentOutroIdx = R.drawable.outro_12;
		} else if(countSubTime < 755) {
			if(currentOutroIdx == R.drawable.outro_13) return;
			currentOutroIdx = R.drawable.outro_13;
		} else {
			if(currentOutroIdx == R.drawable.outro_14) return;
			currentOutroIdx = R.drawable.outro_14;
		}
			
		callHandler(EVENT_INTRO_OUTRO, ""+currentOutroIdx);
	}
}
