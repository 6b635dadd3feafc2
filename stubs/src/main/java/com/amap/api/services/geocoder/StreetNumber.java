// Stand-in for AMap's search SDK: the street part of a reverse geocoded address.
package com.amap.api.services.geocoder;

public class StreetNumber {

	private final String street;

	public StreetNumber(String street) {
		this.street = street;
	}

	public String getStreet() {
		return street;
	}
}
