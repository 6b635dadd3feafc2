/*
 * WeChat identifiers. APP_ID is used for SDK registration and callback handling, and the _LOGIN
 * pair is used to build the OAuth token request in WXEntryActivity.
 */
package com.zc.tanchi1.wxapi;

public class Constants {
	
	public static final String APP_ID = "YOUR_WX_APP_ID";
	
	public static final String APP_ID_LOGIN = "YOUR_WX_APP_ID";
	
	public static final String SECRET = "YOUR_WX_APP_SECRET";
	
	public static final String SECRET_LOGIN = "YOUR_WX_APP_SECRET";
	
	public static final String API_KEY = "YOUR_WX_API_KEY";
	
	public static final String MCH_ID = "YOUR_WX_MCH_ID";
}
