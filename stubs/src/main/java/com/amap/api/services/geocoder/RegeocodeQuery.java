// Stand-in for AMap's search SDK: a reverse geocode query. The stand-in names the district nearest
// the point, so the radius (metres) and the coordinate system are not needed.
package com.amap.api.services.geocoder;

import com.amap.api.services.core.LatLonPoint;

public class RegeocodeQuery {

	private final LatLonPoint point;

	public RegeocodeQuery(LatLonPoint point, float radius, String latLonType) {
		this.point = point;
	}

	public LatLonPoint getPoint() {
		return point;
	}
}
