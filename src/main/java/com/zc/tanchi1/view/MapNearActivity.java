/*
 * Shows nearby food reviews on a 2D AMap map. Each entry of DataCenter's near-map list becomes one
 * marker, with the reviewer's face image as its icon. The marker's info window shows the
 * reviewer's nickname, the review date, the review text and the distance from the user's last
 * location fix. Accepted location fixes update myLat and myLng and redraw every marker; map clicks
 * and the end of a marker drag also redraw them. Each camera move starts a reverse geocode of the
 * map centre, and the result goes into the static showAddr view and the region, address, x and y
 * fields. Lifecycle calls are passed on to mapView, and onPause stops the updates requested
 * through aMapLocManager.
 */
package com.zc.tanchi1.view;

import android.graphics.Bitmap;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;
import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.AMapUtils;
import com.amap.api.maps2d.CameraUpdate;
import com.amap.api.maps2d.LocationSource;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.model.BitmapDescriptor;
import com.amap.api.maps2d.model.BitmapDescriptorFactory;
import com.amap.api.maps2d.model.CameraPosition;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.Marker;
import com.amap.api.maps2d.model.MarkerOptions;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.amap.api.services.route.BusRouteResult;
import com.amap.api.services.route.DriveRouteResult;
import com.amap.api.services.route.RouteSearch;
import com.amap.api.services.route.WalkRouteResult;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.zc.tanchi1.DataCenter.DataCenter;
import com.zc.tanchi1.R;
import com.zc.tanchi1.emtity.MyIcon;
import com.zc.tanchi1.emtity.ToastUtil;
import com.zc.tanchi1.tools.Out;
import com.zc.tanchi1.widgets.CircularImage;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MapNearActivity extends MyBaseActivity implements
		AMap.OnCameraChangeListener, LocationSource, AMapLocationListener,
		AMap.CancelableCallback, GeocodeSearch.OnGeocodeSearchListener,
		AMap.OnInfoWindowClickListener, AMap.OnMarkerClickListener, AMap.InfoWindowAdapter,
		LocationSource.OnLocationChangedListener,
		AMap.OnMapLoadedListener, AMap.OnMapClickListener,
		RouteSearch.OnRouteSearchListener, AMap.OnMarkerDragListener {
	private AMap aMap;
	private MapView mapView;
	private LocationSource.OnLocationChangedListener mListener;
	/**
	 * Location manager owned by the LocationSource contract: it is created in activate and
	 * released and nulled in deactivate.
	 */
	private LocationManagerProxy mAMapLocationManager;
	private RouteSearch routeSearch;
	private AMapLocation aMapLocation;
	private GeocodeSearch geocoderSearch;
	/**
	 * Static, so it is shared by every instance of this activity; onDestroy clears it only while
	 * it still belongs to this instance.
	 */
	static TextView showAddr;

	MapNearActivity mycontext = this;

	/**
	 * Positions here match positions in list, because drawMarkers adds the markers in list order.
	 */
	private ArrayList<Marker> markerList;
	/**
	 * Index of the last clicked marker, which onMapClick uses to hide that marker's info window.
	 */
	private int mIndex = 0;

	private TextView tvname, tvdistance, tvreview, tvtime;
	LayoutInflater inflater;
	double myLat, myLng;
	/**
	 * Each entry is read by the keys face, lat, lng, nick, addtime and review_content, and every
	 * value goes through String.valueOf first.
	 */
	List<Map<String, Object>> list;

	CircularImage image;

	LinearLayout linearlayout_affiliated_list;

	/**
	 * Requests updates in onCreate and again in init_gaode_location_map; stopLocation releases it
	 * and sets it to null.
	 */
	private LocationManagerProxy aMapLocManager = null;
	int location_change_count = 0;

	String region = "";
	String address = "";

	/**
	 * Latitude (x) and longitude (y) of the point from the last successful reverse geocode.
	 */
	double x = 0.0;
	double y = 0.0;

	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
		}
	};

	private DisplayImageOptions options;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.map_near);
		
		// Uses the caip drawable both while an image loads and when it fails, caches images in
		// memory and on disk, and decodes them as RGB_565, which takes two bytes per pixel instead
		// of four.
		options = new DisplayImageOptions.Builder()
		.showImageOnLoading(R.drawable.caip)
		.showImageOnFail(R.drawable.caip)
		.cacheInMemory(true)
		.cacheOnDisk(true)
		.bitmapConfig(Bitmap.Config.RGB_565)
		.build();

		location_change_count = 0;
		// Read once here; every later redraw uses this same list reference.
		list = DataCenter.getInstance().getNearmap();

		showAddr = (TextView) findViewById(R.id.showAddr);
		aMapLocManager = LocationManagerProxy.getInstance(this);
		// Asks for lbs-provider fixes at most every 2000 ms and only after a move of at least 10
		// m; they are delivered to onLocationChanged(AMapLocation).
		aMapLocManager.requestLocationUpdates("lbs", 2000, 10, this);
		aMapLocManager.setGpsEnable(true);

		this.mapView = (MapView) findViewById(R.id.map);
		// This has to run before init calls mapView.getMap().
		this.mapView.onCreate(savedInstanceState);// 必须要写
		markerList = new ArrayList<Marker>();
		init();
		showAddr = (TextView) findViewById(R.id.showAddr);
		
		//增加一列个性标签
		RelativeLayout rl = (RelativeLayout)findViewById(R.id.maplayout);  
		MyIcon mi = new MyIcon(this);  
		// Lays the MyIcon view over the whole map layout; FILL_PARENT behaves the same as
		// MATCH_PARENT.
		rl.addView(mi, new ViewGroup.LayoutParams(
		        ViewGroup.LayoutParams.FILL_PARENT,  
		        ViewGroup.LayoutParams.FILL_PARENT));  
	}

	/**
	 * 地图上查找的点
	 * */
	public void drawMarkers() {
		// Removes the previous markers first, so the repeated calls from location fixes, map
		// clicks and drag ends do not stack duplicates.
		for (Marker old : markerList) {
			old.remove();
		}
		markerList.clear();
		for(int i=0;i < list.size();i++){
			HashMap<String, Object> hashmap = new HashMap<String, Object>();
			inflater = LayoutInflater.from(this);
	        // 为自定义标注定义视图
	        View view = inflater.inflate(R.layout.near_map_item, null);
	        //传入布局文件near_map_item.xml，并实例化
	        ImageView iv = (ImageView) view.findViewById(R.id.ner_iv);
	        String url = String.valueOf( list.get(i).get("face"));
	        
			ImageLoader.getInstance().displayImage(url, iv,options);//从本地读出来 也可以网络读取
			BitmapDescriptor markerIcon = BitmapDescriptorFactory.fromView(view);//设置 子view的背景设置
			MarkerOptions markerOption = new MarkerOptions();
			// If lat or lng is missing or not numeric, the resulting string (for example "null")
			// makes parseDouble throw NumberFormatException.
			markerOption.position(new LatLng(Double.parseDouble( String.valueOf(list.get(i).get("lat"))), Double.parseDouble(String.valueOf(list.get(i).get("lng")))));
			markerOption.icon(markerIcon);
			Marker marker1 = aMap.addMarker(markerOption);
			marker1.setObject(i);//这个地方一定要设置
			marker1.showInfoWindow();// 设置默认显示一个infowinfow
			markerList.add(marker1);
		}

		
	}

	/**
	 * 初始化AMap对象
	 */

	private void init() {
		// Fetches the map and registers its listeners only once for each map object.
		if (aMap == null) {
			aMap = mapView.getMap();
			setUpMap();
		}
		// Reverse-geocode results from getAddress arrive in onRegeocodeSearched.
		geocoderSearch = new GeocodeSearch(this);
		geocoderSearch.setOnGeocodeSearchListener(this);
		aMap.setOnMarkerClickListener(this);// 添加点击marker监听事件
		aMap.setOnMapClickListener(this);// 对amp添加单击地图事件监听器
		aMap.setInfoWindowAdapter(this);// 添加显示infowindow监听事件
		routeSearch = new RouteSearch(this);
		routeSearch.setRouteSearchListener(this);
		init_gaode_location_map();
	}

	/**
	 * 初始化高德地图定位
	 * */

	private void init_gaode_location_map() {
		// 初始化定位
		aMapLocManager = LocationManagerProxy.getInstance(this);
		aMapLocManager.requestLocationUpdates("lbs", 2000, 10, this);
		// 此方法为每隔固定时间会发起一次定位请求，为了减少电量消耗或网络流量消耗，
		// 注意设置合适的定位时间的间隔（最小间隔支持为2000ms），并且在合适时间调用removeUpdates()方法来取消定位请求
		// 在定位结束后，在合适的生命周期调用destroy()方法
		// 其中如果间隔时间为-1，则定位只定一次
	}

	/**
	 * 设置一些amap的属性
	 */
	private void setUpMap() {
		aMap.setOnCameraChangeListener(this);// 设置amap地图移动监听事件
		// Together with setMyLocationEnabled, this makes the map call activate and deactivate on
		// this activity.
		aMap.setLocationSource(this);// 设置定位监听
		aMap.setMyLocationEnabled(true);

		aMap.getUiSettings().setMyLocationButtonEnabled(true);// 设置默认定位按钮是否显示
		aMap.getUiSettings().setScaleControlsEnabled(true);// 显示比例尺
		initMapListener();// 初始化地图上的监听事件，点击，移动
	}

	/**
	 * 初始化AMap的一些监听事件，
	 */
	private void initMapListener() {
		aMap.setOnMapLoadedListener(this);
		aMap.setOnCameraChangeListener(this);
		aMap.setOnMarkerClickListener(this);
		aMap.setOnInfoWindowClickListener(this);
		aMap.setInfoWindowAdapter(this);
		aMap.setOnMapClickListener(this);// 对amp添加单击地图事件监听器

	}

	/**
	 * 变换地图
	 * 
	 * @param update
	 *            参数
	 */
	private void changeCamera(CameraUpdate update,
			AMap.CancelableCallback callback) {
		// Since animated is true, the camera animates over 1000 ms and the callback's onFinish or
		// onCancel is called when the animation ends.
		boolean animated = true;
		if (animated) {
			aMap.animateCamera(update, 1000, callback);
		} else {
			aMap.moveCamera(update);
		}
	}

	/**
	 * 方法必须重写
	 */
	@Override
	protected void onResume() {
		super.onResume();
		mapView.onResume();
	}

	/**
	 * 方法必须重写
	 */
	@Override
	protected void onPause() {
		super.onPause();
		mapView.onPause();

		// Removes this activity's updates from aMapLocManager and destroys that manager.
		stopLocation();

	}

	/**
	 * 停止定位
	 */

	private void stopLocation() {
		if (aMapLocManager != null) {
			aMapLocManager.removeUpdates(this);
			aMapLocManager.destory();
		}
		// Setting it to null makes a second call to stopLocation do nothing.
		aMapLocManager = null;
	}

	/**
	 * 方法必须重写
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		mapView.onSaveInstanceState(outState);
	}

	/**
	 * 方法必须重写
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		mapView.onDestroy();
		// The context check keeps a newer instance's view from being cleared by an older
		// instance's onDestroy.
		if (showAddr != null && showAddr.getContext() == this) {
			showAddr = null;
		}
	}

	@Override
	public void onLocationChanged(Location location) {

	}

	/**
	 * 定位成功后回调函数
	 */
	@Override
	public void onLocationChanged(AMapLocation aLocation) {
		// mListener is set only between activate and deactivate, so fixes outside that window are
		// dropped and myLat/myLng keep their old values.
		if (mListener != null && aLocation != null) {
			if (aLocation != null) {

				myLat = aLocation.getLatitude();
				myLng = aLocation.getLongitude();
				mListener.onLocationChanged(aLocation);// 显示系统小蓝点
				// Every accepted fix rebuilds all markers, so the icons and info windows stay in
				// step with list.
				drawMarkers();
			}
		}
	}

	/**
	 * 激活定位
	 */
	@Override
	public void activate(LocationSource.OnLocationChangedListener listener) {
		mListener = listener;
		if (mAMapLocationManager == null) {
			mAMapLocationManager = LocationManagerProxy.getInstance(this);
			// The same 2000 ms / 10 m request, with fixes delivered to the same callback as
			// aMapLocManager's.
			mAMapLocationManager.requestLocationUpdates(
					"lbs", 2000, 10, this);
		}
	}

	/**
	 * 停止定位
	 */
	@Override
	public void deactivate() {
		// Once this is null, later fixes are ignored until activate is called again.
		mListener = null;
		if (mAMapLocationManager != null) {
			mAMapLocationManager.removeUpdates(this);
			mAMapLocationManager.destory();
		}
		mAMapLocationManager = null;
	}

	/**
	 * amap地图移动第0个方法
	 */
	@Override
	public void onCameraChange(CameraPosition cameraPosition) {
		// 拖动地图,在onCameraChange()时，实时获得中心位置的经纬度

		setPosition = new LatLonPoint(cameraPosition.target.latitude,
				cameraPosition.target.longitude);// 地理编码查询

		Out.print("" + setPosition.getLatitude());
		Out.print("" + setPosition.getLongitude());

		// Runs on every camera change, dragging included, so a single pan can start many
		// asynchronous queries.
		getAddress(new LatLonPoint(setPosition.getLatitude(),
				setPosition.getLongitude()));
	}

	/**
	 * 响应逆地理编码 根据经纬度坐标获取地址信息
	 */
	public void getAddress(final LatLonPoint latLonPoint) {
		// Searches within 200 m of the point, using AMap coordinates.
		RegeocodeQuery query = new RegeocodeQuery(latLonPoint, 200,
				GeocodeSearch.AMAP);
		geocoderSearch.getFromLocationAsyn(query);
	}

	@Override
	public void onCameraChangeFinish(CameraPosition cameraPosition) {
		aMap.getProjection().getVisibleRegion();
	}

	@Override
	public void onCancel() {

	}

	@Override
	public void onFinish() {

	}

	@Override
	public void onGeocodeSearched(GeocodeResult result, int rCode) {

	}

	/**
	 * 响应定位点移动后经纬度坐标反编译
	 * */
	@Override
	public void onRegeocodeSearched(RegeocodeResult result, int rCode) {
		// Code 0 means success; 27 and 32 show the network-error and key-error strings, and any
		// other code is appended to the generic error text.
		if (rCode == 0) {
			if (result != null && result.getRegeocodeAddress() != null
					&& result.getRegeocodeAddress().getFormatAddress() != null) {
				String province, city, district;
				String township;
				province = result.getRegeocodeAddress().getProvince();
				city = result.getRegeocodeAddress().getCity();
				district = result.getRegeocodeAddress().getDistrict();
				township = result.getRegeocodeAddress().getTownship();
				result.getRegeocodeAddress().getStreetNumber()
						.getStreet();
				address = result.getRegeocodeAddress().getFormatAddress();
				// 地址只保留从乡镇开始的部分
				int i = address.indexOf(township);
				if (i > 0) {
					address = address.substring(i);
				}

				// The view gets the full formatted address, not the shortened address field.
				if (showAddr != null) {
					showAddr.setText(result.getRegeocodeAddress()
							.getFormatAddress());
				}
				region = province + city + district;
				// Comes from the query point, that is, the camera centre sent by getAddress, not
				// from a point inside the result.
				x = result.getRegeocodeQuery().getPoint().getLatitude();
				y = result.getRegeocodeQuery().getPoint().getLongitude();
			}
		} else if (rCode == 27) {
			ToastUtil.show(this, R.string.error_network);
		} else if (rCode == 32) {
			ToastUtil.show(this, R.string.error_key);
		} else {
			ToastUtil.show(this, getString(R.string.error_other) + rCode);
		}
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

	LatLonPoint setPosition = null;

	int count = 0;

	@Override
	public View getInfoContents(Marker marker) {
		return null;
	}

	@Override
	public View getInfoWindow(Marker marker) {
		
		// Reads back the list index stored by drawMarkers to find this marker's entry.
		int i = Integer.parseInt(String.valueOf(marker.getObject()));
		View view = getLayoutInflater().inflate(R.layout.custom_info_window,
				null);
		image = (CircularImage) view.findViewById(R.id.roundImage_network);
		tvname = (TextView) view.findViewById(R.id.tv_sname);
		tvdistance = (TextView) view.findViewById(R.id.tv_distance);
		tvreview = (TextView) view.findViewById(R.id.dis_content);
		tvtime = (TextView) view.findViewById(R.id.tv_time);
		
		Map<String, Object> map = list.get(i);
		tvname.setText(String.valueOf(map.get("nick")));
		String str = String.valueOf(map.get("addtime"));
		// Keeps the first ten characters, which is the date part of a yyyy-MM-dd HH:mm:ss value; a
		// shorter string throws StringIndexOutOfBoundsException.
		String time = str.substring(0, 10);
		tvtime.setText("于" + time+"品尝过这份美食");
		// If review_content is missing, the text shows the word null.
		tvreview.setText("吃货评价："+map.get("review_content"));
		
		
		double lat =  Double.parseDouble(String.valueOf(map.get("lat")));
		double lng =  Double.parseDouble(String.valueOf(map.get("lng")));
		
		String posurl = String.valueOf(map.get("face"));
		ImageLoader.getInstance().displayImage(posurl, image,options);//从本地读出来 也可以网络读取

		LatLng p1 = new LatLng(lat, lng);
		LatLng p2 = new LatLng(myLat, myLng);
		// calculateLineDistance returns metres, so dividing by 1000 gives kilometres, e.g. 1234 m
		// becomes 1.234. myLat and myLng come from the last accepted fix and stay 0.0 until one
		// arrives.
		double distance_km = AMapUtils.calculateLineDistance(p2, p1) / 1000;
		
		BigDecimal bg = new BigDecimal(distance_km);
		// Rounds half up to one decimal: 1.234 km becomes 1.2 and 1.25 becomes 1.3, because new
		// BigDecimal(double) keeps the exact binary value.
		distance_km = bg.setScale(1, BigDecimal.ROUND_HALF_UP).doubleValue();
		
		tvdistance.setText(String.valueOf(distance_km)+"KM");
		
		return view;
	}

	/**
	 * 点击marker后回调函数
	 */
	@Override
	public boolean onMarkerClick(Marker marker) {
		// Checks every marker, so mIndex is set to the position of the clicked one.
		for (int index = 0; index < markerList.size(); index++) {
			Log.d("", "index:" + index);

			if (marker.equals(markerList.get(index))) {
				if (aMap != null) {
					mIndex = index;
					Marker m = markerList.get(index);
					m.setTitle("");
					m.showInfoWindow();
				}

			}
		}

		// Returning true consumes the click, so the map's default marker-click handling does not
		// run.
		return true;
	}

	@Override
	public void onInfoWindowClick(Marker marker) {

	}

	@Override
	public void onMapLoaded() {

	}

	@Override
	public void onMapClick(LatLng latLng) {
		// The bounds check guards against mIndex pointing past a marker list that has since been
		// rebuilt.
		if (mIndex < markerList.size() && markerList.get(mIndex) != null) {
			markerList.get(mIndex).hideInfoWindow();
		}

		// Rebuilds the markers, so every info window shows again after a click on the map.
		drawMarkers();
	}

	@Override
	public void onBusRouteSearched(BusRouteResult result, int errorCode) {

	}

	@Override
	public void onDriveRouteSearched(DriveRouteResult result, int errorCode) {

	}

	@Override
	public void onWalkRouteSearched(WalkRouteResult result, int errorCode) {

	}

	// 下面的方法都没有用
	@Override
	public void onMarkerDrag(Marker marker) {
	}

	@Override
	public void onMarkerDragEnd(Marker marker) {
		// Redrawing puts the dragged marker back at its position from list.
		drawMarkers();
	}

	@Override
	public void onMarkerDragStart(Marker marker) {
	}
	
	
}
