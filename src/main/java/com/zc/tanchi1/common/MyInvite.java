/*
 * Holds a member's invite data: the QR code and link, the count and the cash and points totals of
 * successful invites, a remark, and an isopen code with its text. All values are Strings starting
 * as "". Only the remark getter transforms its value; every other getter returns what was stored.
 */
package com.zc.tanchi1.common;

import java.io.Serializable;

public class MyInvite implements Serializable {
	
	private String invite_qrcode="";  //@ 邀请二维码
	private String invite_url="";  //@ 超链接
	private String invite_count="";  //@ 已成功邀请好友的总人数
	private String invite_tmoney="";  //@ 已成功邀请好友的现金总额
	private String invite_tcoin = ""; //@ 已成功邀请好友的积分总额
	private String invite_remark="";  //@ 备注
	private String isopen=""; //@ 是否开启推荐领取0=关闭;1=开启;2=微信公众号
	private String isopen_txt="";



	public MyInvite() {
	}
	
	public MyInvite(String Invite_qrcode,String Invite_url,String Invite_count,String Invite_tmoney) {
		this.invite_qrcode = Invite_qrcode;
		this.invite_url = Invite_url;
		this.invite_count = Invite_count;
		this.invite_tmoney = Invite_tmoney;
	}

	public String getInvite_tcoin() {
		return invite_tcoin;
	}

	public void setInvite_tcoin(String invite_tcoin) {
		this.invite_tcoin = invite_tcoin;
	}

	/**
	 * On every read, turns each two-character sequence of a backslash and n into a real line
	 * break, leaving the stored field unchanged; the Java literal "a\\nb" comes back as a, a
	 * newline, then b. Setting the remark to null makes this getter throw NullPointerException.
	 */
	public String getInvite_remark() {
		return this.invite_remark.replace("\\n","\n");
	}

	public void setInvite_remark(String invite_remark) {
		this.invite_remark = invite_remark;
	}

	public String getInvite_qrcode() {
		return this.invite_qrcode;
	}
	
	public void setInvite_qrcode(String Invite_qrcode) {
		this.invite_qrcode = Invite_qrcode;
	}	

	public String getInvite_url() {
		return this.invite_url;
	}
	
	public void setInvite_url(String Invite_url) {
		this.invite_url = Invite_url;
	}
	
	public String getInvite_count() {
		return this.invite_count;
	}
	
	public void setInvite_count(String Invite_count) {
		this.invite_count = Invite_count;
	}

	public String getInvite_tmoney() {
		return this.invite_tmoney;
	}
	
	public void setInvite_tmoney(String Invite_tmoney) {
		this.invite_tmoney = Invite_tmoney;
	}
	public String getIsopen() {
		return isopen;
	}

	public void setIsopen(String isopen) {
		this.isopen = isopen;
	}
	public String getIsopen_txt() {
		return isopen_txt;
	}

	public void setIsopen_txt(String isopen_txt) {
		this.isopen_txt = isopen_txt;
	}


}
