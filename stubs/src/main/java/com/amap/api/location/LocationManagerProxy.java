// Stand-in for AMap's location SDK (LocationManagerProxy): the device's position. It reports the
// position set in the system property "amap.location" ("lng,lat", default 121.42,28.66, inside
// Taizhou, Zhejiang) once to the listener of each request, on the main looper, until the listener
// is removed.
package com.amap.api.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.HashSet;
import java.util.Set;

public class LocationManagerProxy {

	static final String DEFAULT_LOCATION = "121.42,28.66";

	private final Handler handler = new Handler(Looper.getMainLooper());
	private final Set<AMapLocationListener> listeners = new HashSet<AMapLocationListener>();

	private LocationManagerProxy() {
	}

	public static LocationManagerProxy getInstance(Context context) {
		return new LocationManagerProxy();
	}

	/** The stand-in has a single source of position, so GPS on or off changes nothing. */
	public void setGpsEnable(boolean enable) {
	}

	public void requestLocationData(String provider, long minTime, float minDistance,
			AMapLocationListener listener) {
		request(provider, listener);
	}

	public void requestLocationUpdates(String provider, long minTime, float minDistance,
			AMapLocationListener listener) {
		request(provider, listener);
	}

	private void request(final String provider, final AMapLocationListener listener) {
		listeners.add(listener);
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (listeners.contains(listener)) {
					listener.onLocationChanged(currentLocation(provider));
				}
			}
		});
	}

	/** The position from the setting "amap.location" ("lng,lat"). */
	private AMapLocation currentLocation(String provider) {
		String[] lngLat = System.getProperty("amap.location", DEFAULT_LOCATION).split(",");
		AMapLocation location = new AMapLocation(provider);
		location.setLongitude(Double.parseDouble(lngLat[0].trim()));
		location.setLatitude(Double.parseDouble(lngLat[1].trim()));
		location.setTime(System.currentTimeMillis());
		return location;
	}

	public void removeUpdates(AMapLocationListener listener) {
		listeners.remove(listener);
	}

	public void destroy() {
		listeners.clear();
	}

	/** The SDK's misspelt name for destroy(), which callers use. */
	public void destory() {
		destroy();
	}
}
