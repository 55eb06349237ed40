/*
 * Hosts a live room screen whose room details come from the launching intent's extras. When both
 * the chat room id and stream key are present, one fragment transaction puts a video player
 * fragment in the video container and a web view fragment in the chat container. The manage flag
 * picks whether the chat page opens the room or enters it. The web view fragment is stored in the
 * saved state under "webview" and fetched back on recreation, so fragments are added only on a
 * first creation. Pressing back asks for confirmation before the screen closes.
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

public class Room2Activity extends BaseActivity{

    /**
     * Tag passed to every Log call in this activity.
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
    /**
     * True makes onCreate load the open-room page instead of the enter-room page.
     */
    private boolean mManage;

    /* 화면 관련 */
    private FragmentManager fragmentManager;
    /**
     * One transaction is begun in onCreate, takes both fragment adds and is committed once at the
     * end.
     */
    private FragmentTransaction transaction;
    /*
    ExoPlayer2, Video Player
     */
    private VideoPlayerFragment videoPlayerFragment;

    /**
     * Kept so onSaveInstanceState can store it and onCreate can look it up again after recreation.
     */
    private RoomLiveWebviewFragment webViewFragment;

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Uses the same "webview" key that onCreate passes to getFragment, so the two must stay in
        // step.
        fragmentManager.putFragment(outState, "webview", webViewFragment);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.online_room2);

        Intent intent = getIntent();
        // A missing string extra reads as null, and a missing boolean reads as false, so a launch
        // without "manage" enters as a non-manager.
        mChatRoomId     = intent.getExtras().getString("chatRoomId");
        mStreamKey      = intent.getExtras().getString("streamKey");
        mTitle          = intent.getExtras().getString("title");
        mEnabled        = intent.getExtras().getBoolean("enabled");
        mManage         = intent.getExtras().getBoolean("manage");

        // finish() only marks the activity to close and does not return, so onCreate returns here
        // before any fragment is built from the missing values.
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

        // The stream address is built around the stream key; the fragment object is created on
        // every onCreate but only added when there is no saved state.
        videoPlayerFragment = VideoPlayerFragment.newInstance("rtmp://live.cdn.example/stream/" + mStreamKey + "/playlist.m3u8");

        // After recreation the fragment manager restores the player too.
        if(savedInstanceState == null) transaction.add(R.id.room_video, videoPlayerFragment);

        // managers open the room, everyone else enters it
        String channelUrl = "https://api.example/api/online/enter_room?id=" + mChatRoomId;
        // Example: with manage true and chat room id "abc", channelUrl ends in open_room?id=abc;
        // with manage false it stays enter_room?id=abc.
        if(mManage) {
            channelUrl = "https://api.example/api/online/open_room?id=" + mChatRoomId;
        }

        // Registered as the parent activity with ApplicationLoader before the chat fragment is
        // built.
        ApplicationLoader.setParentActivity(this);


        if(savedInstanceState == null) {
            webViewFragment = RoomLiveWebviewFragment.newInstance(channelUrl);
            transaction.add(R.id.room_chat, webViewFragment);
        } else {
            // The fragment manager has already re-attached this fragment, so only the reference is
            // restored and nothing is added.
            webViewFragment = (RoomLiveWebviewFragment) fragmentManager.getFragment(savedInstanceState, "webview");
        }

        // commit schedules the adds, so the fragments attach after onCreate returns rather than at
        // this line.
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
     * Back does not close the screen directly: only the positive button calls finish, and the
     * negative one just dismisses the dialog.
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
