/*
 * Adds one entry to the user's own Hanggong list. The dialog offers every name from HanggongModel
 * and twelve numbered symmetry choices. save turns the chosen name back into its code and stores
 * the symmetry as position + 1. It inserts the item with an order index one below the value
 * MyHanggongModel.getMinIdx returns. It then asks the host, which must be a MyHanggongActivity, to
 * redisplay its data before closing.
 */
package org.evlevel.doban.ui.dialogs;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.Spinner;

import androidx.fragment.app.DialogFragment;

import java.util.ArrayList;

import org.evlevel.doban.ApplicationLoader;
import org.evlevel.doban.R;
import org.evlevel.doban.db.dao.MyHanggong;
import org.evlevel.doban.models.HanggongModel;
import org.evlevel.doban.models.MyHanggongModel;
import org.evlevel.doban.ui.activities.MyHanggongActivity;

public class MyHanggongChoiceDialog
        extends DialogFragment
        implements View.OnClickListener {

    final String TAG = "MyHanggongChoiceDialog";

    /**
     * Spinner of names from HanggongModel; the selected text is mapped back to a code on save.
     */
    Spinner hgSpinner;
    /**
     * Spinner of twelve labels numbered 1 to 12; position 0 is saved as symmetry 1.
     */
    Spinner itemSpinner;

    /**
     * The context newInstance was given. save() refreshes the activity the dialog is attached to
     * now, which after a rotation is a new MyHanggongActivity.
     */
    Context mContext;

    public static MyHanggongChoiceDialog newInstance(Context context) {
        MyHanggongChoiceDialog frag = new MyHanggongChoiceDialog();
        frag.mContext = context;
        return frag;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        getDialog().setTitle(getString(R.string.hg_choice));

        View view = inflater.inflate(R.layout.myhg_dialog, container, false);

        hgSpinner = view.findViewById(R.id.hg_list);
        ArrayList<String> names = HanggongModel.getNames();
        ArrayAdapter<Object> hgListAdapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_spinner_dropdown_item, names.toArray());
        hgSpinner.setAdapter(hgListAdapter);

        itemSpinner = view.findViewById(R.id.item_list);
        String[] symmetrys = new String[12];
        for(int i=0;i<12;i++)
        {
            symmetrys[i] = (i+1)+" 번 행공";
        }
        ArrayAdapter<String> symmetryListAdapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_dropdown_item,symmetrys);
        itemSpinner.setAdapter(symmetryListAdapter);

        LinearLayout btn_start = view.findViewById(R.id.btn_start);
        btn_start.setOnClickListener(this);

        return view;
    }


    @Override
    public void dismiss() {
        super.dismiss();
    }

    public void save() {

        int symmetryIdx = itemSpinner.getSelectedItemPosition();
        String code = HanggongModel.getCodeByName(hgSpinner.getSelectedItem().toString());

        MyHanggong item = new MyHanggong();
        item.setCode(code);
        item.setSymmetry(symmetryIdx+1);
        // One less than the value getMinIdx returns, so 0 gives -1, and repeated saves keep going
        // lower.
        item.setOrderIdx(MyHanggongModel.getMinIdx()-1);

        // Inserted before the host's showData call. The host cast that follows throws
        // ClassCastException unless the host is a MyHanggongActivity, and dismiss is then not
        // reached.
        ApplicationLoader.databaseManager.insert(item);

        ((MyHanggongActivity)getActivity()).showData();

        dismiss();
    }

    public void onClick(View v) {
        int id = v.getId();

        if (id == R.id.btn_start) {
            save();
        }
    }
}
