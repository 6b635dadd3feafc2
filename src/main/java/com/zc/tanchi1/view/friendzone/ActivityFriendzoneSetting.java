/*
 * Shows and edits one friend's settings: a remark name and three on/off flags, loaded from the
 * FriendSetting passed in the starting intent. Each flag tap flips its "0"/"1" value and image,
 * then at once sends the whole set of settings to myfriend_setting.php on a new background thread.
 * The submit button sends the same set with isReturn raised. The worker thread reads the
 * activity's flag fields and text box, then hands the raw reply to InitHandler on the main thread.
 * InitHandler shows errors and closes the screen only when isReturn is true.
 */
package com.zc.tanchi1.view.friendzone;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.google.gson.reflect.TypeToken;
import com.zc.tanchi1.R;
import com.zc.tanchi1.common.CommonResponse;
import com.zc.tanchi1.common.FriendSetting;
import com.zc.tanchi1.common.MyOrder;
import com.zc.tanchi1.tools.ChangeActivityFunc;
import com.zc.tanchi1.tools.UserInstance;
import com.zc.tanchi1.view.MyBaseActivity;
import com.zc.tanchi1.view.api;

import java.lang.reflect.Type;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.List;

public class ActivityFriendzoneSetting extends MyBaseActivity {

	/**
	 * Reference to the outer activity, used by InitThread and InitHandler to reach its handler and
	 * to close the screen.
	 */
	ActivityFriendzoneSetting mycontext = this;
	private ImageView iv_noviewme, iv_noviewhe, iv_blacklist;
	/**
	 * Each of the three flags holds "1" for on; any other value, including the empty start value,
	 * is drawn and treated as off.
	 */
	String check_noviewme = "";
	String check_noviewhe = "";
	String check_blacklist = "";
	private EditText et_content;

	private FriendSetting fs;
	/**
	 * True only when handle_submit started the request; it decides whether InitHandler closes the
	 * screen after the reply.
	 */
	boolean isReturn;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_friendzone_setting);

		fs = new FriendSetting();
		// The intent must carry a FriendSetting under "DATA"; with no extras at all, getExtras
		// returns null and this line throws.
		fs = (FriendSetting) getIntent().getExtras().getSerializable("DATA");

		findview();
		initview();
	}

	private void findview() {
		iv_noviewme = (ImageView) findViewById(R.id.iv_noviewme);
		iv_noviewhe = (ImageView) findViewById(R.id.iv_noviewhe);
		iv_blacklist = (ImageView) findViewById(R.id.iv_blacklist);

		et_content = (EditText) findViewById(R.id.et_content);
	}

	private void initview() {
		check_noviewhe = api.formatId(fs.getNoviewhe());
		check_noviewme = api.formatId(fs.getNoviewme());
		check_blacklist = api.formatId(fs.getBlacklist());
		et_content.setText(fs.getRemarkname());
		if (check_noviewme.equals("1")) {
			iv_noviewme.setImageDrawable(getResources().getDrawable(
					R.drawable.my_refund_checked));
		} else {
			iv_noviewme.setImageDrawable(getResources().getDrawable(
					R.drawable.my_refund_unchecked));
		}
		if (check_noviewhe.equals("1")) {
			iv_noviewhe.setImageDrawable(getResources().getDrawable(
					R.drawable.my_refund_checked));
		} else {
			iv_noviewhe.setImageDrawable(getResources().getDrawable(
					R.drawable.my_refund_unchecked));
		}

		if (check_blacklist.equals("1")) {
			iv_blacklist.setImageDrawable(getResources().getDrawable(
					R.drawable.my_refund_checked));
		} else {
			iv_blacklist.setImageDrawable(getResources().getDrawable(
					R.drawable.my_refund_unchecked));
		}
	}

	/**
	 * Created with no Looper argument, so it is bound to the thread that builds the activity and
	 * runs handleMessage there, not on the worker.
	 */
	Handler InitHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			try {
				String getdata = msg.getData().getString("MESSAGE_DATA");
				// A what of 0 carries the network-fault text rather than JSON; it is toasted and
				// then still parsed, and if parsing throws, the catch block closes the screen on
				// submit.
				if (msg.what == 0) {
					toast(msg.getData().getString("MESSAGE_DATA"));
				}
				CommonResponse cr = CommonResponse
						.getResponseFromJson(getdata);
				// A reply with code "40007" is skipped entirely: no message is shown and the
				// screen stays open even after submit.
				if (!cr.getCode().equals("40007")) {
					if (cr.getSuccess().equals("true")) {
						Type type = new TypeToken<List<MyOrder>>() {
						}.getType();
						if (isReturn) {
							ChangeActivityFunc.exit_activity_slide(mycontext);

						}

					} else {
						toast(cr.getMessage());
						if (isReturn) {
							ChangeActivityFunc.exit_activity_slide(mycontext);

						}

					}
				}
			} catch (Exception e) {
				if (isReturn) {
					ChangeActivityFunc.exit_activity_slide(mycontext);
				}
			}
		}
	};

	
	/**
	 * Flips the flag before calling update, so the request carries the new value: "1" becomes "0"
	 * with the unchecked image, and anything else becomes "1". isReturn is cleared so the screen
	 * stays open.
	 */
	public void handle_noviewme(View v){
		if (check_noviewme.equals("1")) {
			check_noviewme = "0";
			iv_noviewme.setImageDrawable(getResources().getDrawable(
					R.drawable.my_refund_unchecked));
		} else {
			check_noviewme = "1";
			iv_noviewme.setImageDrawable(getResources().getDrawable(
					R.drawable.my_refund_checked));

		}
		this.isReturn=false;
		update();
	}
	public void handle_noviewhe(View v){
		if (check_noviewhe.equals("1")) {
			check_noviewhe = "0";
			iv_noviewhe.setImageDrawable(getResources().getDrawable(
					R.drawable.my_refund_unchecked));
		} else {
			check_noviewhe = "1";
			iv_noviewhe.setImageDrawable(getResources().getDrawable(
					R.drawable.my_refund_checked));

		}
		this.isReturn=false;
		update();
	}
	public void handle_blacklist(View v){
		if (check_blacklist.equals("1")) {
			check_blacklist = "0";
			iv_blacklist.setImageDrawable(getResources().getDrawable(
					R.drawable.my_refund_unchecked));
		} else {
			check_blacklist = "1";
			iv_blacklist.setImageDrawable(getResources().getDrawable(
					R.drawable.my_refund_checked));

		}
		this.isReturn=false;
		update();
	}
	
	/**
	 * Each call starts a new thread, so quick taps can put several requests in flight; each one
	 * sends whatever the flag fields hold when it runs.
	 */
	private void update() {
		new Thread(new InitThread()).start();
	}

	public void handle_submit(View v) {
		this.isReturn = true;
		update();
	}

	class InitThread implements Runnable {
		public void run() {
			try {
				String method;
				LinkedHashMap<String, String> params;
				String ret;
				Message message;
				Bundle bu;

				method = "myfriend_setting.php";
				params = new LinkedHashMap<String, String>();
				params.put("session_mid", UserInstance.session_mid);
				params.put("session_mtoken", UserInstance.session_mtoken);
				params.put("fmid", fs.getFmid());
				params.put("action", "modify");
				// The remark is trimmed and then URL-encoded with the platform default charset;
				// for example, "  Tom " is sent as "Tom".
				params.put("remarkname",
						URLEncoder.encode(et_content.getText().toString()
								.trim()));
				params.put("noviewme", check_noviewme);
				params.put("noviewhe", check_noviewhe);
				params.put("blacklist", check_blacklist);

				ret = api.CallApi(method, params);
				// what 1 marks a returned reply; the catch below sends what 0 with the
				// internet_fault text instead.
				message = new Message();
				message.what = 1;
				bu = new Bundle();
				bu.putString("MESSAGE_DATA", ret);
				message.setData(bu);
				mycontext.InitHandler.sendMessage(message);

			} catch (Exception e) {
				Message message = new Message();
				message.what = 0;
				Bundle bu = new Bundle();
				bu.putString("MESSAGE_DATA",
						getString(R.string.internet_fault));
				message.setData(bu);
				mycontext.InitHandler.sendMessage(message);
			}
		}
	}
}
