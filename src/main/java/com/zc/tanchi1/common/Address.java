package com.zc.tanchi1.common;

import java.io.Serializable;

/**
 * Delivery address row of memberaddress.php, filled by Gson (field = JSON key). Every String field
 * starts as "". isChecked is set by the address chooser only.
 */
public class Address implements Serializable {
	
	private String id = "";
	private String linker = "";  //@ 收货人
	private String mobile = "";
	private String area = "";  //@ 所在区域
	private String address = "";  //@ 详细地址
	private String isdef = "";  //@ "1"=默认地址
	private String lat = "";
	private String lng = "";
	private String postpid = "";  //@ 省id
	private String postcid = "";  //@ 市id
	private String postctid = "";  //@ 区县id
	public boolean isChecked = false;

	public String getId() {
		return id;
	}

	public String getLinker() {
		return linker;
	}

	public String getMobile() {
		return mobile;
	}

	public String getArea() {
		return area;
	}

	public String getAddress() {
		return address;
	}

	public String getIsdef() {
		return isdef;
	}

	public String getLat() {
		return lat;
	}

	public void setLat(String lat) {
		this.lat = lat;
	}

	public String getLng() {
		return lng;
	}

	public void setLng(String lng) {
		this.lng = lng;
	}

	public String getPostpid() {
		return postpid;
	}

	public void setPostpid(String postpid) {
		this.postpid = postpid;
	}

	public String getPostcid() {
		return postcid;
	}

	public void setPostcid(String postcid) {
		this.postcid = postcid;
	}

	public String getPostctid() {
		return postctid;
	}

	public void setPostctid(String postctid) {
		this.postctid = postctid;
	}

}
