package com.zc.tanchi1.common;

import java.io.Serializable;

/**
 * Dish of a promotion (now_food / coming_food of activityinfo.php). tag is copied from the
 * promotion by the detail screen.
 */
public class EventDetailItem implements Serializable {
	
	private String foodid = "";
	private String foodname = "";
	private String cover = "";
	private String price = "";  //@ 原价
	private String saleprice = "";  //@ 活动价
	private String tag = "";

	public String getFoodid() {
		return foodid;
	}

	public String getFoodname() {
		return foodname;
	}

	public String getCover() {
		return cover;
	}

	public String getPrice() {
		return price;
	}

	public String getSaleprice() {
		return saleprice;
	}

	public String getTag() {
		return tag;
	}

	public void setTag(String tag) {
		this.tag = tag;
	}

}
