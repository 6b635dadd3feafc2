/*
 * Describes a friend's space page by id, nick, face, sign, fzbg, a photo count, a state and a shop
 * id. It also holds attach, a list of FriendSpaceAttach groups, so the data nests from FriendSpace
 * to FriendSpaceAttach to FriendPostPhoto to FriendPhoto. The count is a String, so code that does
 * arithmetic with it must parse it and handle the "" default.
 */
package com.zc.tanchi1.common;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class FriendSpace implements Serializable {
	
	private String id="";
	private String nick="";
	private String face="";
	private String sign="";
	private String fzbg="";
	private String count="";  //@ 相冊的照片總數。
	private String stateid="";  //@ 用戶狀態
	private String shopid="";  //@ 商家會員時，商家id
	private List<FriendSpaceAttach> attach = new ArrayList<>(); //附件

	public FriendSpace() {
	}
	
	/**
	 * Assigns id, nick, face, fzbg and count; sign, stateid, shopid and the attach list keep their
	 * defaults.
	 */
	public FriendSpace(String Id,String Nick,String Face,String Fzbg,String Count,String Attach) {
		this.id = Id;
		this.nick = Nick;
		this.face = Face;
		this.fzbg = Fzbg;
		this.count = Count;
	}
	
	public String getId() {
		return this.id;
	}
	
	public void setId(String Id) {
		this.id = Id;
	}	

	public String getNick() {
		return this.nick;
	}
	
	public void setNick(String Nick) {
		this.nick = Nick;
	}	
	
	public String getFace() {
		return this.face;
	}
	
	public void setFace(String Face) {
		this.face = Face;
	}	
	
	public String getFzbg() {
		return this.fzbg;
	}
	
	public void setFzbg(String Fzbg) {
		this.fzbg = Fzbg;
	}	
	
	public String getCount() {
		return this.count;
	}
	
	public void setCount(String Count) {
		this.count = Count;
	}

	public List<FriendSpaceAttach> getAttach() {
		return attach;
	}

	/**
	 * Stores the given list by reference, so the caller's later changes show through getAttach.
	 */
	public void setAttach(List<FriendSpaceAttach> attach) {
		this.attach = attach;
	}

	public String getSign() {
		return sign;
	}

	public void setSign(String sign) {
		this.sign = sign;
	}

	public String getStateid() {
		return stateid;
	}

	public void setStateid(String stateid) {
		this.stateid = stateid;
	}

	public String getShopid() {
		return shopid;
	}

	public void setShopid(String shopid) {
		this.shopid = shopid;
	}

}
