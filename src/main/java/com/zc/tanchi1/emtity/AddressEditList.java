/*
 * Mutable holder for one delivery address while it is being edited. Every field is a String
 * starting at "" and is set one by one when an Address or a parsed XML reply is copied in. It is
 * Serializable, so the whole form can travel in an Intent extra. The phone is split into mobile
 * and landline fields, and the region is kept as both an id and a display name.
 */
package com.zc.tanchi1.emtity;

import java.io.Serializable;

/**
 * Editable form of a delivery address, built from a common.Address (or an XML reply).
 */
public class AddressEditList implements Serializable {
	
	private String addr_id = "";
	private String user_id = "";
	private String consignee = "";  //@ 收货人
	private String phone_mob = "";  //@ 手机
	private String phone_tel = "";  //@ 电话
	private String region_id = "";
	private String region_name = "";  //@ 所在区域
	private String address = "";  //@ 详细地址
	private String zipcode = "";
	/**
	 * Uses the same "1"-means-default string as Address.isdef, so the value can be copied across
	 * unchanged.
	 */
	private String isdef = "";  //@ "1"=默认地址

	public void setAddr_id(String addr_id) {
		this.addr_id = addr_id;
	}

	public void setUser_id(String user_id) {
		this.user_id = user_id;
	}

	public String getConsignee() {
		return consignee;
	}

	public void setConsignee(String consignee) {
		this.consignee = consignee;
	}

	public String getPhone_mob() {
		return phone_mob;
	}

	public void setPhone_mob(String phone_mob) {
		this.phone_mob = phone_mob;
	}

	public void setPhone_tel(String phone_tel) {
		this.phone_tel = phone_tel;
	}

	public String getRegion_id() {
		return region_id;
	}

	public void setRegion_id(String region_id) {
		this.region_id = region_id;
	}

	public String getRegion_name() {
		return region_name;
	}

	public void setRegion_name(String region_name) {
		this.region_name = region_name;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public void setZipcode(String zipcode) {
		this.zipcode = zipcode;
	}

	public String getIsdef() {
		return isdef;
	}

	public void setIsdef(String isdef) {
		this.isdef = isdef;
	}

}
