/*
 * Lets a seller type a reason and reject a refund on one order. onCreate reads the
 * SellerOrderDetail passed as the "DATA" extra and derives orderid from it. handle_submit_comment
 * checks the text, shows a loading dialog and starts SubmitCommentThread. That thread posts action
 * "refuse" to shop_op.php and hands either the raw reply or a network error text to
 * SubmitCommentHandler. The handler runs on the main thread, dismisses the dialog and parses the
 * reply, and on success it shows the server message and closes the screen.
 */
package com.zc.tanchi1.view.seller.order;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.zc.tanchi1.R;
import com.zc.tanchi1.common.CommonResponse;
import com.zc.tanchi1.common.SellerOrderDetail;
import com.zc.tanchi1.tools.ChangeActivityFunc;
import com.zc.tanchi1.tools.LoadDialog;
import com.zc.tanchi1.tools.UserInstance;
import com.zc.tanchi1.view.MyBaseActivity;
import com.zc.tanchi1.view.api;

import java.net.URLEncoder;
import java.util.LinkedHashMap;

public class ActivitySellerOrderRefuse extends MyBaseActivity {
	ActivitySellerOrderRefuse mycontext = this;
	private EditText et_content;// 反馈内容
	private TextView tv_submit;// 提交
	private ImageView iv_check;
	private SellerOrderDetail sod;
	private String orderid;
	private int checked=1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Reuses the feedback layout; initview only relabels its hint and submit button.
		setContentView(R.layout.layout_setting_feedback);
		Bundle bu = getIntent().getExtras();
		if (bu != null) {
			sod = (SellerOrderDetail) bu.getSerializable("DATA");
			// orderid is formatted once here, and the worker thread later reads both sod and
			// orderid, so both must be set before a submit.
			orderid = api.formatId(sod.getId());
		}
		findview();
		initview();
	}

	private void findview() {
		et_content = ((EditText) findViewById(R.id.et_content));// 反馈输入框
		tv_submit = (TextView) findViewById(R.id.tv_submit);// 提交
	}

	private void initview() {
		et_content.setHint("请输入驳回理由");
		tv_submit.setText("驳回退款");
	}

	public void handle_submit_comment(View v) {
		// An empty or whitespace-only field is rejected. Text is trimmed when it is sent.
		if (et_content.getText().toString().trim().equals("")) {
			toast("请输入驳回理由，谢谢~");
			return;
		} else {
			// 提交输入的反馈内容到服务端
			LoadDialog.show(mycontext);
			// The request runs off the main thread, and its only way back is a message to
			// SubmitCommentHandler.
			new Thread(new SubmitCommentThread()).start();
		}
	}

	/**
	 * Created during field initialisation on the main thread, so the Handler is bound to the main
	 * looper and handleMessage may touch views and show toasts.
	 */
	Handler SubmitCommentHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {

			try {
				// Dismissed first, so the dialog closes on every path, including the failure
				// return and the catch.
				LoadDialog.dismiss();
				String getdata = msg.getData().getString("MESSAGE_DATA");
				// what 0 means the worker caught an exception, and MESSAGE_DATA then already holds
				// a readable error, which is shown as is.
				if (msg.what == 0)// 失敗
				{
					toast(msg.getData().getString("MESSAGE_DATA"));
					return;
				}
				CommonResponse cr = CommonResponse.getResponseFromJson(getdata);
				// For this code nothing is shown and the screen stays open, with the dialog
				// already gone.
				if (cr.getCode().equals("40007")) {
				} else if (cr.getSuccess().equals("true")) {
					toast(cr.getMessage());
					// Exits with slide variant 2, then also calls the inherited handle_back with
					// no view.
					ChangeActivityFunc.exit_activity_slide(mycontext,2);
					handle_back(null);
				} else {
					toast(cr.getMessage());

				}
			} catch (Exception e) {
				// Any parse failure, including a reply without code or success fields, ends in the
				// generic network error toast.
				if (e != null)
					e.getMessage();
				toast(getString(R.string.internet_fault));
			}

		}
	};

	/**
	 * Flips checked between 1 and 0 and swaps the matching drawable. Any other value is left
	 * unchanged.
	 */
	public void handle_check(View v) {
		if (checked == 1) {
			checked = 0;
			iv_check.setImageDrawable(mycontext.getResources().getDrawable(
					R.drawable.my_refund_unchecked));
		} else if (checked == 0) {
			checked = 1;
			iv_check.setImageDrawable(mycontext.getResources().getDrawable(
					R.drawable.my_refund_checked));
		}
	}

	class SubmitCommentThread implements Runnable {

		@Override
		public void run() {
			try {
				String method = "shop_op.php";
				// LinkedHashMap keeps the insertion order when the parameters are iterated.
				LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
				params.put("session_mid", UserInstance.session_mid);
				params.put("session_mtoken", UserInstance.session_mtoken);
				params.put("shopid", api.formatId(UserInstance.shopid));
				params.put("action", "refuse");
				params.put("orderid", orderid);
				params.put("refid", api.formatId(sod.getRefid()));
				// The reason is trimmed and then URL-encoded with the one-argument
				// URLEncoder.encode, which uses the platform default charset.
				params.put(
						"refusetxt",
						URLEncoder.encode(et_content.getText().toString()
								.trim()));

				String ret = api.CallApi(method, params);
				Message message = new Message();
				message.what = 1;
				Bundle bu = new Bundle();
				bu.putString("MESSAGE_DATA", ret);
				message.setData(bu);
				mycontext.SubmitCommentHandler.sendMessage(message);

			} catch (Exception e) {
				Message message = new Message();
				message.what = 0;
				Bundle bu = new Bundle();
				// The error text is resolved on the worker thread, so the handler receives a ready
				// string.
				bu.putString("MESSAGE_DATA", getString(R.string.internet_fault));
				message.setData(bu);
				mycontext.SubmitCommentHandler.sendMessage(message);
			}
		}

	}
}
