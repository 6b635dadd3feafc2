/*
 * Holds one ordered item as seven Strings (its ids, name, logo, price, qty and unit name) and is
 * the element type of SellerOrderDetail's item list. The no-arg constructor sets all seven to "",
 * and the positional constructor stores its arguments as given, null included.
 */
package com.zc.tanchi1.common;

import java.io.Serializable;

public class SellerOrderFood implements Serializable {

	private String id;
	private String foodid;
	private String foodname;
	private String logo;
	private String price;
	private String qty;
	private String unitname;
	
	public SellerOrderFood() {
		super();
		id="";
		foodid="";
		foodname="";
		logo="";
		price="";
		qty="";
		unitname="";
	}
	/**
	 * price and qty are text. A line total, such as price "12.5" times qty "2" giving 25, has to
	 * be computed by a caller after parsing both, and "" will not parse.
	 */
	public SellerOrderFood(String Id, String Foodid, String Foodname, String Logo, String Price, String Qty, String Unitname){
	id= Id;
	foodid= Foodid;
	foodname= Foodname;
	logo= Logo;
	price= Price;
	qty= Qty;
	unitname= Unitname;
	}

	 //Id 	 		
	public String getId() {
		return this.id;	
	}
	public void setId(String Id) {
		id= Id;	
	}
	//Foodid 	 		
	public String getFoodid() {
		return this.foodid;	
	}
	public void setFoodid(String Foodid) {
		foodid= Foodid;	
	}
	//Foodname 	 		
	public String getFoodname() {
		return this.foodname;	
	}
	public void setFoodname(String Foodname) {
		foodname= Foodname;	
	}
	//Logo 	 		
	public String getLogo() {
		return this.logo;	
	}
	public void setLogo(String Logo) {
		logo= Logo;	
	}
	//Price 	 		
	public String getPrice() {
		return this.price;	
	}
	public void setPrice(String Price) {
		price= Price;	
	}
	//Qty 	 		
	public String getQty() {
		return this.qty;	
	}
	public void setQty(String Qty) {
		qty= Qty;	
	}
	//Unitname 	 		
	public String getUnitname() {
		return this.unitname;	
	}
	public void setUnitname(String Unitname) {
		unitname= Unitname;	
	}

}
