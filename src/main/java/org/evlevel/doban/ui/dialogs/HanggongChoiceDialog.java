/*
 * Lets the user pick a Hanggong entry for each loop of a stored plan and then starts playback.
 * setUI reads the plan id and the intro/outro flags from the arguments and loads the plan's saved
 * item codes. It then adds one spinner per loop count of the plan, each preselected from those
 * codes. Pressing start replaces the plan's items with the spinners' choices in screen order and
 * opens AudioActivity with the plan id and flags. The one-argument newInstance stores no flags, so
 * both read as false.
 */
package org.evlevel.doban.ui.dialogs;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.Spinner;

import androidx.fragment.app.DialogFragment;

import java.util.ArrayList;
import java.util.List;

import org.evlevel.doban.ApplicationLoader;
import org.evlevel.doban.R;
import org.evlevel.doban.db.dao.Plan;
import org.evlevel.doban.db.dao.PlanItem;
import org.evlevel.doban.models.HanggongModel;
import org.evlevel.doban.models.PlanModel;
import org.evlevel.doban.ui.activities.AudioActivity;

public class HanggongChoiceDialog
            extends DialogFragment
            implements View.OnClickListener {

    final String TAG = "HanggongChoiceDialog";

    ArrayList<Spinner> spineerList;
    /**
     * Codes saved for the plan, in order; code i preselects spinner i.
     */
    List<String> planItemCodes;
    long planId;
    boolean intro = false;
    boolean outro = false;

    public static HanggongChoiceDialog newInstance(long planId) {
        HanggongChoiceDialog frag = new HanggongChoiceDialog();

        Bundle args = new Bundle();
        args.putLong("planId", planId);

        frag.setArguments(args);

        return frag;
    }

    public static HanggongChoiceDialog newInstance(long planId, boolean intro, boolean outro) {
        HanggongChoiceDialog frag = new HanggongChoiceDialog();

        Bundle args = new Bundle();
        args.putLong("planId", planId);
        args.putBoolean("intro",intro);
        args.putBoolean("outro",outro);
        frag.setArguments(args);

        return frag;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.plan_dialog, container, false);

        getDialog().setTitle(getString(R.string.hg_choice));

        setUI(view);
        return view;
    }

    public void setUI(View view) {

        LinearLayout hg_list = view.findViewById(R.id.hg_list);

        spineerList = new ArrayList<>();

        planId = getArguments().getLong("planId");
        planItemCodes = PlanModel.getItemCodes(planId);

        intro = getArguments().getBoolean("intro");
        outro = getArguments().getBoolean("outro");

        Plan plan = ApplicationLoader.databaseManager.select(Plan.class,planId);
        // No rows are added when the plan is missing or its loop count is zero or less, so start
        // then saves an empty item list.
        if(plan!=null && plan.getHLoopCnt()>0)
            addRowHg(hg_list,plan.getHLoopCnt());


        LinearLayout btn_start = view.findViewById(R.id.btn_start);
        btn_start.setOnClickListener(this);

    }



    /**
     * All spinners share one adapter of names. A spinner with no saved code at its index, or whose
     * code maps to a position at or past the end of the names, shows the first name.
     */
    public void addRowHg(LinearLayout l, int cnt)
    {
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        Spinner spinner = new Spinner(getActivity());

        ArrayList<String> names = HanggongModel.getNames();
        // Empty fallback adapter, replaced by the name list when HanggongModel returns one.
        ArrayAdapter<Object> hgListAdapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_spinner_item);
        if(names!=null)
            hgListAdapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_spinner_dropdown_item,names.toArray());

        for(int i=0;i<cnt;i++) {
            int pos = 0;
            spinner = new Spinner(getActivity());
            spinner.setAdapter(hgListAdapter);

            if(planItemCodes!=null&&planItemCodes.size()>i)
                pos = HanggongModel.getPositionByCode(planItemCodes.get(i));

            if(pos>=names.size()) pos=0;
                spinner.setSelection(pos);
                spineerList.add(spinner);
                l.addView(spinner, params);
            }
        }

    @Override
    public void dismiss() {
        super.dismiss();
    }

    public void playStart() {

        // Existing items are deleted first, so the inserts below become the plan's whole item
        // list, with orderIdx running 0, 1, 2 in spinner order.
        PlanModel.deleteItems(planId);
        int order = 0;
        for (Spinner spinner : spineerList) {
            PlanItem item = new PlanItem();
            item.setPlanId(planId);
            item.setHgCode(HanggongModel.getCodeByName(spinner.getSelectedItem().toString()));
            item.setOrderIdx(order++);
            ApplicationLoader.databaseManager.insert(item);
        }

        // 실행할 액티비티를 적어준다
        Intent i = new Intent(getActivity(), AudioActivity.class);
        // CLEAR_TOP together with SINGLE_TOP reuses a running AudioActivity instance, removes the
        // activities above it and delivers these extras to it.
        i.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // 데이터를 숨겨서 해당 액티비티로 넘겨준다
        // 이때, key는 추후 해당 액티비티에서 데이터를 받아 오기 위한 키가 된다
        i.putExtra("PLAN_ID", planId);
        i.putExtra("intro",intro);
        i.putExtra("outro",outro);
        // 액티비티 실행
        dismiss();
        startActivity(i);
    }

    public void onClick(View v) {
        int id = v.getId();

        if (id == R.id.btn_start) {
            playStart();
        }
    }
    }
