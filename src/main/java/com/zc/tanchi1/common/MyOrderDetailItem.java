/*
 * Holds one line of an order detail as six String fields that default to "", with no logic beyond
 * storing them.
 */
package com.zc.tanchi1.common;

import java.io.Serializable;

public class MyOrderDetailItem implements Serializable{
    private String foodid="";
    private String foodname="";
    private String foodpic="";
    private String price="";
    private String qty="";
    private String unitname="";

    public MyOrderDetailItem() {
    }

    /**
     * The third argument, Cover, is stored in foodpic, and getCover and setCover read and write
     * that same field, so the bean property is cover while the field is foodpic.
     */
    public MyOrderDetailItem(String Foodid, String Foodname, String Cover, String Price, String Qty, String Unitname) {
        this.foodid = Foodid;
        this. foodname= Foodname;
       this. foodpic= Cover;
        this.price = Price;
        this.qty = Qty;
        this. unitname= Unitname;
    }

    public String getFoodid() {
        return foodid;
    }

    public void setFoodid(String Foodid) {
        this.foodid = Foodid;
    }

    public String getFoodname() {
        return foodname;
    }

    public void setFoodname(String Foodname) {
        this.foodname = Foodname;
    }

    /**
     * Returns foodpic; there is no getFoodpic, so code mapping by property name must use cover.
     */
    public String getCover() {
        return foodpic;
    }

    public void setCover(String Cover) {
        this.foodpic = Cover;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String Price) {
        this.price = Price;
    }

    public String getQty() {
        return qty;
    }

    public void setQty(String Qty) {
        this.qty = Qty;
    }

    public String getUnitname() {
        return unitname;
    }

    public void setUnitname(String Unitname) {
        this.unitname = Unitname;
    }
}
