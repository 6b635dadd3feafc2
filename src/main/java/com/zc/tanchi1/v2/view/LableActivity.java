/*
 * Lets the user pick up to six labels from a recommended grid, three category grids, keyword
 * search results or a typed custom name, then returns the picks to the caller. The label groups
 * come from DataCenter's label list, and labels passed in with type "1" start out selected.
 * Selection is tracked in three places that every handler keeps in step: lableidList holds the
 * returned ids or custom names, a per-grid checklist holds the selected positions its adapter
 * draws, and newuselist holds the selected item maps. Search runs on a worker thread and posts its
 * result to SendHandler. SendHandler either swaps the category area for a results grid or offers
 * to create the typed label.
 */
package com.zc.tanchi1.v2.view;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zc.tanchi1.DataCenter.ConstantGloble;
import com.zc.tanchi1.DataCenter.DataCenter;
import com.zc.tanchi1.R;
import com.zc.tanchi1.common.CommonResponse;
import com.zc.tanchi1.tools.UserInstance;
import com.zc.tanchi1.uitls.Utils;
import com.zc.tanchi1.view.MyBaseActivity;
import com.zc.tanchi1.view.api;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Also serves as the click listener for the confirm/cancel button and the new-label row.
 */
public class LableActivity extends MyBaseActivity implements View.OnClickListener{
	
	/**
	 * Key under which the selected ids and custom names are returned to the caller in the result
	 * intent.
	 */
	public static final String EXTRA_RESULT = "select_result";
	
	private GridView list0,list1,list2,list3,list4;//推荐
	private EditText et;
	private LinearLayout layout;
	private LinearLayout allgd;
	/**
	 * Label groups from DataCenter; initview reads the "list" value of the first four entries as
	 * the tj, ps, cp and kw groups, so it needs at least four entries.
	 */
	private ArrayList<Map<String, Object>> list;
	private LableAdapter adapter0,adapter,adapter1,adapter2,adapter3;
	/**
	 * Selected positions per grid: checklist for list0, checklist1 to checklist3 for list1 to
	 * list3, checklist4 for the search results in list4. Each is handed to that grid's adapter,
	 * and the click listeners mutate it before calling notifyDataSetChanged.
	 */
	private ArrayList<Integer> checklist,checklist1,checklist2,checklist3,checklist4;
	private LinearLayout mainlayout;
	private TextView tvcount,tvcp,tvkw,tveattime,tvtuijian,tvnewlable;
	private Button btnconfig;
	private String labid = "";
	/**
	 * lableidList is the working selection returned on confirm; its entries are formatted ids or,
	 * for custom labels, plain names. userlableidList is the incoming preselection.
	 */
	private ArrayList<String> lableidList,userlableidList;
	/**
	 * initview replaces these initial lists with the ones from DataCenter; sealist is replaced on
	 * each successful search, and newuselist collects the item maps of the selected labels.
	 */
	ArrayList<Map<String, Object>> tjlist = new ArrayList<Map<String, Object>>();
	ArrayList<Map<String, Object>> pslist = new ArrayList<Map<String, Object>>();
	ArrayList<Map<String, Object>> cplist = new ArrayList<Map<String, Object>>();
	ArrayList<Map<String, Object>> kwlist = new ArrayList<Map<String, Object>>();
	ArrayList<Map<String, Object>> sealist = new ArrayList<Map<String, Object>>();
	ArrayList<Map<String, Object>> newuselist = new ArrayList<Map<String, Object>>();
	private RelativeLayout relnewlable;
	/**
	 * True when the ps, cp and kw groups are all null or empty; the category area then stays
	 * hidden, and the touch and search handlers never reveal it.
	 */
	private boolean categoriesEmpty = true;
	/**
	 * Message what codes that tell SendHandler whether a search succeeded or failed.
	 */
	private final int Lable_SUCCESS = 26659;
	private final int INTERNET_FAULT = 159384100;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must be read before initview, which pulls the groups out of it.
		list =DataCenter.getInstance().getLablist();
		setContentView(R.layout.mylable);
		// Only type "1" passes a previous selection; otherwise the screen starts with nothing
		// selected.
		if("1".equals(getIntent().getExtras().get("type"))){
			userlableidList = getIntent().getExtras().getStringArrayList("lablist");
		}
		checklist = new ArrayList<Integer>();
		checklist1 = new ArrayList<Integer>();
		checklist2 = new ArrayList<Integer>();
		checklist3 = new ArrayList<Integer>();
		checklist4 = new ArrayList<Integer>();
		lableidList = new ArrayList<String>();
		if(userlableidList!=null&&userlableidList.size()>0){
			// lableidList is a new list, so later removals leave the caller's userlableidList
			// unchanged.
			lableidList.addAll(userlableidList);
		}
		// Order matters: initview assigns tjlist and builds the adapters, so the preselection is
		// applied only after it. checkTjdata runs first so that its inserted custom entries are
		// matched by name in checkdata.
		initview();
		initdata();
		if(userlableidList!=null&&userlableidList.size()>0){
			checkTjdata();
			checkdata();
		}
	}
	/**
	 * Requires the whole string to be digits: "123" gives true and "abc" false, while an empty
	 * string gives true because * allows zero digits. Used to tell server ids apart from custom
	 * names.
	 */
	public boolean isNumeric(String str){ 
        Pattern pattern = Pattern.compile("[0-9]*"); 
        Matcher isNum = pattern.matcher(str);
        if( !isNum.matches() ){
            return false; 
        } 
        return true; 
	}
	
	/**
	 * Each non-numeric preselected entry is treated as a custom label and gets a name-only map
	 * inserted at index 0 of tjlist. With ["12","a","b"] the recommended grid therefore begins b,
	 * a. These maps have no "id" key.
	 */
	private void checkTjdata() {
		for (int j = 0; j < lableidList.size(); j++) {
			if(!isNumeric(lableidList.get(j))){
				Map<String, Object> map = new HashMap<String, Object>();
				map.put("name", lableidList.get(j));
				tjlist.add(0, map);
			}
		}
	}
	
	/**
	 * Rebuilds selection marks from lableidList for the four fixed grids only, not the search
	 * results. An item matches when its formatted id or its name equals an entry. Indexes and maps
	 * are added only if absent, so repeated calls from onCreate and from leaving search results
	 * don't duplicate them; this method never clears a mark.
	 */
	private void checkdata() {
		for (int i = 0; i < tjlist.size(); i++) {
			for (int j = 0; j < lableidList.size(); j++) {
				if(api.formatId(tjlist.get(i).get("id")+"").equals(lableidList.get(j))||
				(tjlist.get(i).get("name")+"").equals(lableidList.get(j))){
					if(!checklist.contains(i)){
						checklist.add(i);
					}
					if(!newuselist.contains(tjlist.get(i))){
						newuselist.add(tjlist.get(i));
					}
					adapter0.notifyDataSetChanged();
				}
			}
		}
		
		for (int i = 0; i < pslist.size(); i++) {
			for (int j = 0; j < lableidList.size(); j++) {
				if(api.formatId(pslist.get(i).get("id")+"").equals(lableidList.get(j))||
				(pslist.get(i).get("name")+"").equals(lableidList.get(j))){
					if(!checklist1.contains(i)){
						checklist1.add(i);
					}
					if(!newuselist.contains(pslist.get(i))){
						newuselist.add(pslist.get(i));
					}
					adapter.notifyDataSetChanged();
				}
			}
		}
		for (int i = 0; i < cplist.size(); i++) {
			for (int j = 0; j < lableidList.size(); j++) {
				if(api.formatId(cplist.get(i).get("id")+"").equals(lableidList.get(j))||
				(cplist.get(i).get("name")+"").equals(lableidList.get(j))){
					if(!checklist2.contains(i)){
						checklist2.add(i);
					}
					if(!newuselist.contains(cplist.get(i))){
						newuselist.add(cplist.get(i));
					}
					adapter1.notifyDataSetChanged();
				}
			}
		}
		for (int i = 0; i < kwlist.size(); i++) {
			for (int j = 0; j < lableidList.size(); j++) {
				if(api.formatId(kwlist.get(i).get("id")+"").equals(lableidList.get(j))||
				(kwlist.get(i).get("name")+"").equals(lableidList.get(j))){
					if(!checklist3.contains(i)){
						checklist3.add(i);
					}
					if(!newuselist.contains(kwlist.get(i))){
						newuselist.add(kwlist.get(i));
					}
					adapter2.notifyDataSetChanged();
				}
			}
		}
	}
	private void initdata() {
		et.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if(s.toString() != null){
					"".equals(s.toString());
				}
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {}
			@Override
			public void afterTextChanged(Editable s) {}
		});
		// Starts a search when the field is non-empty and either the IME search action or an Enter
		// key-down arrives. Returning true consumes the event; otherwise the default editor
		// handling runs.
		et.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				if(!et.getText().toString().equals("")){
					if (actionId == EditorInfo.IME_ACTION_SEARCH
							|| (event!=null && event.getKeyCode()== KeyEvent.KEYCODE_ENTER && event.getAction()==KeyEvent.ACTION_DOWN)
							){
						new Thread(new LableSearchThread()).start();
						return true;
					}
				}
				return false;
			}
		});
		// A touch on the main layout leaves whichever overlay is active: the new-label prompt
		// (category area hidden) or the search results (allgd hidden).
		mainlayout.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// The category area is hidden either because the 40007 prompt is showing or
				// because there are no categories, so it is only brought back when categoriesEmpty
				// is false.
				if(layout.getVisibility()==View.GONE){
					relnewlable.setVisibility(View.GONE);
					et.setText("");
					if(!categoriesEmpty){
						tvtuijian.setVisibility(View.VISIBLE);
						layout.setAnimation(Utils.moveToViewLocation());
						layout.setVisibility(View.VISIBLE);
					}
				}else if(allgd.getVisibility()==View.GONE){
					allgd.setAnimation(Utils.moveToViewLocation());
					allgd.setVisibility(View.VISIBLE);
					list4.setVisibility(View.GONE);
					et.setText("");
					checkdata();
				}
				InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
                // The result of hideSoftInputFromWindow is returned, so the touch counts as
                // handled only when the keyboard was actually hidden.
                return imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
			}
		});
	}
	private void initview() {
		relnewlable = (RelativeLayout) findViewById(R.id.relnewlable);
		relnewlable.setOnClickListener(this);
		et = (EditText) findViewById(R.id.etbt);
		layout = (LinearLayout) findViewById(R.id.layinside);
		allgd = (LinearLayout) findViewById(R.id.allgd);
		mainlayout = (LinearLayout) findViewById(R.id.mainlayout);
		tvcount = (TextView) findViewById(R.id.tecount);
		tvcp = (TextView) findViewById(R.id.tv_cp);
		tvkw = (TextView) findViewById(R.id.tv_kw);
		tveattime = (TextView) findViewById(R.id.tv_ceat_time);
		tvtuijian = (TextView) findViewById(R.id.tuijian);
		tvnewlable = (TextView) findViewById(R.id.tvnewlable);
		btnconfig = (Button) findViewById(R.id.commit);
		// The button text doubles as state, because onClick compares it: "确定" returns the
		// selection and "取消" just closes. Every handler that changes lableidList updates the text
		// and the counter the same way.
		if(lableidList!=null&&lableidList.size()>0){
			tvcount.setVisibility(View.VISIBLE);
			tvcount.setText(lableidList.size()+"");
			btnconfig.setText("确定");
		}else{
			tvcount.setVisibility(View.GONE);
			btnconfig.setText("取消");
		}
		btnconfig.setOnClickListener(this);
		list0 = (GridView) findViewById(R.id.gd_tj);
		list1 = (GridView) findViewById(R.id.gd_ps);
		list2 = (GridView) findViewById(R.id.gd_cp);
		list3 = (GridView) findViewById(R.id.gd_kw);
		list4 = (GridView) findViewById(R.id.seagd);
		// The recommended group sits in its own grid and is not part of the categoriesEmpty test
		// below.
		tjlist = (ArrayList<Map<String, Object>>) list.get(0).get("list");
		pslist = (ArrayList<Map<String, Object>>) list.get(1).get("list");
		cplist = (ArrayList<Map<String, Object>>) list.get(2).get("list");
		kwlist = (ArrayList<Map<String, Object>>) list.get(3).get("list");
		// A later check resets categoriesEmpty and layout visibility only when no earlier group had
		// content, so any non-empty group keeps the category area shown.
		if(pslist!=null&&pslist.size()>0){
			categoriesEmpty = false;
			layout.setVisibility(View.VISIBLE);
		}else{
			categoriesEmpty = true;
			layout.setVisibility(View.GONE);
		}
		if(cplist!=null&&cplist.size()>0){
			categoriesEmpty = false;
			layout.setVisibility(View.VISIBLE);
		}else if(categoriesEmpty){
			categoriesEmpty = true;
			layout.setVisibility(View.GONE);
		}
		if(kwlist!=null&&kwlist.size()>0){
			categoriesEmpty = false;
			layout.setVisibility(View.VISIBLE);
		}else if(categoriesEmpty){
			categoriesEmpty = true;
			layout.setVisibility(View.GONE);
		}
		// The listeners below mutate these same list objects in place and then notify the matching
		// adapter.
		adapter0 = new LableAdapter(this, tjlist,checklist);
		adapter = new LableAdapter(this, pslist,checklist1);
		adapter1 = new LableAdapter(this, cplist,checklist2);
		adapter2 = new LableAdapter(this, kwlist,checklist3);
		list0.setAdapter(adapter0);
		list1.setAdapter(adapter);
		list2.setAdapter(adapter1);
		list3.setAdapter(adapter2);
		Utils.setGridViewHeightBasedOnChildren2(list0);
		Utils.setGridViewHeightBasedOnChildren2(list1);
		Utils.setGridViewHeightBasedOnChildren2(list2);
		Utils.setGridViewHeightBasedOnChildren2(list3);
		// The recommended grid toggles by id or by name, because custom entries inserted at its
		// top carry only a name.
		list0.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long rowid) {
				String id = api.formatId( tjlist.get(position).get("id")+"");
				String name = tjlist.get(position).get("name")+"";
				// contains autoboxes position, and the loop then looks for its index, because
				// ArrayList<Integer>.remove(int) removes by index, not by value.
				if(checklist.contains(position)){
					for (int i = 0; i < checklist.size(); i++) {
						if(position==checklist.get(i)){
							checklist.remove(i);
							for (int j = 0; j < lableidList.size(); j++) {
								if(id.equals(lableidList.get(j))||name.equals(lableidList.get(j))){
									lableidList.remove(j);
								}
							}
							for (int k = 0; k < newuselist.size(); k++) {
								if(id.equals(newuselist.get(k).get("id"))||name.equals(newuselist.get(k).get("name"))){
									newuselist.remove(k);
								}
							}
						}
					}
					if(lableidList!=null&&lableidList.size()>0){
						tvcount.setVisibility(View.VISIBLE);
						tvcount.setText(lableidList.size()+"");
						btnconfig.setText("确定");
					}else{
						tvcount.setVisibility(View.GONE);
						btnconfig.setText("取消");
					}
				}else{
					// The six-label cap counts picks from every grid together, since lableidList
					// is shared, and deselecting is never blocked. With six picks, a seventh tap
					// toasts the limit and returns before notifyDataSetChanged, leaving all state
					// unchanged.
					if(lableidList != null && lableidList.size() >= 6){
						toast("最多选6个标签");
						return;
					}
					if(id==null){
						lableidList.add(name);
					}else{
						lableidList.add(id);
					}
					checklist.add(position);
					newuselist.add(tjlist.get(position));
					tvcount.setVisibility(View.VISIBLE);
					btnconfig.setText("确定");
					tvcount.setText(lableidList.size()+"");
				}
				adapter0.notifyDataSetChanged();
			}
		});
		// The category grids list1 to list3 match only by formatted id, since their items come
		// from the server with ids.
		list1.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long rowid) {
				String id = api.formatId( pslist.get(position).get("id")+"");
				if(checklist1.contains(position)){
					for (int i = 0; i < checklist1.size(); i++) {
						if(position==checklist1.get(i)){
							checklist1.remove(i);
							for (int j = 0; j < lableidList.size(); j++) {
								if(id.equals(lableidList.get(j))){
									lableidList.remove(j);
								}
							}
							for (int k = 0; k < newuselist.size(); k++) {
								if(id.equals(newuselist.get(k).get("id"))){
									newuselist.remove(k);
								}
							}
						}
					}
					if(lableidList!=null&&lableidList.size()>0){
						tvcount.setVisibility(View.VISIBLE);
						tvcount.setText(lableidList.size()+"");
						btnconfig.setText("确定");
					}else{
						tvcount.setVisibility(View.GONE);
						btnconfig.setText("取消");
					}
				}else{
					if(lableidList != null && lableidList.size() >= 6){
						toast("最多选6个标签");
						return;
					}
					checklist1.add(position);
					lableidList.add(id);
					newuselist.add(pslist.get(position));
					tvcount.setVisibility(View.VISIBLE);
					btnconfig.setText("确定");
					tvcount.setText(lableidList.size()+"");
				}
				adapter.notifyDataSetChanged();
			}
		});
		list2.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long rowid) {
				String id = api.formatId( cplist.get(position).get("id")+"");
				if(checklist2.contains(position)){
					for (int i = 0; i < checklist2.size(); i++) {
						if(position==checklist2.get(i)){
							checklist2.remove(i);
							for (int j = 0; j < lableidList.size(); j++) {
								if(id.equals(lableidList.get(j))){
									lableidList.remove(j);
								}
								for (int k = 0; k < newuselist.size(); k++) {
									if(id.equals(newuselist.get(k).get("id"))){
										newuselist.remove(k);
									}
								}
							}
						}
					}
					if(lableidList!=null&&lableidList.size()>0){
						tvcount.setVisibility(View.VISIBLE);
						tvcount.setText(lableidList.size()+"");
						btnconfig.setText("确定");
					}else{
						tvcount.setVisibility(View.GONE);
						btnconfig.setText("取消");
					}
				}else{
					if(lableidList != null && lableidList.size() >= 6){
						toast("最多选6个标签");
						return;
					}
					checklist2.add(position);
					lableidList.add(id);
					newuselist.add(cplist.get(position));
					tvcount.setVisibility(View.VISIBLE);
					btnconfig.setText("确定");
					tvcount.setText(lableidList.size()+"");
				}
				adapter1.notifyDataSetChanged();
			}
		});
		list3.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long rowid) {
				String id = api.formatId( kwlist.get(position).get("id")+"");
				if(checklist3.contains(position)){
					for (int i = 0; i < checklist3.size(); i++) {
						if(position==checklist3.get(i)){
							checklist3.remove(i);
							for (int j = 0; j < lableidList.size(); j++) {
								if(id.equals(lableidList.get(j))){
									lableidList.remove(j);
								}
							}
							for (int k = 0; k < newuselist.size(); k++) {
								if(id.equals(newuselist.get(k).get("id"))){
									newuselist.remove(k);
								}
							}
						}
					}
					if(lableidList!=null&&lableidList.size()>0){
						tvcount.setVisibility(View.VISIBLE);
						tvcount.setText(lableidList.size()+"");
						btnconfig.setText("确定");
					}else{
						tvcount.setVisibility(View.GONE);
						btnconfig.setText("取消");
					}
				}else{
					if(lableidList != null && lableidList.size() >= 6){
						toast("最多选6个标签");
						return;
					}
					checklist3.add(position);
					lableidList.add(id);
					newuselist.add(kwlist.get(position));
					tvcount.setVisibility(View.VISIBLE);
					btnconfig.setText("确定");
					tvcount.setText(lableidList.size()+"");
				}
				adapter2.notifyDataSetChanged();
			}
		});
		// The search-result grid changes only lableidList and checklist4, not newuselist. Matching
		// category items pick up these ids when checkdata runs after the user leaves the results.
		list4.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long rowid) {
				String id = api.formatId( sealist.get(position).get("id")+"");
				if(checklist4.contains(position)){
					for (int i = 0; i < checklist4.size(); i++) {
						if(position==checklist4.get(i)){
							checklist4.remove(i);
							for (int j = 0; j < lableidList.size(); j++) {
								if(id.equals(lableidList.get(j))){
									lableidList.remove(j);
								}
							}
						}
					}
					if(lableidList!=null&&lableidList.size()>0){
						tvcount.setVisibility(View.VISIBLE);
						tvcount.setText(lableidList.size()+"");
						btnconfig.setText("确定");
					}else{
						tvcount.setVisibility(View.GONE);
						btnconfig.setText("取消");
					}
				}else{
					if(lableidList != null && lableidList.size() >= 6){
						toast("最多选6个标签");
						return;
					}
					checklist4.add(position);
					lableidList.add(id);
					tvcount.setVisibility(View.VISIBLE);
					btnconfig.setText("确定");
					tvcount.setText(lableidList.size()+"");
				}
				// adapter3 exists only after a successful search, which is also the only time
				// list4 is visible.
				adapter3.notifyDataSetChanged();
			}
		});
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.commit:
			// The button text picks the path; the cancel path finishes without calling setResult.
			if("取消".equals(btnconfig.getText())){
				finish();
			}else if("确定".equals(btnconfig.getText())){
				// The selected item maps go to DataCenter, while the result intent carries only
				// the strings in lableidList.
				DataCenter.getInstance().setNewuselist(newuselist);
				Intent data = new Intent();
				data.putStringArrayListExtra(EXTRA_RESULT, lableidList);
				setResult(RESULT_OK, data);
				finish();
			}
			break;
		// Adds the typed text as a custom label. Its trimmed name goes into lableidList, and a
		// name-only map goes into newuselist and to the top of tjlist. Each tap adds another
		// entry, whatever the text is.
		case R.id.relnewlable:
			if(lableidList != null && lableidList.size() >= 6){
				toast("最多选6个标签");
				return;
			}
			lableidList.add(et.getText().toString().trim());
			tvcount.setVisibility(View.VISIBLE);
			btnconfig.setText("确定");
			tvcount.setText(lableidList.size()+"");
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("name", et.getText().toString().trim());
			newuselist.add(map);
			// Inserting at index 0 shifts every recommended item down by one, so the stored
			// positions are bumped first. For example, checklist [0,2] becomes [1,3], and then 0
			// is added for the new entry.
			for (int i = 0; i < checklist.size(); i++) {
				checklist.set(i, checklist.get(i) + 1);
			}
			tjlist.add(0, map);
			checklist.add(0);
			adapter0.notifyDataSetChanged();
			Utils.setGridViewHeightBasedOnChildren2(list0);
			break;
		default:
			break;
		}
	}
	
	/**
	 * Runs the keyword search off the UI thread and reports back only through SendHandler
	 * messages.
	 */
	class LableSearchThread implements Runnable{

		@Override
		public void run() {
			try{
	            // The parameters keep their insertion order; the session fields come from
	            // UserInstance.
	            LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
				String method = "friendzone_label.php";
				params.put("session_mid",UserInstance.session_mid);
				params.put("session_mtoken",UserInstance.session_mtoken);
				params.put("action", "search");
				params.put("keyword", et.getText().toString().trim());
	            String ret = api.CallApi(method, params);
	            if (ConstantGloble.isdebug) {
	                Log.d("result", ret+"");
	            }
				Message message=new Message(); 
				message.what = Lable_SUCCESS; 
				Bundle bu = new Bundle();
				bu.putString("MESSAGE_DATA", ret);
				message.setData(bu);
				SendHandler.sendMessage(message);
			} catch (Exception e) {
				e.printStackTrace();
				Message message=new Message(); 
				message.what = INTERNET_FAULT; 
				Bundle bu = new Bundle(); 
				bu.putString("MESSAGE_DATA", getString(R.string.internet_fault)); 
				message.setData(bu);
				SendHandler.sendMessage(message);
			}
		}
		
	}
	/**
	 * Created in a field initializer on the activity's thread, so handleMessage runs on the main
	 * looper, where views may be changed.
	 */
	Handler SendHandler=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what)
			{
			case Lable_SUCCESS:
				try {
					Bundle data = msg.getData();
					String getdata = data.getString("MESSAGE_DATA");
					CommonResponse cr = CommonResponse.getResponseFromJson(getdata);
					// A successful search clears only the search-grid marks and builds a fresh
					// adapter; ids picked in earlier searches stay in lableidList.
					if(cr.getSuccess().equals("true")){
						checklist4.clear();
						allgd.setAnimation(Utils.moveToViewBottom());
						allgd.setVisibility(View.GONE);
						list4.setVisibility(View.VISIBLE);
						sealist = (ArrayList<Map<String, Object>>) cr.getData();
						adapter3 = new LableAdapter(LableActivity.this, sealist, checklist4);
						list4.setAdapter(adapter3);
						Utils.setGridViewHeightBasedOnChildren2(list4);
					}else{
						// Code 40007 shows the typed text as a new-label offer and hides the
						// category area. Other failure codes are ignored, and exceptions while
						// parsing are only printed.
						if(cr.getCode().equals("40007")){
							tvnewlable.setText(et.getText().toString());
							tvnewlable.setVisibility(View.VISIBLE);
							tvtuijian.setVisibility(View.GONE);
							relnewlable.setVisibility(View.VISIBLE);
							if(!categoriesEmpty){
								layout.setVisibility(View.GONE);
								layout.setAnimation(Utils.moveToViewBottom());
							}
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case INTERNET_FAULT://网络连接异常
				// Shows the error text carried in the message bundle.
				Toast.makeText(LableActivity.this, msg.getData().getString("MESSAGE_DATA"), 1000).show();
				break;
			default:
				break;
			}
		}
	};
}
