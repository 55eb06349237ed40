/*
 * Hosts a live room screen from intent extras: with a chat room id and stream key present, one
 * fragment transaction puts a video player fragment in the video container and a web view
 * fragment, always on the enter-room page, in the chat container. The web view fragment is saved
 * under "webview" and looked up on recreation, so fragments are added only on a first creation.
 * Pressing back asks before closing.
 */
package org.evlevel.doban.ui.online;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.ui.PlayerView;

import org.evlevel.doban.ApplicationLoader;
import org.evlevel.doban.R;
import org.evlevel.doban.models.Room;
import org.evlevel.doban.ui.base.BaseActivity;
import org.evlevel.doban.ui.webview.RoomLiveWebviewFragment;
import org.evlevel.tools.BasicUtils;
import org.evlevel.tools.string.StringUtils;

public class Room2ActivityBak extends BaseActivity{

    /**
     * Tag passed to every Log call here.
     */
    final String LOGTAG = "Room2Activity";

    private SimpleExoPlayer player;

    private PlayerView exoPlayerView;
    private Boolean playWhenReady = true;
    private int currentWindow = 0;
    private Long playbackPosition = 0L;
    private Room mRoom;

    /* 현재 방에 대한 정보 */
    private String mStreamKey;
    private int mRoomId;
    private String mChatRoomId;
    private String mTitle;
    private boolean mEnabled;

    /* 화면 관련 */
    private FragmentManager fragmentManager;
    /**
     * Begun in onCreate, carries both fragment adds and is committed once.
     */
    private FragmentTransaction transaction;
    /*
    ExoPlayer2, Video Player
     */
    private VideoPlayerFragment videoPlayerFragment;

    /**
     * Kept so it can be put into and read back from the saved instance state.
     */
    private RoomLiveWebviewFragment webViewFragment;

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The "webview" key must match the one read by getFragment in onCreate.
        fragmentManager.putFragment(outState, "webview", webViewFragment);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.online_room2);

        Intent intent = getIntent();
        // String extras that are absent read as null, which the check below turns into a toast and
        // finish; an absent "enabled" reads as false.
        mChatRoomId     = intent.getExtras().getString("chatRoomId");
        mStreamKey      = intent.getExtras().getString("streamKey");
        mTitle          = intent.getExtras().getString("title");
        mEnabled        = intent.getExtras().getBoolean("enabled");

        // finish() does not stop onCreate, so it returns here when the ids are missing.
        if(StringUtils.isNullOrEmpty(mChatRoomId) || StringUtils.isNullOrEmpty(mStreamKey)) {
            Log.d(LOGTAG, "");
            BasicUtils.showToast(this, getString(R.string.msg_room_info_empty));
            finish();
            return;
        }
        /*
        Android ExoPlayer2
         */
        fragmentManager = getSupportFragmentManager();
        transaction = fragmentManager.beginTransaction();

        // The stream address wraps the stream key; the fragment object is made on every create but
        // added only without saved state.
        videoPlayerFragment = VideoPlayerFragment.newInstance("rtmp://live.cdn.example/stream/" + mStreamKey + "/playlist.m3u8");

        // After recreation the fragment manager restores the player too.
        if(savedInstanceState == null) transaction.add(R.id.room_video, videoPlayerFragment);

        // Example: chat room id "abc" gives a url ending in enter_room?id=abc.
        String channelUrl = "https://api.example/api/online/enter_room?id=" + mChatRoomId;

        // Registers this activity as parent with ApplicationLoader before the chat fragment is
        // created.
        ApplicationLoader.setParentActivity(this);


        if(savedInstanceState == null) {
            webViewFragment = RoomLiveWebviewFragment.newInstance(channelUrl);
            transaction.add(R.id.room_chat, webViewFragment);
        } else {
            // On recreation the manager has already re-attached the fragment, so only the
            // reference is fetched and nothing new is added.
            webViewFragment = (RoomLiveWebviewFragment) fragmentManager.getFragment(savedInstanceState, "webview");
        }

        // commit schedules the adds, which take effect after onCreate returns.
        transaction.commit();

    }


    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }


    /**
     * Back shows a confirm dialog; only the positive button finishes, the negative one closes the
     * dialog and stays.
     */
    @Override
    public void onBackPressed() {
        Log.e(LOGTAG, "onBackPressed");

        new AlertDialog.Builder(this)
                .setMessage(getString(R.string.msg_confirm_exit_room))
                .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {

                        finish();
                    }
                })
                .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                    }
                })
                .show();
    }
}
