/*
 * Mutable holder for one row of the personal friend-zone list. Each field starts as "" and is
 * copied in through the setters from a post. The photo URLs go into a list the object owns from
 * construction.
 */
package com.zc.tanchi1.common;

import java.util.ArrayList;
import java.util.List;

/**
 * Row of the personal friend-zone page, built from a FriendPostPhoto. time is set on the first
 * post of a day only; photos holds the photo URLs.
 */
public class FriendzonePersonalInfo {
	
	/**
	 * Stays "" on every post but the first of its day, so a row can test time.isEmpty() to decide
	 * whether to draw a date heading.
	 */
	private String time = "";
	private String id = "";
	private String typeid = "";
	private String content = "";
	private String foodid = "";
	private String foodname = "";
	private String foodintro = "";
	private String foodcover = "";
	private List<String> photos = new ArrayList<String>();

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getTypeid() {
		return typeid;
	}

	public void setTypeid(String typeid) {
		this.typeid = typeid;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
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

	public String getFoodintro() {
		return foodintro;
	}

	public void setFoodintro(String foodintro) {
		this.foodintro = foodintro;
	}

	public String getFoodcover() {
		return foodcover;
	}

	public void setFoodcover(String foodcover) {
		this.foodcover = foodcover;
	}

	/**
	 * No setter exists: callers add URLs straight to this returned list, which is the object's own
	 * field, so additions are kept in the object.
	 */
	public List<String> getPhotos() {
		return photos;
	}

}
