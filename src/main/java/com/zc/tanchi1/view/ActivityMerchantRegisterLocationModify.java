/*
 * Lets the user choose a location by panning a map: each camera move stores the new centre in
 * setPosition and starts an asynchronous reverse-geocode, and onRegeocodeSearched accepts only the
 * answer whose query point equals that latest centre. An accepted answer fills address, region,
 * addressPosition and the district ids on addressClass. handle_change_location then copies these
 * into goods and addressClass and returns them as an activity result. The launching intent must
 * carry "DATA" and "DATA2". Two location managers run side by side: aMapLocManager, started in
 * onCreate and released in onPause, and mAMapLocationManager, which the map's location layer
 * starts through activate and stops through deactivate.
 */
package com.zc.tanchi1.view;

import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;
import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.CameraUpdate;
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
import com.zc.tanchi1.emtity.AddressEditList;
import com.zc.tanchi1.emtity.MyIcon;
import com.zc.tanchi1.emtity.ToastUtil;
import com.zc.tanchi1.tools.ChangeActivityFunc;
import com.zc.tanchi1.tools.Out;
import com.zc.tanchi1.view.shop.OrderAvtivity;

import java.util.List;

public class ActivityMerchantRegisterLocationModify extends MyBaseActivity
		implements AMap.OnCameraChangeListener, LocationSource, AMapLocationListener,  AMap.CancelableCallback, GeocodeSearch.OnGeocodeSearchListener{

	private AMap aMap;

    ActivityMerchantRegisterLocationModify mycontext = this;
    private LocationManagerProxy aMapLocManager = null;
    int location_change_count = 0;
    private MapView mapView;

    private LocationSource.OnLocationChangedListener mListener;
    private LocationManagerProxy mAMapLocationManager;
    private AMapLocation aMapLocation;
    private GeocodeSearch geocoderSearch;

    Address addressClass;
    AddressEditList goods;
    /**
     * address holds the formatted address trimmed to start at the township, and region holds
     * province, city and district joined with no separator; both stay empty until a geocode is
     * accepted.
     */
    String region = "" ,address = "";
    LinearLayout linearlayout_affiliated_list;
    TextView showAddr;
    TextView tvdelet;

    
    Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            Toast.makeText(ActivityMerchantRegisterLocationModify.this, "msg:" + msg.what, Toast.LENGTH_SHORT)
                    .show();
        };
    };
    /**
     * setPosition is the latest camera centre; addressPosition is the point of the last accepted
     * geocode and stays null until then.
     */
    LatLonPoint setPosition = null;
    LatLonPoint addressPosition = null;
    int count = 0;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_merchant_reg_location);
        location_change_count = 0;
        
        showAddr=(TextView)findViewById(R.id.showAddr);
        tvdelet=(TextView)findViewById(R.id.textview_delete);
        // With the map-back flag set, the address label and the delete text are hidden.
        if(DataCenter.getInstance().isMapback()){
        	showAddr.setVisibility(View.GONE);
            tvdelet.setVisibility(View.GONE);
        }
    	aMapLocManager = LocationManagerProxy.getInstance(this);
        aMapLocManager.requestLocationUpdates("lbs", 2000, 10,this);
        aMapLocManager.setGpsEnable(true);
        
        mapView = (MapView) findViewById(R.id.map);
		mapView.onCreate(savedInstanceState);// 此方法必须重写
		init();        
		
		showAddr=(TextView)findViewById(R.id.showAddr);
		RelativeLayout rl=(RelativeLayout) findViewById(R.id.maplayout);
		MyIcon mi=new MyIcon(this);
		rl.addView(mi, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		
        Bundle bu=this.getIntent().getExtras();
		double x=0,y=0;
		if(bu!=null){
			goods=(AddressEditList)bu.getSerializable("DATA");
			addressClass=(Address) bu.getSerializable("DATA2");
			// "DATA2" must hold an Address whose lat and lng parse as doubles, because they give
			// the starting camera target.
			x=Double.parseDouble(addressClass.getLat());
			y=Double.parseDouble(addressClass.getLng());
		}
		// A zero latitude means no stored position, so the camera keeps its default view;
		// otherwise it animates to zoom 18 with a 30-degree tilt and no rotation.
		if(x!=0){
			this.changeCamera(CameraUpdateFactory.newCameraPosition(new CameraPosition(new LatLng(x, y), 18, 30, 0)), this);
		}     
        }
	/**
	 * Only the first call fetches the map and sets it up, but each call creates a new geocoder
	 * with this activity as its listener.
	 */
	private void init() { 
		if (aMap == null) {
			aMap = mapView.getMap();
			setUpMap();
		}
		
		geocoderSearch = new GeocodeSearch(this);
		geocoderSearch.setOnGeocodeSearchListener(this);
}
	
private void setUpMap() {
	aMap.setOnCameraChangeListener(this);
	aMap.setLocationSource(this);// 设置定位监听
	// Turning the location layer on makes the map call activate, which starts the second location
	// manager.
	aMap.setMyLocationEnabled(true);// 设置为true表示显示定位层并可触发定位，false表示隐藏定位层并不可触发定位，默认是false
	aMap.getUiSettings().setMyLocationButtonEnabled(true);
	aMap.getUiSettings().setScaleControlsEnabled(true);
	
}
	
private void changeCamera(CameraUpdate update, AMap.CancelableCallback callback) {
	// animated is always true, so updates run as a one-second animation and moveCamera is never
	// reached.
	boolean animated = true;
	if (animated) {
	// 可以设置导航到当前位置的速度
		aMap.animateCamera(update, 1000, callback);
	} else {
		aMap.moveCamera(update);
	}
}
	
	
/** 方法必须重写 */
@Override
	public void onResume() {
		super.onResume();
		mapView.onResume();
	}

	/** 方法必须重写 */
	@Override
	public void onPause() {
		super.onPause();
		mapView.onPause();
		// Location updates from aMapLocManager stop here; onResume does not request them again.
		stopLocation();
	}

	/**
	 * 销毁定位
	 */
	private void stopLocation() {
		if (aMapLocManager != null) {
			aMapLocManager.removeUpdates(this);
			aMapLocManager.destory();
		}
		// The field is nulled even when it was already null, so a later call does nothing.
		aMapLocManager = null;
	}
	
	/**
	 * 定位成功后回调函数
	 */
	@Override
	public void onLocationChanged(AMapLocation aLocation) {
		// A fix reaches the map's blue-dot layer only between activate and deactivate, while
		// mListener is set.
		if (mListener != null && aLocation != null) {
			if (aLocation != null) {
				mListener.onLocationChanged(aLocation);
				
			}
		}
    }
	/**
	 * 激活定位
	 */
	@Override
	public void activate(LocationSource.OnLocationChangedListener listener) {
		mListener = listener;
		// The manager is created only when none exists, so repeated activate calls share one
		// subscription and only swap the listener.
		if (mAMapLocationManager == null) {
			mAMapLocationManager = LocationManagerProxy.getInstance(this);
			mAMapLocationManager.requestLocationUpdates(
					"lbs", 2000, 10, this);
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
		mAMapLocationManager = null;
		
	}
	/**
	 * 方法必须重写
	 */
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

	@Override
	public void onCameraChange(CameraPosition cameraPosition) {
		// setPosition keeps the latest centre, which geocode answers are matched against.
		setPosition=new LatLonPoint(cameraPosition.target.latitude,cameraPosition.target.longitude);
		
		Out.print(""+setPosition.getLatitude());
		Out.print(""+setPosition.getLongitude());
		// Every camera change, including each step of an animation, sends a new request, so many
		// answers can arrive out of order.
		getAddress(new LatLonPoint(setPosition.getLatitude(),setPosition.getLongitude()));
	}
	public void getAddress(final LatLonPoint latLonPoint) {
	    // The 200 is the search radius in metres around the point.
	    RegeocodeQuery query = new RegeocodeQuery(latLonPoint, 200,
	            GeocodeSearch.AMAP);// 第一个参数表示一个Latlng，第二参数表示范围多少米，第三个参数表示是火系坐标系还是GPS原生坐标系
	    geocoderSearch.getFromLocationAsyn(query);
	}
	@Override
	public void onGeocodeSearched(GeocodeResult result, int rCode) {
		
	}
	@Override
	public void onRegeocodeSearched(RegeocodeResult result, int rCode) {
		if (rCode == 0) {
            // Answers for any point other than the current setPosition are dropped, so only the
            // most recent camera centre can change the stored address.
            if (result != null && result.getRegeocodeAddress() != null
                    && result.getRegeocodeAddress().getFormatAddress() != null
                    && result.getRegeocodeQuery() != null
                    && result.getRegeocodeQuery().getPoint().getLatitude() == setPosition.getLatitude()
                    && result.getRegeocodeQuery().getPoint().getLongitude() == setPosition.getLongitude()) {
                String province=result.getRegeocodeAddress().getProvince();
                String city=result.getRegeocodeAddress().getCity();
                String district=result.getRegeocodeAddress().getDistrict();
                String township=result.getRegeocodeAddress().getTownship();
                result.getRegeocodeAddress().getStreetNumber().getStreet();
                address=result.getRegeocodeAddress().getFormatAddress();
                addressPosition=result.getRegeocodeQuery().getPoint();
                // Example: with formatted address "ProvinceCityDistrictTownRoad 5" and township
                // "Town", i is 20 and address becomes "TownRoad 5"; if the township is first (0)
                // or missing (-1) the full text is kept.
                int i=address.indexOf(township);
                if(i>0){
                	address=address.substring(i);
                }
                // The label shows the full formatted address, not the trimmed one.
                showAddr.setText(result.getRegeocodeAddress().getFormatAddress());
                region=province+city+district;
                List <District> d=DataCenter.getInstance().getDistrict();
                // The levels "1", "2" and "3" ask for the province, city and district ids.
                addressClass.setPostpid(DistrictFactory.GetId(d, province, "1"));
                addressClass.setPostcid(DistrictFactory.GetId(d, city, "2"));
                addressClass.setPostctid(DistrictFactory.GetId(d, district, "3"));
                
            } 
        } else if (rCode == 27) {
            ToastUtil.show(ActivityMerchantRegisterLocationModify.this, R.string.error_network);
        } else if (rCode == 32) {
            ToastUtil.show(ActivityMerchantRegisterLocationModify.this, R.string.error_key);
        } else {
            ToastUtil.show(ActivityMerchantRegisterLocationModify.this,
                    getString(R.string.error_other) + rCode);
        }
		
	}
	@Override
	public void onCameraChangeFinish(CameraPosition cameraPosition) {
			aMap.getProjection().getVisibleRegion();

	}
	public void handle_change_location(View v){
		// Nothing happens until a geocode answer has been accepted.
		if(addressPosition==null){
			return;
		}
		// The returned coordinates are those of the accepted geocode point, which may trail the
		// current camera centre.
		double latitude=addressPosition.getLatitude();
		double longtude=addressPosition.getLongitude();
		Out.print(""+latitude);
		Out.print(""+longtude);
		Bundle bundle = new Bundle();
		bundle.putDouble("x", latitude);
		bundle.putDouble("y", longtude);
		bundle.putString("address", address);
		bundle.putString("region", region);
		goods.setAddress(address);
		goods.setRegion_name(region);
		addressClass.setLat(String.valueOf(latitude));
		addressClass.setLng(String.valueOf(longtude));
		bundle.putSerializable("DATA", goods);
		bundle.putSerializable("DATA2", addressClass);
		// With the map-back flag set, the flag for where the location came from is cleared and the
		// result goes to the order screen with code 102; otherwise it goes to the address editor
		// with code 101.
		if(DataCenter.getInstance().isMapback()){
			DataCenter.getInstance().setWhereLocation(false);
			ChangeActivityFunc.exit_activity_slide_result(mycontext, OrderAvtivity.class, 102,bundle);
		}else {
			ChangeActivityFunc.exit_activity_slide_result(mycontext, ActivityPersonalModifyAddress.class, 101,bundle);
		}
	}
	@Override
	public void onCancel() {
		
	}
	@Override
	public void onFinish() {
		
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
