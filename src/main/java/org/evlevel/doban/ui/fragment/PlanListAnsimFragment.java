/*
 * Shows a list of preset audio sessions, read from a string array, above a web view that loads a
 * fixed guide page. Tapping an entry starts AudioActivity with hard-coded timing extras for that
 * entry. Creating the view first sends the stop-audio broadcast, and the list adapter is rebuilt
 * on every resume.
 */
package org.evlevel.doban.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import org.evlevel.doban.ApplicationLoader;
import org.evlevel.doban.R;
import org.evlevel.doban.ui.activities.AudioActivity;
import org.evlevel.doban.ui.base.BaseFragment;
import org.evlevel.doban.ui.dialogs.HanggongChoiceSimpleDialog;

public class PlanListAnsimFragment extends BaseFragment {

    final String TAG = "PlanListAnsim";
    ListView listView;
    private WebView mWebView;

    final String LOAD_URL = "https://guide.example/mobile/guide_ansim/";

    @Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		View v = inflater.inflate(R.layout.plan_ansim, container, false);
		
		// Sends the stop-audio broadcast each time the view is created, before any preset is
		// chosen.
		ApplicationLoader.sendBroadCast(getActivity(), "org.evlevel.doban.BR_MSG_STOP_AUDIO", "AUDIO_STOP");

		setUI(v);

		return v;
	}
	
	@Override
	public void onResume() {
		super.onResume();
		initData();
	}

	public void setUI(View v) {

        setTitle(R.string.plan_ansim);

		listView = (ListView) v.findViewById(R.id.listview);
		listView.setOnItemClickListener(itemClickListener);	

        mWebView = (WebView) v.findViewById(R.id.webview);
        // A plain WebViewClient keeps link navigation inside this web view instead of handing it
        // to a browser.
        mWebView.setWebViewClient(new WebViewClient());
        mWebView.loadUrl(LOAD_URL);
	}

	public void initData() {

        String[] arrayContents = getResources().getStringArray(R.array.ansim);

        ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(),
                android.R.layout.simple_list_item_1, android.R.id.text1, arrayContents);

		listView.setAdapter(adapter);

	}

    public AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

        public void onItemClick(AdapterView<?> parent, View v, int position, long id) {

            // When the choice setting is on, the second entry opens a dialog instead of playing;
            // every other case goes straight to playAudio.
            if(position == 1 && ApplicationLoader.settings.getChoice()) {
                HanggongChoiceSimpleDialog.newInstance(1, 12, 2, 0, false, false).show(getActivity().getSupportFragmentManager(), "dialog");
            }
            else playAudio(position);
        }
    };

    public void playAudio(int position) {

        Intent intent = new Intent(getActivity(), AudioActivity.class);
        // CLEAR_TOP together with SINGLE_TOP reuses a running AudioActivity at the top of its task
        // rather than stacking another one.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_CLEAR_TOP
                | Intent.FLAG_ACTIVITY_SINGLE_TOP);

        // Presets by position: 0 is main time 24 only; 1 is 12 counts of 2 minutes, repeated once;
        // 2 is 12 counts of 1 minute plus 12 main minutes; 3 is 6 counts of 4 minutes with ment R.
        // Any other position sends only stype.
        if (position == 0) {
            intent.putExtra("bTime", 24);
            intent.putExtra("hCnt", 0);
            intent.putExtra("hTime", 0);
            intent.putExtra("hLoopCnt", 0);
        }
        else if(position == 1) {
            intent.putExtra("bTime", 0);
            intent.putExtra("hCnt", 12);
            intent.putExtra("hTime", 2);
            intent.putExtra("hLoopCnt", 1);
        }
        else if(position == 2) {
            intent.putExtra("bTime", 12);
            intent.putExtra("hCnt", 12);
            intent.putExtra("hTime", 1);
            intent.putExtra("hLoopCnt", 1);
        }
        else if(position == 3) {
            intent.putExtra("bTime", 0);
            intent.putExtra("hCnt", 6);
            intent.putExtra("hTime", 4);
            intent.putExtra("hLoopCnt", 1);
            intent.putExtra("ment", "R");
        }

        intent.putExtra("stype", "ansim");

        startActivity(intent);
    }
}
