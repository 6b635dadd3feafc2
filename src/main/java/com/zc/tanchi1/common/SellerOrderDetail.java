/*
 * Holds one order for display on the shop side: order and buyer identifiers, delivery and contact
 * data, payment way and amounts, state codes with their display names, shipping, refund and review
 * data, and the ordered items as a list of SellerOrderFood. Every field but the item list is a
 * String, so callers do any parsing and arithmetic. The no-arg constructor sets the 38 core string
 * fields to "", and the long constructor copies its 39 arguments as given. Fields with inline ""
 * initializers change only through their setters, and the item list is shared by reference rather
 * than copied.
 */
package com.zc.tanchi1.common;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Serializable covers the item list too, so writing an instance also writes every SellerOrderFood
 * in it, and that class is Serializable as well.
 */
public class SellerOrderDetail implements Serializable {

	/**
	 * Fields from here through finnshedtime, except express_log, have no initializer and are null
	 * until a constructor runs. Both constructors assign every one of them: the no-arg one sets ""
	 * and the long one stores whatever was passed, null included.
	 */
	private String id;
	private String orderno;
	private String shopid;
	private String mid;
	private String username;
	private String nick;
	private String realname;
	private String face;
	private String orderdate;
	private String orderhour;
	private String deliveryway;
	private String linker;
	private String mobile;
	private String address;
	private String addressid;
	private String remark;
	private String paywayid;
	private String payway;
	/**
	 * Totals are text, not numbers. Nothing here checks that tamount or paymoney parse, and both
	 * are "" after the no-arg constructor, which a numeric parse in a caller would reject.
	 */
	private String tamount;
	private String paymoney;
	private String oastate;
	/**
	 * The name fields sit beside the oastate code and are set on their own, so changing oastate
	 * through its setter leaves oastate_name and oastate_statename unchanged. The same holds for
	 * orderstate and orderstate_name.
	 */
	private String oastate_name;
	private String oastate_statename;
	private String orderstate;
	private String orderstate_name;
	private String ordertxt;
	private String shippingid;
	private String shippingcode;
	private String shippingstate;
	private String refundstate;
	private String refundamount;
	private String shippingsn;
	private String sqrcode;
	/**
	 * Neither constructor touches any field with an inline "" initializer, from here on and also
	 * shippingname further down. Each reads "" until its setter is called, so an order built with
	 * the long constructor needs those setter calls to carry review, refund, coupon, coin or
	 * express data.
	 */
	private String express_log = "";
	private String isreview;
	private String audit;
	private String addtime;
	private String paytime;
	private String finnshedtime;
	private String refundreason = "";
	private String review_id = "";
	private String review_content = "";
	private String review_addtime = "";
	private String review_response = "";
	private String review_retime = "";
	private String refstate = "";
	private String refpaytime = "";
	private String reftime = "";
	private String refok = "";
	private String refid = "";
	/**
	 * couponfee and coinfee are strings with no numeric check. A caller deriving a net amount from
	 * them and the totals must parse each one and decide how to treat "".
	 */
	private String couponfee = "";
	private String coinfee = "";
	private String shippingmobile = "";
	public String getShippingmobile() {
		return shippingmobile;
	}
	public void setShippingmobile(String shippingmobile) {
		this.shippingmobile = shippingmobile;
	}
	public String getCoinfee() {
		return coinfee;
	}
	public void setCoinfee(String coinfee) {
		this.coinfee = coinfee;
	}
	public String getCouponfee() {
		return couponfee;
	}
	public void setCouponfee(String couponfee) {
		this.couponfee = couponfee;
	}
	public String getRefok() {
		return refok;
	}
	public void setRefok(String refok) {
		this.refok = refok;
	}
	public String getRefid() {
		return refid;
	}
	public void setRefid(String refid) {
		this.refid = refid;
	}
	/**
	 * refstate, refpaytime, reftime, refok and refid are separate fields from refundstate and
	 * refundamount, which the long constructor sets. Nothing in this class ties the two groups
	 * together.
	 */
	public String getRefstate() {
		return refstate;
	}
	public void setRefstate(String refstate) {
		this.refstate = refstate;
	}
	public String getRefpaytime() {
		return refpaytime;
	}
	public void setRefpaytime(String refpaytime) {
		this.refpaytime = refpaytime;
	}
	public String getReftime() {
		return reftime;
	}
	public void setReftime(String reftime) {
		this.reftime = reftime;
	}
	public String getShippingname() {
		return shippingname;
	}
	public void setShippingname(String shippingname) {
		this.shippingname = shippingname;
	}
	/**
	 * Although it is declared between methods, this initializer runs with the other field
	 * initializers before any constructor body, so shippingname is "" in every new instance.
	 */
	private String shippingname = "";
	public String getRefundreason() {
		return refundreason;
	}
	public void setRefundreason(String refundreason) {
		this.refundreason = refundreason;
	}
	public String getReview_id() {
		return review_id;
	}
	public void setReview_id(String review_id) {
		this.review_id = review_id;
	}
	public String getReview_content() {
		return review_content;
	}
	public void setReview_content(String review_content) {
		this.review_content = review_content;
	}
	public String getReview_addtime() {
		return review_addtime;
	}
	public void setReview_addtime(String review_addtime) {
		this.review_addtime = review_addtime;
	}
	public String getReview_response() {
		return review_response;
	}
	public void setReview_response(String review_response) {
		this.review_response = review_response;
	}
	public String getReview_retime() {
		return review_retime;
	}
	public void setReview_retime(String review_retime) {
		this.review_retime = review_retime;
	}
	public String getExpress_log() {
		return express_log;
	}
	public void setExpress_log(String express_log) {
		this.express_log = express_log;
	}
	/**
	 * Starts as an empty ArrayList. The no-arg constructor swaps in another empty one, and the
	 * long constructor replaces it with the caller's list.
	 */
	private List<SellerOrderFood> list = new ArrayList<SellerOrderFood>();
	/**
	 * After this constructor every getter on the class returns "" or an empty list rather than
	 * null, so callers can use string methods on a fresh instance without null checks.
	 */
	public SellerOrderDetail() {
		super();
		// Only fields without inline initializers are blanked here, because the others already
		// hold "" by the time this body runs.
		id="";
		orderno="";
		shopid="";
		mid="";
		username="";
		nick="";
		realname="";
		face="";
		orderdate="";
	 orderhour="";
		deliveryway="";
		linker="";
		mobile="";
		address="";
		addressid="";
		remark="";
		paywayid="";
		payway="";
		tamount="";
		paymoney="";
		oastate="";
		oastate_name="";
		oastate_statename="";
		orderstate="";
		orderstate_name="";
		ordertxt="";
		shippingid="";
		shippingcode="";
		shippingstate="";
		refundstate="";
		refundamount="";
		shippingsn="";
		sqrcode="";
		isreview="";
		audit="";
		addtime="";
		paytime="";
		finnshedtime="";
		// Re-creating the list gives the same result as the field initializer: an empty, mutable
		// list that belongs to this instance alone.
		list = new ArrayList<SellerOrderFood>();
	}
	/**
	 * All 38 leading parameters are Strings stored by position, so swapping two arguments, for
	 * example Tamount and Paymoney, still compiles and puts each value in the other field. Null
	 * arguments are stored as null.
	 */
	public SellerOrderDetail(String Id, 
			String Orderno, 
			String Shopid, 
			String Mid, 
			String Username, 
			String Nick, 
			String Realname, 
			String Face, 
			String Orderdate, 
			String Orderhour, 
			String Deliveryway, 
			String Linker, 
			String Mobile, 
			String Address, 
			String Addressid, 
			String Remark, 
			String Paywayid, 
			String Payway, 
			String Tamount, 
			String Paymoney, 
			String Oastate, 
			String Oastate_name, 
			String Oastate_statename, 
			String Orderstate, 
			String Orderstate_name, 
			String Ordertxt, 
			String Shippingid, 
			String Shippingcode, 
			String Shippingstate, 
			String Refundstate, 
			String Refundamount, 
			String Shippingsn, 
			String Sqrcode, 
			String Isreview, 
			String Audit, 
			String Addtime, 
			String Paytime, 
			String Finnshedtime, 
			List<SellerOrderFood> List){
	id= Id;
	orderno= Orderno;
	shopid= Shopid;
	mid= Mid;
	username= Username;
	nick= Nick;
	realname= Realname;
	face= Face;
	orderdate= Orderdate;
	orderhour= Orderhour;
	deliveryway= Deliveryway;
	linker= Linker;
	mobile= Mobile;
	address= Address;
	addressid= Addressid;
	remark= Remark;
	paywayid= Paywayid;
	payway= Payway;
	tamount= Tamount;
	paymoney= Paymoney;
	oastate= Oastate;
	oastate_name= Oastate_name;
	oastate_statename= Oastate_statename;
	orderstate= Orderstate;
	orderstate_name= Orderstate_name;
	ordertxt= Ordertxt;
	shippingid= Shippingid;
	shippingcode= Shippingcode;
	shippingstate= Shippingstate;
	refundstate= Refundstate;
	refundamount= Refundamount;
	shippingsn= Shippingsn;
	sqrcode= Sqrcode;
	isreview= Isreview;
	audit= Audit;
	addtime= Addtime;
	paytime= Paytime;
	finnshedtime= Finnshedtime;
	// Keeps the caller's list reference, not a copy. Items the caller adds afterwards show up in
	// this order, and a null argument makes getList return null.
	list = List;
	}

	 //Id 	 		
	public String getId() {
		return this.id;	
	}
	public void setId(String Id) {
		id= Id;	
	}
	//Orderno 	 		
	public String getOrderno() {
		return this.orderno;	
	}
	public void setOrderno(String Orderno) {
		orderno= Orderno;	
	}
	//Shopid 	 		
	public String getShopid() {
		return this.shopid;	
	}
	public void setShopid(String Shopid) {
		shopid= Shopid;	
	}
	//Mid 	 		
	public String getMid() {
		return this.mid;	
	}
	public void setMid(String Mid) {
		mid= Mid;	
	}
	//Username 	 		
	public String getUsername() {
		return this.username;	
	}
	public void setUsername(String Username) {
		username= Username;	
	}
	//Nick 	 		
	public String getNick() {
		return this.nick;	
	}
	public void setNick(String Nick) {
		nick= Nick;	
	}
	//Realname 	 		
	public String getRealname() {
		return this.realname;	
	}
	public void setRealname(String Realname) {
		realname= Realname;	
	}
	//Face 	 		
	public String getFace() {
		return this.face;	
	}
	public void setFace(String Face) {
		face= Face;	
	}
	//Orderdate 	 		
	public String getOrderdate() {
		return this.orderdate;	
	}
	public void setOrderdate(String Orderdate) {
		orderdate= Orderdate;	
	}
	//Orderhour 	 		
	public String getOrderhour() {
		return this.orderhour;	
	}
	public void setOrderhour(String Orderhour) {
		orderhour= Orderhour;	
	}
	//Deliveryway 	 		
	public String getDeliveryway() {
		return this.deliveryway;	
	}
	public void setDeliveryway(String Deliveryway) {
		deliveryway= Deliveryway;	
	}
	//Linker 	 		
	public String getLinker() {
		return this.linker;	
	}
	public void setLinker(String Linker) {
		linker= Linker;	
	}
	//Mobile 	 		
	public String getMobile() {
		return this.mobile;	
	}
	public void setMobile(String Mobile) {
		mobile= Mobile;	
	}
	//Address 	 		
	public String getAddress() {
		return this.address;	
	}
	public void setAddress(String Address) {
		address= Address;	
	}
	//Addressid 	 		
	public String getAddressid() {
		return this.addressid;	
	}
	public void setAddressid(String Addressid) {
		addressid= Addressid;	
	}
	//Remark 	 		
	public String getRemark() {
		return this.remark;	
	}
	public void setRemark(String Remark) {
		remark= Remark;	
	}
	//Paywayid 	 		
	public String getPaywayid() {
		return this.paywayid;	
	}
	public void setPaywayid(String Paywayid) {
		paywayid= Paywayid;	
	}
	//Payway 	 		
	public String getPayway() {
		return this.payway;	
	}
	public void setPayway(String Payway) {
		payway= Payway;	
	}
	//Tamount 	 		
	public String getTamount() {
		return this.tamount;	
	}
	public void setTamount(String Tamount) {
		tamount= Tamount;	
	}
	//Paymoney 	 		
	public String getPaymoney() {
		return this.paymoney;	
	}
	public void setPaymoney(String Paymoney) {
		paymoney= Paymoney;	
	}
	//Oastate 	 		
	public String getOastate() {
		return this.oastate;	
	}
	public void setOastate(String Oastate) {
		oastate= Oastate;	
	}
	//Oastate_name 	 		
	public String getOastate_name() {
		return this.oastate_name;	
	}
	public void setOastate_name(String Oastate_name) {
		oastate_name= Oastate_name;	
	}
	//Oastate_statename 	 		
	public String getOastate_statename() {
		return this.oastate_statename;	
	}
	public void setOastate_statename(String Oastate_statename) {
		oastate_statename= Oastate_statename;	
	}
	//Orderstate 	 		
	public String getOrderstate() {
		return this.orderstate;	
	}
	public void setOrderstate(String Orderstate) {
		orderstate= Orderstate;	
	}
	//Orderstate_name 	 		
	public String getOrderstate_name() {
		return this.orderstate_name;	
	}
	public void setOrderstate_name(String Orderstate_name) {
		orderstate_name= Orderstate_name;	
	}
	//Ordertxt 	 		
	public String getOrdertxt() {
		return this.ordertxt;	
	}
	public void setOrdertxt(String Ordertxt) {
		ordertxt= Ordertxt;	
	}
	//Shippingid 	 		
	public String getShippingid() {
		return this.shippingid;	
	}
	public void setShippingid(String Shippingid) {
		shippingid= Shippingid;	
	}
	//Shippingcode 	 		
	public String getShippingcode() {
		return this.shippingcode;	
	}
	public void setShippingcode(String Shippingcode) {
		shippingcode= Shippingcode;	
	}
	//Shippingstate 	 		
	public String getShippingstate() {
		return this.shippingstate;	
	}
	public void setShippingstate(String Shippingstate) {
		shippingstate= Shippingstate;	
	}
	//Refundstate 	 		
	public String getRefundstate() {
		return this.refundstate;	
	}
	public void setRefundstate(String Refundstate) {
		refundstate= Refundstate;	
	}
	//Refundamount 	 		
	public String getRefundamount() {
		return this.refundamount;	
	}
	public void setRefundamount(String Refundamount) {
		refundamount= Refundamount;	
	}
	//Shippingsn 	 		
	public String getShippingsn() {
		return this.shippingsn;	
	}
	public void setShippingsn(String Shippingsn) {
		shippingsn= Shippingsn;	
	}
	//Sqrcode 	 		
	public String getSqrcode() {
		return this.sqrcode;	
	}
	public void setSqrcode(String Sqrcode) {
		sqrcode= Sqrcode;	
	}
	//Isreview 	 		
	public String getIsreview() {
		return this.isreview;	
	}
	public void setIsreview(String Isreview) {
		isreview= Isreview;	
	}
	//Audit 	 		
	public String getAudit() {
		return this.audit;	
	}
	public void setAudit(String Audit) {
		audit= Audit;	
	}
	//Addtime 	 		
	public String getAddtime() {
		return this.addtime;	
	}
	public void setAddtime(String Addtime) {
		addtime= Addtime;	
	}
	//Paytime 	 		
	public String getPaytime() {
		return this.paytime;	
	}
	public void setPaytime(String Paytime) {
		paytime= Paytime;	
	}
	//Finnshedtime 	 		
	public String getFinnshedtime() {
		return this.finnshedtime;	
	}
	public void setFinnshedtime(String Finnshedtime) {
		finnshedtime= Finnshedtime;	
	}
	/**
	 * Returns the live list, so adding or removing items through it changes this order's contents
	 * directly.
	 */
	public List<SellerOrderFood> getList() {
		return list;
	}
	/**
	 * Stores the given reference without copying, so the list is shared in the same way as with
	 * the long constructor.
	 */
	public void setList(List<SellerOrderFood> list) {
		this.list = list;
	}

}
