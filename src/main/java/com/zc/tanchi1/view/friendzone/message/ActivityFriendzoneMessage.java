/*
 * Shows a list of friend-zone messages handed over by the starting Intent. onCreate reads the
 * "isFromFriend" flag and the serializable "DATA" list from the extras, wraps them in a
 * FriendMessageAdapter, then looks up the views and binds that adapter to the list view. The
 * adapter has to be built before initview, because initview only attaches it.
 */
package com.zc.tanchi1.view.friendzone.message;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.zc.tanchi1.R;
import com.zc.tanchi1.common.FriendMessage;
import com.zc.tanchi1.common.FriendSpace;
import com.zc.tanchi1.tools.ChangeActivityFunc;
import com.zc.tanchi1.view.MyBaseActivity;
import com.zc.tanchi1.view.seller.ActivitySellerKitchenInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 	好友消息
 *
 */
public class ActivityFriendzoneMessage extends MyBaseActivity {
	ActivityFriendzoneMessage mycontext = this;
	private FriendSpace fs;
	private ImageView iv_head;
	private TextView tv_name;
	private TextView tv_sign;
	private ListView lv_post;
	private List<FriendMessage> postList;
	private ScrollView sl;
	FriendMessageAdapter messageAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_friendzone_message);
		// getExtras() is dereferenced directly, so the starting Intent must carry extras or this
		// line throws.
		boolean isFromFriend = getIntent().getExtras().getBoolean("isFromFriend");//	是否从好友过来
		postList = new ArrayList<FriendMessage>();
		// The list from the extras replaces the empty list created on the line above, so the
		// adapter works on the caller's data.
		postList = (ArrayList<FriendMessage>)getIntent().getExtras().getSerializable("DATA");
		messageAdapter = new FriendMessageAdapter(mycontext, postList, this, isFromFriend);
		findview();
		initview();
	}

	private void findview() {
		lv_post = (ListView) findViewById(R.id.lv_post);
		iv_head = (ImageView) findViewById(R.id.iv_head);
		tv_name = (TextView) findViewById(R.id.tv_name);
		tv_sign = (TextView) findViewById(R.id.tv_sign);
	}

	private void initview() {
	
		lv_post.setAdapter(messageAdapter);
	}

	public void handle_personalinfo(View view){}

    //申请加盟
    public void handle_apply(View view) {
        // The join button opens the seller kitchen info screen with the slide transition and
        // passes no extras.
        ChangeActivityFunc.enter_activity_slide(this , ActivitySellerKitchenInfo.class);
    }
}
