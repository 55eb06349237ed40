/*
 * Full-screen screen with one button that plays or stops audio in a separate service, which it
 * controls through the IRemoteService interface. onStart starts the service and binds to it, and
 * onStop unbinds. When the connection arrives, the "act" intent extra decides whether playback
 * starts. "play" always starts it; otherwise it starts only if the service is neither playing nor
 * paused. The extra is then cleared. Every control method checks mService for null, and toggleBtn
 * redraws the button from the service's playing state after each change.
 */
package org.evlevel.doban.ui.activities;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.RemoteException;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;

import org.evlevel.doban.R;
import org.evlevel.doban.services.IRemoteService;
import org.evlevel.doban.services.WaterSoundService;

public class WaterSoundActivity extends AppCompatActivity implements View.OnClickListener {
    /*
     * Init
     */
    final String TAG = "WaterSoundActivity";
    /**
     * Action requested by the launching intent; emptied once onServiceConnected has acted on it.
     */
    String mAct;
    ImageButton playBtn;
    ImageButton switchBtn;
    LinearLayout controller;
    Handler handler;

    /**
     * Proxy to the remote service; null until the first connection and again after
     * onServiceDisconnected.
     */
    IRemoteService mService = null;
    boolean mBound = false;

    /**
     * onCreate
     * @param savedInstanceState
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        /* 상태바 미표시 */
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);

        /* layout */
        setContentView(R.layout.water);

        /*-------------------- 이벤트 등록 --------------------*/
        playBtn = findViewById(R.id.play);
        playBtn.setOnClickListener(this);

        if (savedInstanceState != null) {
            savedInstanceState.getBundle("save_data");
        }

        /*-------------------- 데이터 받음 --------------------*/
        mAct = getIntent().getStringExtra("act");


    } /* onCreate 끝 */

    //액티비티 시작
    @Override
    protected void onStart() {

        super.onStart();

        // Bind to the service
        doBindService();

        // bindService completes asynchronously, so here mService is null or left from an earlier
        // connection; onServiceConnected redraws the button again once the new connection arrives.
        toggleBtn();
    }

    //액티비티 종료
    @Override
    protected void onStop() {

        // Unbind from the service
        doUnbindService();

        super.onStop();
    }

    //액티비티 종료전
    @Override
    public void onDestroy() {

        super.onDestroy();

        // On Android 14 and later, destroying the activity stops and pauses playback; on older
        // versions it is left running in the service.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
            if (mService != null) {
                try {
                    mService.stop();
                    mService.pause();
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
        }

    }

    //데이터 저장
    @Override
    public void onSaveInstanceState (Bundle outState) {
        super.onSaveInstanceState(outState);

        Bundle dataBundle = new Bundle();
        outState.putBundle("save_data", dataBundle);
    }


    /**
     * 버튼 상태 토글
     */
    public void toggleBtn() {
        // Any failure while querying the service, including a RemoteException, falls back to the
        // play image.
        try {
            if (mService != null && mService.isPlaying()) {
                playBtn.setBackground(getResources().getDrawable(R.drawable.audio_pause));
            } else {
                playBtn.setBackground(getResources().getDrawable(R.drawable.audio_play));
            }
        } catch (Exception e) {
            playBtn.setBackground(getResources().getDrawable(R.drawable.audio_play));
        }
    }


    /**
     * 재생 여부 확인
     * @return
     */
    public boolean isPlaying() {
        // Returns false when not connected or when the remote call fails, so callers treat a lost
        // service as not playing.
        try {
            if (mService != null && mService.isPlaying()) {
                return true;
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * 일시 중지 여부 확인
     * @return
     */
    public boolean isPause() {
        // Same fallback as isPlaying: false when disconnected or on a remote error.
        try {
            if (mService != null && mService.isPause()) {
                return true;
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return false;
    }


    /**
     * 노래 시작 or 재시작
     */
    public void play() {
        // Sends play and then resume, in that order, and redraws the button; with no connection
        // nothing happens.
        try {
            if (mService != null) {
                mService.play();
                mService.resume();
                toggleBtn();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * 노래 일시 중지
     */
    public void stop() {
        // Sends stop and then pause, in that order, and redraws the button; with no connection
        // nothing happens.
        try {
            if (mService != null) {
                mService.stop();
                mService.pause();

                toggleBtn();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 서비스 연결
     */
    private ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {

            mService = IRemoteService.Stub.asInterface(service);
            if (mService != null) {
                // Example: launched with act "play", playback always starts; launched without it
                // while the service is paused, isPause is true, so nothing starts and the paused
                // session is kept.
                if ("play".equals(mAct)) {
                    play();
                } else {
                    if (!isPause() && !isPlaying()) play();
                }
                // Clearing both the field and the intent extra means a later rebind after onStop
                // and onStart uses the default rule instead of forcing play again.
                mAct = "";
                getIntent().removeExtra("act");
            }

            toggleBtn();
        }

        @Override
        public void onServiceDisconnected(ComponentName className) {
            mService = null;
        }
    };

    /**
     * 서비스 시작 및 등록
     */
    private void doBindService() {

        // 서비스 시작
        Intent startServiceIntent = new Intent(this, WaterSoundService.class);
        startServiceIntent.setPackage("org.evlevel");

        // From Android O onward a background start must go through startForegroundService, which
        // requires the service to call startForeground soon after.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            startForegroundService(startServiceIntent);
        } else {
            startService(startServiceIntent);
        }
        startService(startServiceIntent);

        // 서비스 바인드
        Intent bindServiceIntent = new Intent(IRemoteService.class.getName());
        bindServiceIntent.setPackage("org.evlevel");
        // Binding through the application context ties the connection to the app rather than this
        // activity; doUnbindService unbinds through the same context.
        getApplicationContext().bindService(bindServiceIntent, serviceConnection, Context.BIND_AUTO_CREATE);
    }


    /**
     * 서비스 해지
     */
    private void doUnbindService() {
        getApplicationContext().unbindService(serviceConnection);
    }

    /**
     * 이벤트
     * @param view
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.play:
                try {
                    // Acts as a toggle: while playing it stops, otherwise (paused, stopped or
                    // disconnected) it calls play.
                    if (isPlaying()) {
                        stop();
                    } else {
                        play();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
        }
    }

} /* End Activity */
