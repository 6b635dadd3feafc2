/*
 * Lists the withdrawal records that DataCenter already holds through WithDrawRecordAdapter,
 * without fetching anything itself.
 */
package com.zc.tanchi1.view.seller.card;

import android.os.Bundle;
import android.widget.ListView;

import com.zc.tanchi1.DataCenter.DataCenter;
import com.zc.tanchi1.R;
import com.zc.tanchi1.view.MyBaseActivity;

import java.util.List;
import java.util.Map;

public class WithDrawRecordActivity extends MyBaseActivity {
	
    private ListView lv;


	private WithDrawRecordAdapter adapter;
	private List<Map<String,Object>>recordlist;
     String cid;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_seller_withdraw_info);
        initview();
        initdata();
    }

    private void initdata() {
    }

	private void initview() {
		 lv=(ListView)findViewById(R.id.drawinfolist);
		 // The records must be in DataCenter before this screen opens, because they are read only
		 // once, here in onCreate.
		 recordlist=DataCenter.getInstance().getDrawlinfolist();
		 adapter=new WithDrawRecordAdapter(this, recordlist);
		 lv.setAdapter(adapter);
	
    }
}
