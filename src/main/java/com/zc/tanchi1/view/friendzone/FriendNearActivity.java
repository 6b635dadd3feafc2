/*
 * Shows a map of food entries posted by friends, or by one friend, each drawn as a marker built
 * from the poster's face image. Location fixes from AMap's location service set the user's
 * position and redraw the markers from the list held in DataCenter. Each camera move
 * reverse-geocodes the map centre into showAddr. When the camera stops, the corners of the screen
 * area are projected to coordinates and a worker thread asks the server for entries inside that
 * box. The result handler stores the rows back in DataCenter, and the next fix, map click or drag
 * end draws them. DataCenter's friend flag chooses both the endpoint and which stored list is read
 * and written.
 */
package com.zc.tanchi1.view.friendzone;

import android.graphics.Bitmap;
import android.graphics.Point;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;
import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.AMap.CancelableCallback;
import com.amap.api.maps2d.AMap.InfoWindowAdapter;
import com.amap.api.maps2d.AMap.OnCameraChangeListener;
import com.amap.api.maps2d.AMap.OnInfoWindowClickListener;
import com.amap.api.maps2d.AMap.OnMapClickListener;
import com.amap.api.maps2d.AMap.OnMapLoadedListener;
import com.amap.api.maps2d.AMap.OnMarkerClickListener;
import com.amap.api.maps2d.AMap.OnMarkerDragListener;
import com.amap.api.maps2d.AMapUtils;
import com.amap.api.maps2d.CameraUpdate;
import com.amap.api.maps2d.LocationSource;
import com.amap.api.maps2d.LocationSource.OnLocationChangedListener;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.Projection;
import com.amap.api.maps2d.model.BitmapDescriptor;
import com.amap.api.maps2d.model.BitmapDescriptorFactory;
import com.amap.api.maps2d.model.CameraPosition;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.Marker;
import com.amap.api.maps2d.model.MarkerOptions;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.GeocodeSearch.OnGeocodeSearchListener;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.amap.api.services.route.BusRouteResult;
import com.amap.api.services.route.DriveRouteResult;
import com.amap.api.services.route.RouteSearch;
import com.amap.api.services.route.RouteSearch.OnRouteSearchListener;
import com.amap.api.services.route.WalkRouteResult;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.zc.tanchi1.DataCenter.DataCenter;
import com.zc.tanchi1.R;
import com.zc.tanchi1.common.CommonResponse;
import com.zc.tanchi1.emtity.MyIcon;
import com.zc.tanchi1.emtity.ToastUtil;
import com.zc.tanchi1.tools.LoadDialog;
import com.zc.tanchi1.tools.Out;
import com.zc.tanchi1.tools.UserInstance;
import com.zc.tanchi1.view.MyBaseActivity;
import com.zc.tanchi1.view.api;
import com.zc.tanchi1.widgets.CircularImage;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class FriendNearActivity extends MyBaseActivity implements OnCameraChangeListener,
        LocationSource, AMapLocationListener, CancelableCallback,
        OnGeocodeSearchListener, OnInfoWindowClickListener, OnMarkerClickListener,
        InfoWindowAdapter, OnLocationChangedListener, OnMapLoadedListener,
        OnMapClickListener, OnRouteSearchListener, OnMarkerDragListener {
    /**
     * Lets the worker Runnable reach the launch intent, which supplies the "fid" extra in friend
     * mode.
     */
    FriendNearActivity mycontext = this;
    /**
     * Static, so it is shared by every instance; onDestroy clears it only when the view belongs to
     * this instance, so a newer instance keeps its own view.
     */
    static TextView showAddr;
    /**
     * Bottom-left corner of the screen area as a coordinate, set in onCameraChangeFinish just
     * before requestData sends it as the minimum lat/lng.
     */
    private LatLng leftlatlng;
    /**
     * Top-right corner, sent as the maximum lat/lng of the query box.
     */
    private LatLng reghtLatlng;
    /**
     * Location manager owned by activate/deactivate, separate from aMapLocManager, which onCreate
     * starts and onPause stops.
     */
    private LocationManagerProxy mAMapLocationManager;
    /**
     * The map's location-layer callback; it is non-null only between activate and deactivate, and
     * fixes that arrive while it is null are ignored.
     */
    private com.amap.api.maps2d.LocationSource.OnLocationChangedListener mListener;
    private MapView mapView;
    private AMap aMap;
    private AMapLocation aMapLocation;

    private GeocodeSearch geocoderSearch;
    /**
     * Markers now on the map, in the same order as list; drawMarkers removes them and rebuilds it
     * on every call.
     */
    private ArrayList<Marker> markerList;
    /**
     * Index into markerList of the last clicked marker, used by onMapClick to hide its window.
     */
    private int mIndex = 0;
    private RouteSearch routeSearch;
    private LocationManagerProxy aMapLocManager = null;
    int location_change_count = 0;
    private TextView tvname, tvdistance, tvreview, tvtime;
    CircularImage image;
    LinearLayout linearlayout_affiliated_list;
    LayoutInflater inflater;
    /**
     * Last location fix; info-window distances are measured from here and stay at 0,0 until the
     * first fix arrives.
     */
    double lat1, lng1;
    String region = "";
    String address = "";

    /**
     * Latitude and longitude of the last successful reverse-geocode query, set in
     * onRegeocodeSearched.
     */
    double x = 0, y = 0;
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
        }

        ;
    };
    LatLonPoint setPosition = null;
    int count = 0;
    /**
     * Each row is a map with at least the keys face, lat, lng, nick, addtime and review_content.
     */
    List<Map<String, Object>> list;// 列表数据结果集
    DisplayImageOptions options;// 加载图片的一些参数设置
    /**
     * The two message codes only need to differ so FriendEatResultHandler can tell success from
     * failure.
     */
    private final int HOME_SUCCESS = 37584;
    private final int HOME_INTERNET_FAULT = 0xad63;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.map_near);
        // 图片加载框架的一些初始化数据
        options = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.caip)
                .showImageOnFail(R.drawable.caip).cacheInMemory(true).cacheOnDisk(true)
                .bitmapConfig(Bitmap.Config.RGB_565).build();
        location_change_count = 0;
        showAddr = (TextView) findViewById(R.id.showAddr);
        // Requests fixes from the "lbs" provider at most every 2000 ms or every 10 m of movement.
        aMapLocManager = LocationManagerProxy.getInstance(this);
        aMapLocManager.requestLocationUpdates(
                "lbs", 2000, 10, this);
        aMapLocManager.setGpsEnable(true);
        mapView = (MapView) findViewById(R.id.map);
        // The MapView must receive onCreate with the saved state before init calls getMap.
        mapView.onCreate(savedInstanceState);
        markerList = new ArrayList<Marker>();
        init();
        showAddr = (TextView) findViewById(R.id.showAddr);
        RelativeLayout rl = (RelativeLayout) findViewById(R.id.maplayout);
        // Adds a MyIcon view over the whole map layout.
        MyIcon mi = new MyIcon(this);
        rl.addView(mi, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

    }

    /**
     * Rebuilds all markers from the list chosen by DataCenter's friend flag; each marker carries
     * its own row, so info windows keep working after the list is replaced.
     */
    public void drawMarkers() {
        if (DataCenter.getInstance().isFriendflag()) {
            list = DataCenter.getInstance().getMyfriendnearmap();
        } else {
            list = DataCenter.getInstance().getFriendnearmap();
        }
        // nothing to show before the first eat map has been loaded
        if (list == null) {
            return;
        }
        // Removing the old markers first keeps repeated calls from stacking duplicate markers on
        // the map.
        for (Marker old : markerList) {
            old.remove();
        }
        markerList.clear();
        for (int i = 0; i < list.size(); i++) {
            HashMap<String, Object> map = new HashMap<String, Object>();
            inflater = LayoutInflater.from(this);
            // A fresh view is inflated for each row because fromView turns the view into a fixed
            // bitmap.
            View view = inflater.inflate(R.layout.near_map_item,
                    null);
            ImageView iv = (ImageView) view.findViewById(R.id.ner_iv);
            String url = String.valueOf(list.get(i).get("face"));
            ImageLoader.getInstance().displayImage(url, iv, options);
            // The bitmap holds whatever iv shows at this moment; an image the loader fetches later
            // does not reach the marker icon.
            BitmapDescriptor markerIcon = BitmapDescriptorFactory
                    .fromView(view);

            MarkerOptions markerOption = new MarkerOptions();
            // lat and lng go through String.valueOf and parseDouble, so string and numeric values
            // both work; a missing key becomes "null" and throws NumberFormatException, ending the
            // loop.
            markerOption.position(new LatLng(Double.parseDouble(String.valueOf(list.get(i).get("lat"))), Double.parseDouble(String.valueOf(list.get(i).get("lng")))));
            markerOption.icon(markerIcon);

            Marker marker1 = aMap.addMarker(markerOption);
            // Stores the row itself so getInfoWindow can map this marker back to its entry.
            marker1.setObject(list.get(i));
            marker1.showInfoWindow();
            markerList.add(marker1);
        }

    }

    /**
     * The null check runs setUpMap only on the first call. Setting the same listener again simply
     * replaces it with the same activity.
     */
    private void init() {
        if (aMap == null) {
            aMap = mapView.getMap();
            setUpMap();
        }

        geocoderSearch = new GeocodeSearch(this);
        geocoderSearch.setOnGeocodeSearchListener(this);
        aMap.setOnMarkerClickListener(this);
        aMap.setOnMapClickListener(this);
        aMap.setInfoWindowAdapter(this);
        aMap.setOnMapLoadedListener(this);
        routeSearch = new RouteSearch(this);
        routeSearch.setRouteSearchListener(this);
        // Asks the shared manager instance for the same "lbs" updates again, with the same
        // interval and distance as onCreate.
        init_gaode_location_map();

    }

    private void init_gaode_location_map() {
        aMapLocManager = LocationManagerProxy.getInstance(this);
        aMapLocManager.requestLocationUpdates(
                "lbs", 2000, 10, this);
    }

    private void setUpMap() {
        aMap.setOnCameraChangeListener(this);
        // Making the activity the location source means enabling the location layer on the next
        // line leads the map to call activate.
        aMap.setLocationSource(this);
        aMap.setMyLocationEnabled(true);// 设置为true表示显示定位层并可触发定位
        aMap.getUiSettings().setMyLocationButtonEnabled(true);
        aMap.getUiSettings().setScaleControlsEnabled(true);
        initMapListener();
    }

    private void initMapListener() {
        aMap.setOnMapLoadedListener(this);
        aMap.setOnCameraChangeListener(this);
        aMap.setOnMarkerClickListener(this);
        aMap.setOnInfoWindowClickListener(this);
        aMap.setInfoWindowAdapter(this);
        aMap.setOnMapClickListener(this);
    }

    /**
     * With animated fixed at true, every call animates over 1000 ms and reports to callback, whose
     * onFinish and onCancel here do nothing.
     */
    private void changeCamera(CameraUpdate update, CancelableCallback callback) {
        boolean animated = true;
        if (animated) {

            aMap.animateCamera(update, 1000, callback);
        } else {
            aMap.moveCamera(update);
        }
    }


    @Override
    protected void onResume() {
        super.onResume();
        mapView.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mapView.onPause();
        // onResume does not restart this manager, so after a pause fixes arrive only through
        // mAMapLocationManager from activate.
        stopLocation();
    }

    /**
     * The null check and the reset to null let this run more than once without calling destory on
     * a dead manager.
     */
    private void stopLocation() {
        if (aMapLocManager != null) {
            aMapLocManager.removeUpdates(this);
            aMapLocManager.destory();
        }
        aMapLocManager = null;
    }


    @Override
    public void onLocationChanged(AMapLocation aLocation) {
        if (mListener != null && aLocation != null) {
            if (aLocation != null) {
                lat1 = aLocation.getLatitude();
                lng1 = aLocation.getLongitude();
                mListener.onLocationChanged(aLocation);// 显示系统小蓝点
                drawMarkers();
            }
        }
    }

    @Override
    public void activate(OnLocationChangedListener listener) {
        mListener = listener;
        if (mAMapLocationManager == null) {
            mAMapLocationManager = LocationManagerProxy.getInstance(this);
            mAMapLocationManager.requestLocationUpdates(
                    "lbs", 2000, 10, this);
        }
    }

    @Override
    public void deactivate() {
        mListener = null;
        if (mAMapLocationManager != null) {
            mAMapLocationManager.removeUpdates(this);
            mAMapLocationManager.destory();
        }
        mAMapLocationManager = null;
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
        if (showAddr != null && showAddr.getContext() == this) {
            showAddr = null;
        }
    }

    @Override
    public void onBusRouteSearched(BusRouteResult result, int rCode) {
    }

    @Override
    public void onDriveRouteSearched(DriveRouteResult result, int rCode) {
    }

    @Override
    public void onWalkRouteSearched(WalkRouteResult result, int rCode) {
    }

    @Override
    public void onCameraChange(CameraPosition cameraPosition) {
        setPosition = new LatLonPoint(cameraPosition.target.latitude, cameraPosition.target.longitude);
        Out.print(setPosition.getLatitude() + "");
        Out.print(setPosition.getLongitude() + "");
        LatLonPoint lalo = new LatLonPoint(setPosition.getLatitude(), setPosition.getLongitude());
        getAddress(lalo);
    }

    public void getAddress(LatLonPoint latLonPoint) {
        // Searches within 200 m of the point in the "autonavi" coordinate type; the answer comes
        // back in onRegeocodeSearched.
        RegeocodeQuery query = new RegeocodeQuery(latLonPoint, 200,
                "autonavi");
        geocoderSearch.getFromLocationAsyn(query);
    }

    @Override
    public void onGeocodeSearched(GeocodeResult result, int rCode) {

    }

    @Override
    public void onRegeocodeSearched(RegeocodeResult result, int rCode) {
        // 0 means success for this search API; 27 and 32 get their own messages, and any other
        // code is shown appended to the generic error text.
        if (rCode == 0) {
            if (result != null && result.getRegeocodeAddress() != null
                    && result.getRegeocodeAddress().getFormatAddress() != null) {
                String province = result.getRegeocodeAddress().getProvince();
                String city = result.getRegeocodeAddress().getCity();
                String district = result.getRegeocodeAddress().getDistrict();
                String township = result.getRegeocodeAddress().getTownship();
                String street = result.getRegeocodeAddress().getStreetNumber()
                        .getStreet();
                address = result.getRegeocodeAddress().getFormatAddress();
                // Trims address so it starts at the township name: for a formatted address made of
                // province, city, district, township and street, i is the length of the first
                // three, and address keeps township plus street. When the township is not found,
                // or is found at the very start, address stays whole.
                int i = address.indexOf(township);
                if (i > 0) {
                    address = address.substring(i);
                }
                // The label always shows the full formatted address, not the trimmed one.
                showAddr.setText(result.getRegeocodeAddress()
                        .getFormatAddress());
                region = province + city + district;
                x=result.getRegeocodeQuery().getPoint().getLatitude();
                y=result.getRegeocodeQuery().getPoint().getLongitude();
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
    public void onCameraChangeFinish(CameraPosition cameraPosition) {
        //获取地图可视区左下角和右上角经纬度
        aMap.getProjection().getVisibleRegion();
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        int screenWidth = dm.widthPixels;
        int screenHeigh = dm.heightPixels;
        Projection myProjection = aMap.getProjection();
        Point leftPoint = new Point(0, screenHeigh);
        Point reghtPoint = new Point(screenWidth, 0);
        leftlatlng = myProjection.fromScreenLocation(leftPoint);
        reghtLatlng = myProjection.fromScreenLocation(reghtPoint);
        Log.d("result", leftlatlng.latitude + "-" + leftlatlng.longitude + "-" + reghtLatlng.latitude + "-" + reghtLatlng.longitude + "_|");
        requestData();
    }

    @Override
    public void onFinish() {

    }

    @Override
    public void onLocationChanged(Location arg0) {

    }

    @Override
    public void onProviderDisabled(String arg0) {

    }

    @Override
    public void onProviderEnabled(String arg0) {

    }

    @Override
    public void onStatusChanged(String arg0, int arg1, Bundle arg2) {

    }

    @Override
    public void onCancel() {

    }

    @Override
    public View getInfoContents(Marker arg0) {
        return null;
    }

    @Override
    public View getInfoWindow(Marker marker) {

        // The marker object is the row set in drawMarkers, so it stays valid when list is replaced.
        @SuppressWarnings("unchecked")
        Map<String, Object> map = (Map<String, Object>) marker.getObject();
        View view = getLayoutInflater().inflate(R.layout.custom_info_window,
                null);
        image = ((CircularImage) view
                .findViewById(R.id.roundImage_network));
        tvname = (TextView) view.findViewById(R.id.tv_sname);
        tvdistance = (TextView) view.findViewById(R.id.tv_distance);
        tvreview = (TextView) view.findViewById(R.id.dis_content);
        tvtime = (TextView) view.findViewById(R.id.tv_time);

        tvname.setText(String.valueOf(map.get("nick")));
        String addtime = String.valueOf(map.get("addtime"));
        // Keeps the first 10 characters, so a value shaped like yyyy-MM-dd HH:mm:ss becomes
        // yyyy-MM-dd; a value shorter than 10 characters throws StringIndexOutOfBoundsException.
        String time = addtime.substring(0, 10);
        tvtime.setText("于" + time + "品尝过这份美食");
        tvreview.setText("吃货评价：" + String.valueOf(map.get("review_content")));
        double lat = Double.parseDouble(String.valueOf(map.get("lat")));
        double lng = Double.parseDouble(String.valueOf(map.get("lng")));
        String posurl = String.valueOf(map.get("face"));
        ImageLoader.getInstance().displayImage(posurl, image, options);
        LatLng ll = new LatLng(lat, lng);
        LatLng ll1 = new LatLng(lat1, lng1);
        // calculateLineDistance returns metres, and dividing by 1000 gives kilometres.
        double distance_m = AMapUtils.calculateLineDistance(ll1, ll) / 1000.0;
        BigDecimal bg = new BigDecimal(distance_m);
        // Rounds half-up to one decimal: 1234 m gives 1.234, which becomes 1.2; 1250 m gives 1.25,
        // which becomes 1.3.
        distance_m = bg.setScale(1, BigDecimal.ROUND_HALF_UP).doubleValue();
        tvdistance.setText(String.valueOf(distance_m) + "KM");
        return view;
    }


    @Override
    public boolean onMarkerClick(Marker marker) {
        for (int index = 0; index < markerList.size(); index++) {
            Log.d("", "index:" + index);
            if (marker.equals(markerList.get(index))) {
                if (aMap != null) {
                    mIndex = index;
                    Marker marker2 = markerList.get(index);
                    marker2.setTitle("");
                    marker2.showInfoWindow();
                }
            }
        }
        return true;
    }

    @Override
    public void onInfoWindowClick(Marker maker) {

    }

    @Override
    public void onMapLoaded() {

    }

    private void requestData() {
        // Starts a new thread on each camera stop; overlapping requests can finish in any order,
        // and the last one to finish decides the stored list.
        new Thread(new FriendEatMap()).start();
    }

    class FriendEatMap implements Runnable {
        @Override
        public void run() {
            try {
                LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
                String method;
                if (DataCenter.getInstance().isFriendflag()) {
                    method = "myfriend_eatmap.php";
                } else {
                    method = "friend_eatmap.php";
                }
                params.put("session_mid", UserInstance.session_mid);
                params.put("session_mtoken", UserInstance.session_mtoken);
                if (DataCenter.getInstance().isFriendflag()) {
                    // Friend mode needs a "fid" extra; if the intent has no extras, the
                    // NullPointerException falls into the catch and is reported as a network
                    // fault.
                    params.put("fmid", mycontext.getIntent().getExtras().getString("fid"));
                }
                // The top-right corner gives the maxima and the bottom-left corner gives the
                // minima.
                params.put("maxlng", reghtLatlng.longitude + "");
                params.put("maxlat", reghtLatlng.latitude + "");
                params.put("minlng", leftlatlng.longitude + "");
                params.put("minlat", leftlatlng.latitude + "");

                String result = api.CallApi(method, params);
                Log.d("result2", result + "!@#");
                // An empty reply is treated like a network failure by jumping to the catch.
                if ("".equals(result)) {
                    throw new Exception();
                }
                Message message = new Message();
                message.what = HOME_SUCCESS;
                Bundle bu = new Bundle();
                bu.putString("MESSAGE_DATA", result);
                message.setData(bu);
                // The handler was created on the main thread with the activity, so the reply is
                // handled there.
                FriendEatResultHandler.sendMessage(message);
            } catch (Exception e) {
                Message message = new Message();
                message.what = HOME_INTERNET_FAULT;
                Bundle bu = new Bundle();
                bu.putString("MESSAGE_DATA",
                        getString(R.string.internet_fault));
                message.setData(bu);
                FriendEatResultHandler.sendMessage(message);
            }
        }
    }

    /**
     * On success the rows are stored in DataCenter: both lists in friend mode, only friendnearmap
     * otherwise. Markers are not redrawn here. When success is not "true", nothing happens and the
     * dialog stays open.
     */
    Handler FriendEatResultHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case HOME_SUCCESS:
                    try {
                        String getdata = msg.getData().getString(
                                "MESSAGE_DATA");
                        CommonResponse cr = CommonResponse
                                .getResponseFromJson(getdata);
                        if (cr.getSuccess().equals("true")) {
                            LoadDialog.dismiss();
                            List<Map<String, Object>> listnear = (List<Map<String, Object>>) cr.getData();
                            if (DataCenter.getInstance().isFriendflag()) {
                                DataCenter.getInstance().setMyfriendnearmap(listnear);
                            }
                            DataCenter.getInstance().setFriendnearmap(listnear);
                        }
                    } catch (Exception e) {
                        LoadDialog.dismiss();
                        Toast.makeText(FriendNearActivity.this,
                                getString(R.string.internet_fault),
                                Toast.LENGTH_SHORT).show();
                    }
                    break;
                case HOME_INTERNET_FAULT:
                    LoadDialog.dismiss();
                    Toast.makeText(FriendNearActivity.this,
                            msg.getData().getString("MESSAGE_DATA"),
                            1000).show();
                    break;
            }
        }

    };

    @Override
    public void onMapClick(LatLng arg0) {
        // The bounds check guards against mIndex from an earlier, longer marker list after a
        // redraw.
        if (mIndex < markerList.size() && markerList.get(mIndex) != null) {
            markerList.get(mIndex).hideInfoWindow();
        }
        drawMarkers();
    }

    @Override
    public void onMarkerDrag(Marker arg0) {

    }

    @Override
    public void onMarkerDragEnd(Marker arg0) {
        // Rebuilds every marker from the current DataCenter list, the same refresh a map click
        // performs.
        drawMarkers();
    }

    @Override
    public void onMarkerDragStart(Marker arg0) {

    }

}
