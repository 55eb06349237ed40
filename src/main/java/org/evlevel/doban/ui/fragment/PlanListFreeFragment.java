/*
 * Lists the saved plans and starts audio playback for the one the user taps. On every start,
 * showList reads the plans from PlanModel and turns each into a ListItem whose text summarises up
 * to three parts of the plan; the row order in planItems is how taps and context-menu positions
 * find the plan's id. A tap reloads the Plan from the database and then either opens
 * HanggongChoiceDialog or launches AudioActivity directly. Both paths pass the intro and outro
 * flags, which the two check buttons toggle. A long press offers modify and delete, and the
 * options menu switches to the add or bulk-edit screens.
 */
package org.evlevel.doban.ui.fragment;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;

import java.util.ArrayList;
import java.util.List;

import org.evlevel.doban.ApplicationLoader;
import org.evlevel.doban.R;
import org.evlevel.doban.db.dao.Plan;
import org.evlevel.doban.models.PlanModel;
import org.evlevel.doban.ui.activities.AudioActivity;
import org.evlevel.doban.ui.adapter.ListAdapter;
import org.evlevel.doban.ui.adapter.ListItem;
import org.evlevel.doban.ui.base.BaseFragment;
import org.evlevel.doban.ui.dialogs.HanggongChoiceDialog;

public class PlanListFreeFragment extends BaseFragment implements View.OnClickListener {
	final String TAG = "PlanListFree";
	ListView listView = null;
	/**
	 * Rebuilt by showList; index i always holds the plan shown in list row i.
	 */
	ArrayList<ListItem> planItems;
	ImageView introImg;
	ImageView outroImg;
	/**
	 * Remembers the long-pressed row so the delete confirmation, which runs later in a dialog
	 * callback, knows which item to remove.
	 */
	int mPosition = 0;
	ListAdapter adapter;
	/**
	 * Toggled by the intro and outro buttons and read only when playback starts; they are not
	 * saved anywhere.
	 */
	boolean intro = false;
	boolean outro = false;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
				 Bundle savedInstanceState) {
		View rootView = null;

		setHasOptionsMenu(true);

		rootView = inflater.inflate(R.layout.plan_list, container, false);
		// Sends the stop-audio broadcast as soon as the list is shown, before any new playback is
		// chosen here.
		ApplicationLoader.sendBroadCast(getActivity(), "org.evlevel.doban.BR_MSG_STOP_AUDIO", "AUDIO_STOP");
		setUI(rootView);

		return rootView;
	}

	public void onStart() {
		super.onStart();
		// Reloads from PlanModel on every start rather than once in onCreateView, so plans added
		// or changed elsewhere appear when this fragment becomes visible again.
		showList();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	public void setUI(View rootView) {
		setTitle(R.string.plan_list);

		LinearLayout vIntro = (LinearLayout)rootView.findViewById(R.id.btn_intro);
		LinearLayout vOutro = (LinearLayout)rootView.findViewById(R.id.btn_outro);

		vIntro.setOnClickListener(this);
		vOutro.setOnClickListener(this);

		introImg = (ImageView)rootView.findViewById(R.id.icon_intro);
		outroImg = (ImageView)rootView.findViewById(R.id.icon_outro);

		listView = (ListView) rootView.findViewById(R.id.listview);
		listView.setOnItemClickListener(itemClickListener);
		registerForContextMenu(listView);

		planItems = new ArrayList<ListItem>();
	}

	public void showList() {
		// A fresh list each time; the adapter built below holds this instance, so positions in
		// planItems match list rows. If PlanModel returns null, the old adapter and its list stay
		// in place.
		List<Plan> list = PlanModel.getList();
		if ( list == null ) return;
		planItems = new ArrayList<ListItem>();
		for(Plan p: list) {
			String strPan = "";

			// The first summary line appears only when the loop count is positive. For example,
			// HCnt 12, HTime 30 and HLoopCnt 2 give "<hanggong> : 1~12, 30<minute>,
			// 2<repeat_copunt>".
			if (p.getHLoopCnt() > 0) {
				strPan = getResources().getString(R.string.hanggong) + " : ";
				strPan += "1~" + p.getHCnt();
				strPan += ", " + p.getHTime() + getResources().getString(R.string.minute);
				strPan += ", " + p.getHLoopCnt() + getResources().getString(R.string.repeat_copunt);
			}

			// Both the count and the time must be positive. A newline is added only if an earlier
			// line exists, so the summary never starts with a blank line.
			if (p.getHpCnt() > 0 && p.getHpTime() > 0) {
				if ( !strPan.equals("") ) strPan += "\n";
				strPan += getResources().getString(R.string.myhg) + " : ";
				strPan += "1~" + p.getHpCnt();
				strPan += ", " + p.getHpTime() + getResources().getString(R.string.minute);
			}

			if ( p.getBTime() > 0 ) {
				if ( !strPan.equals("") ) strPan += "\n";
				strPan += getResources().getString(R.string.course_main) + " : ";
				strPan += p.getBTime() + getResources().getString(R.string.minute);
			}

			// If none of the three parts applies, the row shows an empty description.
			planItems.add(new ListItem(p.getId(), p.getTitle(), strPan));
		}

		adapter = new ListAdapter(getActivity(), R.layout.list_item_content,
				planItems);

		listView.setAdapter(adapter);
		PlanModel.debug();
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
					ContextMenu.ContextMenuInfo menuInfo) {
		MenuInflater menuInf = getActivity().getMenuInflater();
		menuInf.inflate(R.menu.modifydel, menu);

		super.onCreateContextMenu(menu, v, menuInfo);
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo)item.getMenuInfo();
		mPosition = info.position;

		switch (item.getItemId()) {
			case R.id.modify:
				modify(mPosition);
				break;
			case R.id.delete:
				new AlertDialog.Builder(getActivity())
					.setMessage(getResources().getString(R.string.delete_confirm))
					.setPositiveButton(getResources().getString(R.string.yes), new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							deleteItem(mPosition);
						}
					})
					.setNegativeButton(getResources().getString(R.string.no), null)
					.show();

				break;
		}

		// The modify and delete work is done above, but the call still falls through to the
		// superclass, and its return value is passed back.
		return super.onContextItemSelected(item);
	}

	public void deleteItem(int pos) {
		// The position is looked up in the current planItems, so deleteItem must run before any
		// showList call changes the list.
		long _id = planItems.get(pos).getId();

		// Ids of zero or below are skipped. After a delete, showList rebuilds the rows so
		// positions match again.
		if ( _id> 0) {
			Plan d = ApplicationLoader.databaseManager.select(Plan.class, _id);
			ApplicationLoader.databaseManager.delete(d);
			showList();
		}
	}

	public void modify(int pos) {
		long _id = planItems.get(pos).getId();

		if ( _id > 0 ) {
			switchContent(PlanAddFragment.newInstance(_id));
		}
	}

	public AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// The Plan is loaded again from the database instead of using the row text. If it no
			// longer exists, the tap does nothing.
			ListItem item = planItems.get(position);
			long _id = item.getId();

			Plan plan = ApplicationLoader.databaseManager.select(Plan.class, _id);
			if ( plan == null ) return;

			// The choice dialog is offered only when the plan has hanggong loops, its count is
			// exactly 12, and the setting returned by getChoice is on. In every other case the
			// plan plays straight away.
			if ( plan.getHLoopCnt() > 0 && plan.getHCnt() == 12 && ApplicationLoader.settings.getChoice() ) {
				HanggongChoiceDialog dialog = HanggongChoiceDialog.newInstance(item.getId(), intro, outro);
				dialog.show(getActivity().getSupportFragmentManager(), "dialog");
			} else {
				playAudio(_id);
			}
		}
	};

	public void playAudio(long id) {
		Intent intent = new Intent(getActivity(), AudioActivity.class);
		// CLEAR_TOP together with SINGLE_TOP reuses a running AudioActivity and delivers this
		// intent to it, instead of stacking a second copy.
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
				| Intent.FLAG_ACTIVITY_SINGLE_TOP
				| Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.putExtra("PLAN_ID", id);
		intent.putExtra("intro", intro);
		intent.putExtra("outro", outro);
		startActivity(intent);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		// Clears whatever items are already in the menu before editadd is inflated, so only add
		// and edit are shown.
		menu.clear();

		inflater.inflate(R.menu.editadd, menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case R.id.add:
				switchContent(new PlanAddFragment());
				break;
			case R.id.edit:
				switchContent(new PlanListFreeEditFragment());
				break;
		}

		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.btn_intro:
				// Each button flips its flag and swaps the check icon to match. The new value is
				// used at the next launch.
				if (intro) {
					intro = false;
					introImg.setImageResource(R.drawable.ic_check_off);
				}
				else {

					intro = true;
					introImg.setImageResource(R.drawable.ic_check_on);
				}
				break;
			case R.id.btn_outro:
				if (outro) {
					outro = false;
					outroImg.setImageResource(R.drawable.ic_check_off);
				}
				else {

					outro = true;
					outroImg.setImageResource(R.drawable.ic_check_on);
				}
				break;
		}
	}
}
