/*
 * Shows one live room inside a web view fragment, built from the chat room id and the open flag
 * passed in the starting intent. Pressing back asks for confirmation before leaving the room. When
 * the intent carries no chat room id, the activity shows a toast and closes before any fragment
 * work.
 */
package org.evlevel.doban.ui.online;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import org.evlevel.doban.ApplicationLoader;
import org.evlevel.doban.R;
import org.evlevel.doban.models.Room;
import org.evlevel.doban.ui.base.BaseActivity;
import org.evlevel.doban.ui.webview.RoomLiveWebviewFragment;
import org.evlevel.tools.BasicUtils;
import org.evlevel.tools.string.StringUtils;

public class Room1Activity extends BaseActivity {

    final String LOGTAG = "Room1Activity";

    private FragmentManager fragmentManager;
    private FragmentTransaction transaction;

    private String mChatRoomId, mTitle;
    private int mRoomId;
    private boolean mEnabled;
    private Room mRoom;

    private RoomLiveWebviewFragment webViewFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.online_room1);

        Intent i = getIntent();
        mChatRoomId = i.getExtras().getString("chatRoomId");
        mTitle = i.getExtras().getString("title");
        // Bundle.getBoolean returns false when the extra is absent, so a missing flag is treated
        // as a room that is not open.
        mEnabled = i.getExtras().getBoolean("enabled");

        // A null or empty id shows a toast and finishes the activity. The return stops onCreate
        // here, so no URL is built and no fragment is committed.
        if (StringUtils.isNullOrEmpty(mChatRoomId)) {
            Log.d(LOGTAG, "");
            BasicUtils.showToast(this, getString(R.string.msg_room_info_empty));
            finish();
            return;
        }

        fragmentManager = getSupportFragmentManager();

        transaction = fragmentManager.beginTransaction();
        // The boolean is concatenated into the query, so the open parameter is the text true or
        // false.
        String url = "https://app.dojang.example/api/online/enter_room?id=" + mChatRoomId + "&open=" + mEnabled;
        // The activity registers itself with ApplicationLoader before the web view fragment is
        // created.
        ApplicationLoader.setParentActivity(this);

        webViewFragment = RoomLiveWebviewFragment.newInstance(url);
        // After recreation the fragment manager restores the web view fragment by itself.
        if (savedInstanceState == null) transaction.add(R.id.room_chat, webViewFragment);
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

    @Override
    public void onBackPressed() {
        Log.e(LOGTAG, "onBackPressed");
        // super.onBackPressed is not called, so back never closes the room directly. Only the yes
        // button finishes the activity, and no just dismisses the dialog.
        new AlertDialog.Builder(this)
                .setMessage(getString(R.string.msg_confirm_exit_room))
                .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                })
                .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // do nothing
                    }
                })
                .show();
    }
}
