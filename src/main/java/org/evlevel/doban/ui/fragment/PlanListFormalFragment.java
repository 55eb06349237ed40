/*
 * Lists formal plans from PlanModel and starts AudioActivity for the tapped plan, passing two
 * on/off flags that the intro and outro buttons toggle. The view is built once in onCreateView,
 * while onResume reloads the plans, so the item list and adapter are replaced each time the screen
 * returns. The item list is indexed the same as the list view, which lets a click position be
 * turned into a plan id.
 */
package org.evlevel.doban.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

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

public class PlanListFormalFragment extends BaseFragment implements View.OnClickListener {

    final String LOGTAG = "PlanListFormal";
    ListView listView;
    /**
     * These icons mirror the intro and outro flags below.
     */
    ImageView introImg, outroImg;

    ListAdapter adapter;
    ArrayList<ListItem> item;

    /**
     * Both start as true; onClick flips them and playStart passes them on.
     */
    boolean intro = true, outro = true;

    final String LOAD_URL = "https://guide.example/mobile/guide_formal/";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.plan_formal, container, false);

        ApplicationLoader.sendBroadCast(getActivity(), "org.evlevel.doban.BR_MSG_STOP_AUDIO", "AUDIO_STOP");

        setUI(v);

        return v;
    }

    @Override
    public void onResume() {
        super.onResume();
        initData();
    }

    // 데이터 가져오기
    public void initData() {

        // Building a fresh list on each load keeps click positions aligned with the adapter built
        // from it.
        item = new ArrayList<>();

        List<Plan> list = PlanModel.getListFormal();
        // With no plans, the method returns before any adapter is set.
        if (list == null) return;

        for (Plan d : list)
            item.add(new ListItem(d.getId(), d.getTitle(), ""));

        adapter = new ListAdapter(getActivity(), R.layout.list_item_simple, item);

        listView.setAdapter(adapter);

    }

    public void setUI(View v) {

        setTitle(R.string.plan_formal);

        //클릭 이벤트
        LinearLayout introBtn = (LinearLayout) v.findViewById(R.id.btn_intro);
        LinearLayout outroBtn = (LinearLayout) v.findViewById(R.id.btn_outro);

        introBtn.setOnClickListener(this);
        outroBtn.setOnClickListener(this);

        introImg = (ImageView) v.findViewById(R.id.icon_intro);
        outroImg = (ImageView) v.findViewById(R.id.icon_outro);

        listView = (ListView) v.findViewById(R.id.listview);
        listView.setOnItemClickListener(itemClickListener);

        // Gives item a non-null value before the first load in onResume.
        item = new ArrayList<>();
    }

    //on/off 버튼
    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.btn_intro:
                // Each button flips its flag and swaps its icon, so the check mark matches the
                // value that playStart will send.
                if (intro) {
                    intro = false;
                    introImg.setImageResource(R.drawable.ic_check_off);
                } else {
                    intro = true;
                    introImg.setImageResource(R.drawable.ic_check_on);
                }
                break;
            case R.id.btn_outro:
                if (outro) {
                    outro = false;
                    outroImg.setImageResource(R.drawable.ic_check_off);
                } else {
                    outro = true;
                    outroImg.setImageResource(R.drawable.ic_check_on);
                }
                break;
        }
    }

    // 재생시작
    public void playStart(long id) {

        Intent intent = new Intent(getActivity(), AudioActivity.class);

        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_CLEAR_TOP
                | Intent.FLAG_ACTIVITY_SINGLE_TOP);

        // Only the plan id and the two flags are sent with the intent.
        intent.putExtra("PLAN_ID", id);
        intent.putExtra("intro", intro);
        intent.putExtra("outro", outro);

        startActivity(intent);
    }

    public AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

        public void onItemClick(AdapterView<?> parent, View v, int position,
                                long id) {
            // Uses the click position to pick the ListItem and sends its plan id, not the
            // adapter's row id.
            playStart(item.get(position).getId());
        }
    };
}
