/*
 * Holds one order for the app, with success, code, msg and data fields beside the order data in
 * the same object. The order fields cover the number, shop, times, amounts, order and refund
 * states with their display names, the itemised ordertxt, review and audit flags, the shop name
 * and logos, the delivery way and the shipping state. Every field is a String starting as "", and
 * no method converts or checks a value, so state codes and money stay text until a caller parses
 * them.
 */
package com.zc.tanchi1.common;

import java.io.Serializable;

public class MyOrder implements Serializable {

	private String id = "";
	private String success = ""; //状态
	private String code = ""; //代码
	private String msg = ""; //状态
	private String data = "";//数据
	private String orderno = "";//订单号
	private String shopid = ""; //商家id
	private String orderdate = ""; //下单时间
	private String orderhour = ""; //就餐时间
	/**
	 * tamount, paymoney and refundamount are money kept as text; new BigDecimal("") throws
	 * NumberFormatException, so a caller must handle the "" default before parsing.
	 */
	private String tamount = ""; //总金额
	private String paymoney = ""; //实付款
	/**
	 * oastate is the code, while oastate_name and oastate_statename hold texts for it; each has
	 * its own setter, so changing one leaves the others as they were.
	 */
	private String oastate = "";  //订单状态
	private String oastate_name = "";  //订单描述
	private String oastate_statename = "";  //订单状态名。
	/**
	 * A blank default matches neither "0" nor "1", so a check for "0" alone treats an unset order
	 * as not deleted.
	 */
	private String orderstate = "";  //@ 用户删除状态 0、删除 1、未删除
	private String orderstate_name = "";  //@ 用户删除状态 0、删除,1、未删除
	/**
	 * The "" default is not a valid JSON text, so test for blank before handing this to a JSON
	 * parser.
	 */
	private String ordertxt = "";  //@ 点菜明细生成的json字串，标准json格式。
	/**
	 * Compared as text: "4".equals(getRefundstate()) marks a finished refund, and "" means no
	 * value was set, which is not the same as "0".
	 */
	private String refundstate = "";  //@ 退款状态(0=未发起，1=退款申请中，2=拒绝申请，3=退款中, 4=退款完成)
	private String refundamount = "";  //@ 退款金额(填写每份退款金额)
	private String isreview = "";  //@ 是否已评价
	private String name = ""; //@ 商家名称
	private String logo = ""; //@商家logo
	private String audit = ""; //@ 审核才显示
	/**
	 * paytime and finnshedtime stay "" until set, so code reading them should test for blank
	 * rather than null.
	 */
	private String paytime = ""; //付款时间
	private String finnshedtime = ""; //完成时间
	private String addtime = ""; //添加时间 (下单时间？)
	private String thumb_logo = "";  //@ 商家小logo
	/**
	 * refstate, refstate_name, refusertxt and refid describe a return apart from refundstate and
	 * refundamount; no method links the two groups, so each must be filled on its own.
	 */
	private String refstate = "";  //@ 退单状态
	private String refstate_name = "";  //@ 退单状态名称
	private String refusertxt = "";  //@ 商家拒绝退单描述
	/**
	 * Checked as text, for example "3".equals(getDeliveryway()); the constructor never sets it, so
	 * it stays "" unless setDeliveryway is called.
	 */
	private String deliveryway = ""; //@ 配送方式配送方式，'0'=堂食，'1'=自提，'3'=外卖
	private String shippingstate = "";  //@ 外卖物流占状：
	private String shippingstate_name = "";  //@ 外卖物流占状：、
	private String refid = "";  //@ 退单Id：

	public MyOrder() {
	}
	
	/**
	 * Takes twenty-four Strings in field order from success to addtime, skipping id and
	 * oastate_statename; because all share one type, swapped arguments still compile. id,
	 * oastate_statename, thumb_logo, refstate, refstate_name, refusertxt, deliveryway,
	 * shippingstate, shippingstate_name and refid keep their "" defaults.
	 */
	public MyOrder(String Success,String Code,String Msg,String Data,
			       String Orderno,String Shopid,String Orderdate,String Orderhour,
			       String Tamount,String Paymoney,String Oastate,String Oastate_name,
			       String Orderstate,String Orderstate_name,String Ordertxt,String Refundstate,
			       String Refundamount,String Isreview,String Name,String Logo,
			       String Audit,String Paytime,String Finnshedtime,String Addtime) {
		this.success = Success;
		this.code = Code;
		this.msg = Msg;
		this.data = Data;
		this.orderno = Orderno;
		this.shopid = Shopid;
		this.orderdate = Orderdate;
		this.orderhour = Orderhour;
		this.tamount = Tamount;
		this.paymoney = Paymoney;
		this.oastate = Oastate;
		this.oastate_name = Oastate_name;
		this.orderstate = Orderstate;
		this.orderstate_name = Orderstate_name;
		this.ordertxt = Ordertxt;
		this.refundstate = Refundstate;
		this.refundamount = Refundamount;
		this.isreview = Isreview;
		this.name = Name;
		this.logo = Logo;
		this.audit = Audit;
		this.paytime = Paytime;
		this.finnshedtime = Finnshedtime;
		this.addtime = Addtime;
	}
	
	/**
	 * success is text as well, so callers check it by string comparison, not as a boolean.
	 */
	public String getSuccess() {
		return this.success;
	}
	
	public void setSuccess(String Success) {
		this.success = Success;
	}	

	public String getCode() {
		return this.code;
	}
	
	public void setCode(String Code) {
		this.code = Code;
	}	

	public String getMsg() {
		return this.msg;
	}
	
	public void setMsg(String Msg) {
		this.msg = Msg;
	}

	public String getData() {
		return this.data;
	}
	
	public void setData(String Data) {
		this.data = Data;
	}
	
	public String getOrderno() {
		return this.orderno;
	}
	
	public void setOrderno(String Orderno) {
		this.orderno = Orderno;
	}	
	
	public String getShopid() {
		return this.shopid;
	}
	
	public void setShopid(String Shopid) {
		this.shopid = Shopid;
	}
	
	public String getOrderdate() {
		return this.orderdate;
	}
	
	public void setOrderdate(String Orderdate) {
		this.orderdate = Orderdate;
	}

	public String getOrderhour() {
		return this.orderhour;
	}
	
	public void setOrderhour(String Orderhour) {
		this.orderhour = Orderhour;
	}
	
	public String getTamount() {
		return this.tamount;
	}
	
	public void setTamount(String Tamount) {
		this.tamount = Tamount;
	}
	
	public String getPaymoney() {
		return this.paymoney;
	}
	
	public void setPaymoney(String Paymoney) {
		this.paymoney = Paymoney;
	}	
	
	public String getOastate() {
		return this.oastate;
	}
	
	public void setOastate(String Oastate) {
		this.oastate = Oastate;
	}
	
	public String getOastate_name() {
		return this.oastate_name;
	}
	
	public void setOastate_name(String Oastate_name) {
		this.oastate_name = Oastate_name;
	}	
	
	public String getOrderstate() {
		return this.orderstate;
	}
	
	public void setOrderstate(String Orderstate) {
		this.orderstate = Orderstate;
	}

	public String getOrderstate_name() {
		return this.orderstate_name;
	}
	
	public void setOrderstate_name(String Orderstate_name) {
		this.orderstate_name = Orderstate_name;
	}	
	
	public String getOrdertxt() {
		return this.ordertxt;
	}
	
	public void setOrdertxt(String Ordertxt) {
		this.ordertxt = Ordertxt;
	}
	
	public String getRefundstate() {
		return this.refundstate;
	}
	
	public void setRefundstate(String Refundstate) {
		this.refundstate = Refundstate;
	}	
	
	public String getRefundamount() {
		return this.refundamount;
	}
	
	public void setRefundamount(String Refundamount) {
		this.refundamount = Refundamount;
	}
	
	public String getIsreview() {
		return this.isreview;
	}
	
	public void setIsreview(String Isreview) {
		this.isreview = Isreview;
	}	

	public String getName() {
		return this.name;
	}
	
	public void setName(String Name) {
		this.name = Name;
	}	
	
	public String getLogo() {
		return this.logo;
	}
	
	public void setLogo(String Logo) {
		this.logo = Logo;
	}
	
	public String getAudit() {
		return this.audit;
	}
	
	public void setAudit(String Audit) {
		this.audit = Audit;
	}
	
	public String getPaytime() {
		return this.paytime;
	}
	
	public void setPaytime(String Paytime) {
		this.paytime = Paytime;
	}

	public String getFinnshedtime() {
		return this.finnshedtime;
	}
	
	public void setFinnshedtime(String Finnshedtime) {
		this.finnshedtime = Finnshedtime;
	}
	
	public String getAddtime() {
		return this.addtime;
	}
	
	public void setAddtime(String Addtime) {
		this.addtime = Addtime;
	}

	public String getThumb_logo() {
		return thumb_logo;
	}

	public void setThumb_logo(String thumb_logo) {
		this.thumb_logo = thumb_logo;
	}


	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getOastate_statename() {
		return oastate_statename;
	}

	public void setOastate_statename(String oastate_statename) {
		this.oastate_statename = oastate_statename;
	}

	public String getRefstate() {
		return refstate;
	}

	public void setRefstate(String refstate) {
		this.refstate = refstate;
	}

	public String getRefstate_name() {
		return refstate_name;
	}

	public void setRefstate_name(String refstate_name) {
		this.refstate_name = refstate_name;
	}

	public String getRefusertxt() {
		return refusertxt;
	}

	public void setRefusertxt(String refusertxt) {
		this.refusertxt = refusertxt;
	}

	public String getShippingstate() {
		return shippingstate;
	}

	public void setShippingstate(String shippingstate) {
		this.shippingstate = shippingstate;
	}

	public String getShippingstate_name() {
		return shippingstate_name;
	}

	public void setShippingstate_name(String shippingstate_name) {
		this.shippingstate_name = shippingstate_name;
	}

	public String getRefid() {
		return refid;
	}

	public void setRefid(String refid) {
		this.refid = refid;
	}

	public String getDeliveryway() {
		return deliveryway;
	}

	public void setDeliveryway(String deliveryway) {
		this.deliveryway = deliveryway;
	}
}
