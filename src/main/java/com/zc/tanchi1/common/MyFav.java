/*
 * Describes one favourite entry, either a shop or a product, with its name, logos, region fields,
 * add time and the poster's nick, face and signname. typeid says how to read itemid, and a
 * non-empty shopid marks the product case, so a reader should check both before treating itemid as
 * a shop or product id. Every field is a String that starts as "", and no setter checks or
 * converts its value. Because typeid and shopid are set separately, nothing here keeps them in
 * agreement.
 */
package com.zc.tanchi1.common;

public class MyFav {
	
	private String id="";
	/**
	 * Compared as text, for example "1".equals(getTypeid()) for a product entry; a blank ""
	 * matches neither code.
	 */
	private String typeid="";  //@ 0=店铺，1=商品
	private String shopid="";  //@ 不为空为商品
	private String itemid="";  //@ 店铺id或商品ID
	private String sortid="";  //@ 排序
	private String name="";
	private String logo = "";
	private String pid="";
	private String cid="";
	private String ctid="";
	private String tid="";
	private String province="";
	private String city="";
	private String county="";
	private String town="";
	/**
	 * Kept as text and never parsed here; strings in the stated fixed-width format compare
	 * lexically in time order, so String.compareTo can order them without parsing.
	 */
	private String addtime="";  //@ 格式(2018-01-12 01:02:07)
	private String content = "";
	private String thumb_logo = "";
	private String nick=""; //@ 发起人
	private String face=""; //@ 头像
	private String signname=""; //@ 商家签名
	
	public MyFav() {
	}
	
	/**
	 * Takes sixteen Strings in field order from id to addtime; because all share one type, swapped
	 * arguments still compile. content, thumb_logo, nick, face and signname are not set here and
	 * stay "".
	 */
	public MyFav(String Id,String Typeid,String Shopid,String Itemid,String Sortid,String Name,String Logo,String Pid,String Cid,String Ctid,
			     String Tid,String Province,String City,String County,String Town,
			     String Addtime) {
		this.id = Id;
		this.typeid = Typeid;
		this.shopid = Shopid;
		this.itemid = Itemid;
		this.sortid = Sortid;
		this.name = Name;
		this.logo = Logo;
		this.pid = Pid;
		this.cid = Cid;
		this.ctid = Ctid;
		this.tid = Tid;
		this.province = Province;
		this.city = City;
		this.county = County;
		this.town = Town;
		this.addtime = Addtime;
	}
	
	public String getId() {
		return this.id;
	}
	
	public void setId(String Id) {
		this.id = Id;
	}	

	public String getTypeid() {
		return this.typeid;
	}
	
	public void setTypeid(String Typeid) {
		this.typeid = Typeid;
	}
	
	public String getShopid() {
		return this.shopid;
	}
	
	public void setShopid(String Shopid) {
		this.shopid = Shopid;
	}	
	
	public String getItemid() {
		return this.itemid;
	}
	
	public void setItemid(String Itemid) {
		this.itemid = Itemid;
	}
	
	public String getSortid() {
		return this.sortid;
	}
	
	public void setSortid(String Sortid) {
		this.sortid = Sortid;
	}	

	public String getName() {
		return this.name;
	}
	
	public void setName(String Name) {
		this.name = Name;
	}
	
	public String getLogo() {
		return this.logo;
	}
	
	public void setLogo(String Logo) {
		this.logo = Logo;
	}
	
	public String getPid() {
		return this.pid;
	}
	
	public void setPid(String Pid) {
		this.pid = Pid;
	}	

	public String getCid() {
		return this.cid;
	}
	
	public void setCid(String Cid) {
		this.cid = Cid;
	}
	
	public String getCtid() {
		return this.ctid;
	}
	
	public void setCtid(String Ctid) {
		this.ctid = Ctid;
	}
	
	public String getTid() {
		return this.tid;
	}
	
	public void setTid(String Tid) {
		this.tid = Tid;
	}
	
	public String getProvince() {
		return this.province;
	}
	
	public void setProvince(String Province) {
		this.province = Province;
	}	

	public String getCity() {
		return this.city;
	}
	
	public void setCity(String City) {
		this.city = City;
	}
	
	public String getCounty() {
		return this.county;
	}
	
	public void setCounty(String County) {
		this.county = County;
	}
	
	public String getTown() {
		return this.town;
	}
	
	public void setTown(String Town) {
		this.town = Town;
	}
	
	public String getAddtime() {
		return this.addtime;
	}
	
	public void setAddtime(String Addtime) {
		this.addtime = Addtime;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getThum_logo() {
		return thumb_logo;
	}

	public void setThum_logo(String thum_logo) {
		this.thumb_logo = thum_logo;
	}

	public String getNick() {
		return nick;
	}

	public void setNick(String nick) {
		this.nick = nick;
	}

	public String getFace() {
		return face;
	}

	public void setFace(String face) {
		this.face = face;
	}

	public String getSignname() {
		return signname;
	}

	public void setSignname(String signname) {
		this.signname = signname;
	}

}
