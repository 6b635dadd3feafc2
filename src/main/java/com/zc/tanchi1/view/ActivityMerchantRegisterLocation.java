/*
 * AMap callbacks drive the screen. activate starts location updates, and location fixes move the
 * camera only until a camera change sets setPosition. Every camera change stores the centre and
 * starts a reverse geocode. onRegeocodeSearched accepts only the answer whose query point equals
 * the latest centre, and fills address, region and the district ids from it.
 * handle_change_location returns the last accepted point rather than the current centre. The
 * activity forwards its lifecycle calls to MapView.
 */
package com.zc.tanchi1.view;

import android.location.Location;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;
import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.CameraUpdateFactory;
import com.amap.api.maps2d.LocationSource;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.model.CameraPosition;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.zc.tanchi1.DataCenter.DataCenter;
import com.zc.tanchi1.R;
import com.zc.tanchi1.common.Address;
import com.zc.tanchi1.common.District;
import com.zc.tanchi1.common.DistrictFactory;
import com.zc.tanchi1.emtity.MyIcon;
import com.zc.tanchi1.emtity.ToastUtil;
import com.zc.tanchi1.tools.ChangeActivityFunc;

import java.util.List;

/**
 * Picks a new address's location on the map (ActivityPersonalAddAddress, request 100): the map
 * starts at x (latitude), y (longitude) or at the device's position, each camera move
 * reverse-geocodes the centre, and confirming returns x, y, address, region and DATA (an Address
 * with the region ids and coordinates).
 */
public class ActivityMerchantRegisterLocation extends MyBaseActivity
		implements AMap.OnCameraChangeListener, LocationSource, AMapLocationListener, GeocodeSearch.OnGeocodeSearchListener {

	ActivityMerchantRegisterLocation mycontext = this;
	private AMap aMap;
	private MapView mapView;
	private LocationSource.OnLocationChangedListener mListener;
	private LocationManagerProxy mAMapLocationManager;
	private GeocodeSearch geocoderSearch;
	private TextView showAddr;

	/**
	 * Filled over two steps: the district ids at each accepted geocode, the coordinates only on
	 * confirming.
	 */
	Address addressClass = new Address();
	/**
	 * region joins province, city and district. address is the formatted address cut to begin at
	 * the township.
	 */
	String region = "", address = "";
	/**
	 * The latest camera centre. Once set, location fixes stop moving the map.
	 */
	LatLonPoint setPosition = null;
	/**
	 * The query point of the last geocode answer that matched the centre. Confirming does nothing
	 * while it is null.
	 */
	LatLonPoint addressPosition = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_merchant_reg_location);
		showAddr = (TextView) findViewById(R.id.showAddr);
		mapView = (MapView) findViewById(R.id.map);
		mapView.onCreate(savedInstanceState);// 此方法必须重写
		aMap = mapView.getMap();
		aMap.setOnCameraChangeListener(this);
		aMap.setLocationSource(this);// 设置定位监听
		aMap.setMyLocationEnabled(true);
		aMap.getUiSettings().setMyLocationButtonEnabled(true);
		aMap.getUiSettings().setScaleControlsEnabled(true);
		geocoderSearch = new GeocodeSearch(this);
		geocoderSearch.setOnGeocodeSearchListener(this);

		RelativeLayout rl = (RelativeLayout) findViewById(R.id.maplayout);
		rl.addView(new MyIcon(this), new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));

		Bundle bu = getIntent().getExtras();
		// Missing extras leave both at 0, which the test below reads as no earlier choice. A real
		// latitude of 0 would be read the same way.
		double x = 0, y = 0;
		if (bu != null) {
			x = bu.getDouble("x");
			y = bu.getDouble("y");
		}
		// 已选过位置时从该位置开始，否则等待定位
		if (x != 0) {
			moveTo(x, y);
		}
	}

	private void moveTo(double latitude, double longitude) {
		// Zoom 18 with tilt 0 and bearing 0.
		aMap.moveCamera(CameraUpdateFactory.newCameraPosition(new CameraPosition(new LatLng(latitude, longitude), 18, 0, 0)));
	}

	@Override
	public void onResume() {
		super.onResume();
		mapView.onResume();
	}

	@Override
	public void onPause() {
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
		mapView.onDestroy();
	}

	/**
	 * 激活定位
	 */
	@Override
	public void activate(LocationSource.OnLocationChangedListener listener) {
		mListener = listener;
		// Only one manager is created, so a repeated activate just swaps the listener. It asks the
		// "lbs" provider for updates every 2000 ms or 10 m.
		if (mAMapLocationManager == null) {
			mAMapLocationManager = LocationManagerProxy.getInstance(this);
			mAMapLocationManager.requestLocationUpdates("lbs", 2000, 10, this);
		}
	}

	/**
	 * 停止定位
	 */
	@Override
	public void deactivate() {
		mListener = null;
		if (mAMapLocationManager != null) {
			mAMapLocationManager.removeUpdates(this);
			mAMapLocationManager.destory();
		}
		// Cleared so the next activate builds a fresh manager.
		mAMapLocationManager = null;
	}

	/**
	 * 定位成功：显示位置，尚未选点时把地图移到当前位置
	 */
	@Override
	public void onLocationChanged(AMapLocation aLocation) {
		if (mListener != null && aLocation != null) {
			mListener.onLocationChanged(aLocation);
			// After any camera change has set setPosition, fixes only update the map's location
			// display and leave the camera where it is.
			if (setPosition == null) {
				moveTo(aLocation.getLatitude(), aLocation.getLongitude());
			}
		}
	}

	@Override
	public void onCameraChange(CameraPosition cameraPosition) {
		// Every move starts a new query, and answers may arrive late or out of order. The point
		// check in onRegeocodeSearched discards the stale ones.
		setPosition = new LatLonPoint(cameraPosition.target.latitude, cameraPosition.target.longitude);
		// 范围200米，火星坐标系
		geocoderSearch.getFromLocationAsyn(new RegeocodeQuery(setPosition, 200, GeocodeSearch.AMAP));
	}

	@Override
	public void onCameraChangeFinish(CameraPosition cameraPosition) {
	}

	@Override
	public void onGeocodeSearched(GeocodeResult result, int rCode) {
	}

	@Override
	public void onRegeocodeSearched(RegeocodeResult result, int rCode) {
		// 0 is success. 27 and 32 show the network and key error texts, and any other code shows
		// its number after the general error text.
		if (rCode == 0) {
			// A slow answer for a centre the camera has since left fails the point comparison, so
			// it can't overwrite newer data. A matching answer without a formatted address also
			// changes nothing.
			if (result != null && result.getRegeocodeAddress() != null
					&& result.getRegeocodeAddress().getFormatAddress() != null
					&& result.getRegeocodeQuery().getPoint().getLatitude() == setPosition.getLatitude()
					&& result.getRegeocodeQuery().getPoint().getLongitude() == setPosition.getLongitude()) {
				addressPosition = result.getRegeocodeQuery().getPoint();
				String province = result.getRegeocodeAddress().getProvince();
				String city = result.getRegeocodeAddress().getCity();
				String district = result.getRegeocodeAddress().getDistrict();
				String township = result.getRegeocodeAddress().getTownship();
				address = result.getRegeocodeAddress().getFormatAddress();
				// 地址从乡镇开始
				int i = address.indexOf(township);
				// The text before the township is cut only when the township is found past the
				// start. For example, "A省B市C区D街道E路" with township "D街道" becomes "D街道E路". At index
				// 0 or when not found, the full text stays.
				if (i > 0) {
					address = address.substring(i);
				}
				// The label shows the full formatted address, while the field sent back holds the
				// shortened one.
				showAddr.setText(result.getRegeocodeAddress().getFormatAddress());
				region = province + city + district;
				List<District> d = DataCenter.getInstance().getDistrict();
				// Ids for province, city and district come from the DataCenter district list,
				// looked up with "1", "2" and "3" as the second argument.
				addressClass.setPostpid(DistrictFactory.GetId(d, province, "1"));
				addressClass.setPostcid(DistrictFactory.GetId(d, city, "2"));
				addressClass.setPostctid(DistrictFactory.GetId(d, district, "3"));
			}
		} else if (rCode == 27) {
			ToastUtil.show(mycontext, R.string.error_network);
		} else if (rCode == 32) {
			ToastUtil.show(mycontext, R.string.error_key);
		} else {
			ToastUtil.show(mycontext, getString(R.string.error_other) + rCode);
		}
	}

	/**
	 * 确定：返回所选位置
	 */
	public void handle_change_location(View v) {
		if (addressPosition == null) {
			return;
		}
		// Taken from the accepted geocode point. After a move whose geocode failed, the earlier
		// point is sent back with its matching address.
		double latitude = addressPosition.getLatitude();
		double longtude = addressPosition.getLongitude();
		addressClass.setLat(String.valueOf(latitude));
		addressClass.setLng(String.valueOf(longtude));
		Bundle bundle = new Bundle();
		bundle.putDouble("x", latitude);
		bundle.putDouble("y", longtude);
		bundle.putString("address", address);
		bundle.putString("region", region);
		bundle.putSerializable("DATA", addressClass);
		// Returns the bundle to ActivityPersonalAddAddress with request code 100.
		ChangeActivityFunc.exit_activity_slide_result(mycontext, ActivityPersonalAddAddress.class, 100, bundle);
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
}
