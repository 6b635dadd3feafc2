/*
 * Holds a seller's delivery settings as strings: service-mode flags, courier selection, and
 * distance and fee figures. Every field starts non-null, with flags at "0" and the rest at "".
 * Because the class is Serializable, an instance can be passed on whole through Java
 * serialization. Nothing here parses or checks a value, so callers convert numbers and compare
 * flags themselves.
 */
package com.zc.tanchi1.common;

import java.io.Serializable;

public class SellerDeliver implements Serializable {
	/**
	 * The four service flags and isexpcom use the string "1" for yes and "0" for no; they are
	 * text, not booleans, so test them with "1".equals(...).
	 */
	private String isrest="0";	// 是否支持堂食（1：是，0：否）
	private String istake="0";	// 是否支持外卖（1：是，0：否）
	private String isdelivery="0";	// 是否为我店配送（1：是，0：否）
	private String iskuaidi="0";	// 是否为快递（1：是，0：否）
	private String isexpcom="0";	// 是否使用快递公司（1：是，0：否）
	/**
	 * Read and written through getExcomid and setExcomid, whose names differ from the field's.
	 */
	private String expcomid="";	// 快递公司id
	private String expcommid="";	// 本店快递公司id
	/**
	 * Read and written through getExcompany and setExcompany, whose names also differ from the
	 * field's.
	 */
	private String expcompany="";	// 快递公司名称
	/**
	 * These four figures are plain text that default to ""; parse them before doing arithmetic,
	 * and note that an empty value will not parse as a number.
	 */
	private String mindist="";
	private String minprice="";
	private String overperfee="";
	private String overdist="";
	/**
	 * Both amounts are text, and nothing here checks how they relate to each other or to the fee
	 * fields.
	 */
	private String maxmoney="";	// 最高满免配送费
	private String prefermoney="";// 优惠满免配送费
	private String addressinfo="";// 厨房地址信息
	private String fwfee="";	// 快递服务费
	private String cwfee="";
	
	public SellerDeliver(){}
	/**
	 * Sets eleven fields in parameter order. iskuaidi, expcommid, expcompany, addressinfo, fwfee
	 * and cwfee keep their defaults and need their setters. Arguments are stored as given, so a
	 * null replaces the non-null default.
	 */
	public SellerDeliver(String Isrest, String Istake, String Isdelivery, String Isexpcom, String Excomid, String Mindist, String Minprice,  String Overperfee, String Overdist, String Maxmoney, String Prefermoney){
		this.isrest=Isrest;
		this.istake=Istake;
		this.isdelivery=Isdelivery;
		this.isexpcom=Isexpcom;
		this.expcomid=Excomid;
		this.mindist=Mindist;
		this.minprice=Minprice;
		this.overperfee=Overperfee;
		this.overdist=Overdist;
		this.maxmoney=Maxmoney;
		this.prefermoney=Prefermoney;
	}
	
	
	public String getFwfee() {
		return fwfee;
	}
	public void setFwfee(String fwfee) {
		this.fwfee = fwfee;
	}
	public String getCwfee() {
		return cwfee;
	}
	public void setCwfee(String cwfee) {
		this.cwfee = cwfee;
	}
	public String getIsrest() {
		return isrest;
	}
	public void setIsrest(String Isrest) {
		this.isrest = Isrest;
	}
	public String getIstake() {
		return istake;
	}
	public void setIstake(String Istake) {
		this.istake = Istake;
	}
	public String getIsdelivery() {
		return isdelivery;
	}
	public void setIsdelivery(String Isdelivery) {
		this.isdelivery = Isdelivery;
	}
	public String getIsexpcom() {
		return isexpcom;
	}
	public void setIsexpcom(String Isexpcom) {
		this.isexpcom = Isexpcom;
	}
	public String getExcomid() {
		return expcomid;
	}
	public void setExcomid(String Excomid) {
		this.expcomid = Excomid;
	}
	public String getMindist() {
		return mindist;
	}
	public void setMindist(String Mindist) {
		this.mindist = Mindist;
	}
	public String getMinprice() {
		return minprice;
	}
	public void setMinprice(String Minprice) {
		this.minprice = Minprice;
	}
	public String getOverperfee() {
		return overperfee;
	}
	public void setOverperfee(String Overperfee) {
		this.overperfee = Overperfee;
	}
	public String getOverdist() {
		return overdist;
	}
	public void setOverdist(String Overdist) {
		this.overdist = Overdist;
	}
	public String getMaxmoney() {
		return maxmoney;
	}
	public void setMaxmoney(String Maxmoney) {
		this.maxmoney = Maxmoney;
	}
	public String getPrefermoney() {
		return prefermoney;
	}
	public void setPrefermoney(String Prefermoney) {
		this.prefermoney = Prefermoney;
	}
	public String getAddressinfo() {
		return addressinfo;
	}
	public void setAddressinfo(String addressinfo) {
		this.addressinfo = addressinfo;
	}
	public String getExcompany() {
		return expcompany;
	}
	public void setExcompany(String excompany) {
		this.expcompany = excompany;
	}
	public String getExpcommid() {
		return expcommid;
	}
	public void setExpcommid(String expcommid) {
		this.expcommid = expcommid;
	}
	public String getIskuaidi() {
		return iskuaidi;
	}
	public void setIskuaidi(String iskuaidi) {
		this.iskuaidi = iskuaidi;
	}
	
}
