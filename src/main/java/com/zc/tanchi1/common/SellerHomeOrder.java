/*
 * Describes one order as listed in SellerHome's three lists. It carries the order identifiers,
 * when the order was placed, the receiver's contact and address, and the buyer's account names and
 * avatar. All fields are strings that start as "" and are stored without checking. This gives list
 * rows non-null text by default.
 */
package com.zc.tanchi1.common;

import java.io.Serializable;

public class SellerHomeOrder implements Serializable{
	private String id="";		//订单id
	private String orderno="";	//订单号
	/**
	 * mid identifies the user account, while id and orderno identify the order itself.
	 */
	private String mid="";		//用户id
	/**
	 * Date and time of ordering are kept in two separate strings; join orderdate and orderhour
	 * when a full timestamp is needed.
	 */
	private String orderdate="";//下单日期
	private String orderhour="";//下单时间 
	private String timetype="";	//时间类型
	private String linker="";	//收货人
	private String mobile="";	//联系手机
	private String address="";	//收货地址 
	/**
	 * Kept separately from the address text, so the two can be set independently.
	 */
	private String addressid="";//收货地址ID
	private String username="";	//用户名 
	private String nick="";		//会员昵称
	private String realname="";	//真实姓名
	private String face="";		//头像
	/**
	 * Set only through setDeliveryway, since the full constructor does not take it.
	 */
	private String deliveryway="";	// 配送方式
	
	public SellerHomeOrder(){}
	
	/**
	 * Fills every field except deliveryway, which keeps "" until setDeliveryway is called.
	 * Arguments are stored as given, so a null replaces the "" default.
	 */
	public SellerHomeOrder(String Id, String Orderno, String Mid, String Orderdate, String Orderhour, String Timetype, String Linker,
			String Mobile, String Address, String Addressid, String Username, String Nick, String Realname, String Face){
		this.id=Id;
		this.orderno=Orderno;
		this.mid=Mid;
		this.orderdate=Orderdate;
		this.orderhour=Orderhour;
		this.timetype=Timetype;
		this.linker=Linker;
		this.mobile=Mobile;
		this.address=Address;
		this.addressid=Addressid;
		this.username=Username;
		this.nick=Nick;
		this.realname=Realname;
		this.face=Face;
	}

	public String getId() {
		return id;
	}
	public void setId(String Id) {
		this.id = Id;
	}
	public String getOrderno() {
		return orderno;
	}
	public void setOrderno(String Orderno) {
		this.orderno = Orderno;
	}
	public String getMid() {
		return mid;
	}
	public void setMid(String Mid) {
		this.mid = Mid;
	}
	public String getOrderdate() {
		return orderdate;
	}
	public void setOrderdate(String Orderdate) {
		this.orderdate = Orderdate;
	}
	public String getOrderhour() {
		return orderhour;
	}
	public void setOrderhour(String Orderhour) {
		this.orderhour = Orderhour;
	}
	public String getTimetype() {
		return timetype;
	}
	public void setTimetype(String Timetype) {
		this.timetype = Timetype;
	}
	public String getLinker() {
		return linker;
	}
	public void setLinker(String Linker) {
		this.linker = Linker;
	}
	public String getMobile() {
		return mobile;
	}
	public void setMobile(String Mobile) {
		this.mobile = Mobile;
	}
	public String getAddress() {
		return address;
	}
	public void setAddress(String Address) {
		this.address = Address;
	}
	public String getAddressid() {
		return addressid;
	}
	public void setAddressid(String Addressid) {
		this.addressid = Addressid;
	}
	public String getUsername() {
		return username;
	}
	public void setUsername(String Username) {
		this.username = Username;
	}
	public String getNick() {
		return nick;
	}
	public void setNick(String Nick) {
		this.nick = Nick;
	}
	public String getRealname() {
		return realname;
	}
	public void setRealname(String Realname) {
		this.realname = Realname;
	}
	public String getFace() {
		return face;
	}
	public void setFace(String Face) {
		this.face = Face;
	}

	public String getDeliveryway() {
		return deliveryway;
	}

	public void setDeliveryway(String deliveryway) {
		this.deliveryway = deliveryway;
	}
	
	
}
