/*
 * Shows a titled dialog that lists the entries of a string-array resource and turns a tap into a
 * screen launch. The tapped row's position picks one of three activities. The dialog dismisses
 * itself after every tap, whether or not a screen was opened, so the order of entries in the
 * resource array decides which screen each label opens.
 */
package org.evlevel.doban.ui.dialogs;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.fragment.app.DialogFragment;

import org.evlevel.doban.ApplicationLoader;
import org.evlevel.doban.R;
import org.evlevel.doban.ui.diary.DiaryWriteActivity;
import org.evlevel.doban.ui.mybook.MybookViewActivity;
import org.evlevel.doban.ui.webview.WebViewActivity;

public class MybookDialog extends DialogFragment implements AdapterView.OnItemClickListener {
    public static String TAG = "MybookDialog";

    public MybookDialog() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.listview_dialog, container, false);
        getDialog().setTitle(getString(R.string.menu_record));

        // Positions in this array map straight to the cases in onItemClick, so reordering or
        // inserting entries changes which screen each row opens.
        String[] list = ApplicationLoader.applicationContext.getResources().getStringArray(R.array.record);
        ListView listView = (ListView) view.findViewById(R.id.listview);
        listView.setAdapter(new ArrayAdapter(getActivity(), R.layout.list_item_arrow, R.id.list_text1, list));
        listView.setOnItemClickListener(this);

        return view;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent = null;
        // A position outside 0 to 2 matches no case, so the tap only closes the dialog.
        switch(position) {
            case 0:
                intent = new Intent(this.getContext(), DiaryWriteActivity.class);
                this.getActivity().startActivity(intent);
                break;

            case 1:
                intent = new Intent(this.getContext(), WebViewActivity.class);
                // The web screen gets its heading and its address through the P_TITLE and P_URL
                // extras.
                intent.putExtra("P_TITLE", getString(R.string.history_title));

                String url = "https://app.example/m/event_hg/hg_lists";
                intent.putExtra("P_URL", url);
                this.getActivity().startActivity(intent);
                break;

            case 2:
                intent = new Intent(this.getContext(), MybookViewActivity.class);
                this.getActivity().startActivity(intent);
                break;

        }

        dismiss();
    }
}
