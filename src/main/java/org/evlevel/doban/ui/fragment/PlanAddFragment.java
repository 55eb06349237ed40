/*
 * Lets the user create or edit a free plan, stored with type 2, by picking six numbers on wheel
 * pickers and entering a title, then writes it to the database. onCreateView calls setUI, which
 * builds the wheels at default positions and attaches one shared change listener. It then calls
 * initData, which moves the wheels to a stored plan's values and switches to modify mode when the
 * id in the arguments matches a row. Wheel changes and onStart redraw a summary through
 * setResultText, and the save menu item runs save, which validates, writes and returns to
 * PlanListFreeFragment.
 */
package org.evlevel.doban.ui.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import kankan.wheel.widget.OnWheelChangedListener;
import kankan.wheel.widget.WheelView;
import kankan.wheel.widget.adapters.NumericWheelAdapter;

import org.evlevel.doban.ApplicationLoader;
import org.evlevel.doban.R;
import org.evlevel.doban.db.dao.Plan;
import org.evlevel.doban.models.PlanModel;
import org.evlevel.doban.ui.base.BaseFragment;
import org.evlevel.tools.BasicUtils;

/**
 * 계획 등록/수정 프래그먼트
 */
public class PlanAddFragment extends BaseFragment {

    /**
     * Set only by initData when a stored plan was found; save then writes into mPlan instead of a
     * new Plan.
     */
    boolean isModify = false;
    final String TAG = "PlanAddFragment";
    Plan mPlan;
    private TextView resultView;
    EditText titleEdit;

    /**
     * The hgCnt, hgTime and myhgTime adapters start at 1, so their value is index + 1; the other
     * three start at 0, so index equals value. Any code that reads or sets these wheels must keep
     * that offset.
     */
    WheelView hgCnt, hgTime, hgRepeat, myhgTime, myhgCnt, mainTime;

    //인스턴스 생성
    public static PlanAddFragment newInstance(long id) {

        PlanAddFragment fragment = new PlanAddFragment();

        //파라미터 전달
        Bundle arg = new Bundle();
        // An id with no matching row leaves the fragment in add mode, because initData finds
        // nothing to load.
        arg.putLong("planId", id);
        fragment.setArguments(arg);

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Runs after onCreateView, which loaded the stored values, so the wheels exist; a restart
        // keeps the user's unsaved changes.
        setResultText();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        //메뉴 허용
        setHasOptionsMenu(true);

        View v = inflater.inflate(R.layout.plan_register, container, false);

        setUI(v);
        // Must run after setUI, since it moves wheels that setUI creates and overrides their
        // defaults.
        initData();

        return v;
    }

    /** 데이터 초기화 */
    public void initData() {

        //파라미터에서 값 가져옴
        Bundle bundle = getArguments();
        if (bundle == null) return;

        long planID = bundle.getLong("planId");

        // No row for this id means add mode, and the setUI defaults stay on the wheels.
        if ((mPlan = ApplicationLoader.databaseManager.select(Plan.class, planID)) == null) return;

        //수정모드
        isModify = true;

        titleEdit.setText(mPlan.getTitle());

        // Stored values are turned back into wheel indexes; e.g. an hCnt of 12 selects index 11 on
        // the 1–15 wheel, while hLoopCnt maps directly onto the 0–120 wheel.
        hgCnt.setCurrentItem(mPlan.getHCnt() - 1);
        hgTime.setCurrentItem(mPlan.getHTime() - 1);
        hgRepeat.setCurrentItem(mPlan.getHLoopCnt());

        myhgTime.setCurrentItem(mPlan.getHpTime() - 1);
        myhgCnt.setCurrentItem(mPlan.getHpCnt());

        mainTime.setCurrentItem(mPlan.getBTime());
    }

    public void setUI(View v) {

        setTitle(R.string.plan_free_reg);

        titleEdit = (EditText) v.findViewById(R.id.reg_title);

        hgCnt = (WheelView) v.findViewById(R.id.hg_cnt_input);
        hgCnt.setViewAdapter(new NumericWheelAdapter(getActivity(), 1, 15));
        // Defaults by index: 11 on 1–15 shows 12; below, index 1 on 1–120 shows 2, index 1 on
        // 0–120 shows 1, index 11 on 1–120 shows 12, index 1 on 0–15 shows 1, and index 36 on
        // 0–120 shows 36.
        hgCnt.setCurrentItem(11);

        hgTime = (WheelView) v.findViewById(R.id.hg_time_input);
        hgTime.setViewAdapter(new NumericWheelAdapter(getActivity(), 1, 120));
        hgTime.setCurrentItem(1);

        hgRepeat = (WheelView) v.findViewById(R.id.hg_loop_cnt_input);
        hgRepeat.setViewAdapter(new NumericWheelAdapter(getActivity(), 0, 120));
        hgRepeat.setCurrentItem(1);

        myhgTime = (WheelView) v.findViewById(R.id.myhg_time_input);
        myhgTime.setViewAdapter(new NumericWheelAdapter(getActivity(), 1, 120));
        myhgTime.setCurrentItem(11);

        myhgCnt = (WheelView) v.findViewById(R.id.myhg_cnt_input);
        myhgCnt.setViewAdapter(new NumericWheelAdapter(getActivity(), 0, 15));
        myhgCnt.setCurrentItem(1);

        mainTime = (WheelView) v.findViewById(R.id.main_time_input);
        mainTime.setViewAdapter(new NumericWheelAdapter(getActivity(), 0, 120));
        mainTime.setCurrentItem(36);

        resultView = (TextView) v.findViewById(R.id.reg_result);

        // One listener is shared by all six wheels, so any change rebuilds the whole summary.
        OnWheelChangedListener wheelListener = new OnWheelChangedListener() {
            @Override
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                setResultText();
            }
        };

        hgCnt.addChangingListener(wheelListener);
        hgTime.addChangingListener(wheelListener);
        hgRepeat.addChangingListener(wheelListener);

        myhgCnt.addChangingListener(wheelListener);
        myhgTime.addChangingListener(wheelListener);
        mainTime.addChangingListener(wheelListener);
    }

    // 선택 값 텍스트로 표현
    public void setResultText() {

        int hTime, hCnt, hLoopCnt, hpTime, hpCnt, mainTime;

        // Uses the same index-to-value conversion as save(); e.g. hgTime index 1 gives hTime 2.
        hTime = hgTime.getCurrentItem() + 1;

        hCnt = hgCnt.getCurrentItem() + 1;

        hLoopCnt = hgRepeat.getCurrentItem();

        hpTime = myhgTime.getCurrentItem() + 1;

        hpCnt = myhgCnt.getCurrentItem();

        mainTime = this.mainTime.getCurrentItem();

        String text = "";

        // Each section appears only when its zero-based value is above zero; e.g. hLoopCnt 1, hCnt
        // 12 and hTime 2 give one line: the hanggong label, then 1~12, 2 with the minute label,
        // and 1 with the repeat label, joined by slashes. A later section starts on a new line
        // only when text already holds something.
        if(hLoopCnt > 0) {
            text += getResources().getString(R.string.hanggong) + " : ";
            text += "1~" + hCnt;
            text += " / " + hTime + getResources().getString(R.string.minute_bracket);
            text += " / " + hLoopCnt + getResources().getString(R.string.repeat);
        }
        if(hpCnt > 0) {
            if(!text.equals("")) text += "\n";
            text += getResources().getString(R.string.myhg) + " : ";
            text += "1~" + hpCnt;
            text += " / " + hpTime + getResources().getString(R.string.minute_bracket);
        }
        if(mainTime > 0) {
            if(!text.equals("")) text += "\n";
            text += getResources().getString(R.string.course_main) + " : ";
            text += mainTime + getResources().getString(R.string.minute_bracket);
        }
        resultView.setText(text);

    }

    // 저장
    public void save() {

        int hTime, hCnt, hLoopCnt, hpTime, hpCnt, mainTime;

        hTime = hgTime.getCurrentItem() + 1;

        hCnt = hgCnt.getCurrentItem() + 1;

        hLoopCnt = hgRepeat.getCurrentItem();

        hpTime = myhgTime.getCurrentItem() + 1;

        hpCnt = myhgCnt.getCurrentItem();

        mainTime = this.mainTime.getCurrentItem();

        // 컨텐츠 확인
        if (hLoopCnt == 0 && hpCnt == 0 && mainTime == 0) {
            BasicUtils.showToast(getActivity(), R.string.reg_msg_content);
            return;
        }

        String title = titleEdit.getText().toString();

        //타이틀 확인
        if (title == null || "".equals(title.trim())) {
            BasicUtils.showToast(getActivity(), R.string.reg_msg_title);
            titleEdit.setFocusable(true);
            return;
        }

        // In modify mode the loaded entity is reused, so the write updates its row rather than
        // adding one.
        Plan plan = new Plan();
        if (isModify) plan = mPlan;

        plan.setTitle(title.trim());
        plan.setBTime(mainTime);
        plan.setHTime(hTime);
        plan.setHpTime(hpTime);
        plan.setHpCnt(hpCnt);
        plan.setHCnt(hCnt);
        plan.setHLoopCnt(hLoopCnt);

        plan.setPtype(2);

        // New plans, and edited ones that have no order yet, take one below the current minimum;
        // e.g. a minimum of 1 gives 0.
        if (!isModify || plan.getOrderIdx() == null) {
            //맨 앞에 출력
            plan.setOrderIdx(PlanModel.getMinIdx() - 1);
        }

        // A result of zero or less counts as a failed write, and the fragment stays open with the
        // user's input.
        if (ApplicationLoader.databaseManager.insertOrUpdate(plan) <= 0) {
            BasicUtils.showToast(getActivity(), R.string.fail_msg);
            return;
        }

        switchContent(new PlanListFreeFragment());

        // Hides the keyboard the title field may have opened, after the screen switch is
        // requested.
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(titleEdit.getWindowToken(), 0);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        menu.clear();
        inflater.inflate(R.menu.save, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int menuId = item.getItemId();

        // Saving does not consume the event; the item is still passed on to the superclass.
        if (menuId == R.id.save) { //저장
            save();
        }
        return super.onOptionsItemSelected(item);
    }
}
