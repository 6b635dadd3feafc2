/*
 * Application object that sets up process-wide services at start and keeps shared location data
 * current. onCreate stores the instance in a static field, starts location updates, configures the
 * image loader, waits for the start data to reach DataCenter, and installs a push message handler.
 * Each good location fix writes its coordinates into DataCenter and starts an asynchronous reverse
 * geocode. That result arrives in onRegeocodeSearched, which sets the city name and the address
 * strings. The screen helpers cache the display metrics on first use for density-based unit
 * conversion.
 */
package com.zc.tanchi1;

import android.app.Notification;
import android.content.Context;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.support.multidex.MultiDex;
import android.support.multidex.MultiDexApplication;
import android.support.v4.app.NotificationCompat;
import android.util.DisplayMetrics;
import android.util.Log;
import android.widget.RemoteViews;
import android.widget.Toast;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.umeng.message.PushAgent;
import com.umeng.message.UTrack;
import com.umeng.message.UmengMessageHandler;
import com.umeng.message.entity.UMessage;
import com.google.gson.reflect.TypeToken;
import com.zc.tanchi1.DataCenter.DataCenter;
import com.zc.tanchi1.common.CommonResponse;
import com.zc.tanchi1.common.District;
import com.zc.tanchi1.view.api;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class App extends MultiDexApplication implements AMapLocationListener,
		GeocodeSearch.OnGeocodeSearchListener {

	private LocationManagerProxy mLocationManagerProxy;
	/**
	 * Set at the start of onCreate and null before then, so getApp cannot be used earlier in
	 * process start.
	 */
	public static App app;
	/**
	 * Last accepted fix, written by onLocationChanged before the values are copied into DataCenter
	 * as strings.
	 */
	double longitude;
	double latitude;

	/** PushAgent实例 */
	private PushAgent mPushAgent;
	protected String url;
	UMessage msg1;

	public static App getApp() {
		return app;
	}

	@Override
	public void onCreate() {
		// Assigned first so anything later in onCreate can reach the instance through getApp.
		app = this;
		MultiDex.install(this);
		init();
		initImageLoader(getApplicationContext());
		loadStartData();
		mPushAgent = PushAgent.getInstance(this);
		// 测试时开启debug模式，发布上线时请关闭
		mPushAgent.setDebugMode(true);
		UmengMessageHandler messageHandler = new UmengMessageHandler() {
			@Override
			public void dealWithCustomMessage(final Context context, final UMessage msg) {
				// new Handler() binds to the looper of the thread that calls
				// dealWithCustomMessage, so that thread needs one, and the runnable runs there.
				new Handler().post(new Runnable() {
					
					@Override
					public void run() {
						boolean isClickOrDismissed = true;
						if(isClickOrDismissed) {
							UTrack.getInstance(App.this.getApplicationContext()).trackMsgClick(msg);
						} else {
							UTrack.getInstance(App.this.getApplicationContext()).trackMsgDismissed(msg);
						}
					// Shows the message's custom payload as a long toast after the tracking call.
					Toast.makeText(context, msg.custom, Toast.LENGTH_LONG).show();
					}
				});
			}
			/**
			 * 自定义通知栏样式的回调方法
			 */
			@Override
			public Notification getNotification(Context context, UMessage msg) {
				// Only builder id 1 gets the custom layout; any other id falls through to the
				// library's default notification.
				switch (msg.builder_id) {
				case 1:
					NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
					RemoteViews myNotificationView = new RemoteViews(context.getPackageName(), R.layout.notification_view);//第二个参数为自定义通知栏的layout
					myNotificationView.setTextViewText(R.id.notification_title, msg.title);
					myNotificationView.setTextViewText(R.id.notification_text, msg.text);
					myNotificationView.setImageViewBitmap(R.id.notification_large_icon,getLargeIcon(context, msg));
					myNotificationView.setImageViewResource(R.id.notification_small_icon,getSmallIconId(context, msg));
					builder.setContent(myNotificationView);
					builder.setContentTitle(msg.title).setContentText(msg.text).setTicker(msg.ticker).setAutoCancel(true);
					Notification mNotification = builder.build();
					// Assigning contentView again after build makes the built notification show
					// the custom RemoteViews.
					mNotification.contentView = myNotificationView;
					return mNotification;
				default:
					return super.getNotification(context, msg);
				}
			}
		};
		mPushAgent.setMessageHandler(messageHandler);
		
	}

	/**
	 * Loads what the launcher and the tabs read before any screen shows: the start ad (ad.php), the
	 * lookup tables (mainclass.php) and the regions (openarea.php). The calls run on a thread of
	 * their own, and the start waits for them.
	 */
	private void loadStartData() {
		Thread loader = new Thread(new Runnable() {
			public void run() {
				try {
					LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
					params.put("posid", "1");
					// The calls block one after another; if any of them throws, the catch skips
					// every later step, so a failing ad.php leaves the lookup tables and regions
					// unset.
					DataCenter.getInstance().setStartAdlist((List<Map<String, Object>>) CommonResponse
							.getResponseFromJson(api.CallApi("ad.php", params)).getData());
					DataCenter.getInstance().setMainclass((Map<String, Object>) CommonResponse
							.getResponseFromJson(api.CallApi("mainclass.php", new LinkedHashMap<String, String>())).getData());
					List<District> district = CommonResponse.getResponseFromJson(
							api.CallApi("openarea.php", new LinkedHashMap<String, String>()))
							.getDataFromJson(new TypeToken<List<District>>() {}.getType());
					DataCenter.getInstance().setDistrict(district);
				} catch (Exception e) {
					Log.e("App", "start data", e);
				}
			}
		});
		loader.start();
		try {
			// Waits until run returns, whether the calls succeeded or were caught and logged.
			loader.join();
		} catch (InterruptedException e) {
		}
	}

	private void init() {
		// Requests updates with this object as the listener; onTerminate removes them through the
		// same proxy.
		mLocationManagerProxy = LocationManagerProxy.getInstance(this);
		mLocationManagerProxy.setGpsEnable(true);
		// Fixes arrive at onLocationChanged(AMapLocation) below.
		mLocationManagerProxy
				.requestLocationData("lbs", 10000, 15, this);
	}

	/**
	 * Static so it can be called with any context; ImageLoader has to be initialised before its
	 * first display call.
	 */
	public static void initImageLoader(Context context) {
		// This configuration tuning is custom. You can tune every option, you
		// may tune some of them,
		// or you can create default configuration by
		// ImageLoaderConfiguration.createDefault(this);
		// method.
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
				context)
				.threadPriority(Thread.MAX_PRIORITY)
				.denyCacheImageMultipleSizesInMemory()
				.diskCacheFileNameGenerator(new Md5FileNameGenerator())
				.tasksProcessingOrder(QueueProcessingType.LIFO)
				.writeDebugLogs() // Remove for release app
				.build();
		// Initialize ImageLoader with configuration.
		ImageLoader.getInstance().init(config);
	}

	@Override
	public void onLocationChanged(Location location) {

	}

	@Override
	public void onProviderDisabled(String provider) {

	}

	@Override
	public void onProviderEnabled(String provider) {

	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {

	}

	@Override
	public void onGeocodeSearched(GeocodeResult arg0, int arg1) {

	}

	@Override
	public void onRegeocodeSearched(RegeocodeResult result, int rcode) {
		// Only result code 0 counts as success; other codes leave DataCenter untouched.
		if (rcode == 0) {
			if (result != null && result.getRegeocodeAddress() != null
					&& result.getRegeocodeAddress().getFormatAddress() != null) {
				String formatAddress = result.getRegeocodeAddress()
						.getFormatAddress();
				String adCode = result.getRegeocodeAddress().getTownship()
						+ result.getRegeocodeAddress().getCityCode()
						+ result.getRegeocodeAddress().getAdCode();
				String province = result.getRegeocodeAddress().getProvince();
				String city = result.getRegeocodeAddress().getCity();
				String district = result.getRegeocodeAddress().getDistrict();
				String township = result.getRegeocodeAddress().getTownship();
				String street = result.getRegeocodeAddress()
						.getStreetNumber().getStreet();
				// district must be non-empty here or substring throws. A district ending
				// in 市 replaces the city name, e.g. "昆山市" is stored as "昆山".
				if (district.substring(district.length()-1, district.length()).equals("市")) {
					// This branch leaves the address unchanged; only the else branch sets it.
					DataCenter.getInstance().setLovationCityName(
							district.substring(0, district.length()-1));
					DataCenter.getInstance().setCityname(
							district.substring(0, district.length()-1));
				}else {
					// A municipality has no city name, so the province name stands in for it.
					String cityName = city.length() > 0 ? city : province;
					if (cityName.length() > 0) {
						// Drops the last character, so "苏州市" becomes "苏州".
						cityName = cityName.substring(0, cityName.length()-1);
					}
					DataCenter.getInstance().setLovationCityName(cityName);
					DataCenter.getInstance().setCityname(cityName);
					// The short address is township plus street; the full address set below also
					// adds province, city and district.
					if (!formatAddress.equals("") && formatAddress != null) {
						DataCenter.getInstance().setAddress(township + street);
					} else {
						DataCenter.getInstance().setAddress("");
					}
				}
				
				// Set for every successful result, whichever branch ran.
				DataCenter.getInstance().setAddressinfo(
						province + city + district + township + street);

			}
		}
	}

	@Override
	public void onLocationChanged(AMapLocation aLocation) {
		// A fix with a nonzero error code is only logged.
		if (aLocation != null
				&& aLocation.getAMapException().getErrorCode() == 0) {
			longitude = aLocation.getLongitude();// 获取经度
			latitude = aLocation.getLatitude();// 获取纬度
			// A negative longitude or latitude clears both stored coordinates to empty strings,
			// while the reverse geocode below still uses the raw values.
			if (longitude < 0 || latitude < 0) {
				DataCenter.getInstance().setLongitude("");
				DataCenter.getInstance().setLatitude("");

			} else {
				DataCenter.getInstance().setLongitude(String.valueOf(longitude));
				DataCenter.getInstance().setLatitude(String.valueOf(latitude));
			}
			SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			Date date = new Date(aLocation.getTime());

			GeocodeSearch geocoderSearch = new GeocodeSearch(App.this);
			geocoderSearch.setOnGeocodeSearchListener(this);
			// Search range for the reverse geocode around the fix.
			float range = 200;

			LatLonPoint lalo = new LatLonPoint(aLocation.getLatitude(),
					aLocation.getLongitude());
			RegeocodeQuery query = new RegeocodeQuery(lalo, range,
					GeocodeSearch.AMAP);
			// Asynchronous: the result comes back to onRegeocodeSearched on this object.
			geocoderSearch.getFromLocationAsyn(query);

		} else {
			Log.e("AmapErr", "MyLocation ERR:"
					+ (aLocation != null ? aLocation.getAMapException().getErrorCode() : "null"));
		}
	}
	@Override
	public void onTerminate() {
		super.onTerminate();
		// Stops updates before destroying the proxy that delivers them.
		mLocationManagerProxy.removeUpdates(this);
		mLocationManagerProxy.destroy();
	}

	
	/**
	 * Filled on first use by any of the screen getters; setDisplayMetrics can replace it.
	 */
	private DisplayMetrics displayMetrics = null;

	public float getScreenDensity() {
		if (displayMetrics == null) {
			setDisplayMetrics(getResources().getDisplayMetrics());
		}
		return displayMetrics.density;
	}
	public int getScreenHeight() {
		if (displayMetrics == null) {
			setDisplayMetrics(getResources().getDisplayMetrics());
		}
		return displayMetrics.heightPixels;
	}

	public int getScreenWidth() {
		if (displayMetrics == null) {
			setDisplayMetrics(getResources().getDisplayMetrics());
		}
		return displayMetrics.widthPixels;
	}

	public void setDisplayMetrics(DisplayMetrics dm) {
		this.displayMetrics = dm;
	}

	public int dp2px(float dpValue) {
		final float scale = getScreenDensity();
		// Adding 0.5 before the int cast rounds to the nearest value: at density 1.5, 11 dp gives
		// 16.5 plus 0.5, so 17 px.
		return (int) (dpValue * scale + 0.5f);
	}

	public int px2dp(float pxValue) {
		final float scale = getScreenDensity();
		// Same rounding in the other direction: 17 px at density 1.5 is 11.33, plus 0.5 gives 11.
		return (int) (pxValue / scale + 0.5f);
	}

	public String getFilesDirPath() {
		return getFilesDir().getAbsolutePath();
	}

	public String getCacheDirPath() {
		return getCacheDir().getAbsolutePath();
	}

}
