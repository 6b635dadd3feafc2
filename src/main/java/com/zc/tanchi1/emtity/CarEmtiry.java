/*
 * Plain bean holding a food id and a food count, both kept as strings, with a getter and setter
 * for each.
 */
package com.zc.tanchi1.emtity;

public class CarEmtiry {
	private String foodid;
	private String foodnum;
	public String getFoodid() {
		return foodid;
	}

	public void setFoodid(String foodid) {
		this.foodid = foodid;
	}

	public String getFoodnum() {
		return foodnum;
	}

	public void setFoodnum(String foodnum) {
		this.foodnum = foodnum;
	}

}
