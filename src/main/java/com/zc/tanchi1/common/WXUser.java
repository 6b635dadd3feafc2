/*
 * Holds a user profile as Strings, with privilege typed Object plus two further strings, json and
 * unionid. The no-arg constructor sets eight fields to "", and the positional constructor stores
 * its eight arguments. Both constructors leave json and unionid at their inline "", so only
 * setters change them.
 */
package com.zc.tanchi1.common;

import java.io.Serializable;

public class WXUser implements Serializable{
	
	
	private String openid;
	private String nickname;
	private String sex;
	private String province;
	private String  city;
	private String country;
	private String headimgurl;
	/**
	 * Declared as Object although the constructor takes a String. setPrivilege accepts any value,
	 * such as a list, so a caller of getPrivilege must check the runtime type before casting.
	 */
	private Object privilege = "";
	private String json = "";
	private String unionid = "";
	
	public WXUser() {
		super();
		openid="";
		nickname="";
		sex="";
		province="";
		city="";
		country="";
		headimgurl="";
		privilege="";
	}

	/**
	 * All eight parameters are Strings taken in order, so swapping Province and City compiles
	 * silently. Null arguments are stored as null.
	 */
	public WXUser(String Openid, String Nickname, String Sex, String Province, String City, String Country, String Headimgurl, String Privilege){
	openid= Openid;
	nickname= Nickname;
	sex= Sex;
	province= Province;
	city= City;
	country= Country;
	headimgurl= Headimgurl;
	privilege= Privilege;
	}

	 //Openid 	 		
	public String getOpenid() {
		return this.openid;	
	}
	public void setOpenid(String Openid) {
		openid= Openid;	
	}
	//Nickname 	 		
	public String getNickname() {
		return this.nickname;	
	}
	public void setNickname(String Nickname) {
		nickname= Nickname;	
	}
	//Sex 	 		
	public String getSex() {
		return this.sex;	
	}
	public void setSex(String Sex) {
		sex= Sex;	
	}
	//Province 	 		
	public String getProvince() {
		return this.province;	
	}
	public void setProvince(String Province) {
		province= Province;	
	}
	//City 	 		
	public String getCity() {
		return this.city;	
	}
	public void setCity(String City) {
		city= City;	
	}
	//Country 	 		
	public String getCountry() {
		return this.country;	
	}
	public void setCountry(String Country) {
		country= Country;	
	}
	//Headimgurl 	 		
	public String getHeadimgurl() {
		return this.headimgurl;	
	}
	public void setHeadimgurl(String Headimgurl) {
		headimgurl= Headimgurl;	
	}
	//Privilege 	 		
	public Object getPrivilege() {
		return this.privilege;	
	}
	public void setPrivilege(Object Privilege) {
		privilege= Privilege;	
	}
	public String getJson() {
		return json;
	}

	public void setJson(String json) {
		this.json = json;
	}
	public String getUnionid() {
		return unionid;
	}

	public void setUnionid(String unionid) {
		this.unionid = unionid;
	}
}
