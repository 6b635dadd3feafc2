package com.zc.tanchi1.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.zc.tanchi1.DataCenter.DataCenter;
import com.zc.tanchi1.R;
import com.zc.tanchi1.common.CommonResponse;
import com.zc.tanchi1.tools.LoadDialog;
import com.zc.tanchi1.tools.UserInstance;
import com.zc.tanchi1.v2.view.main.MainTabActivity;
import com.zc.tanchi1.view.seller.help.WebViewActivity;
import com.zc.tanchi1.view.shop.DishesDetialActivity;
import com.zc.tanchi1.view.shop.KitchenActivity;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Logo extends Activity {
	/**
	 * Delay in milliseconds before the automatic forward; it matches the starting value of
	 * seconds, so the label reads 0 about when the forward fires.
	 */
	private int time = 2000;
	ImageView iv;
	private DisplayImageOptions options;
	/**
	 * True until a click navigates; read by the delayed runnable posted in onCreate.
	 */
	boolean flag;
	private static Logo logo;

	public static Logo getInstance() {
		return logo;
	}

	/**
	 * Static, so the value carries over to any later Logo instance in the same process.
	 */
	public static int seconds = 2;
	volatile boolean isRunning = true;

	@SuppressLint("ResourceAsColor")
	Handler TimingSecondsHandler = new Handler() {
		public void handleMessage(Message msg) {
			tvsecond.setText(new StringBuilder(String.valueOf(seconds)).append(
					"秒").toString());
		}
	};
	Thread timmerThread;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.logo);
		logo = Logo.this;
		flag = true;

		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.caipin)
				.showImageOnFail(R.drawable.caipin).cacheInMemory(true)
				.cacheOnDisk(true).bitmapConfig(Bitmap.Config.RGB_565).build();

		// Expects at least one ad entry, because only the first one is shown and used for clicks.
		list = DataCenter.getInstance().getStartAdlist();

		final Map<String, Object> map = list.get(0);

		iv = (ImageView) findViewById(R.id.ivall);

		String posurl = "" + map.get("attach");
		if (!posurl.equals("")) {
			ImageLoader.getInstance().displayImage(posurl, iv, options);
		}
		iv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {

				String url = "" + map.get("url");
				// Clearing flag, once a link is followed, stops the delayed forward below from
				// opening MainTabActivity a second time.

				if (url != null && !url.equals("")) {
					// app links look like app://shop?key=id&... or app://food?key=id&...
					String[] s = url.split("://");
					// Only the "app" and "http" schemes act; any other scheme leaves flag set, so
					// the delayed forward still happens.
					String type = s[0];
					if (type.equals("app")) {
						String[] str = s[1].split("\\?");
						String[] strdetil = str[1].split("\\&");
						String[] strid = strdetil[0].split("\\=");
						String id = strid[1];
						Log.d("resulr", url);
						if (str[0].equals("shop")) {
							flag = false;
							Shop(id);
						} else if (str[0].equals("food")) {
							flag = false;
							foodInfo(id);
						}
					} else if (type.equals("http")) {
						// MainTabActivity is started before WebViewActivity, so the web view sits
						// on top of it in the back stack and finishing Logo leaves the main tabs
						// underneath.
						flag = false;
						Intent intent = new Intent(Logo.this,
								MainTabActivity.class);
						startActivity(intent);

						DataCenter.getInstance().setWebflag(true);
						intent = new Intent(Logo.this, WebViewActivity.class);
						intent.putExtra("url", url);
						intent.putExtra("name", "" + map.get("name"));
						startActivity(intent);
						finish();
					}
				}

			}
		});

		tvsecond = (TextView) findViewById(R.id.second);
		tvsecond.setText(new StringBuilder(String.valueOf(seconds)).append("秒")
				.toString());
		// Tapping the countdown label skips the rest of the wait and goes straight to the main
		// tabs.
		tvsecond.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				flag = false;
				Intent mainIntent = new Intent(Logo.this, MainTabActivity.class);
				startActivity(mainIntent);
				finish();
			}
		});
		// The Handler is bound to the main looper, so the check and navigation run on the UI
		// thread after time ms.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {

				if (flag) {
					Intent mainIntent = new Intent(Logo.this,
							MainTabActivity.class);
					startActivity(mainIntent);
					finish();
				}

			}
		}, time);

	}

	@Override
	protected void onResume() {
		// Starts the timer only once per instance; later onResume calls reuse the running thread.
		if (timmerThread == null) {
			timmerThread = new Thread(new TimingSeconds());
			timmerThread.start();
		}
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		// The timer loop checks this after its current sleep, so at most one more tick is sent.
		isRunning = false;
		super.onDestroy();
	}

	TextView tvsecond;
	List<Map<String, Object>> list;

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back finishes the splash and ends the process; every other key is reported as unhandled
		// and super is not called.
		if (keyCode == KeyEvent.KEYCODE_BACK) {

			finish();
			System.exit(0);
		}

		return false;
	}

	/**
	 * Message codes shared by the worker runnables and HomeResultHandler; they must stay distinct
	 * so the switch picks the right branch.
	 */
	private final int SHOP_SUCCESS = 627715;
	private final int FOOD_SUCCESS = 222051;
	private final int HOME_INTERNET_FAULT = 4;

	/**
	 * Resets two DataCenter flags, shows the loading dialog and requests the shop on a background
	 * thread; every outcome reaches HomeResultHandler, which dismisses the dialog.
	 */
	public void Shop(final String id) {
		DataCenter.getInstance().setFooddetialIn(false);
		DataCenter.getInstance().setNameIn(false);
		LoadDialog.show(this);
		class MyShopThread implements Runnable {
			public void run() {
				try {
					LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
					String method = "shop.php";
					params.put("session_mid", UserInstance.session_mid);
					params.put("session_mtoken",
							UserInstance.session_mtoken);
					params.put("shopid", id);

					String result = api.CallApi(method, params);
					Log.d("result", result);
					// An empty reply is thrown so it takes the same path as a network error and is
					// reported as HOME_INTERNET_FAULT.
					if ("".equals(result)) {
						throw new Exception();
					} else {
						Message message = new Message();
						message.what = SHOP_SUCCESS;
						Bundle bu = new Bundle();
						bu.putString("MESSAGE_DATA", result);
						message.setData(bu);
						HomeResultHandler.sendMessage(message);
					}
				} catch (Exception e) {
					Message message = new Message();
					message.what = HOME_INTERNET_FAULT;
					Bundle bu = new Bundle();
					bu.putString("MESSAGE_DATA",
							getString(com.zc.tanchi1.R.string.internet_fault));
					message.setData(bu);
					HomeResultHandler.sendMessage(message);
				}
			}

		}
		new Thread(new MyShopThread()).start();
	}

	/**
	 * Same flow as Shop, but it resets the kitchen flag, calls foodinfo.php with foodid and
	 * replies with FOOD_SUCCESS.
	 */
	public void foodInfo(final String id) {
		DataCenter.getInstance().setKitopen(false);
		LoadDialog.show(this);
		class FoodInfoThread implements Runnable {
			public void run() {
				try {
					LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
					String method = "foodinfo.php";
					params.put("session_mid", UserInstance.session_mid);
					params.put("session_mtoken",
							UserInstance.session_mtoken);
					params.put("foodid", id);
					String result = api.CallApi(method, params);
					Log.d("result", result);
					if ("".equals(result)) {
						throw new Exception();
					} else {
						Message message = new Message();
						message.what = FOOD_SUCCESS;
						Bundle bu = new Bundle();
						bu.putString("MESSAGE_DATA", result);
						message.setData(bu);
						HomeResultHandler.sendMessage(message);
					}
				} catch (Exception e) {
					Message message = new Message();
					message.what = HOME_INTERNET_FAULT;
					Bundle bu = new Bundle();
					bu.putString("MESSAGE_DATA",
							getString(com.zc.tanchi1.R.string.internet_fault));
					message.setData(bu);
					HomeResultHandler.sendMessage(message);
				}
			}

		}

		new Thread(new FoodInfoThread()).start();
	}

	/**
	 * Runs on the main thread, where it was created, so the worker threads never touch views
	 * themselves.
	 */
	Handler HomeResultHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {

			case SHOP_SUCCESS:
				try {
					LoadDialog.dismiss();
					String getdata = msg.getData().getString("MESSAGE_DATA");
					CommonResponse cr = CommonResponse
							.getResponseFromJson(getdata);
					// Only a "true" success opens the shop. Otherwise the splash forwards to
					// MainTabActivity, since the click has cleared flag.
					if (cr.getSuccess().equals("true")) {
						Map<String, Object> kitMap = (Map<String, Object>) cr.getData();
						Intent intent1 = new Intent(Logo.this,
								MainTabActivity.class);
						startActivity(intent1);
						// Stored before KitchenActivity starts so the new screen can read the shop
						// data from DataCenter.
						DataCenter.getInstance().setKitmap(kitMap);
						Intent it = new Intent();
						it.setClass(Logo.this, KitchenActivity.class);
						startActivity(it);
						finish();

					} else {
						startActivity(new Intent(Logo.this, MainTabActivity.class));
						finish();
					}
				} catch (Exception e) {

				}
				break;
			case FOOD_SUCCESS:
				try {
					LoadDialog.dismiss();
					String getdata = msg.getData().getString("MESSAGE_DATA");
					CommonResponse cr = CommonResponse
							.getResponseFromJson(getdata);

					if (cr.getSuccess().equals("true")) {

						Intent intent1 = new Intent(Logo.this,
								MainTabActivity.class);
						startActivity(intent1);

						// The dish data is stored before DishesDetialActivity starts, as in the
						// shop branch.
						DataCenter.getInstance().setDishmap(
								(Map<String, Object>) cr.getData());

						Intent intent = new Intent(Logo.this,
								DishesDetialActivity.class);
						startActivity(intent);
						finish();

					} else {
						startActivity(new Intent(Logo.this, MainTabActivity.class));
						finish();
					}
				} catch (Exception e) {

				}
				break;
			// Shows the error text carried in the bundle and then falls back to the main tabs.
			case HOME_INTERNET_FAULT:
				LoadDialog.dismiss();
				Toast.makeText(Logo.this, msg.getData().getString("MESSAGE_DATA"), 1000)
						.show();
				startActivity(new Intent(Logo.this, MainTabActivity.class));
				finish();
				break;

			}
		}

	};

	/**
	 * Nested class; inside Logo, new TimingSeconds() resolves to this class rather than the
	 * package-level TimingSeconds. Starting from 2, the label reads "1秒" after one second and "0秒"
	 * after two, then stays at 0 until isRunning is cleared.
	 */
	class TimingSeconds implements Runnable {
		public void run() {
			try {
				while (isRunning) {
					Thread.sleep(1000);
					if (seconds > 0) {
						seconds--;
					}
					Message message = new Message();
					TimingSecondsHandler.sendMessage(message);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
