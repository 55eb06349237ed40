/*
 * Lets a logged-in user write a new diary entry or edit an existing one, and posts it to the
 * server. The id and ymd values, from saved state or the intent, pick the mode. A ymd pre-fills
 * that date at midnight, an id loads the entry on a worker thread, and neither starts at the
 * current date and time. Worker threads never touch views: they set mDiary or mSavedId and post a
 * code to handler, which calls setData or shows the result on the main thread. Leaving with a
 * non-empty memo saves instead of discarding.
 */
package org.evlevel.doban.ui.diary;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TimePicker;

import java.util.HashMap;

import org.json.JSONObject;
import org.evlevel.doban.ApplicationLoader;
import org.evlevel.doban.R;
import org.evlevel.doban.ui.base.BaseActivity;
import org.evlevel.doban.utils.HttpUtils;
import org.evlevel.tools.BasicUtils;
import org.evlevel.tools.DateUtils;
import org.evlevel.tools.string.StringUtils;

public class DiaryWriteActivity extends BaseActivity implements View.OnClickListener {

    final String TAG = "DiaryWrite";
    EditText textEdit = null;
    /**
     * Id of the entry being edited, null for a new entry; sent as the id parameter on every save.
     */
    String mId = null;
    /**
     * Date the new entry should start on; initData checks it before mId, so it wins when both are
     * present.
     */
    String mYmd = null;
    /**
     * Written by getData on a worker thread and read by setData on the main thread only after
     * message 1 arrives.
     */
    Diary mDiary = null;
    EditText titleEdit;
    /**
     * Id returned by the last save response; when it parses to a positive number the saved entry
     * is opened after the save.
     */
    String mSavedId = null;

    EditText dateEdit;
    EditText timeEdit;
    LinearLayout dateView;
    Handler handler;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.diary_write);

        // Restored state takes precedence over the intent so a recreated activity keeps its mode;
        // only id and ymd are stored, in onSaveInstanceState.
        if(savedInstanceState != null) {
            mId = savedInstanceState.getString("id");
            mYmd = savedInstanceState.getString("ymd");
        } else {
            Intent intent = getIntent();
            if (intent != null && intent.getExtras() != null){
                mId = intent.getExtras().getString("id");
                mYmd = intent.getExtras().getString("ymd");
            }
        }
        // finish() does not return here, so the rest of setup still runs for this instance before
        // it closes.
        if (ApplicationLoader.accounts.isGuest()) {
            BasicUtils.showToast(this, R.string.please_login);
            finish();
        }
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setTitle(R.string.diary_reg);
        dateEdit = findViewById(R.id.text_date);
        timeEdit = findViewById(R.id.text_time);
        dateEdit.setOnClickListener(this);
        timeEdit.setOnClickListener(this);
        dateView = findViewById(R.id.view_datetime);
        titleEdit = findViewById(R.id.text_title);
        // Forces the soft keyboard up each time the title gains focus; losing focus does nothing,
        // and hideSoftKeyboard closes it on exit.
        titleEdit.setOnFocusChangeListener(new View.OnFocusChangeListener(){
            @Override
            public void onFocusChange(View v, boolean hasFocus){
                InputMethodManager imm = (InputMethodManager) getWindow().getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                if (hasFocus) {
                    imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
                }
            }
        });
        textEdit = findViewById(R.id.edittext);
        textEdit.setOnFocusChangeListener(new View.OnFocusChangeListener(){
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                InputMethodManager imm = (InputMethodManager) getWindow().getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                if (hasFocus) {
                    imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
                }
            }
        });
        // 0: saved, 1: diary loaded, 112: request failed
        handler = new Handler(){
            @Override
            public void handleMessage(Message msg){
                switch(msg.what){
                    case 0: BasicUtils.showToast(DiaryWriteActivity.this, R.string.saved_msg);
                            // Example: mSavedId "42" parses to 42 and opens DiaryViewActivity with
                            // id "42"; "0" or non-numeric text leaves dLong at 0, so the screen
                            // only closes.
                            long dLong = 0;
                            if(!StringUtils.isNullOrEmpty(mSavedId)){
                                try {
                                    dLong = Long.parseLong(mSavedId);
                                } catch (Exception e) { }
                                if(dLong > 0) {
                                    Intent intent = new Intent(DiaryWriteActivity.this, DiaryViewActivity.class);
                                    intent.putExtra("id", mSavedId);
                                    startActivity(intent);
                                }
                            }
                            hideSoftKeyboard();
                            finish();
                            break;
                    case 1: setData(); break;
                    case 112: BasicUtils.showToast(ApplicationLoader.applicationContext, R.string.fail_msg); break;
                    default: break;
                }
            }
        };
        // Once, when the screen is created, so coming back to it keeps what was typed.
        initData();
    }

    /**
     * Picks the starting content: a given date with time 00:00, else a fetch of entry mId, else
     * the current date and time.
     */
    public void initData(){
        if (mYmd != null) {
            dateEdit.setText(DateUtils.dateFormat(mYmd, "yyyy-MM-dd"));
            timeEdit.setText("00:00");
        } else {
            if (mId != null) {
                getData(mId);
            } else {
                dateEdit.setText(DateUtils.getToday("yyyy-MM-dd"));
                timeEdit.setText(DateUtils.getToday("HH:mm"));
            }
        }
    }

    public void setData() {
        // Does nothing when no entry was loaded or the server returned sn 0.
        if(mDiary != null && mDiary.getId() != 0) {
            titleEdit.setText(mDiary.getTitle());
            textEdit.setText(mDiary.getMemo());
            // Puts the cursor at the end of the memo so typing continues the text.
            textEdit.setSelection(textEdit.length());
            // regdate is split into the date and time fields using the same yyyy-MM-dd and HH:mm
            // formats that save() reads back.
            dateEdit.setText(DateUtils.dateFormat(mDiary.getRegdate(), "yyyy-MM-dd"));
            timeEdit.setText(DateUtils.dateFormat(mDiary.getRegdate(), "HH:mm"));
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putString("id", mId);
        outState.putString("ymd", mYmd);
        super.onSaveInstanceState(outState);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu){
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.save, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // An empty memo closes without saving; otherwise the activity closes only when the
                // save succeeds and handler gets message 0.
                if(isEmpty()) {
                    hideSoftKeyboard();
                    finish();
                } else {
                    save();
                }
                return true;
            case R.id.save:
                save();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void  onClick(View view) {
        switch (view.getId()) {
            case R.id.text_date:
                showDatePicker();
                break;
            case R.id.text_time:
                showTimePicker();
                break;
        }
    }

    public void showDatePicker() {
        // The picker opens on the date currently shown in the field, parsed by
        // DateUtils.getIntArray.
        int[] values = DateUtils.getIntArray(dateEdit.getText().toString());
        DatePickerDialog datePickerDialog = new DatePickerDialog(this, mDateSetListener, values[0], values[1], values[2]);
        datePickerDialog.show();
    }

    DatePickerDialog.OnDateSetListener mDateSetListener = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
            // DatePicker reports months from zero, hence month + 1; month 0 and day 5 become
            // "-01-05" after the year.
            dateEdit.setText(year + "-" + DateUtils.numberFormat(month + 1, 2) + "-" + DateUtils.numberFormat(dayOfMonth, 2));
            timeEdit.setFocusable(true);
        }
    };

    public void showTimePicker() {
        int[] values = DateUtils.getTimeIntArray(timeEdit.getText().toString());
        // The last argument selects a 12-hour display; the listener still receives hours from 0 to
        // 23.
        TimePickerDialog timePickerDialog = new TimePickerDialog(this, mTimeSetListener, values[0], values[1], false);
        timePickerDialog.show();
    }

    TimePickerDialog.OnTimeSetListener mTimeSetListener = new TimePickerDialog.OnTimeSetListener() {
        @Override
        public void onTimeSet(TimePicker view, int hours, int min) {
            // Example: hours 9 and min 5 become "09:05", the HH:mm form the rest of the screen
            // uses.
            timeEdit.setText(DateUtils.numberFormat(hours, 2) + ":" + DateUtils.numberFormat(min, 2));
            textEdit.setFocusable(true);
        }
    };

    @Override
    public void onDestroy() {
        hideSoftKeyboard();
        super.onDestroy();
    }

    public void hideSoftKeyboard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(textEdit.getWindowToken(), 0);
    }

    /**
     * Only the memo body is required; an empty title is still uploaded.
     */
    public void save(){
        String title = titleEdit.getText().toString();
        String content = textEdit.getText().toString();
        if(isEmpty()) {
            BasicUtils.showToast(this, R.string.reg_msg_content);
            return;
        }
        String ymd = dateEdit.getText().toString();
        String time = timeEdit.getText().toString();
        // Date and time are passed through DateUtils.numberFormat before being joined into one
        // datetime value.
        ymd = DateUtils.numberFormat(ymd);
        time = DateUtils.numberFormat(time);
        // An empty time falls back to "0000"; an empty date sends datetime as null, so no time is
        // sent either.
        time = "".equals(time.trim())?"0000":time;
        // Seconds are fixed at "00"; for example, time "0930" makes the value end in "093000".
        ymd = "".equals(ymd.trim())?null:(ymd + time + "00");
        upload(title, content, ymd);
    }

    /**
     * Runs the POST on a new thread because network calls are not allowed on the main thread; the
     * outcome reaches the UI only through handler.
     */
    public void upload(final String title, final String memo, final String datetime) {
        new Thread(new Runnable(){
            @Override
            public void run(){
                try {
                    HashMap<String,String> params = new HashMap<>();
                    // For a new entry mId is null and goes into the map as a null value.
                    params.put("id", mId);
                    params.put("title", title);
                    params.put("memo", memo);
                    params.put("datetime", datetime);
                    String desc = HttpUtils.doPost("https://portal.example/mobile/diary_save/", params);
                    // A null or empty response sends no message, so the user sees no toast and the
                    // screen stays open.
                    if (!StringUtils.isNullOrEmpty(desc)) {
                        JSONObject json = new JSONObject(desc);
                        // A missing or non-boolean result, or invalid JSON, throws and is reported
                        // as message 112.
                        Boolean result = json.getBoolean("result");
                        // Stored before result is checked; the handler reads it on the main thread
                        // after message 0.
                        mSavedId = json.getString("id");
                        if (result) {
                            handler.sendEmptyMessage(0);
                        } else {
                            handler.sendEmptyMessage(112);
                        }
                    }
                } catch(Exception e){
                    e.printStackTrace();
                    handler.sendEmptyMessage(112);
                }
            }
        }).start();
    }

    /**
     * A null or empty id returns at once and the fields stay empty.
     */
    public void getData(final String id){
        if(StringUtils.isNullOrEmpty(id)){
            return;
        }
        new Thread(new Runnable(){
            @Override
            public void run() {
                try {
                    HashMap<String,String> params = new HashMap<>();
                    params.put("id", id);
                    String desc = HttpUtils.doPost("https://portal.example/mobile/diary_read/", params);
                    if(!StringUtils.isNullOrEmpty(desc)) {
                        JSONObject json = new JSONObject(desc);
                        // Message 1 is sent only after every field parsed; any missing key throws
                        // and sends 112 instead.
                        mDiary = new Diary();
                        mDiary.setId(json.getLong("sn"));
                        mDiary.setTitle(json.getString("title"));
                        mDiary.setMemo(json.getString("memo"));
                        mDiary.setRegdate(json.getString("regdate"));
                        handler.sendEmptyMessage(1);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    handler.sendEmptyMessage(112);
                }
            }
        }).start();
    }

    /**
     * Only the memo is checked; whitespace-only text counts as empty, whatever the title holds.
     */
    public boolean isEmpty(){
        String data = textEdit.getText().toString();
        return (data == null || "".equals(data.trim()));
    }

    @Override
    public void onBackPressed() {
        // Back follows the same rule as the Up button: discard when empty, otherwise save and
        // close on success.
        if(isEmpty()) {
            super.onBackPressed();
        } else {
            save();
        }
    }
}
