// Stand-in for AMap's location SDK: a position fix, an android.location.Location with its error
// state (callers hand it to the map's LocationSource listener and subclass it with a Location).
package com.amap.api.location;

import android.location.Location;

public class AMapLocation extends Location {

	private AMapException exception = new AMapException(0);

	public AMapLocation(String provider) {
		super(provider);
	}

	public AMapLocation(Location location) {
		super(location);
	}

	public AMapException getAMapException() {
		return exception;
	}
}
