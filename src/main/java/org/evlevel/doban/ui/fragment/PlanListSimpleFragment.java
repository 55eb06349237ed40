/*
 * Builds a one-off session that is not saved. Four wheels set the hanggong time, count, repeats
 * and the main-course time, and two check buttons set the intro and outro flags. The start button
 * reads the wheels and hands the values either to HanggongChoiceSimpleDialog or straight to
 * AudioActivity as intent extras.
 */
package org.evlevel.doban.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import kankan.wheel.widget.WheelView;
import kankan.wheel.widget.adapters.NumericWheelAdapter;

import org.evlevel.doban.ApplicationLoader;
import org.evlevel.doban.R;
import org.evlevel.doban.ui.activities.AudioActivity;
import org.evlevel.doban.ui.base.BaseFragment;
import org.evlevel.doban.ui.dialogs.HanggongChoiceSimpleDialog;
import org.evlevel.tools.BasicUtils;

public class PlanListSimpleFragment extends BaseFragment implements View.OnClickListener {
	final String TAG = "PlanSimple";
	EditText titleEdit;
	WheelView hgTime;
	WheelView hgCnt;
	WheelView hgRepeat;
	WheelView mainTime;
	/**
	 * Only doStart reads these flags. The intro and outro buttons flip them and update the
	 * matching icon.
	 */
	boolean intro = false;
	boolean outro = false;
	ImageView introImg;
	ImageView outroImg;

	public void onStart() {
		super.onStart();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
	             Bundle savedInstanceState){

		View rootView = null;

		setHasOptionsMenu(true);


		ApplicationLoader.sendBroadCast(getActivity(), "org.evlevel.doban.BR_MSG_STOP_AUDIO", "AUDIO_STOP");

		rootView = inflater.inflate(R.layout.plan_simple, container, false);

		setUI(rootView);

		return rootView;
	}

	public void setUI(View rootView) {
		setTitle(R.string.plan_simple);

		titleEdit = (EditText)rootView.findViewById(R.id.reg_title);
		hgTime = (WheelView)rootView.findViewById(R.id.hg_time_input);
		hgCnt = (WheelView)rootView.findViewById(R.id.hg_cnt_input);
		hgRepeat = (WheelView)rootView.findViewById(R.id.hg_loop_cnt_input);
		mainTime= (WheelView)rootView.findViewById(R.id.main_time_input);

		((LinearLayout)rootView.findViewById(R.id.btn_start)).setOnClickListener(this);

		// A wheel index counts from the adapter's minimum. The time and count wheels start at 1,
		// so doStart adds 1, while repeat and main time start at 0, so their index equals their
		// value.
		hgTime.setViewAdapter(new NumericWheelAdapter(getActivity(), 1, 120));
		hgTime.setCurrentItem(1);
		hgCnt.setViewAdapter(new NumericWheelAdapter(getActivity(), 1, 15));
		// With those offsets the defaults are time 2, count 12, repeat 1 and main time 36.
		hgCnt.setCurrentItem(11);
		hgRepeat.setViewAdapter(new NumericWheelAdapter(getActivity(), 0, 120));
		hgRepeat.setCurrentItem(1);
		mainTime.setViewAdapter(new NumericWheelAdapter(getActivity(), 0, 120));
		mainTime.setCurrentItem(36);

		LinearLayout vIntro = (LinearLayout)rootView.findViewById(R.id.btn_intro);
		vIntro.setOnClickListener(this);
		LinearLayout vOutro = (LinearLayout)rootView.findViewById(R.id.btn_outro);
		vOutro.setOnClickListener(this);

		introImg = (ImageView)rootView.findViewById(R.id.icon_intro);
		outroImg = (ImageView)rootView.findViewById(R.id.icon_outro);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()) {
			case R.id.btn_intro:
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
			case R.id.btn_start:
				doStart();
		}
	}

	public void doStart() {
		// Converts wheel indexes back to values. For example, hgCnt index 11 gives 12, and a
		// hgRepeat index equal to its value gives that value.
		int hgTimeV = hgTime.getCurrentItem() + 1;
		int hgCntV = hgCnt.getCurrentItem() + 1;
		int hgRepeatV = hgRepeat.getCurrentItem();
		int mainTimeV = mainTime.getCurrentItem();

		// A session with no repeats and no main time would have nothing to play, so it is refused
		// with a toast.
		if (hgRepeatV == 0 && mainTimeV == 0) {
			BasicUtils.showToast(getActivity(), R.string.reg_msg_content);
			return;
		}

		// The choice dialog is shown only for a count of 12 with at least one repeat while the
		// setting returned by getChoice is on. It receives every value and both flags.
		if ( hgCntV == 12 && (hgRepeatV > 0) && ApplicationLoader.settings.getChoice()) {
			HanggongChoiceSimpleDialog dialog = HanggongChoiceSimpleDialog.newInstance(
					hgRepeatV,
					hgCntV,
					hgTimeV,
					mainTimeV,
					intro,
					outro
			);
			dialog.show(getActivity().getSupportFragmentManager(), "dialog");
		}
		else {
			// Unlike the saved-plan list, this sends the raw values and no plan id, so
			// AudioActivity must read these four extras.
			Intent intent = new Intent(getActivity(), AudioActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
					| Intent.FLAG_ACTIVITY_SINGLE_TOP
					| Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.putExtra("bTime", mainTimeV);
			intent.putExtra("hCnt", hgCntV);
			intent.putExtra("hTime", hgTimeV);
			intent.putExtra("hLoopCnt", hgRepeatV);
			intent.putExtra("intro", intro);
			intent.putExtra("outro", outro);
			startActivity(intent);
		}
	}
}
