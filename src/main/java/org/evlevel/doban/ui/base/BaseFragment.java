/*
 * Base for fragments hosted by MainActivity: it caches the host as mActivity, lets subclasses set
 * the action bar title, starts activities with String extras, and swaps the main content either
 * through MainActivity.switchContent or by replacing the content_main container directly.
 * mActivity is filled in onCreateView, and setTitle and switchContent fill it on demand if they
 * run earlier. showData is an empty hook here.
 */
package org.evlevel.doban.ui.base;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import java.util.HashMap;
import java.util.Map;

import org.evlevel.doban.MainActivity;
import org.evlevel.doban.R;

public class BaseFragment extends Fragment {
	final String TAG = "BaseFragment";
	/**
	 * Host cast to MainActivity; any other host makes the cast throw ClassCastException.
	 */
	protected MainActivity mActivity;
	
	public BaseFragment() {
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mActivity = (MainActivity) getActivity();
		return super.onCreateView(inflater, container, savedInstanceState);
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onResume() {
		super.onResume();
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	public void init() {
		mActivity = (MainActivity)getActivity();
	}
	
	public void setTitle(String title) {
		// Covers calls made before onCreateView has cached the host.
		if(mActivity == null)
			init();
		mActivity.getSupportActionBar().setTitle(title);
	}

	public void setTitle(int resId) {
		// Resolves the string resource, then goes through the String overload so the cached host
		// is used.
		setTitle(getActivity().getString(resId));
	}

	public void openActivity(Class<?> clazz, Map<String, String> param) {

		Intent intent = new Intent(getActivity(), clazz);

		if (param != null) {
			// Each entry becomes a String extra under its own key; a null map starts the activity
			// with no extras.
			for (String key : param.keySet()) {
				intent.putExtra(key, param.get(key));
			}
		}
		getActivity().startActivity(intent);
	}

	public void openActivity(Class<?> clazz, String key, String value) {
		Map<String, String> map = new HashMap<String, String>();
		map.put(key, value);

		openActivity(clazz, map);
	}

	public void openActivity(Class<?> clazz) {
		openActivity(clazz, null);
	}

	public void switchContent(Fragment fragment) {
		if(mActivity == null)
			init();
		mActivity.switchContent(fragment);
	}

	public void movePage(Fragment fragment) {
		FragmentTransaction transaction = getActivity()
				.getSupportFragmentManager().beginTransaction();
		transaction.replace(R.id.content_main, fragment);
		// No back-stack entry is added, so Back does not return to the replaced fragment; commit
		// schedules the change rather than running it at once.
		transaction.commit();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	
	public void showData() {
	}

}
