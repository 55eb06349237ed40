/*
 * Displays one diary entry loaded from the server by id, and offers edit and delete for it. The id
 * comes from saved state when the activity is recreated, and otherwise from the launch extras.
 * onStart fetches the entry on a worker thread every time the screen becomes visible. Worker
 * threads only post message codes to the main-thread handler: 0 renders the loaded entry, 1 closes
 * the screen after a delete, and 112 reports a failure.
 */
package org.evlevel.doban.ui.diary;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.widget.TextView;

import java.util.HashMap;

import org.json.JSONObject;
import org.evlevel.doban.ApplicationLoader;
import org.evlevel.doban.R;
import org.evlevel.doban.ui.base.BaseActivity;
import org.evlevel.doban.utils.HttpUtils;
import org.evlevel.tools.BasicUtils;
import org.evlevel.tools.DateUtils;
import org.evlevel.tools.string.StringUtils;

public class DiaryViewActivity extends BaseActivity {
    final String LOGTAG = "DiaryView";
    String mId = null;
    Diary mDiary = null;

    TextView textTitle, textMemo, textDate;

    Handler handler;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.diaryview);

        // Saved state takes priority so the id written in onSaveInstanceState survives recreation;
        // with neither source mId stays null and read makes no request.
        if(savedInstanceState != null){
            mId = savedInstanceState.getString("id");
        } else {
            Intent intent = getIntent();
            if(intent != null && intent.getExtras() != null)  mId = intent.getExtras().getString("id");
        }

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setTitle(R.string.diary);

        textTitle = (TextView) findViewById(R.id.textview_title);
        textMemo = (TextView) findViewById(R.id.textview_memo);
        textDate = (TextView) findViewById(R.id.textview_datetime);

        handler = new Handler(){
            @Override
            public void handleMessage(Message msg) {
                switch(msg.what) {
                    case 0:
                        setData();
                        break;
                    case 1:
                        finish();
                        // The application context keeps the toast valid after finish closes this
                        // activity.
                        BasicUtils.showToast(ApplicationLoader.applicationContext, R.string.deleted);
                        break;
                    case 112:
                        BasicUtils.showToast(ApplicationLoader.applicationContext, R.string.fail_msg);
                        break;
                }
            }
        };
    }

    @Override
    public void onStart() {
        super.onStart();

        // Fetching on every start means returning to this screen shows the server's current copy.
        initData();
    }

    public void initData() {
        read(mId);
    }

    public void setData() {
        // Skips rendering until a read has filled mDiary; an entry whose sn is 0 is treated as not
        // loaded.
        if(mDiary == null || mDiary.getId() == 0) return;

        textDate.setText(DateUtils.dateFormat(mDiary.getRegdate(), "yyyy-MM-dd   HH:mm"));
        textTitle.setText(mDiary.getTitle());
        textMemo.setText(mDiary.getMemo());
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putString("id", mId);
        super.onSaveInstanceState(outState);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater menuInflater = getMenuInflater();
        menuInflater.inflate(R.menu.modifydel, menu);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
            case R.id.modify:
                Intent intent = new Intent(this, DiaryWriteActivity.class);
                intent.putExtra("id", mId);
                startActivity(intent);
                // Finishing here lets the editor replace this screen, so leaving the editor does
                // not return to the old content.
                finish();
                break;
            case R.id.delete: {
                AlertDialog.Builder alert = new AlertDialog.Builder(DiaryViewActivity.this);
                alert.setMessage(getResources().getString(R.string.delete_confirm))
                        .setPositiveButton(getResources().getString(R.string.yes), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                delete();
                            }
                        })
                        .setNegativeButton(getResources().getString(R.string.no), null).show();
                break;
            }
        }
        return super.onOptionsItemSelected(item);
    }

    public void delete() {
        if(StringUtils.isNullOrEmpty(mId)) return;

        // Copies the id into a local so the request sends the value current at the time of the
        // call.
        String id = mId;

        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    HashMap<String, String> params = new HashMap<String, String>();
                    params.put("id", id);

                    String str = HttpUtils.doPost("https://diary-server.example/mobile/diary_delete/", params);
                    // An empty reply sends no message, so the screen stays as it is.
                    if(!StringUtils.isNullOrEmpty(str)) {
                        JSONObject row = new JSONObject(str);

                        // Only a true result closes the screen; false, or a missing or non-boolean
                        // result (which throws), sends code 112 instead.
                        if(row.getBoolean("result")) {
                            handler.sendEmptyMessage(1);
                        } else {
                            handler.sendEmptyMessage(112);
                        }
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    handler.sendEmptyMessage(112);
                }
            }
        }).start();
    }

    public void read(String id) {
        if(StringUtils.isNullOrEmpty(id)) return;

        // The request runs off the main thread; mDiary is filled here and read by setData only
        // after code 0 reaches the handler on the main thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    HashMap<String, String> params = new HashMap<String, String>();
                    params.put("id", id);

                    String str = HttpUtils.doPost("https://diary-server.example/mobile/diary_read/", params);
                    if(!StringUtils.isNullOrEmpty(str)) {
                        JSONObject row = new JSONObject(str);

                        mDiary = new Diary();
                        // Maps the server fields sn, title, memo and regdate onto the Diary; any
                        // missing field throws and sends code 112, so setData is not called.
                        mDiary.setId(row.getLong("sn"));
                        mDiary.setTitle(row.getString("title"));
                        mDiary.setMemo(row.getString("memo"));
                        mDiary.setRegdate(row.getString("regdate"));

                        handler.sendEmptyMessage(0);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    handler.sendEmptyMessage(112);
                }
            }
        }).start();
    }
}
