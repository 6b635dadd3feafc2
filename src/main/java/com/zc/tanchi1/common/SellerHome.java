/*
 * Gathers a seller's summary view: today's turnover, the unread message count, the business
 * status, and three SellerHomeOrder lists (awaiting acceptance, awaiting delivery, refund
 * requested), each with a count string beside it. The lists start empty. Nothing ties a count
 * string to its list size, so whoever fills this object sets both. As a Serializable object, the
 * whole snapshot, lists included, travels as one object.
 */
package com.zc.tanchi1.common;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class SellerHome implements Serializable{	
	/**
	 * The amount and the counts are strings, not numbers; parse them before comparing, for example
	 * before testing whether msgcount is zero.
	 */
	private String today_tamount="";	//今日成交额
	private String msgcount="";		//未读消息数
	private String waitorder_count="";	//等待接单总数
	/**
	 * Unlike the other values here this is an int, defaulting to 0, so compare it numerically.
	 */
	private int isbiz = 0;	// 是否营业

	/**
	 * Each list starts empty, so callers can iterate without a null check unless the constructor
	 * or a setter has stored null.
	 */
	private List<SellerHomeOrder> waitorder=new ArrayList<SellerHomeOrder>();	//等待接单
	private String shippingorder_count="";	// 等待配送总数
	private List<SellerHomeOrder> shippingorder=new ArrayList<SellerHomeOrder>();	//待配送订单
	private String refundorder_count=""; //退款订单总数
	private List<SellerHomeOrder> refundorder=new ArrayList<SellerHomeOrder>();	//申请退款
	
	private String defexpid = "";	// 默认快递公司id
	
	public SellerHome(){}
	/**
	 * The parameter order puts isbiz before Refundorder, unlike the field order, so check argument
	 * positions. defexpid is not set here and keeps "". The lists are stored by reference, so
	 * later changes to the caller's lists show through this object.
	 */
	public SellerHome(String Today_tamount, String Msgcount, String Waitorder_count, List<SellerHomeOrder> Waitorder,
			String Shippingorder_count, List<SellerHomeOrder> Shippingorder, String Refundorder_count, int isbiz, List<SellerHomeOrder> Refundorder){
		this.today_tamount=Today_tamount;
		this.msgcount=Msgcount;
		this.waitorder_count=Waitorder_count;
		this.waitorder=Waitorder;
		this.shippingorder_count=Shippingorder_count;
		this.shippingorder=Shippingorder;
		this.refundorder_count=Refundorder_count;
		this.refundorder=Refundorder;
		this.isbiz = isbiz;
	}
	
	
	public int getIsbiz() {
		return isbiz;
	}
	public void setIsbiz(int isbiz) {
		this.isbiz = isbiz;
	}
	public String getToday_tamount() {
		return today_tamount;
	}
	public void setToday_tamount(String Today_tamount) {
		this.today_tamount = Today_tamount;
	}	
	public String getMsgcount() {
		return msgcount;
	}
	public void setMsgcount(String Msgcount) {
		this.msgcount = Msgcount;
	}
	public String getWaitorder_count() {
		return waitorder_count;
	}
	public void setWaitorder_count(String Waitorder_count) {
		this.waitorder_count = Waitorder_count;
	}
	public List<SellerHomeOrder> getWaitorder() {
		return waitorder;
	}
	/**
	 * Replaces the list reference rather than copying entries; the same holds for the other two
	 * list setters.
	 */
	public void setWaitorder(List<SellerHomeOrder> Waitorder) {
		this.waitorder = Waitorder;
	}
	public String getShippingorder_count() {
		return shippingorder_count;
	}
	public void setShippingorder_count(String Shippingorder_count) {
		this.shippingorder_count = Shippingorder_count;
	}
	public List<SellerHomeOrder> getShippingorder() {
		return shippingorder;
	}
	public void setShippingorder(List<SellerHomeOrder> Shippingorder) {
		this.shippingorder = Shippingorder;
	}
	public String getRefundorder_count() {
		return refundorder_count;
	}
	public void setRefundorder_count(String Refundorder_count) {
		this.refundorder_count = Refundorder_count;
	}
	public List<SellerHomeOrder> getRefundorder() {
		return refundorder;
	}
	public void setRefundorder(List<SellerHomeOrder> Refundorder) {
		this.refundorder = Refundorder;
	}
	public String getDefexpid() {
		return defexpid;
	}
	public void setDefexpid(String defexpid) {
		this.defexpid = defexpid;
	}
	
}
