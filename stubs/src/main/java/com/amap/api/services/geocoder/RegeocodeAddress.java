// Stand-in for AMap's search SDK: the address found for a point by a reverse geocode.
package com.amap.api.services.geocoder;

public class RegeocodeAddress {

	private final String province;
	private final String city;
	private final String cityCode;
	private final String district;
	private final String adCode;
	private final String township;
	private final StreetNumber streetNumber;

	public RegeocodeAddress(String province, String city, String cityCode, String district,
			String adCode, String township, StreetNumber streetNumber) {
		this.province = province;
		this.city = city;
		this.cityCode = cityCode;
		this.district = district;
		this.adCode = adCode;
		this.township = township;
		this.streetNumber = streetNumber;
	}

	/** Province, city, district, township and street run together, as AMap formats them. */
	public String getFormatAddress() {
		return province + city + district + township + streetNumber.getStreet();
	}

	public String getProvince() {
		return province;
	}

	public String getCity() {
		return city;
	}

	public String getCityCode() {
		return cityCode;
	}

	public String getDistrict() {
		return district;
	}

	public String getAdCode() {
		return adCode;
	}

	public String getTownship() {
		return township;
	}

	public StreetNumber getStreetNumber() {
		return streetNumber;
	}
}
