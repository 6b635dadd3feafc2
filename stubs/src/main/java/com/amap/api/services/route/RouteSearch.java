// Stand-in for AMap's search SDK (RouteSearch): AMap's routing servers. The app only sets a
// listener and starts no route search, so nothing is ever delivered to it.
package com.amap.api.services.route;

import android.content.Context;

public class RouteSearch {

	private OnRouteSearchListener listener;

	public interface OnRouteSearchListener {
		void onBusRouteSearched(BusRouteResult result, int rCode);

		void onDriveRouteSearched(DriveRouteResult result, int rCode);

		void onWalkRouteSearched(WalkRouteResult result, int rCode);
	}

	public RouteSearch(Context context) {
	}

	public void setRouteSearchListener(OnRouteSearchListener listener) {
		this.listener = listener;
	}
}
