/*
 * Read-only holder of the contact details of one reply. It has getters only: Gson fills the fields
 * by reflection, and any field missing from the JSON stays "".
 */
package com.zc.tanchi1.common;

import java.io.Serializable;

/**
 * Contact data of appcontact.php, filled by Gson.
 */
public class Appcontact implements Serializable {
	
	private String tel = "";
	private String address = "";
	private String siteurl = "";
	private String servicetel = "";
	private String qrcodepic = "";  //@ 二维码图片

	public String getTel() {
		return tel;
	}

	public String getAddress() {
		return address;
	}

	public String getSiteurl() {
		return siteurl;
	}

	public String getServicetel() {
		return servicetel;
	}

	public String getQrcodepic() {
		return qrcodepic;
	}

}
