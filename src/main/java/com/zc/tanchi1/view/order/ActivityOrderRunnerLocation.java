/*
 * Shows one position on an AMap 2D map by placing a marker at the latitude and longitude passed as
 * extras and centring the map there, forwarding each lifecycle call to the MapView.
 */
package com.zc.tanchi1.view.order;

import android.os.Bundle;

import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.CameraUpdateFactory;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.MarkerOptions;
import com.zc.tanchi1.R;
import com.zc.tanchi1.view.MyBaseActivity;

/**
 * The runner's place on the map: extras "x" (latitude) and "y" (longitude), marked and centred.
 */
public class ActivityOrderRunnerLocation extends MyBaseActivity {
	private MapView mapView;
	private AMap aMap;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_order_runner_location);
		mapView = (MapView) findViewById(R.id.map);
		// The map view must receive the saved state before getMap.
		mapView.onCreate(savedInstanceState);
		aMap = mapView.getMap();
		// A missing extra defaults to 0, so without both extras the marker sits at latitude 0,
		// longitude 0.
		LatLng place = new LatLng(getIntent().getDoubleExtra("x", 0),
				getIntent().getDoubleExtra("y", 0));
		aMap.addMarker(new MarkerOptions().position(place));
		// Moves at once, without animation, to zoom level 16.
		aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(place, 16));
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The MapView needs resume, pause, save-state and destroy forwarded from the activity to
		// draw and to release its resources.
		mapView.onResume();
	}

	@Override
	protected void onPause() {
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
}
