/*
 * Represents one order as the seller handles it. It holds buyer names, amounts, timestamps,
 * several state codes with their display names, and the ordered items in list. Every scalar is a
 * string that starts as "" and is stored unchecked, so amounts and ids need parsing before
 * arithmetic or numeric comparison. The item list starts empty. To serialize an order whole, the
 * SellerOrderFood items must be Serializable too.
 */
package com.zc.tanchi1.common;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class SellerOrder implements Serializable{	
	private String id="";		//订单id
	private String orderno="";	//订单号
	private String shopid="";	//商户id
	private String mid="";		//用户id
	private String username="";	//用户名
	private String nick="";		//会员昵称
	private String realname="";	//真实姓名
	private String orderdate="";//下单日期
	private String orderhour="";//下单时间
	/**
	 * Money values are text; parse them before adding or comparing, and note that an empty value
	 * will not parse.
	 */
	private String tamount="";	//订单总额
	private String paymoney="";	//支付金额
	/**
	 * Compare states by the id strings; the _name fields are separate text and are not derived
	 * from the ids here.
	 */
	private String oastate="";	//预订位状态ID
	private String oastate_name="";	//预订位状态名称
	private String oastate_statename="";//预订位堂食信息名称 
	private String orderstate="";	//订单状态ID
	private String orderstate_name="";//订单状态名称
	private String ordertxt="";		//状态说明
	/**
	 * shippingstate, refundstate and refstate are independent fields, and nothing here keeps them
	 * consistent with orderstate.
	 */
	private String shippingstate="";//配送状态
	private String refundstate="";	//退款状态
	private String refundamount="";	//退款金额
	/**
	 * isreview and isresponse are text flags, not booleans, so compare them as strings.
	 */
	private String isreview="";	//是否评论
	private String audit="";	//审核状态
	private String paytime="";	//付款时间
	/**
	 * The accessors follow this spelling, getFinnshedtime and setFinnshedtime.
	 */
	private String finnshedtime="";	//完成时间
	private String addtime="";	//添加时间
	private String remark = "";	// 备注信息
	private String refstate = "";
	private String refid = ""; // 退款id
	private String deliveryway = "";	// 配送方式
	private String review_response = "";	// 商家回复
	private String isresponse = "";
	/**
	 * Starts empty, so callers can iterate without a null check unless setList has stored null.
	 */
	private List<SellerOrderFood> list=new ArrayList<SellerOrderFood>();//订单商品信息
	
	public SellerOrder(){}
	/**
	 * Sets the twenty-five fields from id through addtime in declaration order. remark, refstate,
	 * refid, deliveryway, review_response, isresponse and list keep their defaults and need their
	 * setters.
	 */
	public SellerOrder(String Id, String Orderno, String Shopid, String Mid, String Username, String Nick, String Realname, 
			String Orderdate, String Orderhour, String Tamount, String Paymoney, String Oastate, String Oastate_name,
			String Oastate_statename, String Orderstate, String Orderstate_name, String Ordertxt, String Shippingstate,
			String Refundstate, String Refundamount, String Isreview, String Audit, String Paytime, String Finnshedtime, String Addtime){
		this.id=Id;
		this.orderno=Orderno;
		this.shopid=Shopid;
		this.mid=Mid;
		this.username=Username;
		this.nick=Nick;
		this.realname=Realname;
		this.orderdate=Orderdate;
		this.orderhour=Orderhour;
		this.tamount=Tamount;
		this.paymoney=Paymoney;
		this.oastate=Oastate;
		this.oastate_name=Oastate_name;
		this.oastate_statename=Oastate_statename;
		this.orderstate=Orderstate;
		this.orderstate_name=Orderstate_name;
		this.ordertxt=Ordertxt;
		this.shippingstate=Shippingstate;
		this.refundstate=Refundstate;
		this.refundamount=Refundamount;
		this.isreview=Isreview;
		this.audit=Audit;
		this.paytime=Paytime;
		this.finnshedtime=Finnshedtime;
		this.addtime=Addtime;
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
	public String getShopid() {
		return shopid;
	}
	public void setShopid(String Shopid) {
		this.shopid = Shopid;
	}
	public String getMid() {
		return mid;
	}
	public void setMid(String Mid) {
		this.mid = Mid;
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
	public String getTamount() {
		return tamount;
	}
	public void setTamount(String Tamount) {
		this.tamount = Tamount;
	}
	public String getPaymoney() {
		return paymoney;
	}
	public void setPaymoney(String Paymoney) {
		this.paymoney = Paymoney;
	}
	public String getOastate() {
		return oastate;
	}
	public void setOastate(String Oastate) {
		this.oastate = Oastate;
	}
	public String getOastate_name() {
		return oastate_name;
	}
	public void setOastate_name(String Oastate_name) {
		this.oastate_name = Oastate_name;
	}
	public String getOastate_statename() {
		return oastate_statename;
	}
	public void setOastate_statename(String Oastate_statename) {
		this.oastate_statename = Oastate_statename;
	}
	public String getOrderstate() {
		return orderstate;
	}
	public void setOrderstate(String Orderstate) {
		this.orderstate = Orderstate;
	}
	public String getOrderstate_name() {
		return orderstate_name;
	}
	public void setOrderstate_name(String Orderstate_name) {
		this.orderstate_name = Orderstate_name;
	}
	public String getOrdertxt() {
		return ordertxt;
	}
	public void setOrdertxt(String Ordertxt) {
		this.ordertxt = Ordertxt;
	}
	public String getShippingstate() {
		return shippingstate;
	}
	public void setShippingstate(String Shippingstate) {
		this.shippingstate = Shippingstate;
	}
	public String getRefundstate() {
		return refundstate;
	}
	public void setRefundstate(String Refundstate) {
		this.refundstate = Refundstate;
	}
	public String getRefundamount() {
		return refundamount;
	}
	public void setRefundamount(String Refundamount) {
		this.refundamount = Refundamount;
	}
	public String getIsreview() {
		return isreview;
	}
	public void setIsreview(String Isreview) {
		this.isreview = Isreview;
	}
	public String getAudit() {
		return audit;
	}
	public void setAudit(String Audit) {
		this.audit = Audit;
	}
	public String getPaytime() {
		return paytime;
	}
	public void setPaytime(String Paytime) {
		this.paytime = Paytime;
	}
	public String getFinnshedtime() {
		return finnshedtime;
	}
	public void setFinnshedtime(String Finnshedtime) {
		this.finnshedtime = Finnshedtime;
	}
	public String getAddtime() {
		return addtime;
	}
	public void setAddtime(String Addtime) {
		this.addtime = Addtime;
	}
	public List<SellerOrderFood> getList() {
		return list;
	}
	/**
	 * Stores the reference, so items the caller adds to that list later also appear here; a null
	 * argument leaves list null.
	 */
	public void setList(List<SellerOrderFood> list) {
		this.list = list;
	}
	public String getRemark() {
		return remark;
	}
	public void setRemark(String remark) {
		this.remark = remark;
	}
	public String getDeliveryway() {
		return deliveryway;
	}
	public void setDeliveryway(String deliveryway) {
		this.deliveryway = deliveryway;
	}
	public String getRefstate() {
		return refstate;
	}
	public void setRefstate(String refstate) {
		this.refstate = refstate;
	}
	public String getRefid() {
		return refid;
	}
	public void setRefid(String refid) {
		this.refid = refid;
	}
	public String getReview_response() {
		return review_response;
	}
	public void setReview_response(String review_response) {
		this.review_response = review_response;
	}
	public String getIsresponse() {
		return isresponse;
	}
	public void setIsresponse(String isresponse) {
		this.isresponse = isresponse;
	}
	
}
