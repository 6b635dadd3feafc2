package com.zc.tanchi1.common;

/**
 * Promotion row of activity.php.
 */
public class Event {
	
	private String id = "";
	private String cover = "";  //@ 横幅图片

	public String getId() {
		return id;
	}

	public String getCover() {
		return cover;
	}

}
