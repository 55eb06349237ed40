/*
 * Displays one day's three memo entries, fetched from a server by date, and lets the user change
 * the day, edit a memo through MybookEditDialog, share the memos as text, or delete the entry. The
 * date label drives everything: setting its text fires a watcher that updates mYmd, clears the
 * shown memos with an empty Mybook, and calls read(). read() and delete() run HTTP posts on
 * background threads and report back only through the handler, so all view updates happen on
 * the main thread. The date comes from saved state, then the launching intent's "ymd" extra, then
 * today.
 */
package org.evlevel.doban.ui.mybook;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.DatePicker;
import android.widget.ImageButton;
import android.widget.TextView;

import java.util.HashMap;

import org.json.JSONObject;
import org.evlevel.doban.ApplicationLoader;
import org.evlevel.doban.R;
import org.evlevel.doban.ui.base.BaseActivity;
import org.evlevel.doban.ui.dialogs.MybookEditDialog;
import org.evlevel.doban.utils.HttpUtils;
import org.evlevel.tools.BasicUtils;
import org.evlevel.tools.DateUtils;
import org.evlevel.tools.string.StringUtils;

public class MybookViewActivity extends BaseActivity implements View.OnClickListener {

	final String LOGTAG = "MybookView";

	TextView textDate;
	TextView textMemo1;
	TextView textMemo2;
	TextView textMemo3;

	ImageButton btnMemo1;
	ImageButton btnMemo2;
	ImageButton btnMemo3;
	
	TextView textMemo1_title;
	TextView textMemo2_title;
	TextView textMemo3_title;

	String mYmd = null;
	String mYmdTemp = null;

	Mybook mMybook = null;

	/**
	 * Receives results from the worker threads: 0 renders mMybook into the memo views, 1 closes
	 * the screen after a delete, 112 shows the failure toast.
	 */
	Handler handler;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.mybook_view);

		// Saved state wins over the intent, so a recreated screen reopens on the day the user last
		// picked, not the day it was launched with.
		if (savedInstanceState != null) {
			mYmd = savedInstanceState.getString("ymd");
		} else {
			Intent intent = getIntent();
			if (intent != null) {
				if (intent.getExtras() != null) {
					mYmd = intent.getExtras().getString("ymd");
				}
			}
		}

		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		setTitle(R.string.mybook);

		// 작성 날짜
		textDate = (TextView) this.findViewById(R.id.text_date);
		textDate.setOnClickListener(this);
		// Any text set on the date label, from initData or the picker, goes through this watcher,
		// so it is the single place a day change triggers a reload.
		textDate.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				mYmdTemp = s.toString();
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				mYmd = s.toString();
				if (StringUtils.isNullOrEmpty(mYmd)) {
					return;
				}

				// Swapping in an empty Mybook before the request clears the previous day's memos
				// at once instead of leaving them shown while the new day loads.
				mMybook = new Mybook();
				mMybook.setYmd(mYmd);
				handler.sendEmptyMessage(0);
				
				read();
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});

		// 내용 1
		textMemo1 = (TextView) this.findViewById(R.id.textview_memo1);
		// 내용 2
		textMemo2 = (TextView) this.findViewById(R.id.textview_memo2);
		// 내용 3
		textMemo3 = (TextView) this.findViewById(R.id.textview_memo3);
		textMemo1.setOnClickListener(this);
		textMemo2.setOnClickListener(this);
		textMemo3.setOnClickListener(this);

		// "추가" 버튼 1
		btnMemo1 = (ImageButton) this.findViewById(R.id.btn_memo1_add);
		// "추가" 버튼 2
		btnMemo2 = (ImageButton) this.findViewById(R.id.btn_memo2_add);
		// "추가" 버튼 3
		btnMemo3 = (ImageButton) this.findViewById(R.id.btn_memo3_add);
		btnMemo1.setOnClickListener(this);
		btnMemo2.setOnClickListener(this);
		btnMemo3.setOnClickListener(this);
		
		// 항목 제목 1
		textMemo1_title = (TextView)this.findViewById(R.id.text_memo1_title);
		// 항목 제목 2
		textMemo2_title = (TextView)this.findViewById(R.id.text_memo2_title);
		// 항목 제목 3
		textMemo3_title = (TextView)this.findViewById(R.id.text_memo3_title);
		textMemo1_title.setOnClickListener(this);
		textMemo2_title.setOnClickListener(this);
		textMemo3_title.setOnClickListener(this);

		// The handler is built after the watcher is registered but before any text is set, because
		// the first setText happens in onStart; the watcher would fail if it ran before this
		// assignment.
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 0: {
					setData();
				}
					break;
				// delete success
				case 1: {
					finish();
					BasicUtils.showToast(ApplicationLoader.applicationContext, R.string.deleted);
				}
					break;
				
				case 112: {
					BasicUtils.showToast(ApplicationLoader.applicationContext, R.string.fail_msg);
				}
					break;
				}
			}
		};
	}

	@Override
	public void onStart() {
		super.onStart();
		// Runs on every start, so returning to the screen re-sets the date text and, through the
		// watcher, reloads that day's memos.
		initData();
	}

	public void initData() {
		if (StringUtils.isNullOrEmpty(mYmd)) {
			mYmd = DateUtils.getToday("yyyy-MM-dd");
		}

		// The date is normalised to yyyy-MM-dd before display, which is also the format read()
		// sends as "ymd".
		textDate.setText(DateUtils.dateFormat(mYmd, "yyyy-MM-dd"));
	}

	public void setData() {
		if (mMybook == null) {
			return;
		}

		textMemo1.setText(mMybook.getMemo1());
		textMemo2.setText(mMybook.getMemo2());
		textMemo3.setText(mMybook.getMemo3());
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		// Keeps the current day across recreation; onCreate reads the same "ymd" key back.
		outState.putString("ymd", mYmd);
		super.onSaveInstanceState(outState);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.share_delete, menu);

		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			return true;
		case R.id.share:
			sendShare();
			break;
		case R.id.delete:
			new AlertDialog.Builder(this)
					.setMessage(
							getResources().getString(R.string.delete_confirm))
					.setPositiveButton(getResources().getString(R.string.yes),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									delete();
								}
							}).setNegativeButton(getResources().getString(R.string.no), null).show();
			break;
		}
		// Share and delete fall through to the superclass after acting; only the home item returns
		// true directly.
		return super.onOptionsItemSelected(item);
	}

	public void delete() {
		Log.e(LOGTAG, "== delete()");

		// Deletes only a loaded record: an entry with no positive id has nothing to remove on the
		// server.
		if (mMybook == null || mMybook.getId() <= 0L) {
			return;
		}

		// Copied into a final string so the worker thread sends the id as it was when delete
		// started, even if mMybook is replaced meanwhile.
		final String id = "" + mMybook.getId();

		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					HashMap<String, String> data = new HashMap<String, String>();
					data.put("id", id);
					String response = HttpUtils
							.doPost("https://app.example/mobile/mybook_delete/", data);

					if (StringUtils.isNullOrEmpty(response)) {
						return;
					}

					JSONObject jobj = new JSONObject(response);

					// Success is reported only when the reply's boolean "result" is true; false, a
					// missing key or a malformed reply is reported as message 112.
					if (jobj.getBoolean("result")) {
						handler.sendEmptyMessage(1);
					} else {
						handler.sendEmptyMessage(112);
					}
				} catch (Exception e) {
					e.printStackTrace();
					handler.sendEmptyMessage(112);
				}
			}
		}).start();
	}

	public void read() {
		Log.e(LOGTAG, "== read()");
		hideSoftKeyboard();
		// Snapshot of mYmd taken on the main thread, so a later day change does not alter the day
		// this request asks for.
		final String ymd = mYmd;
		
		if (StringUtils.isNullOrEmpty(ymd)) {
			return;
		}

		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					HashMap<String, String> data = new HashMap<String, String>();
					data.put("ymd", ymd);
					String response = HttpUtils
							.doPost("https://app.example/mobile/mybook_read/", data);

					Log.e(LOGTAG, response);
					
					if (StringUtils.isNullOrEmpty(response)) {
						return;
					}

					// Any missing field in the reply throws, is only logged, and leaves the empty
					// placeholder from the watcher on screen.
					JSONObject jobj = new JSONObject(response);

					final Mybook mybook = new Mybook();
					mybook.setId(jobj.getLong("id"));
					mybook.setYmd(jobj.getString("ymd"));
					mybook.setMemo1(jobj.getString("memo1"));
					mybook.setMemo2(jobj.getString("memo2"));
					mybook.setMemo3(jobj.getString("memo3"));

					// The thread builds the whole Mybook before handing it to the main thread,
					// which takes it only while its day is still the one shown.
					handler.post(new Runnable() {
						@Override
						public void run() {
							if (ymd.equals(mYmd)) {
								mMybook = mybook;
								setData();
							}
						}
					});
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}).start();
	}

	/**
	 * Shares each memo under its on-screen heading, marked with "◎ " and separated by a blank
	 * line; the last memo gets no trailing newline.
	 */
	public void sendShare() {
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		
		String memo1Title = textMemo1_title.getText().toString();
		String memo2Title = textMemo2_title.getText().toString();
		String memo3Title = textMemo3_title.getText().toString();
		
		StringBuilder sb = new StringBuilder();
		sb.append("◎ " + memo1Title + "\n");
		sb.append(mMybook.getMemo1() + "\n\n");
		
		sb.append("◎ " + memo2Title + "\n");
		sb.append(mMybook.getMemo2() + "\n\n");
		
		sb.append("◎ " + memo3Title + "\n");
		sb.append(mMybook.getMemo3());

		intent.putExtra(Intent.EXTRA_TEXT, sb.toString());
		startActivity(Intent.createChooser(intent, "share"));
	}

	@Override
	public void onClick(View v) {
		// The title, add button and memo text of each slot all open the same editor, given the
		// slot number 1 to 3, the entry's day and its current text.
		switch (v.getId()) {
		case R.id.text_date:
			showDatePicker();
			break;
		case R.id.text_memo1_title:
		case R.id.btn_memo1_add:
		case R.id.textview_memo1:
			MybookEditDialog editDialog1 = new MybookEditDialog(this, getString(R.string.mybook_memo1),
					mMybook.getYmd(), 1, mMybook.getMemo1());
			editDialog1.show(getSupportFragmentManager(), "Mybook");
			break;
		case R.id.text_memo2_title:
		case R.id.btn_memo2_add:
		case R.id.textview_memo2:
			MybookEditDialog editDialog2 = new MybookEditDialog(this, getString(R.string.mybook_memo2),
					mMybook.getYmd(), 2, mMybook.getMemo2());
			editDialog2.show(getSupportFragmentManager(), "Mybook");
			break;
		case R.id.text_memo3_title:
		case R.id.btn_memo3_add:
		case R.id.textview_memo3:
			MybookEditDialog editDialog3 = new MybookEditDialog(this, getString(R.string.mybook_memo3),
					mMybook.getYmd(), 3, mMybook.getMemo3());
			editDialog3.show(getSupportFragmentManager(), "Mybook");
			break;
		}
	}

	/**
	 * DatePicker months start at zero, so one is added and the month and day are zero-padded to
	 * two digits, e.g. monthOfYear 0 becomes "01"; setting the text then reloads that day.
	 */
	DatePickerDialog.OnDateSetListener mDateSetListener = new DatePickerDialog.OnDateSetListener() {
		@Override
		public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
			textDate.setText(String.valueOf(year) + "-" + DateUtils.numberFormat(monthOfYear + 1, 2) + "-" + DateUtils.numberFormat(dayOfMonth, 2));
		}
	};

	// 날짜 선택하는 dialog 생성
	public void showDatePicker() {
		// The picker starts on the day currently shown, split by DateUtils into year, month and
		// day.
		int[] date = DateUtils.getIntArray(textDate.getText().toString());
		DatePickerDialog dialog = new DatePickerDialog(this, mDateSetListener, date[0], date[1], date[2]);
		dialog.show();
	}

	// 키보드 숨기기
	public void hideSoftKeyboard() {
		InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		// Any view's window token identifies this window, so the first memo view is used to
		// dismiss the keyboard for the whole screen.
		imm.hideSoftInputFromWindow(textMemo1.getWindowToken(), 0);
	}
}
