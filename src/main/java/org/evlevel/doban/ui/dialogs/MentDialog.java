/*
 * Shows the ment options as a list and stores the tapped one in the app settings. mentNames and
 * mentValues come from parallel string arrays, so a list position indexes both. The current
 * setting is marked by appending a check sign to its name. A tap saves the matching value, passes
 * it to AudioActivity when that is the host, and closes the dialog.
 */
package org.evlevel.doban.ui.dialogs;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import org.evlevel.doban.ApplicationLoader;
import org.evlevel.doban.MainActivity;
import org.evlevel.doban.R;
import org.evlevel.doban.ui.activities.AudioActivity;

public class MentDialog
        extends DialogFragment
        implements AdapterView.OnItemClickListener {

    static public String TAG = "MentDialog";

    MainActivity mainActivity;

    /**
     * Loaded when the dialog object is constructed, from the application context rather than the
     * host activity.
     */
    String[] mentNames = ApplicationLoader.applicationContext.getResources().getStringArray(R.array.ment);
    String[] mentValues = ApplicationLoader.applicationContext.getResources().getStringArray(R.array.ment_values);

    /**
     * title is a string resource id, later handed to builder.setTitle.
     */
    public static MentDialog getInstance(int title)
    {
        MentDialog mentDialog = new MentDialog();
        Bundle args = new Bundle();
        args.putInt("title",title);
        mentDialog.setArguments(args);
        return mentDialog;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState)
    {
        // mark the currently selected ment with a check sign
        for(int i=0;i<mentValues.length;i++)
            if(mentValues[i].equals(ApplicationLoader.settings.getMentType())) {
                mentNames[i] = mentNames[i].concat("   \u2713");
                break;
            }

        View v = getActivity().getLayoutInflater().inflate(R.layout.listview, null);
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        ListView listView = new ListView(getActivity());
            listView.setAdapter(new ArrayAdapter<String>(getActivity(),
                                                         android.R.layout.simple_list_item_1,
                                                         android.R.id.text1,
                                                         mentNames));
            listView.setOnItemClickListener(this);
            listView.setPadding(30,40,30,0);

        builder.setTitle(getArguments().getInt("title")).setView(v);
        builder.setView(listView);
        return builder.create();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View v, final int position, long id) {
            // position comes from the names list, so it is valid for mentValues only while both
            // arrays have the same length.
            ApplicationLoader.settings.setMentType(mentValues[position]);
            // Only an AudioActivity host is told directly; any other host gets only the saved
            // setting.
            if(getActivity() instanceof AudioActivity)
            {
                ((AudioActivity)getActivity()).setMentType(mentValues[position]);
            }
            ApplicationLoader.settings.debug();
            dismiss();
    }
}
