/*
 * Lets the user edit one memo identified by a day string and a sequence number, then posts it to
 * the server from a background thread. The constructor supplies the day, sequence, current memo
 * and title. onCreateView fills the text box, onStart closes the dialog when the day is empty or
 * the sequence is not positive, and onResume sizes the window. A successful save reaches the main
 * thread through the handler, which asks the host screen to reload and closes the dialog.
 */
package org.evlevel.doban.ui.dialogs;

import android.content.Context;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;

import androidx.fragment.app.DialogFragment;

import java.util.HashMap;

import org.json.JSONObject;
import org.evlevel.doban.R;
import org.evlevel.doban.ui.mybook.MybookViewActivity;
import org.evlevel.doban.utils.HttpUtils;
import org.evlevel.tools.string.StringUtils;

public class MybookEditDialog extends DialogFragment implements View.OnClickListener {
    public static String TAG = "MybookEditDialog";

    public Button saveBtn;
    /**
     * Must be a MybookViewActivity by the time a save succeeds, because the handler casts it to
     * call read().
     */
    Context mContext;
    public EditText memoEdit;
    public String ymd;
    public int seq;
    public String memo;
    public String title;
    Handler handler;

    /**
     * For the framework's recreation: with no day to save against, onStart closes the dialog.
     */
    public MybookEditDialog() {
    }

    public MybookEditDialog(Context context, String title, String ymd, int seq, String memo) {
        this.mContext = context;
        this.title   = title;
        this.ymd  = ymd;
        this.seq  = seq;
        this.memo = memo;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Created during the fragment lifecycle on the main thread, so it runs on the main looper
        // and may touch the host activity; save() posts message 0 only after the server reports
        // success.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch(msg.what) {
                    case 0:
                        ((MybookViewActivity) mContext).read();
                        dismiss();
                        break;
                }
            }
        };
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.edittext_dialog, container, false);
        getDialog().setTitle(title);
        saveBtn = (Button) view.findViewById(R.id.btn_save);
        saveBtn.setOnClickListener(MybookEditDialog.this);

        memoEdit = (EditText) view.findViewById(R.id.text_memo);
        memoEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                InputMethodManager imm = (InputMethodManager) getActivity().getWindow().getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                if(hasFocus) {
                    // Focusing the memo box forces the soft keyboard open; losing focus leaves it
                    // as it is, and onDestroy hides it.
                    imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
                }
            }
        });

        memoEdit.setText(memo);

        return view;
    }

    @Override
    public void onStart() {
        super.onStart();

        // A dialog without a day, or with a sequence of 0 or below, has nothing to save against,
        // so it closes before the user can type.
        if(StringUtils.isNullOrEmpty(ymd) || seq <= 0) {
            dismiss();
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        Display display = getActivity().getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        // Sizes the window from the display in pixels: a 1080 by 1920 display gives a 972 by 960
        // dialog.
        int width  = (int)(size.x * 0.9f);
        int height = (int)(size.y * 0.5f);
        getDialog().getWindow().setLayout(width, height);
    }

    @Override
    public void onDestroy() {
        hideSoftKeyboard();
        super.onDestroy();
    }

    @Override
    public void onClick(View view) {
        switch(view.getId()) {
            case R.id.btn_save:
                save();
                break;

        }
        // Any click closes the dialog at once; the save runs on its own thread, so closing does
        // not wait for the server's answer.
        dismiss();
    }

    public void save() {
        Log.e(TAG, "save()");
        // The text is read here on the main thread and captured as a final copy, because the
        // worker thread must not touch the EditText.
        final String memo = memoEdit.getText().toString();
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    HashMap<String, String> map = new HashMap();
                    map.put("ymd" , ymd);
                    map.put("memo", memo);
                    // The sequence is sent as its decimal string, so 7 becomes "7".
                    map.put("seq", "" + seq);

                    String apiResult = HttpUtils.doPost("https://app.example/mobile/mybook_save/", map);
                    if(!StringUtils.isNullOrEmpty(apiResult)) {
                        // 데이터 분석
                        JSONObject jsonObject = new JSONObject(apiResult);
                        // Only a JSON body whose "result" is true triggers the reload; false, an
                        // empty body or any exception is only logged, and the user sees no
                        // message.
                        Boolean result = jsonObject.getBoolean("result");
                        if (result) {
                            Log.e(TAG, "success");
                            handler.sendEmptyMessage(0);
                        } else {
                            Log.e(TAG, "error");
                        }
                    }
                } catch(Exception e) {
                    e.printStackTrace();
                    Log.e(TAG, "error");
                }
            }
        }).start();

    }

    public void hideSoftKeyboard() {
        InputMethodManager mgr = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        mgr.hideSoftInputFromWindow(memoEdit.getWindowToken(), 0);
    }
}
