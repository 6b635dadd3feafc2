/*
 * Groups the posts of one day under a postdate string, as one entry in the attach list of
 * FriendSpace; the date stays text and is never parsed here.
 */
package com.zc.tanchi1.common;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class FriendSpaceAttach implements Serializable {
	
	private String postdate="";  //@ 日期格式(2018-01-12)
	private List<FriendPostPhoto> postphoto = new ArrayList<>();
	
	public FriendSpaceAttach() {
	}
	
	/**
	 * Sets only postdate; the post list stays empty.
	 */
	public FriendSpaceAttach(String Postdate,String Postphoto) {
		this.postdate = Postdate;
	}
	
	public String getPostdate() {
		return this.postdate;
	}
	
	public void setPostdate(String Postdate) {
		this.postdate = Postdate;
	}

	public List<FriendPostPhoto> getPostphoto() {
		return postphoto;
	}

	public void setPostphoto(List<FriendPostPhoto> postphoto) {
		this.postphoto = postphoto;
	}	
	
}
