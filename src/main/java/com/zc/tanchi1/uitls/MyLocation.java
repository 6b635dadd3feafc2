/*
 * Wraps an Android Location as an AMapLocation; both coordinate getters return the superclass
 * values unchanged.
 */
package com.zc.tanchi1.uitls;

import android.location.Location;

import com.amap.api.location.AMapLocation;

public class MyLocation extends AMapLocation{

	
	public MyLocation(Location location) {
		super(location);
	}

	/**
	 * 定位点的纬度
	 */
	@Override
	public double getLatitude(){
		return super.getLatitude();
	}

	@Override
	public double getLongitude(){
		return super.getLongitude();
	}
}
