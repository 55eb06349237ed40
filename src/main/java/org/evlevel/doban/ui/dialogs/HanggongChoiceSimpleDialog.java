/*
 * Works like the plan-based picker but without a stored plan: the loop count and timing values
 * arrive as arguments, and the choices are only forwarded, not saved. setUI adds up to 14
 * spinners, each starting on the first name. Start collects each spinner's code in screen order
 * into hgCodes and opens AudioActivity with those codes plus hCnt, hTime, bTime, hLoopCnt and the
 * intro/outro flags.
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

import org.evlevel.doban.R;
import org.evlevel.doban.models.HanggongModel;
import org.evlevel.doban.ui.activities.AudioActivity;

public class HanggongChoiceSimpleDialog
            extends DialogFragment
            implements View.OnClickListener
    {

        final String LOGTAG = "HanggongChoiceSimpleDialog";

        List<String> hanggongCodes;
        ArrayList<Spinner> spineerList;
        /**
         * Loop count from the arguments; it is forwarded unchanged even when fewer spinners were
         * shown.
         */
        int hLoopCnt=0;
        boolean intro = false;
        boolean outro = false;

        int selectedIdx;

        /**
         * This dialog never reads hCnt, hTime or bTime; they are stored only to be passed on to
         * AudioActivity.
         */
        public static HanggongChoiceSimpleDialog newInstance(int hLoopCnt, int hCnt,int hTime, int bTime ,boolean intro, boolean outro) {
            HanggongChoiceSimpleDialog frag = new HanggongChoiceSimpleDialog();

            Bundle args = new Bundle();
            args.putInt("hCnt", hCnt);
            args.putInt("hLoopCnt",hLoopCnt);
            args.putInt("hTime",hTime);
            args.putInt("bTime", bTime);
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

        public void setUI(View v) {

            LinearLayout hg_list = (LinearLayout) v.findViewById(R.id.hg_list);

            spineerList = new ArrayList<Spinner>();

            hLoopCnt = getArguments().getInt("hLoopCnt");

            if(hLoopCnt>0)
                addRowHg(hg_list,hLoopCnt);

            LinearLayout btn_start = (LinearLayout) v.findViewById(R.id.btn_start);
            btn_start.setOnClickListener(this);
        }



        public void addRowHg(LinearLayout l, int cnt)
        {
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            Spinner spinner = new Spinner(getActivity());
            ArrayAdapter<String> hgListAdapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_item);
            ArrayList<String> names = HanggongModel.getNames();
            if(names!=null)
                hgListAdapter = new ArrayAdapter<String>(getActivity(),android.R.layout.simple_spinner_dropdown_item,names.toArray(new String[names.size()]));

            // Caps the rows at 14. A loop count of 20 shows 14 spinners, so hgCodes will hold 14
            // codes while the hLoopCnt extra stays 20.
            int limit = cnt> 14 ? 14:cnt;

            for(int i=0;i<limit;i++){
                spinner = new Spinner(getActivity());
                spinner.setAdapter(hgListAdapter);
                spineerList.add(spinner);
                l.addView(spinner,params);
            }
        }

        @Override
        public void dismiss() {
            super.dismiss();
        }

        public void playStart() {

            ArrayList<String> hgCodes = new ArrayList<>();
            for (Spinner spinner : spineerList) {
               // The selected item is the displayed name, mapped back to its code.
               hgCodes.add(HanggongModel.getCodeByName(spinner.getSelectedItem().toString()));
            }

            // 실행할 액티비티를 적어준다
            Intent i = new Intent(getActivity(), AudioActivity.class);
            i.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            // 데이터를 숨겨서 해당 액티비티로 넘겨준다
            // 이때, key는 추후 해당 액티비티에서 데이터를 받아 오기 위한 키가 된다
            i.putExtra("bTime",getArguments().getInt("bTime"));
            i.putExtra("hCnt",getArguments().getInt("hCnt"));
            i.putExtra("hTime",getArguments().getInt("hTime"));
            i.putExtra("intro",getArguments().getBoolean("intro"));
            i.putExtra("outro",getArguments().getBoolean("outro"));
            i.putExtra("hLoopCnt",hLoopCnt);
            // An ArrayList goes in through the Serializable overload of putExtra.
            i.putExtra("hgCodes",hgCodes);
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
