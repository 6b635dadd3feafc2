/*
 * Carries the full details of a single order as a plain serializable bean. Every scalar value is a
 * String that starts as the empty string, and the order's lines sit in a list of
 * MyOrderDetailItem. The class only stores and returns values, so no call order is needed, except
 * that items stays null until setItems is called. Callers either fill the object field by field
 * through the setters or use the 32-argument constructor, which covers only part of the fields;
 * the rest keep their defaults. Numbers, times and coordinates are all kept as text, so any
 * arithmetic or comparison is left to the code that reads them.
 */
package com.zc.tanchi1.common;

import java.io.Serializable;
import java.util.List;

/**
 * Implements Serializable so an instance can go whole through Java serialization; that works only
 * while the items list, if set, is itself serializable, and its MyOrderDetailItem elements are.
 */
public class MyOrderDetail implements Serializable{
    /**
     * success, code, msg and data sit beside the order fields in the same flat object, so one
     * instance holds both kinds of values; like every String field here they default to "" rather
     * than null.
     */
    private String success="";
    private String code="";
    private String msg="";
    private String data="";
    /**
     * id is not a parameter of the long constructor, so an object built that way returns "" from
     * getId until setId is called.
     */
    private String id="";
    private String orderno="";
    private String shopid="";
    private String mid="";
    private String orderdate="";
    private String orderhour="";
    private String linker="";
    private String mobile="";
    private String addressid="";
    private String address="";
    private String paywayid="";
    private String payway="";
    /**
     * These values and the later refundamount, couponfee and coinfee are held as text; code that
     * parses any of them as a number must handle the default "", on which Double.parseDouble
     * throws NumberFormatException.
     */
    private String tamount="";
    private String prefermoney="";
    private String shippingfee="";
    /**
     * shippingstate has no constructor parameter, because the long constructor goes straight from
     * Shippingfee to Paymoney, so it is set only through setShippingstate.
     */
    private String shippingstate="";
    private String paymoney="";
    private String oastate="";
    private String orderstate="";
    private String refundstate="";
    private String refundamount="";
    private String isreview="";
    /**
     * addtime, paytime and finnshedtime are stored exactly as the strings received, with no
     * parsing or format check, so sorting or comparing them depends on the text format the caller
     * supplies.
     */
    private String addtime="";
    private String paytime="";
    private String finnshedtime="";
    private String shippingid="";
    private String shippingcode="";
    private String shippingname="";
    private String paysn="";
    private String qrcode="";
    private String shopname="";
    private String reasontxt="";
    private String refundreason="";
    /**
     * shop_lng and shop_lat hold whatever text is set and return "" if never set; turning them
     * into numbers for any calculation is left to the caller.
     */
    private String shop_lng="";
    private String shop_lat="";
    private String deliveryway="";
    private String refstate="";
    private String refok="";
    private String shop_mobile="";
    private String shop_address="";
    private String exper_mobile="";
    private String couponfee="";
    private String mcid="";
    private String coinfee="";

    /**
     * refstate_name, reftime and refpaytime, like the other fields from reasontxt onward, are
     * filled only through their setters because the long constructor has no parameters for them.
     */
    private String refstate_name="";
    private String reftime="";
    private String refpaytime="";

    /**
     * Starts as null, unlike the String fields, so code that loops over getItems() on an object
     * whose setItems was never called gets a NullPointerException; setItems(null) has the same
     * effect.
     */
    private List<MyOrderDetailItem> items;


    /**
     * Leaves every String field at "" and items at null, so all values arrive later through the
     * setters.
     */
    public MyOrderDetail() {
    }

    /**
     * Assigns the 32 arguments to fields in the order listed; all are Strings, so swapping two
     * arguments still compiles, and callers must match this order exactly. A null argument stores
     * null in place of the "" default. Fields without a parameter here (id, shippingstate,
     * shippingname, reasontxt, refundreason, deliveryway, the shop_ and ref fields, exper_mobile,
     * couponfee, mcid, coinfee) keep "", and items stays null.
     */
    public MyOrderDetail(String Success, String Code, String Msg, String Data, String Orderno, String Shopid, String Mid, String Orderdate, String Orderhour, String Linker, String Mobile, String Addressid, String Address, String Paywayid, String Payway, String Tamount, String Prefermoney, String Shippingfee, String Paymoney, String Oastate, String Orderstate, String Refundstate, String Refundamount, String Isreview, String Addtime, String Paytime, String Finnshedtime, String Shippingid, String Shippingcode, String Paysn, String Qrcode, String Shopname) {
        this.success = Success;
        this.code = Code;
        this.msg = Msg;
        this.data = Data;
        this. orderno= Orderno;
        this.shopid = Shopid;
        this.mid = Mid;
        this. orderdate= Orderdate;
        this. orderhour= Orderhour;
        this.linker = Linker;
        this.mobile = Mobile;
        this. addressid= Addressid;
        this.address = Address;
        this. paywayid= Paywayid;
        this.payway = Payway;
        this.tamount = Tamount;
        this. prefermoney= Prefermoney;
        this. shippingfee= Shippingfee;
        this.paymoney = Paymoney;
        this. oastate= Oastate;
        this.orderstate = Orderstate;
        this. refundstate= Refundstate;
        this.refundamount = Refundamount;
        this. isreview= Isreview;
        this.addtime = Addtime;
        this.paytime = Paytime;
        this. finnshedtime= Finnshedtime;
        this.shippingid = Shippingid;
        this. shippingcode= Shippingcode;
        this.paysn = Paysn;
        this. qrcode= Qrcode;
        this.shopname = Shopname;
    }

    /**
     * refstate is separate from refstate_name, and nothing here keeps the two in step, so setting
     * one leaves the other unchanged.
     */
    public String getRefstate() {
        return refstate;
    }

    public void setRefstate(String refstate) {
        this.refstate = refstate;
    }

    public String getShop_mobile() {
        return shop_mobile;
    }

    public void setShop_mobile(String shop_mobile) {
        this.shop_mobile = shop_mobile;
    }

    public String getShop_address() {
        return shop_address;
    }

    public void setShop_address(String shop_address) {
        this.shop_address = shop_address;
    }

    public String getRefstate_name() {
        return refstate_name;
    }

    public void setRefstate_name(String refstate_name) {
        this.refstate_name = refstate_name;
    }

    public String getReftime() {
        return reftime;
    }

    public void setReftime(String reftime) {
        this.reftime = reftime;
    }

    public String getRefpaytime() {
        return refpaytime;
    }

    public void setRefpaytime(String refpaytime) {
        this.refpaytime = refpaytime;
    }


    public String getShop_lng() {
        return shop_lng;
    }

    public void setShop_lng(String shop_lng) {
        this.shop_lng = shop_lng;
    }

    public String getShop_lat() {
        return shop_lat;
    }

    public void setShop_lat(String shop_lat) {
        this.shop_lat = shop_lat;
    }

    public String getSuccess() {
        return success;
    }

    /**
     * Each setter stores the given reference as is, including null, so a getter returns a non-null
     * value only while its field is unset or was set to non-null.
     */
    public void setSuccess(String Success) {
        this.success = Success;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String Code) {
        this.code = Code;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String Msg) {
        this.msg = Msg;
    }

    public String getData() {
        return data;
    }

    public void setData(String Data) {
        this.data = Data;
    }

    public String getOrderno() {
        return orderno;
    }

    public void setOrderno(String Orderno) {
        this.orderno = Orderno;
    }

    public String getShopid() {
        return shopid;
    }

    public void setShopid(String Shopid) {
        this.shopid = Shopid;
    }

    public String getMid() {
        return mid;
    }

    public void setMid(String Mid) {
        this.mid = Mid;
    }

    public String getOrderdate() {
        return orderdate;
    }

    public void setOrderdate(String Orderdate) {
        this.orderdate = Orderdate;
    }

    public String getOrderhour() {
        return orderhour;
    }

    public void setOrderhour(String Orderhour) {
        this.orderhour = Orderhour;
    }

    public String getLinker() {
        return linker;
    }

    public void setLinker(String Linker) {
        this.linker = Linker;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String Mobile) {
        this.mobile = Mobile;
    }

    public String getAddressid() {
        return addressid;
    }

    public void setAddressid(String Addressid) {
        this.addressid = Addressid;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String Address) {
        this.address = Address;
    }

    public String getPaywayid() {
        return paywayid;
    }

    public void setPaywayid(String Paywayid) {
        this.paywayid = Paywayid;
    }

    public String getPayway() {
        return payway;
    }

    public void setPayway(String Payway) {
        this.payway = Payway;
    }

    public String getTamount() {
        return tamount;
    }

    public void setTamount(String Tamount) {
        this.tamount = Tamount;
    }

    public String getPrefermoney() {
        return prefermoney;
    }

    public void setPrefermoney(String Prefermoney) {
        this.prefermoney = Prefermoney;
    }

    public String getShippingfee() {
        return shippingfee;
    }

    public void setShippingfee(String Shippingfee) {
        this.shippingfee = Shippingfee;
    }

    public String getPaymoney() {
        return paymoney;
    }

    public void setPaymoney(String Paymoney) {
        this.paymoney = Paymoney;
    }

    public String getOastate() {
        return oastate;
    }

    public void setOastate(String Oastate) {
        this.oastate = Oastate;
    }

    public String getOrderstate() {
        return orderstate;
    }

    public void setOrderstate(String Orderstate) {
        this.orderstate = Orderstate;
    }

    public String getRefundstate() {
        return refundstate;
    }

    public void setRefundstate(String Refundstate) {
        this.refundstate = Refundstate;
    }

    public String getRefundamount() {
        return refundamount;
    }

    public void setRefundamount(String Refundamount) {
        this.refundamount = Refundamount;
    }

    public String getIsreview() {
        return isreview;
    }

    public void setIsreview(String Isreview) {
        this.isreview = Isreview;
    }

    public String getAddtime() {
        return addtime;
    }

    public void setAddtime(String Addtime) {
        this.addtime = Addtime;
    }

    public String getPaytime() {
        return paytime;
    }

    public void setPaytime(String Paytime) {
        this.paytime = Paytime;
    }

    /**
     * The getter and setter keep the field's spelling finnshedtime, so tools that map bean
     * properties by accessor name use that spelling too.
     */
    public String getFinnshedtime() {
        return finnshedtime;
    }

    public void setFinnshedtime(String Finnshedtime) {
        this.finnshedtime = Finnshedtime;
    }

    public String getShippingid() {
        return shippingid;
    }

    public void setShippingid(String Shippingid) {
        this.shippingid = Shippingid;
    }

    public String getShippingcode() {
        return shippingcode;
    }

    public void setShippingcode(String Shippingcode) {
        this.shippingcode = Shippingcode;
    }

    public String getPaysn() {
        return paysn;
    }

    public void setPaysn(String Paysn) {
        this.paysn = Paysn;
    }

    public String getQrcode() {
        return qrcode;
    }

    public void setQrcode(String Qrcode) {
        this.qrcode = Qrcode;
    }

    public String getShopname() {
        return shopname;
    }

    public void setShopname(String Shopname) {
        this.shopname = Shopname;
    }

    /**
     * Returns the stored list itself, not a copy, so adding or removing entries through it changes
     * this order's items directly.
     */
    public List<MyOrderDetailItem> getItems() {
        return items;
    }

    /**
     * Keeps the caller's list reference, so later changes the caller makes to that list show up
     * here; passing null restores the initial null state.
     */
    public void setItems(List<MyOrderDetailItem> items) {
        this.items = items;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getReasontxt() {
        return reasontxt;
    }

    public void setReasontxt(String reasontxt) {
        this.reasontxt = reasontxt;
    }

    public String getDeliveryway() {
        return deliveryway;
    }

    public void setDeliveryway(String deliveryway) {
        this.deliveryway = deliveryway;
    }

    public String getShippingname() {
        return shippingname;
    }

    public void setShippingname(String shippingname) {
        this.shippingname = shippingname;
    }

    public String getShippingstate() {
        return shippingstate;
    }

    public void setShippingstate(String shippingstate) {
        this.shippingstate = shippingstate;
    }

    public String getRefok() {
        return refok;
    }

    public void setRefok(String refok) {
        this.refok = refok;
    }

    public String getExper_mobile() {
        return exper_mobile;
    }

    public void setExper_mobile(String exper_mobile) {
        this.exper_mobile = exper_mobile;
    }

    public String getCouponfee() {
        return couponfee;
    }

    public void setCouponfee(String couponfee) {
        this.couponfee = couponfee;
    }

    public String getMcid() {
        return mcid;
    }

    public void setMcid(String mcid) {
        this.mcid = mcid;
    }

    public String getRefundreason() {
        return refundreason;
    }

    public void setRefundreason(String refundreason) {
        this.refundreason = refundreason;
    }

    public String getCoinfee() {
        return coinfee;
    }

    public void setCoinfee(String coinfee) {
        this.coinfee = coinfee;
    }
}
