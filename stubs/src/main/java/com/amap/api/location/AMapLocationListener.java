// Stand-in for AMap's location SDK (old LocationManagerProxy API): the listener that receives the
// device's position. Written from its callers, who also implement android.location.LocationListener.
package com.amap.api.location;

import android.location.LocationListener;

public interface AMapLocationListener extends LocationListener {

	void onLocationChanged(AMapLocation location);
}
