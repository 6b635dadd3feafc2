/*
 * Lets the user pick a point on an AMap 2D map and writes it into DataCenter's seller kitchen
 * record, together with its province, city and county names and their district ids. onCreate
 * chooses the start point, and show centres the map there and starts a reverse geocode; every
 * later camera move starts another one. onRegeocodeSearched keeps the latest names, and the
 * confirm handler accepts the point only after a name lookup has succeeded. Both the device
 * location fix and the shop_baseinfo.php answer lead to show.
 */
package com.zc.tanchi1.view.seller;

import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;
import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.CameraUpdateFactory;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.model.CameraPosition;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeAddress;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.google.gson.reflect.TypeToken;
import com.zc.tanchi1.DataCenter.DataCenter;
import com.zc.tanchi1.R;
import com.zc.tanchi1.common.CommonResponse;
import com.zc.tanchi1.common.DistrictFactory;
import com.zc.tanchi1.common.SellerKitchenInfo;
import com.zc.tanchi1.tools.ChangeActivityFunc;
import com.zc.tanchi1.tools.LoadDialog;
import com.zc.tanchi1.tools.UserInstance;
import com.zc.tanchi1.view.MyBaseActivity;
import com.zc.tanchi1.view.api;

import java.util.LinkedHashMap;

/**
 * The kitchen's place on the map. It starts at the position in DataCenter's sellerKitchenInfo, at
 * the kitchen's stored position (shop_baseinfo.php) for a seller, or else at the device's
 * position; moving the map picks another point. "确定" writes the point and its province, city and
 * county into sellerKitchenInfo.
 */
public class ActivitySellerLocation extends MyBaseActivity implements AMap.OnCameraChangeListener,
		AMapLocationListener, GeocodeSearch.OnGeocodeSearchListener {
	ActivitySellerLocation mycontext = this;
	private MapView mapView;
	private AMap aMap;
	private TextView showAddr;
	private GeocodeSearch geocoderSearch;
	private LocationManagerProxy aMapLocManager;
	private SellerKitchenInfo ski;
	/**
	 * The map's current centre, set at once on every move. Province, city and county follow only
	 * when the matching geocode answer arrives, so for a moment they can describe the previous
	 * point.
	 */
	private LatLonPoint setPosition;
	/**
	 * Empty until a reverse geocode succeeds; handle_change_location treats an empty province as
	 * not yet located.
	 */
	private String province = "", city = "", county = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_seller_location);
		showAddr = (TextView) findViewById(R.id.showAddr);
		mapView = (MapView) findViewById(R.id.map);
		mapView.onCreate(savedInstanceState);
		aMap = mapView.getMap();
		aMap.setOnCameraChangeListener(this);
		geocoderSearch = new GeocodeSearch(this);
		geocoderSearch.setOnGeocodeSearchListener(this);

		ski = DataCenter.getInstance().getSellerKitchenInfo();
		int shopid;
		try {
			shopid = Integer.parseInt(api.formatId(UserInstance.shopid));
		} catch (Exception e) {
			shopid = 0;
		}
		// The start point is chosen in order: a position already in the record, then the shop's
		// stored position for a seller, then the device's position.
		if (ski.getLat().length() > 0 && ski.getLng().length() > 0) {
			show(Double.parseDouble(ski.getLat()), Double.parseDouble(ski.getLng()));
		} else if (shopid > 0) {
			LoadDialog.show(mycontext);
			new Thread(new BaseInfoThread()).start();
		} else {
			aMapLocManager = LocationManagerProxy.getInstance(this);
			// Requests "lbs" fixes with a 2000 ms interval and a 10 m distance until
			// onLocationChanged stops them.
			aMapLocManager.requestLocationUpdates("lbs", 2000, 10, this);
		}
	}

	/** Centres the map on the point and looks up its address. */
	private void show(double lat, double lng) {
		setPosition = new LatLonPoint(lat, lng);
		aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(lat, lng), 16));
		// Reverse geocodes within a 200 m radius in AMap coordinates; the answer comes back in
		// onRegeocodeSearched.
		geocoderSearch.getFromLocationAsyn(new RegeocodeQuery(setPosition, 200, GeocodeSearch.AMAP));
	}

	public void handle_change_location(View v) {
		// setPosition alone is not enough, because the names are needed for the district ids
		// below.
		if (setPosition == null || province.length() == 0) {
			toast("正在定位，请稍候");
			return;
		}
		ski.setLat(String.valueOf(setPosition.getLatitude()));
		ski.setLng(String.valueOf(setPosition.getLongitude()));
		ski.setProvince(province);
		ski.setCity(city);
		ski.setCounty(county);
		// The names are matched in DataCenter's district list at levels "1", "2" and "3" to get
		// the province, city and county ids.
		ski.setPid(DistrictFactory.GetId(DataCenter.getInstance().getDistrict(), province, "1"));
		ski.setCid(DistrictFactory.GetId(DataCenter.getInstance().getDistrict(), city, "2"));
		ski.setCtid(DistrictFactory.GetId(DataCenter.getInstance().getDistrict(), county, "3"));
		ChangeActivityFunc.exit_activity_slide(this);
	}

	@Override
	public void onCameraChange(CameraPosition cameraPosition) {
		// This fires while the camera moves, so one drag can start several lookups; whichever
		// answer arrives last sets the names.
		setPosition = new LatLonPoint(cameraPosition.target.latitude, cameraPosition.target.longitude);
		geocoderSearch.getFromLocationAsyn(new RegeocodeQuery(setPosition, 200, GeocodeSearch.AMAP));
	}

	@Override
	public void onCameraChangeFinish(CameraPosition cameraPosition) {
	}

	@Override
	public void onRegeocodeSearched(RegeocodeResult result, int rCode) {
		// rCode 0 is success; any other code keeps the previous names and shows the error text
		// followed by the code.
		if (rCode == 0 && result != null && result.getRegeocodeAddress() != null) {
			RegeocodeAddress address = result.getRegeocodeAddress();
			province = address.getProvince();
			city = address.getCity();
			county = address.getDistrict();
			showAddr.setText(address.getFormatAddress());
		} else {
			toast(getString(R.string.error_other) + rCode);
		}
	}

	@Override
	public void onGeocodeSearched(GeocodeResult result, int rCode) {
	}

	@Override
	public void onLocationChanged(AMapLocation aLocation) {
		// Fixes with a non-zero error code are ignored and updates continue; the first good fix
		// stops them and moves the map.
		if (aLocation != null && aLocation.getAMapException().getErrorCode() == 0) {
			stopLocation();
			show(aLocation.getLatitude(), aLocation.getLongitude());
		}
	}

	private void stopLocation() {
		if (aMapLocManager != null) {
			aMapLocManager.removeUpdates(this);
			aMapLocManager.destory();
		}
		// Nulled so that a second call, as from onDestroy after a fix, does nothing.
		aMapLocManager = null;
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

	/** The kitchen's stored info, as the kitchen settings load it. */
	class BaseInfoThread implements Runnable {
		@Override
		public void run() {
			try {
				LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
				params.put("session_mid", UserInstance.session_mid);
				params.put("session_mtoken", UserInstance.session_mtoken);
				params.put("shopid", api.formatId(UserInstance.shopid));
				params.put("mobile", UserInstance.photo_mob);
				String ret = api.CallApi("shop_baseinfo.php", params);
				Message message = new Message();
				message.what = 1;
				Bundle bu = new Bundle();
				bu.putString("MESSAGE_DATA", ret);
				message.setData(bu);
				BaseInfoHandler.sendMessage(message);
			} catch (Exception e) {
				Message message = new Message();
				message.what = 0;
				Bundle bu = new Bundle();
				bu.putString("MESSAGE_DATA", getString(R.string.internet_fault));
				message.setData(bu);
				BaseInfoHandler.sendMessage(message);
			}
		}
	}

	Handler BaseInfoHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			LoadDialog.dismiss();
			if (msg.what == 0) {
				toast(msg.getData().getString("MESSAGE_DATA"));
				return;
			}
			try {
				CommonResponse cr = CommonResponse.getResponseFromJson(msg.getData().getString("MESSAGE_DATA"));
				if (cr.getSuccess().equals("true")) {
					// Replaces both this screen's record and DataCenter's with the server's copy,
					// so the confirm handler writes into the loaded record.
					ski = (SellerKitchenInfo) cr.getDataFromJson(new TypeToken<SellerKitchenInfo>() {}.getType());
					DataCenter.getInstance().setSellerKitchenInfo(ski);
					if (ski.getLat().length() > 0 && ski.getLng().length() > 0) {
						show(Double.parseDouble(ski.getLat()), Double.parseDouble(ski.getLng()));
					} else {
						// A shop without a stored position falls back to the device's location.
						aMapLocManager = LocationManagerProxy.getInstance(mycontext);
						aMapLocManager.requestLocationUpdates("lbs", 2000, 10, mycontext);
					}
				} else {
					toast(cr.getMessage());
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	@Override
	protected void onResume() {
		super.onResume();
		// The MapView needs each of these lifecycle calls forwarded to draw and to free its
		// resources.
		mapView.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		mapView.onPause();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		mapView.onSaveInstanceState(outState);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops any pending location updates before the map is destroyed.
		stopLocation();
		mapView.onDestroy();
	}
}
