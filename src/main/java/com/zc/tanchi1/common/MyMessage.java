/*
 * Represents one message in a member's inbox: its type code, the sender member or shop, the sender
 * name, content, time, read and audit states, recipient ids, an optional order link, and two
 * flags. Status fields are text codes, so checks go through string comparison, such as
 * "2".equals(getIsread()) for a read message. Setters store whatever they get, so the rule in the
 * field comments about frommid and fromshopid is left to the code that fills them.
 */
package com.zc.tanchi1.common;

import java.io.Serializable;

public class MyMessage implements Serializable {
	
	private String id="";  //@ 消息Id
	private String typeid="";  //@ 消息分类('1'=系统类型, '2'=与我相关, '3'=个人私信,'11'=好友消息) 11当tomid=''时及frommid！=''时，为陌生人请求加好友的消息
	private String frommid="";  //@ 发送人员Id fromid和fromshopid不能同时为''
	private String fromshopid="";  //@ 发送商家Id fromid和fromshopid不能同时为''
	private String fromname="";  //@ 发送人员或商家名称
	private String content="";  //@ 消息内容
	private String addtime="";  //@ 格式(2018-01-12 01:02:07)
	/**
	 * A blank "" here matches neither code, so a check for "2" alone counts an unset message as
	 * not read.
	 */
	private String isread="";  //@ 是否已读('1'=未读, '2'=已读)
	private String audit="";  //@ 审核状态, '1'=待审核, '2'=审核通过, '3'=未通过
	private String tomid="";
	private String toshopid="";
	private String orderid="";
	private String orderno="";

	/**
	 * Both flags are plain booleans that default to false; the accessors isEdit, setEdit,
	 * isChecked and setChecked expose them under the bean property names edit and checked.
	 */
	private boolean isEdit = false;  //@ app端用
	private boolean isChecked = false;
	
	public MyMessage() {
	}
	
	/**
	 * Fills the nine fields from id to audit in argument order; tomid, toshopid, orderid, orderno
	 * and both flags keep their defaults.
	 */
	public MyMessage(String Id,String Typeid,String Frommid,String Fromshopid,String Fromname,String Content,
			         String Addtime,String Isread,String Audit) {
		this.id = Id;
		this.typeid = Typeid;
		this.frommid = Frommid;
		this.fromshopid = Fromshopid;
		this.fromname = Fromname;
		this.content = Content;
		this.addtime = Addtime;
		this.isread = Isread;
		this.audit = Audit;
	}
	
	public String getId() {
		return this.id;
	}
	
	public void setId(String Id) {
		this.id = Id;
	}	

	public String getTypeid() {
		return this.typeid;
	}
	
	public void setTypeid(String Typeid) {
		this.typeid = Typeid;
	}
	
	public String getFrommid() {
		return this.frommid;
	}
	
	public void setFrommid(String Frommid) {
		this.frommid = Frommid;
	}

	public String getFromshopid() {
		return this.fromshopid;
	}
	
	public void setFromshopid(String Fromshopid) {
		this.fromshopid = Fromshopid;
	}
	
	public String getFromname() {
		return this.fromname;
	}
	
	public void setFromname(String Fromname) {
		this.fromname = Fromname;
	}

	public String getContent() {
		return this.content;
	}
	
	public void setContent(String Content) {
		this.content = Content;
	}
	
	public String getAddtime() {
		return this.addtime;
	}
	
	public void setAddtime(String Addtime) {
		this.addtime = Addtime;
	}
	
	public String getIsread() {
		return this.isread;
	}
	
	public void setIsread(String Isread) {
		this.isread = Isread;
	}
	
	public String getAudit() {
		return this.audit;
	}
	
	public void setAudit(String Audit) {
		this.audit = Audit;
	}

	public boolean isEdit() {
		return isEdit;
	}

	public void setEdit(boolean edit) {
		isEdit = edit;
	}

	public boolean isChecked() {
		return isChecked;
	}

	public void setChecked(boolean checked) {
		isChecked = checked;
	}

	public String getTomid() {
		return tomid;
	}

	public void setTomid(String tomid) {
		this.tomid = tomid;
	}

	public String getToshopid() {
		return toshopid;
	}

	public void setToshopid(String toshopid) {
		this.toshopid = toshopid;
	}

	public String getOrderid() {
		return orderid;
	}

	public void setOrderid(String orderid) {
		this.orderid = orderid;
	}

	public String getOrderno() {
		return orderno;
	}

	public void setOrderno(String orderno) {
		this.orderno = orderno;
	}

}
