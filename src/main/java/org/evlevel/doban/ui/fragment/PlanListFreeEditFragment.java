/*
 * Edit screen for free plans: it lists every plan from PlanModel with a summary of its timings,
 * lets the user drag rows to reorder them, and deletes checked rows after confirmation. showList
 * rebuilds the adapter from the database on start and after each reorder or delete, so the shown
 * order always comes from the stored order indexes. Dropping a row moves it in the adapter, then
 * every plan's order index is rewritten to its new position. The close menu item returns to
 * PlanListFreeFragment.
 */
package org.evlevel.doban.ui.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.mobeta.android.dslv.DragSortListView;

import java.util.ArrayList;
import java.util.List;

import org.evlevel.doban.ApplicationLoader;
import org.evlevel.doban.R;
import org.evlevel.doban.db.dao.Plan;
import org.evlevel.doban.models.PlanModel;
import org.evlevel.doban.ui.adapter.ListItem;
import org.evlevel.doban.ui.adapter.PlanListEditAdapter;
import org.evlevel.doban.ui.base.BaseFragment;
import org.evlevel.tools.BasicUtils;
import org.evlevel.tools.string.StringUtils;

public class PlanListFreeEditFragment extends BaseFragment {

	final String TAG = "PlanListFreeEditFragment";
	DragSortListView listView;

    PlanListEditAdapter adapter;

    
    @Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, 
			Bundle savedInstanceState){
    	
    	//메뉴 허용
	    setHasOptionsMenu(true);
	         
	    View v = inflater.inflate(R.layout.listview_edit, container, false);
	    
	    setUI(v);
	         
	    return v;
	}
    
    public void setUI(View v){

        setTitle(R.string.plan_free);

	    listView = (DragSortListView) v.findViewById(R.id.listview);
	    // Reordering happens only through this drop listener; a row dropped on its own place is
	    // ignored.
	    listView.setDropListener(onDrop);

    }
    
    @Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onStart() {
		super.onStart();
		// Reloads on every start, so changes made on other screens show up when the user returns.
		showList();
	}

	public void showList() {

	    ArrayList<ListItem> item = new ArrayList<>();

        List<Plan> list = PlanModel.getList();
        // A null list leaves the previous adapter in place.
        if (list == null) return;

        for (Plan d : list) {

            String text = "";

            // Sections are added only for nonzero values; e.g. a plan with hLoopCnt 1, hCnt 12,
            // hTime 2 and bTime 0 shows one line: the hanggong label, then 1~12 with the count
            // unit, 2 with the minute label, and 1 with the repeat label.
            if(d.getHLoopCnt() > 0) {

                if (!StringUtils.isNullOrEmpty(text)) text += "\n";

                text += getResources().getString(R.string.hanggong) + ":";
                text += "1~" + d.getHCnt() + getResources().getString(R.string.count_unit);
                text += ", " + d.getHTime() + getResources().getString(R.string.minute);
                text += ", " + d.getHLoopCnt() + getResources().getString(R.string.repeat);
            }
            if (d.getHpTime() > 0) {
                // A later section starts on a new line only when earlier text exists.
                if (!StringUtils.isNullOrEmpty(text)) text += "\n";
                text += getResources().getString(R.string.myhg) + ":";
                text += d.getHpTime() + getResources().getString(R.string.minute);
            }
            if (d.getBTime() > 0) {
                if (!StringUtils.isNullOrEmpty(text)) text += "\n";
                text += getResources().getString(R.string.course_main) + ":";
                text += d.getBTime() + getResources().getString(R.string.minute);
            }

            item.add(new ListItem(d.getId(), d.getTitle(), text));
        }


        adapter = new PlanListEditAdapter(getActivity(), R.layout.list_item_edit_content, item);
		listView.setAdapter(adapter);

        PlanModel.debug();
	}
    
    // 순서 변경 이벤트
	private DragSortListView.DropListener onDrop = new DragSortListView.DropListener() {

		@Override
		public void drop(int from, int to) {

			if (from != to) sort(from, to);
		}
	};
    
    //순서 변경
	public void sort(int from, int to){
		
	    // The adapter is reordered first, so its items already follow the dropped order when the
	    // indexes are written.
	    adapter.changePosition(from, to);
	    
	    // Order indexes are renumbered 1..n in display order; e.g. with rows A, B, C, moving C to
	    // the top gives C, A, B the values 1, 2, 3. This also replaces the below-minimum indexes
	    // given to newly added plans.
	    int i = 1;
		Plan upData;
		for(ListItem d : adapter.getItems()) {
            // Each plan is reloaded by id and updated one row at a time.
            upData = PlanModel.get(d.getId());
            upData.setOrderIdx(i);
			ApplicationLoader.databaseManager.update(upData);
            i++;
		}
        // Reloads from the database so the list shows the stored order.
        showList();
	}
	
	//삭제
	public void delete(){

		// If nothing is checked, nothing is deleted and the list is not reloaded.
		if(adapter.getCheckedSize() == 0) return ;

	    for(int i : adapter.getCheckedPositions()) {

		    // Deletes by the adapter's id for each checked position; the list is reloaded only
		    // after the loop.
		    PlanModel.delete(adapter.getItemId(i));
	    }
	    
	    showList();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	@Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        menu.clear();
        inflater.inflate(R.menu.delete_close, menu);
    }
	
	@Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int menuId = item.getItemId();

        switch (menuId) {
	    	case R.id.delete: //삭제
	    		
	    		// With nothing checked, a toast is shown and false is returned without reaching
	    		// the superclass.
	    		if (adapter.getCheckedSize() == 0){
	                BasicUtils.showToast(getActivity(), R.string.no_selected_msg);
                    return false;
	    		}

                // Deletion runs only from the Yes button; No dismisses the dialog without changes.
                new AlertDialog.Builder(getActivity())
                        .setMessage(getResources().getString(R.string.delete_confirm_selected))
                        .setPositiveButton(getResources().getString(R.string.yes), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                delete();
                            }
                        })
                        .setNegativeButton(getResources().getString(R.string.no), null)
                        .show();

	    		
	    		break;
	    	case R.id.close:

                switchContent(new PlanListFreeFragment());
	    		
	    		break;
        }
        return super.onOptionsItemSelected(item);
    }
}
