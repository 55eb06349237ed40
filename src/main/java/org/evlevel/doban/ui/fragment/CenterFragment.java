/*
 * Shows records from DepartmentModel in a list that can be filtered by a category spinner or by
 * typed name, with map, call and share actions on each row through a context menu. On creation a
 * worker thread fetches JSON and passes it to DepartmentModel.clearUpdate; when that returns true,
 * message 4 rebuilds the spinner and list on the main thread. setList rebuilds items, addressList
 * and callnumList together, so one row position indexes all three. categorys maps spinner
 * positions to category ids.
 */
package org.evlevel.doban.ui.fragment;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Address;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatSpinner;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

import org.evlevel.doban.R;
import org.evlevel.doban.db.dao.Department;
import org.evlevel.doban.db.dao.DepartmentCategory;
import org.evlevel.doban.models.DepartmentModel;
import org.evlevel.doban.ui.adapter.ListItem;
import org.evlevel.doban.ui.base.BaseFragment;
import org.evlevel.doban.utils.HttpUtils;
import org.evlevel.doban.utils.MapUtil;
import org.evlevel.doban.utils.MyListAdapter;
import org.evlevel.doban.utils.ProgressBar;
import org.evlevel.tools.BasicUtils;

public class CenterFragment extends BaseFragment implements AdapterView.OnItemSelectedListener, ListView.OnItemClickListener {

    final String TAG = "Center";
    Handler handler;
    ProgressBar progress;

    EditText editSearch;
    AppCompatSpinner mSpinner;
    ListView listView;
    /**
     * items, addressList and callnumList are parallel: index n in each describes row n of the
     * list.
     */
    ArrayList<ListItem> items;
    ArrayList<String> addressList;
    ArrayList<String> callnumList;
    /**
     * Spinner position to category id; position 0 holds 0, the "choose" prompt meaning all
     * categories.
     */
    ArrayList<Integer> categorys;
    MapUtil mapUtil;
    Toast toast;
    /**
     * Row picked in the last context menu; phoneCall reads it instead of taking a parameter.
     */
    int mPosition = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mapUtil = new MapUtil(getActivity());
        progress = new ProgressBar(getActivity());
        // 0: sync end, 1: network error, 2: nothing found, 3: failure, 4: data updated, 5: sync start, 6: update check
        handler = new Handler(){
            @Override
            public void handleMessage(Message msg){
                switch(msg.what){
                    case 5: break;
                    // A screen left before the fetch ends has no activity (and no views) to fill.
                    case 4: if(getActivity() != null) setData(); break;
                    case 6: BasicUtils.showToast(getActivity(), R.string.update_check_msg); break;
                    case 3: BasicUtils.showToast(getActivity(), R.string.fail_msg); break;
                    case 1:  BasicUtils.showToast(getActivity(), R.string.location_network_msg); break;
                    case 2:  BasicUtils.showToast(getActivity(), R.string.location_here_nosearch); break;
                    default: break;
                }
            }
        };
        getNewData();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        setHasOptionsMenu(true);
        View v = inflater.inflate(R.layout.center_list, container, false);
        setUI(v);
        return v;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onStart(){
        super.onStart();
        // Fills the screen from whatever the local model already holds, so rows appear before the
        // fetch started in onCreate finishes.
        setData();
    }

    @Override
    public void onStop() {
        handler.sendEmptyMessage(0);
        super.onStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    public void setUI(View v){
        setTitle(R.string.depart_list);
        editSearch = v.findViewById(R.id.et_search);
        editSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Each keystroke re-queries by the whole text and replaces the list, regardless of
                // the spinner's current category.
                String text = editSearch.getText().toString();
                searchName(text);
            }
            @Override
            public void afterTextChanged(Editable s) { }
        });
        mSpinner = v.findViewById(R.id.spinner);
        mSpinner.setOnItemSelectedListener(this);
        listView = v.findViewById(R.id.listview);
        listView.setOnItemClickListener(this);
        // Gives the list a context menu, opened by a long press or by onItemClick.
        registerForContextMenu(listView);
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        MenuInflater inflater = getActivity().getMenuInflater();
        inflater.inflate(R.menu.depart_active, menu);
        super.onCreateContextMenu(menu, v, menuInfo);
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
        // The menu's position is stored in mPosition and also indexes items and the parallel lists
        // directly.
        mPosition = info.position;
        ListItem bucket = items.get(info.position);
        switch (item.getItemId()) {
            case R.id.map:
                showMap(addressList.get(mPosition), bucket.getTitle());
                return true;
            case R.id.call:
                phoneCall();
                return true;
            case R.id.send_share:
                sendShare(bucket.getTitle(), addressList.get(mPosition), callnumList.get(mPosition));
                return true;
            default:
                return super.onContextItemSelected(item);
        }
    }

    public void setData(){
        setCategory();
        setList();
    }

    public void showMap(String address, final String title){
        Address addr = mapUtil.transAddress(address);
        if(addr == null){ handler.sendEmptyMessage(2); return; }
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("geo:0,0?q=" + addr.getLatitude() + "," + addr.getLongitude() + "(" + Uri.encode(title) + ")")));
    }

    /**
     * When the model returns null categories, the spinner and categorys keep their previous
     * contents.
     */
    public void setCategory(){
        ArrayList<String> category = new ArrayList<>();
        List<DepartmentCategory> categorys = DepartmentModel.getCategories();
        if(categorys == null){
            return;
        }
        this.categorys = new ArrayList<>();
        // The prompt entry at position 0 is paired with id 0, so choosing it shows every record.
        category.add(getActivity().getResources().getString(R.string.depart_category_choice));
        this.categorys.add(0);
        for(DepartmentCategory vo : categorys) {
            category.add(vo.getName());
            this.categorys.add(vo.getId());
        }
        ArrayAdapter adapter = new ArrayAdapter(getActivity(), android.R.layout.simple_spinner_item);
        adapter = new ArrayAdapter(getActivity(), android.R.layout.simple_spinner_dropdown_item, category.toArray());
        mSpinner.setAdapter(adapter);
    }

    public void setList(){
        setList(DepartmentModel.getListAll());
    }

    /**
     * A null list keeps the current rows; an empty list clears them.
     */
    public void setList(List<Department> departList){
        if(departList == null){ return; }
        items = new ArrayList<>();
        addressList = new ArrayList<>();
        callnumList = new ArrayList<>();
        for(Department vo : departList) {
            addressList.add(vo.getAddress());
            callnumList.add(vo.getTel());
            // Each row gets the id as text, the name as title, and the address and phone on two
            // lines below.
            items.add(new ListItem(vo.getId() + "", vo.getName(),vo.getAddress() + "\n" + vo.getTel()));
        }
        MyListAdapter adapt = new MyListAdapter(getActivity(), R.layout.list_item_content, items);
        listView.setAdapter(adapt);
    }

    public void searchFromCategory(int category){
        // Category 0 lists everything; any other id filters by that category.
        setList(category==0?DepartmentModel.getListAll():DepartmentModel.getList(category));
    }

    public void searchName(String name){
        setList(DepartmentModel.searchName(name));
    }

    public void getNewData() {
        new Thread(new Runnable(){
            @Override
            public void run() {
                // Runs off the main thread; clearUpdate returning false means no refresh, so only
                // code 0 is sent and the list is left as it was.
                handler.sendEmptyMessage(5);
                String jsondata = HttpUtils.doGet("https://data.example/api/center/");
                if(DepartmentModel.clearUpdate(jsondata)) {
                    handler.sendEmptyMessage(0);
                    handler.sendEmptyMessage(4);
                }
                handler.sendEmptyMessage(0);
            }
        }).start();
    }

    @Override
    public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
        // Converts the spinner position to a category id through categorys, which setCategory
        // built with the same order as the spinner entries.
        searchFromCategory(categorys.get(i));
    }
    @Override
    public void onNothingSelected(AdapterView<?> adapterView) { }

    @Override
    public void onPrepareOptionsMenu(Menu menu){
        super.onPrepareOptionsMenu(menu);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater){
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.reload, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item){
        switch(item.getItemId()){
            case R.id.reload:
                getNewData();
                break;
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
        // A plain tap opens the same context menu as a long press.
        adapterView.showContextMenuForChild(view);
    }

    public void phoneCall(){
        // The permission is only checked, not requested; without it the user sees a toast and
        // nothing is dialed.
        if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
            BasicUtils.showToast(getActivity(), "전화걸기 권한이 없습니다.");
            return;
        }
        // Uses the row stored by onContextItemSelected just before this call.
        String callNum = callnumList.get(mPosition);
        if(callNum == null){ return; }
        // ACTION_CALL places the call directly rather than opening the dialer; the number is
        // trimmed first.
        Intent callIntent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:"+callNum.trim()));
        getActivity().startActivity(callIntent);
    }

    public void sendShare(String title, String address, String phonenumber){
        // Shares name, address and phone as three lines of plain text through the system chooser.
        Intent sharing_intent = new Intent(Intent.ACTION_SEND);
        sharing_intent.setType("text/plain");
        String shareBody = title + "\n" + address + "\n" + phonenumber;
        sharing_intent.putExtra(Intent.EXTRA_TEXT, shareBody);
        startActivity(Intent.createChooser(sharing_intent, "share"));
    }
}
