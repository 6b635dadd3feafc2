// Stand-in for AMap's search SDK (GeocodeSearch): AMap's geocoding servers. A reverse geocode
// names the district of Taizhou, Zhejiang whose centre is nearest the point (椒江区, 黄岩区 or
// 路桥区), with one township and one street of that district. The answer reaches the listener
// on the main looper with result code 0.
package com.amap.api.services.geocoder;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.services.core.LatLonPoint;

public class GeocodeSearch {

	/** AMap's own (GCJ-02) coordinates. */
	public static final String AMAP = "amap";

	private static final String PROVINCE = "浙江省";
	private static final String CITY = "台州市";
	private static final String CITY_CODE = "0576";
	/** name, administrative code, longitude and latitude of each district's centre, township, street */
	private static final String[][] DISTRICTS = {
			{ "椒江区", "331002", "121.44", "28.67", "海门街道", "中山西路" },
			{ "黄岩区", "331003", "121.26", "28.65", "东城街道", "劳动北路" },
			{ "路桥区", "331004", "121.37", "28.58", "路桥街道", "银座街" } };

	private final Handler handler = new Handler(Looper.getMainLooper());
	private OnGeocodeSearchListener listener;

	public interface OnGeocodeSearchListener {
		void onGeocodeSearched(GeocodeResult result, int rCode);

		void onRegeocodeSearched(RegeocodeResult result, int rCode);
	}

	public GeocodeSearch(Context context) {
	}

	public void setOnGeocodeSearchListener(OnGeocodeSearchListener listener) {
		this.listener = listener;
	}

	public void getFromLocationAsyn(final RegeocodeQuery query) {
		final RegeocodeResult result = new RegeocodeResult(query, addressOf(query.getPoint()));
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (listener != null) {
					listener.onRegeocodeSearched(result, 0);
				}
			}
		});
	}

	private static RegeocodeAddress addressOf(LatLonPoint point) {
		String[] nearest = DISTRICTS[0];
		double best = Double.MAX_VALUE;
		for (String[] district : DISTRICTS) {
			double dLng = Double.parseDouble(district[2]) - point.getLongitude();
			double dLat = Double.parseDouble(district[3]) - point.getLatitude();
			double distance = dLng * dLng + dLat * dLat;
			if (distance < best) {
				best = distance;
				nearest = district;
			}
		}
		return new RegeocodeAddress(PROVINCE, CITY, CITY_CODE, nearest[0], nearest[1], nearest[4],
				new StreetNumber(nearest[5]));
	}
}
