/*
 * Shows the seller's list of customer reviews. onCreate inflates the layout, finds the ListView
 * and binds it to an adapter over the comment list cached in DataCenter. Every onResume then
 * starts a CommentThread, which posts the shop credentials to shop_review.php off the main thread.
 * The thread sends either the raw reply or a network-fault text to ComResultHandler in a Message
 * under the key "MESSAGE_DATA". The handler parses the reply and swaps in an adapter built from
 * the server's list. The static asc field holds one instance, created the first time getInstance_2
 * is called.
 */
package com.zc.tanchi1.view.seller.comment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.ListView;
import android.widget.Toast;

import com.zc.tanchi1.DataCenter.DataCenter;
import com.zc.tanchi1.R;
import com.zc.tanchi1.common.CommonResponse;
import com.zc.tanchi1.tools.LoadDialog;
import com.zc.tanchi1.tools.UserInstance;
import com.zc.tanchi1.view.MyBaseActivity;
import com.zc.tanchi1.view.api;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ActivitySellerCommentManager extends MyBaseActivity {
	ActivitySellerCommentManager mycontext = this;
	private ListView clv;
	private List<Map<String, Object>> list;
	private CommentListAdapter adapter;

	/**
	 * Message codes that tell handleMessage which outcome the worker thread reached; the two
	 * values only need to differ from each other.
	 */
	private final int COMMENT_SUCCESS = 0x11114;
	private final int INTERNET_FAULT = 0x10004;

	public static MyBaseActivity getInstance() {
		return getInstance_2();
	}

	public static ActivitySellerCommentManager asc;

	/**
	 * Lazily creates one instance, stores it in asc and returns that same object on every later
	 * call.
	 */
	public static ActivitySellerCommentManager getInstance_2() {
		if (asc == null) {
			asc = new ActivitySellerCommentManager();
			return asc;
		} else {
			return asc;
		}

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_seller_comment_manager);
		findview();
		initview();
	}

	private void findview() {
		clv = (ListView) findViewById(R.id.commlist);

	}

	private void initview() {
		// Shows whatever DataCenter already holds until the network reply arrives; the adapter
		// keeps a reference to this list rather than a copy of it.
		list=DataCenter.getInstance().getCommentlist();
		adapter = new CommentListAdapter(this, list);
		clv.setAdapter(adapter);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Runs on every resume, so coming back from ReplyActivity after a successful reply reloads
		// the list and shows the new response.
		new Thread(new CommentThread()).start();
	}

	class CommentThread implements Runnable {
		@Override
		public void run() {
			try {
				LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
				String method = "shop_review.php";

				params.put("session_mid", UserInstance.session_mid);
				params.put("session_mtoken", UserInstance.session_mtoken);
				params.put("shopid", UserInstance.shopid);

				// CallApi blocks, which is why this runs on its own thread; any exception,
				// including one from building the params, takes the INTERNET_FAULT path below.
				String ret = api.CallApi(method, params);
				Message message = new Message();
				message.what = COMMENT_SUCCESS;
				Bundle bu = new Bundle();
				bu.putString("MESSAGE_DATA", ret);
				message.setData(bu);
				ComResultHandler.sendMessage(message);
			} catch (Exception e) {
				e.printStackTrace();
				Message message = new Message();
				message.what = INTERNET_FAULT;
				Bundle bu = new Bundle();
				bu.putString("MESSAGE_DATA",
						getString(R.string.internet_fault));
				message.setData(bu);
				ComResultHandler.sendMessage(message);
			}
		}
	}

	Handler ComResultHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case COMMENT_SUCCESS:
				try {

					String getdata = msg.getData().getString("MESSAGE_DATA");

					CommonResponse cr = CommonResponse
							.getResponseFromJson(getdata);
					// On success a new adapter is built over the server's list, so the DataCenter
					// list is replaced on screen but left unchanged. If success is not "true" and
					// the code is not "40007", nothing is shown and the loading dialog stays up.
					if (cr.getSuccess().equals("true")) {
						LoadDialog.dismiss();
						List<Map<String, Object>> commentlist = (List<Map<String, Object>>) cr
								.getData();
						adapter = new CommentListAdapter(
								ActivitySellerCommentManager.this, commentlist);
						adapter.notifyDataSetChanged();
						clv.setAdapter(adapter);
					} else if (cr.getCode().equals("40007")) {
						// 说明没有评价
						LoadDialog.dismiss();
						// The list keeps whatever it showed before; only the toast tells the
						// seller there are no reviews.
						Toast.makeText(ActivitySellerCommentManager.this,
								"暂无评价信息", 1000).show();
					}

				} catch (Exception e) {
					// A null or unparsable reply ends up here and is only printed, leaving the
					// screen unchanged.
					e.printStackTrace();
				}
				break;

			case INTERNET_FAULT:
				Toast.makeText(ActivitySellerCommentManager.this,
						msg.getData().getString("MESSAGE_DATA"), 1000)
						.show();
				break;

			}
		}
	};
}
