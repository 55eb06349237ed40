/*
 * Base for the app's activities: onCreate styles the support action bar with the app title and a
 * background, then turns the home button into a back arrow that hides the soft keyboard and
 * finishes the activity. The title setters fall back to the app title on a 0 resource id or an
 * empty string, and they write only to the action bar. Static helpers show or hide the soft
 * keyboard, and dismissLoadingDialog clears the loading dialog field.
 */
package org.evlevel.doban.ui.base;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import org.evlevel.doban.R;
import org.evlevel.tools.log.LogUtils;
import org.evlevel.tools.string.StringUtils;

/**
 * A base activity that defines common functionality for all activities.
 */
public class BaseActivity extends AppCompatActivity {

	private static final String TAG = LogUtils.makeLogTag(BaseActivity.class);
	/**
	 * Set by setToolbarDisplayHome; while it is false, a home tap goes to the superclass handler
	 * instead of finishing.
	 */
	private boolean mHomeAsBack = false;
	private AlertDialog mLoadingDialog;

	public BaseActivity() {

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ActionBar ab = getSupportActionBar();
		if (ab != null) {
			ab.setHomeButtonEnabled(true);
			ab.setDisplayShowHomeEnabled(true);
			ab.setDisplayUseLogoEnabled(true);
			ab.setDisplayShowCustomEnabled(true);
			ab.setTitle(getString(R.string.app_title));
			ab.setBackgroundDrawable(
					ContextCompat.getDrawable(this, R.drawable.title_bg));
		}

		// Runs after the bar is configured so the up indicator replaces the plain home display; it
		// is protected and not final, so a subclass can override it to change home behavior.
		setToolbarDisplayHome();
	}

	protected void setToolbarDisplayHome() {

		mHomeAsBack = true;
		ActionBar ab = getSupportActionBar();
		if (ab != null) {
			ab.setHomeAsUpIndicator(R.drawable.ic_action_previous_item);
			ab.setDisplayHomeAsUpEnabled(true);
		}
	}

	@Override
	public void setTitle(int resId) {
		if (resId == 0) {
			// getString returns a String, so this binds to the setTitle(String) overload below
			// rather than the platform CharSequence one, which keeps the title on the action bar.
			this.setTitle(getString(R.string.app_title));
		} else {
			this.setTitle(getString(resId));
		}
	}

	public void setTitle(String title) {
		setToolbarTitle(StringUtils.isNullOrEmpty(title)
				? getString(R.string.app_title) : title);
	}

	public void setToolbarTitle(String title) {
		ActionBar ab = getSupportActionBar();
		if (ab != null) {
			getSupportActionBar().setTitle(title);
		}
	}

	public void setToolbarSubTitle(String subTitle) {
		if (getSupportActionBar() != null) {
			getSupportActionBar().setSubtitle(subTitle);
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			// Without the flag, the case falls out of the switch to the superclass handler.
			if (mHomeAsBack) {
				// The keyboard is hidden before finishing, while the activity still has a focused
				// view to take the window token from.
				hideKeyboard(this);
				finish();
				return true;
			}
		}
		return super.onOptionsItemSelected(item);
	}

	public static void hideKeyboard(Activity activity) {
		// With no focused view there is no window token, so nothing is hidden.
		View view = activity.getCurrentFocus();
		if (view != null) {
			InputMethodManager imm = (InputMethodManager) activity
					.getSystemService(Context.INPUT_METHOD_SERVICE);

			imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
		}
	}

	public static void showKeyboard(View view) {
		if (view == null) {
			return;
		}

		InputMethodManager imm = (InputMethodManager) view.getContext()
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		// SHOW_FORCED shows the input method even when the user did not explicitly ask for it.
		imm.showSoftInput(view, InputMethodManager.SHOW_FORCED);
	}

	protected void dismissLoadingDialog() {
		if (mLoadingDialog != null) {
			mLoadingDialog.dismiss();
			// Clearing the field turns a second call into a no-op.
			mLoadingDialog = null;
		}
	}

}
