/*
 * Lists the questions that the help screen left in DataCenter. Tapping an entry opens
 * WebViewActivity with a newsview.php URL built from that entry's id.
 */
package com.zc.tanchi1.view.seller.help;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.zc.tanchi1.DataCenter.DataCenter;
import com.zc.tanchi1.R;
import com.zc.tanchi1.view.MyBaseActivity;
import com.zc.tanchi1.view.api;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 常见问题列表页面
 * 
 */
public class AllQuestionAvtivity extends MyBaseActivity {
	
	private QuestionAdapter adapter;
	private ListView lv;
	/**
	 * The same list instance the adapter displays, so a click position indexes directly into it.
	 */
	private List<Map<String,Object>> qulist;
	String id;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.quetion);
		// initview must come first: initdata attaches the click listener to lv, which initview
		// looks up.
		initview();
		initdata();
	}

	private void initdata() {
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			public void onItemClick(AdapterView<?> parent, View view, int position, long rowId)
			{
				// The map value may be of any type; String.valueOf turns it into text before
				// api.formatId.
				id = api.formatId(String.valueOf(qulist.get(position).get("id")));
				LinkedHashMap<String, Object> params = new LinkedHashMap<String, Object>();
				String method = "newsview.php";
				params.put("id",id);
				// getApiUrl only builds the URL, with no network call, so this can run on the main
				// thread. The web view loads the URL itself.
				String ret = api.getApiUrl(method, params);
				Intent intent = new Intent(AllQuestionAvtivity.this,WebViewActivity.class);
				intent.putExtra("url", ret);
				startActivity(intent);
			}
		});
	}

	private void initview()
	{
		lv=(ListView) findViewById(R.id.question);
		qulist = DataCenter.getInstance().getQuestionlist();
		adapter=new QuestionAdapter(this,qulist);
		lv.setAdapter(adapter);
	}
	
	
}
