/*
 * Holds one opening-hours entry: a start hour, an end hour and producetime, all kept as strings
 * that default to "" and are stored unchecked.
 */
package com.zc.tanchi1.common;

import java.io.Serializable;

public class SellerOpentime implements Serializable{
	private String hourstart="";
	private String hourend="";
	private String producetime="";
	
	public SellerOpentime(){}
	/**
	 * Arguments are stored in field order; a null replaces the "" default.
	 */
	public SellerOpentime(String Hourstart, String Hourend, String Producetime){
		this.hourstart=Hourstart;
		this.hourend=Hourend;
		this.producetime=Producetime;
	}

	public String getHourstart() {
		return hourstart;
	}
	public void setHourstart(String Hourstart) {
		this.hourstart = Hourstart;
	}
	public String getHourend() {
		return hourend;
	}
	public void setHourend(String Hourend) {
		this.hourend = Hourend;
	}
	public String getProducetime() {
		return producetime;
	}
	public void setProducetime(String Producetime) {
		this.producetime = Producetime;
	}


}
