/*
 * Holds a token record as six Strings: access_token, expires_in, refresh_token, openid, scope and
 * unionid. The no-arg constructor sets all six to "", and the positional constructor stores its
 * six arguments as given, null included.
 */
package com.zc.tanchi1.common;

import java.io.Serializable;

public class WXToken implements Serializable {

	
	private String access_token;
	/**
	 * expires_in is kept as text, so any use as a number needs a parse in the caller, and the ""
	 * left by the no-arg constructor will not parse.
	 */
	private String expires_in;
	private String refresh_token;
	private String openid;
	private String scope;
	private String  unionid;
	
	public WXToken() {
		super();
		access_token="";
		expires_in="";
		refresh_token="";
		openid="";
		scope="";
		unionid="";
	}

	/**
	 * All six parameters are Strings taken by position, so swapping Access_token and Refresh_token
	 * compiles and stores each in the other's field.
	 */
	public WXToken(String Access_token, String Expires_in, String Refresh_token, String Openid, String Scope, String Unionid){
	access_token= Access_token;
	expires_in= Expires_in;
	refresh_token= Refresh_token;
	openid= Openid;
	scope= Scope;
	unionid = Unionid;
	}

	 //Access_token 	 		
	public String getAccess_token() {
		return this.access_token;	
	}
	public void setAccess_token(String Access_token) {
		access_token= Access_token;	
	}
	//Expires_in 	 		
	public String getExpires_in() {
		return this.expires_in;	
	}
	public void setExpires_in(String Expires_in) {
		expires_in= Expires_in;	
	}
	//Refresh_token 	 		
	public String getRefresh_token() {
		return this.refresh_token;	
	}
	public void setRefresh_token(String Refresh_token) {
		refresh_token= Refresh_token;	
	}
	//Openid 	 		
	public String getOpenid() {
		return this.openid;	
	}
	public void setOpenid(String Openid) {
		openid= Openid;	
	}
	//Scope 	 		
	public String getScope() {
		return this.scope;	
	}
	public void setScope(String Scope) {
		scope= Scope;	
	}
	//Unionid
	public String getUnionid() {
		return unionid;
	}

	public void setUnionid(String unionid) {
		this.unionid = unionid;
	}
}
