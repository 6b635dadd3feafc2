/*
 * Holds one post in a friend's space: its text, a list of photo entries, a review count, a sort
 * key, an add time and the fields of a linked food entry. Every String field starts as "" and the
 * photo list starts empty, so getters return null only after a setter or constructor is handed
 * null. Posts sit in the postphoto list of FriendSpaceAttach. Java serialization of a post that
 * holds photos also needs every FriendPhoto in the list to be Serializable.
 */
package com.zc.tanchi1.common;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class FriendPostPhoto implements Serializable {
	
	private String id="";
	private String typeid="";
	private String content="";
	private List<FriendPhoto> photo = new ArrayList<>();
	private String reviewnum="";
	private String sortid="";
	private String addtime="";
	private String foodid="";  //@  美食id
	private String foodname="";  //@  美食名称
	private String foodcover="";  //@  美食图片
	private String foodintro="";  //@  美食描述
	
	public FriendPostPhoto() {
	}
	
	/**
	 * Assigns only id, content, reviewnum, sortid and addtime, in that argument order; typeid, the
	 * photo list and the four food fields keep their initial values.
	 */
	public FriendPostPhoto(String Id,String Content,String Photo,String Reviewnum,String Sortid,String Addtime) {
		this.id = Id;
		this.content = Content;
		this.reviewnum = Reviewnum;
		this.sortid = Sortid;
		this.addtime = Addtime;
	}
	
	public String getId() {
		return this.id;
	}
	
	public void setId(String Id) {
		this.id = Id;
	}
	
	public String getContent() {
		return this.content;
	}
	
	public void setContent(String Content) {
		this.content = Content;
	}	

	public String getReviewnum() {
		return this.reviewnum;
	}
	
	public void setReviewnum(String Reviewnum) {
		this.reviewnum = Reviewnum;
	}
	
	public String getSortid() {
		return this.sortid;
	}
	
	public void setSortid(String Sortid){
		this.sortid = Sortid;
	}
	
	public String getAddtime() {
		return this.addtime;
	}
	
	public void setAddtime(String Addtime) {
		this.addtime = Addtime;
	}

	/**
	 * Returns the stored list itself, so adding to it changes this post.
	 */
	public List<FriendPhoto> getPhoto() {
		return photo;
	}

	/**
	 * Stores the caller's list by reference; passing null makes getPhoto return null.
	 */
	public void setPhoto(List<FriendPhoto> photo) {
		this.photo = photo;
	}

	public String getTypeid() {
		return typeid;
	}

	public void setTypeid(String typeid) {
		this.typeid = typeid;
	}

	public String getFoodid() {
		return foodid;
	}

	public void setFoodid(String foodid) {
		this.foodid = foodid;
	}

	public String getFoodname() {
		return foodname;
	}

	public void setFoodname(String foodname) {
		this.foodname = foodname;
	}

	public String getFoodcover() {
		return foodcover;
	}

	public void setFoodcover(String foodcover) {
		this.foodcover = foodcover;
	}

	public String getFoodintro() {
		return foodintro;
	}

	public void setFoodintro(String foodintro) {
		this.foodintro = foodintro;
	}

}
