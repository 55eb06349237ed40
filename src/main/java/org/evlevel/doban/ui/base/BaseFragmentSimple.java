/*
 * Host-agnostic counterpart of BaseFragment: it keeps no reference to the activity and asks
 * getActivity() each time, so it works in any FragmentActivity. Titles go to the host activity's
 * own setTitle, activities are started with optional String extras, and movePage replaces whatever
 * is in content_main.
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

import org.evlevel.doban.R;

public class BaseFragmentSimple extends Fragment {
	final String TAG = "BaseFragmentSimple";

	public BaseFragmentSimple() {
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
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

	public void setTitle(int resId) {
		// A host that overrides setTitle(int), such as BaseActivity, handles 0 and the action bar
		// itself.
		getActivity().setTitle(resId);
	}

	public void setTitle(String title) {
		// getActivity() is typed as FragmentActivity, so this binds to the platform
		// setTitle(CharSequence), not to a String overload declared in a subclass.
		getActivity().setTitle(title);
	}

	public void openActivity(Class<?> clazz, Map<String, String> param) {

		Intent intent = new Intent(getActivity(), clazz);

		if (param != null) {
			for (String key : param.keySet()) {
				intent.putExtra(key, param.get(key));
			}
		}
		getActivity().startActivity(intent);
	}

	public void openActivity(Class<?> clazz, String key, String value) {
		Map<String, String> map = new HashMap<String, String>();
		// Wraps the single pair in a map so the map-based version does the work.
		map.put(key, value);

		openActivity(clazz, map);
	}

	public void openActivity(Class<?> clazz) {
		openActivity(clazz, null);
	}

	public void movePage(Fragment fragment) {
		FragmentTransaction transaction = getActivity()
				.getSupportFragmentManager().beginTransaction();
		transaction.replace(R.id.content_main, fragment);
		// Replaces the content without a back-stack entry, as BaseFragment does.
		transaction.commit();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	public void showData() {
	}

}
