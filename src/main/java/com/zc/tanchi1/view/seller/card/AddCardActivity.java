/*
 * Lets a seller add a bank account or, when DataCenter reports edit mode, edit an existing one,
 * and submits it to shop_bankpost.php. onCreate runs initview, which opens the local database,
 * binds views and in edit mode fills the fields from the intent extras, then initdata, which fills
 * the bank spinner from DataCenter and the province spinner from the database. Network calls run
 * on worker threads and report back to AddHandler with a what code and the response text under
 * MESSAGE_DATA. A per-instance timer thread ticks once a second, counting down the shared seconds
 * field and refreshing the verification-code button through TimingSecondsHandler.
 */
package com.zc.tanchi1.view.seller.card;

import android.annotation.SuppressLint;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.zc.tanchi1.DB.DBManager;
import com.zc.tanchi1.DataCenter.ConstantGloble;
import com.zc.tanchi1.DataCenter.DataCenter;
import com.zc.tanchi1.R;
import com.zc.tanchi1.common.CommonResponse;
import com.zc.tanchi1.tools.LoadDialog;
import com.zc.tanchi1.tools.UserInstance;
import com.zc.tanchi1.view.MyBaseActivity;
import com.zc.tanchi1.view.api;
import com.zc.tanchi1.widgets.CustomDialog;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class AddCardActivity extends MyBaseActivity implements
		android.view.View.OnClickListener {

	/**
	 * Bundle key under which worker threads pass either the raw server response or the localized
	 * network-error text to AddHandler.
	 */
	private static final String MESSAGE_DATA = "MESSAGE_DATA";

	private EditText etacc, etcode, etrealname, etcardnum, etidnum;

	private Button btnQcode, btnsubmit;

	private SQLiteDatabase database;

	TextView tv_code_number;

	private Spinner sp, spp;
	private SpinndeAdapter adapter;
	private SpinndePAdapter pro_adapter;

	/**
	 * bankid ends up as the selected bank's codeid and pro_id as a 1-based province id; both are
	 * sent as-is in the bind request.
	 */
	private int bankid, pro_id;

	private RelativeLayout relcb;
	TextView tvtitle;

	CheckBox cb;
	/**
	 * "1" or "0"; only sent when adding, since the checkbox is hidden in edit mode.
	 */
	String isdef;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_seller_card_add);

		// initview must run first: it opens the database that getProSet queries and, in edit mode,
		// sets the bankid and pro_id that initdata uses for the initial selections.
		initview();

		initdata();

	}

	private void initdata() {
		list = (List<Map<String, Object>>) DataCenter.getInstance()
				.getMainclass().get("bank");

		adapter = new SpinndeAdapter(this, list);
		sp.setAdapter(adapter);

		sp.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				// The bank entry's codeid is passed through api.formatId and parsed as an int, so
				// a non-numeric result throws NumberFormatException on the UI thread.
				bankid = Integer
						.parseInt(api.formatId(String.valueOf(list
								.get(position).get("codeid"))));
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});

		// 到getProSet()方法返回需要设置的
		this.pro_adapter = new SpinndePAdapter(this, getProSet());

		spp.setAdapter(pro_adapter);
		spp.setOnItemSelectedListener(new SelectProvince());

		if (DataCenter.getInstance().isWhereaddbannk()) {
			// pro_id is an index here (provid minus 1); once the spinner reports the selection,
			// SelectProvince adds 1 back, e.g. provid "5" gives index 4, then pro_id 5.
			spp.setSelection(pro_id);
			// bankid from the extras is used as a spinner position; the bank listener then
			// replaces it with the codeid of the entry at that position.
			sp.setSelection(bankid);
		}
		btnsubmit.setOnClickListener(this);
		btnQcode.setOnClickListener(this);
	}

	private void initview() {
		DBManager dbm = new DBManager(this);
		// Kept open for the activity's lifetime and closed in onDestroy.
		this.database = dbm.openDatabase();

		this.relcb = (RelativeLayout) findViewById(R.id.rel_cb);
		this.cb = (CheckBox) findViewById(R.id.check1);

		this.sp = (Spinner) findViewById(R.id.spinner_bank);
		this.spp = (Spinner) findViewById(R.id.spinner_pro);

		btnQcode = (Button) findViewById(R.id.btn_pcode);
		btnsubmit = (Button) findViewById(R.id.btn_submit);

		etacc = (EditText) findViewById(R.id.et_adress);
		etcardnum = (EditText) findViewById(R.id.et_cardnum);

		etcode = (EditText) findViewById(R.id.et_code);
		etrealname = (EditText) findViewById(R.id.et_relname);
		etidnum = (EditText) findViewById(R.id.et_idnum);

		tv_code_number = (TextView) findViewById(R.id.tv_code_number);
		tv_code_number.setText("验证码将发送到 " + UserInstance.photo_mob);

		tvtitle = (TextView) findViewById(R.id.textview_title);

		// Edit mode expects the extras acc, cardnum, realname, idnum, bankid and provid (and
		// cardid at submit); a missing bankid or provid makes parseInt throw.
		if (DataCenter.getInstance().isWhereaddbannk()) {

			etacc.setText(getIntent().getExtras().getString("acc"));
			etcardnum.setText(getIntent().getExtras().getString("cardnum"));
			etrealname.setText(getIntent().getExtras().getString("realname"));
			etidnum.setText(getIntent().getExtras().getString("idnum"));

			bankid = Integer.parseInt(getIntent().getExtras().getString(
					"bankid"));

			pro_id = Integer.parseInt(getIntent().getExtras().getString(
					"provid")) - 1;

			btnsubmit.setText("保存");
			tvtitle.setText("编辑账户");

			relcb.setVisibility(View.GONE);
		} else {
			relcb.setVisibility(View.VISIBLE);

			tvtitle.setText("添加账户");
			isdef = cb.isChecked() ? "1" : "0";

			cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

				@Override
				public void onCheckedChanged(CompoundButton buttonView,
						boolean isChecked) {
					// isdef starts from the box's initial state and is updated here when the box
					// changes.
					if (cb.isChecked()) {
						isdef = "1";
					} else {
						isdef = "0";
					}
				}
			});

		}
	}

	@Override
	public void onResume() {
		// Creates at most one timer per instance, so repeated onResume calls don't start extra
		// countdown threads.
		if (timmerThread == null) {
			timmerThread = new Thread(new TimingSeconds());
			timmerThread.start();
		}
		super.onResume();
	}

	public List<String> getProSet() {

		// Reads every row of the provinces table with no ordering; the row order becomes the
		// spinner order that SelectProvince turns into ids.
		Cursor cursor = this.database.query("provinces", null, null, null,
				null, null, null);

		while (cursor.moveToNext()) {

			String pro = cursor.getString(cursor.getColumnIndexOrThrow("name"));

			// Appends to the proset field, so the list grows if this is called more than once.
			proset.add(pro);

		}
		cursor.close();

		return proset;
	}

	private List<String> proset = new ArrayList<String>();
	private List<String> citset = new ArrayList<String>();

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Lets the timer loop exit after its current one-second sleep.
		isRunning = false;
		database.close();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_pcode:

			// Ignores taps while a countdown is running; seconds is set to 60 before the request
			// starts so the next tick already shows the countdown.
			if (seconds <= 0) {
				seconds = 60;
				new Thread(new GetVerifyCode()).start();
			}

			break;

		case R.id.btn_submit:
			// Only these four fields must be non-empty after trimming before the confirmation
			// dialog opens.
			if (etacc.getText().toString().trim().equals("")
					|| etcardnum.getText().toString().trim().equals("")
					|| etrealname.getText().toString().trim().equals("")
					|| etidnum.getText().toString().trim().equals("")) {
				Toast.makeText(this, "您的信息不能为空", 1000).show();
			} else {

				dialog();
			}

			break;

		default:
			break;
		}
	}

	/***************************************************************
	 * dialog
	 */
	CustomDialog dialog;

	private void dialog() {

		// A new dialog replaces the field on each submit tap, and the listeners dismiss whichever
		// one is current.
		dialog = new CustomDialog(this, "确认绑定", "请核对详细信息，是否绑定！！！");

		dialog.setOnPositiveListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The loading dialog is shown before the request starts. It is dismissed in
				// AddHandler when the request completes.
				LoadDialog.show(AddCardActivity.this);
				new Thread(new BankPostThread()).start();
				dialog.dismiss();
			}
		});

		dialog.setOnNegativeListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();

			}
		});

		dialog.show();

	}

	/**************************************************************
	 * 发送验证码
	 * 
	 */
	@SuppressLint("ResourceAsColor")
	Handler TimingSecondsHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {

			// Runs on every tick, so the button state always follows seconds: e.g. 59 shows "59秒"
			// in black and disabled, and at 0 the red, clickable "获取验证码" returns.
			if (seconds > 0) {
				btnQcode.setText(seconds + "秒");

				btnQcode.setTextColor(getResources().getColor(
						R.color.black));

				btnQcode.setClickable(false);
			} else {
				btnQcode.setText("获取验证码");
				btnQcode.setTextColor(getResources().getColor(
						R.color.red));

				btnQcode.setClickable(true);
			}
		}

	};

	/**
	 * Static, so the countdown is shared by all instances. It stops while no screen is open and
	 * carries on from where it was when the screen is reopened.
	 */
	public static int seconds = 0;
	Thread timmerThread;
	/**
	 * Lets the worker runnables reach this instance's handlers.
	 */
	AddCardActivity mycontext = this;

	class TimingSeconds implements Runnable {

		@Override
		public void run() {
			try {
				// The sleep comes before the decrement, so the first refresh after a tap shows 59,
				// not 60.
				while (isRunning) {
					Thread.sleep(1000);
					if (seconds > 0) {
						seconds--;
					}
					Message message = new Message();
					mycontext.TimingSecondsHandler.sendMessage(message);

				}
			} catch (Exception e) {
				android.util.Log.d("reg", e.getMessage());
				e.printStackTrace();
			}
		}

	}

	boolean isRunning = true;
	private List<Map<String, Object>> list;

	class GetVerifyCode implements Runnable {

		@Override
		public void run() {
			try {
				String method = "smssend.php";
				LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();

				params.put("mobile", UserInstance.photo_mob);

				params.put("typeid", "2");

				String result = api.CallApi(method, params);

				if (ConstantGloble.isdebug)
					Log.d("result", String.valueOf(result));

				Message message = new Message();
				message.what = QCODE_SUCCESS;
				Bundle d = new Bundle();

				d.putString(MESSAGE_DATA, result);
				message.setData(d);
				mycontext.AddHandler.sendMessage(message);

			} catch (Exception e) {
				// Resetting the countdown on failure lets the next tick re-enable the button right
				// away.
				seconds = 0;
				Message message = new Message();
				message.what = INTERNET_FAULT;
				Bundle d = new Bundle();
				d.putString(MESSAGE_DATA, getString(R.string.internet_fault));
				message.setData(d);
				mycontext.AddHandler.sendMessage(message);

			}
		}
	}

	/**
	 * Arbitrary distinct what codes telling AddHandler which branch to run.
	 */
	private final int INTERNET_FAULT = 17957650;
	private final int BANK_POST_SUCCESS = 1114641;
	private final int QCODE_SUCCESS = 285562504;

	Handler AddHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case INTERNET_FAULT:
				LoadDialog.dismiss();
				Toast.makeText(AddCardActivity.this,
						msg.getData().getString(MESSAGE_DATA), 1000).show();
				break;

			case QCODE_SUCCESS:

				try {
					String getdata = msg.getData().getString(MESSAGE_DATA);

					CommonResponse cr = CommonResponse
							.getResponseFromJson(getdata);
					// The response counts as successful only when its success field is the string
					// "true"; any other value takes the failure toast.
					if (cr.getSuccess().equals("true")) {
						toast("验证码已发送！");

					} else {
						toast("验证码发送失败，请联系客服！");
					}

				} catch (Exception e) {
					e.printStackTrace();
					toast("验证码发送失败，请联系客服！");
				}
				break;

			case BANK_POST_SUCCESS:
				try {
					String getdata = msg.getData().getString(MESSAGE_DATA);

					CommonResponse cr = CommonResponse
							.getResponseFromJson(getdata);

					// On any other success value the loading dialog is dismissed, the server's
					// reason is shown and the screen stays open.
					if (cr.getSuccess().equals("true")) {
						LoadDialog.dismiss();
						Toast.makeText(AddCardActivity.this,
								DataCenter.getInstance().isWhereaddbannk() ? "保存成功" : "添加成功",
								1000).show();
						// Finishing the screen also triggers onDestroy, which stops the timer and
						// closes the database.
						AddCardActivity.this.finish();

					} else {
						LoadDialog.dismiss();
						toast(cr.getMessage());
					}
				} catch (Exception e) {
					e.printStackTrace();
					LoadDialog.dismiss();
					toast(getString(R.string.internet_fault));
				}
				break;

			default:
				break;
			}
		}
	};

	class SelectProvince implements AdapterView.OnItemSelectedListener {

		@Override
		public void onItemSelected(AdapterView<?> parent, View view, int pos,
				long id) {
			// Converts the 0-based spinner position to the 1-based province id, e.g. the first row
			// gives 1.
			pro_id = pos + 1;

		}

		@Override
		public void onNothingSelected(AdapterView<?> arg0) {
		}

	}

	/********************************************************
	 * 绑定卡
	 * 
	 *
	 */
	class BankPostThread implements Runnable {

		@Override
		public void run() {
			try {
				LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
				String method = "shop_bankpost.php";
				params.put("session_mid", UserInstance.session_mid);
				params.put("session_mtoken", UserInstance.session_mtoken);
				params.put("shopid", UserInstance.shopid);
				params.put("typeid", "1");
				params.put("bankid", String.valueOf(bankid));
				params.put("valcode", etcode.getText().toString().trim());
				params.put("provinceid", String.valueOf(pro_id));
				// The bank name and real name are URL-encoded; cardnum and idnum are sent as
				// typed, without trimming.
				params.put("accountbank", URLEncoder.encode(etacc.getText()
						.toString().trim()));
				params.put("cardnum", etcardnum.getText().toString());
				params.put("realname", URLEncoder.encode(etrealname.getText()
						.toString().trim()));
				params.put("idnum", etidnum.getText().toString());

				// Edit mode identifies the record by cardid from the extras and omits isdef; add
				// mode sends isdef instead.
				if (DataCenter.getInstance().isWhereaddbannk()) {
					params.put("action", "edit");
					params.put("cardid", getIntent().getExtras()
							.getString("cardid"));
				} else {
					params.put("isdef", isdef);
				}

				String result = api.CallApi(method, params);

				if (ConstantGloble.isdebug)
					Log.d("result", String.valueOf(result));

				Message message = new Message();
				message.what = BANK_POST_SUCCESS;
				Bundle d = new Bundle();

				d.putString(MESSAGE_DATA, result);
				message.setData(d);
				// Any response that arrives is posted as BANK_POST_SUCCESS; AddHandler decides
				// success from the parsed success field, while exceptions take the INTERNET_FAULT
				// path, which also closes the loading dialog.
				AddHandler.sendMessage(message);

			} catch (Exception e) {
				e.printStackTrace();
				Message message = new Message();
				message.what = INTERNET_FAULT;
				Bundle d = new Bundle();
				d.putString(MESSAGE_DATA, getString(R.string.internet_fault));
				message.setData(d);
				AddHandler.sendMessage(message);
			}

		}

	}
}
