/*
 * Holds one account as Strings: session mid and token, login and profile fields, contact and
 * location data, password and salt, seller flags, shop and related fields, and a list of
 * FriendPhoto attachments. The no-arg constructor sets the 32 core fields to "", and the long
 * constructor copies its 32 arguments by position. Neither constructor touches the fields with
 * inline initializers, shopid through coin plus attach, so only setters change them. The isseller
 * field is exposed through two accessor pairs that share it.
 */
package com.zc.tanchi1.common;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Serializing a User also writes its attach list, so every FriendPhoto in that list must be
 * serializable, or writing the User throws.
 */
public class User implements Serializable {

	/**
	 * Fields from here through sellstatus have no initializer and are null until a constructor
	 * runs. Both constructors assign all 32 of them: the no-arg one sets "" and the long one
	 * stores whatever was passed.
	 */
	private String session_mid;
	private String session_mtoken;
	private String mid;
	private String typeid;
	private String username;
	private String password;
	private String nick;
	private String truename;
	private String face;
	private String sex;
	private String birthday;
	/**
	 * Any arithmetic on integral, loginnum or favnum needs a parse, add and format step in the
	 * caller, since all three are Strings, and the "" left by the no-arg constructor will not
	 * parse.
	 */
	private String integral;
	private String email;
	private String mobile;
	private String tel;
	private String qq;
	private String idnum;
	private String idnumpic;
	private String healthpic;
	private String vocation;
	private String sign;
	private String province;
	private String city;
	private String county;
	private String town;
	private String salt;
	private String loginnum;
	private String regtime;
	private String srcfrom;
	private String favnum;
	private String isseller;
	private String sellstatus;
	/**
	 * Neither constructor assigns these fields, so a User built either way reads "" here until the
	 * matching setter runs.
	 */
	private String shopid = "";
	private String fmid = "";
	private String fmobile = "";
	private String content = "";
	private String id = "";
	private String stateid = "";
	private String wx_mid = "";
	private String wx_status = "";
	private String coin = "";
	/**
	 * attach starts as an empty mutable list and no constructor replaces it, so callers can add to
	 * getAttach() on any new instance.
	 */
	private List<FriendPhoto> attach=new ArrayList<FriendPhoto>();
	
	/**
	 * After this constructor no getter returns null: the 32 core fields are "", the
	 * inline-initialized ones already were, and attach is an empty list.
	 */
	public User() {
		super();
		session_mid="";
		session_mtoken="";
		mid="";
		typeid="";
		username="";
		password="";
		nick="";
		truename="";
		face="";
		sex="";
		birthday="";
		integral="";
		email="";
		mobile="";
		tel="";
		qq="";
		idnum="";
		idnumpic="";
		healthpic="";
		vocation="";
		sign="";
		province="";
		city="";
		county="";
		town="";
		salt="";
		loginnum="";
		regtime="";
		srcfrom="";
		favnum="";
		isseller="";
		sellstatus="";
	}

	/**
	 * Every parameter is a String stored by position, so swapped arguments still compile and land
	 * in the wrong fields. Iseller fills the isseller field, and null arguments are stored as
	 * null.
	 */
	public User(String Session_mid, 
			String Session_mtoken, 
			String Mid, 
			String Typeid, 
			String Username, 
			String Password, 
			String Nick, 
			String Truename, 
			String Face, 
			String Sex, 
			String Birthday, 
			String Integral, 
			String Email, 
			String Mobile, 
			String Tel, 
			String Qq, 
			String Idnum, 
			String Idnumpic, 
			String Healthpic, 
			String Vocation, 
			String Sign, 
			String Province, 
			String City, 
			String County, 
			String Town, 
			String Salt, 
			String Loginnum, 
			String Regtime, 
			String Srcfrom, 
			String Favnum, 
			String Iseller, 
			String Sellstatus){
	session_mid= Session_mid;
	session_mtoken= Session_mtoken;
	mid= Mid;
	typeid= Typeid;
	username= Username;
	password= Password;
	nick= Nick;
	truename= Truename;
	face= Face;
	sex= Sex;
	birthday= Birthday;
	integral= Integral;
	email= Email;
	mobile= Mobile;
	tel= Tel;
	qq= Qq;
	idnum= Idnum;
	idnumpic= Idnumpic;
	healthpic= Healthpic;
	vocation= Vocation;
	sign= Sign;
	province= Province;
	city= City;
	county= County;
	town= Town;
	salt= Salt;
	loginnum= Loginnum;
	regtime= Regtime;
	srcfrom= Srcfrom;
	favnum= Favnum;
	isseller= Iseller;
	sellstatus= Sellstatus;
	}

	 //Session_mid 	 		
	public String getSession_mid() {
		return this.session_mid;	
	}
	public void setSession_mid(String Session_mid) {
		session_mid= Session_mid;	
	}
	//Session_mtoken 	 		
	public String getSession_mtoken() {
		return this.session_mtoken;	
	}
	public void setSession_mtoken(String Session_mtoken) {
		session_mtoken= Session_mtoken;	
	}
	//Mid 	 		
	public String getMid() {
		return this.mid;	
	}
	public void setMid(String Mid) {
		mid= Mid;	
	}
	//Typeid 	 		
	public String getTypeid() {
		return this.typeid;	
	}
	public void setTypeid(String Typeid) {
		typeid= Typeid;	
	}
	//Username 	 		
	public String getUsername() {
		return this.username;	
	}
	public void setUsername(String Username) {
		username= Username;	
	}
	//Password 	 		
	public String getPassword() {
		return this.password;	
	}
	public void setPassword(String Password) {
		password= Password;	
	}
	//Nick 	 		
	public String getNick() {
		return this.nick;	
	}
	public void setNick(String Nick) {
		nick= Nick;	
	}
	//Truename 	 		
	public String getTruename() {
		return this.truename;	
	}
	public void setTruename(String Truename) {
		truename= Truename;	
	}
	//Face 	 		
	public String getFace() {
		return this.face;	
	}
	public void setFace(String Face) {
		face= Face;	
	}
	//Sex 	 		
	public String getSex() {
		return this.sex;	
	}
	public void setSex(String Sex) {
		sex= Sex;	
	}
	//Birthday 	 		
	public String getBirthday() {
		return this.birthday;	
	}
	public void setBirthday(String Birthday) {
		birthday= Birthday;	
	}
	//Integral 	 		
	public String getIntegral() {
		return this.integral;	
	}
	public void setIntegral(String Integral) {
		integral= Integral;	
	}
	//Email 	 		
	public String getEmail() {
		return this.email;	
	}
	public void setEmail(String Email) {
		email= Email;	
	}
	//Mobile 	 		
	public String getMobile() {
		return this.mobile;	
	}
	public void setMobile(String Mobile) {
		mobile= Mobile;	
	}
	//Tel 	 		
	public String getTel() {
		return this.tel;	
	}
	public void setTel(String Tel) {
		tel= Tel;	
	}
	//Qq 	 		
	public String getQq() {
		return this.qq;	
	}
	public void setQq(String Qq) {
		qq= Qq;	
	}
	//Idnum 	 		
	public String getIdnum() {
		return this.idnum;	
	}
	public void setIdnum(String Idnum) {
		idnum= Idnum;	
	}
	//Idnumpic 	 		
	public String getIdnumpic() {
		return this.idnumpic;	
	}
	public void setIdnumpic(String Idnumpic) {
		idnumpic= Idnumpic;	
	}
	//Healthpic 	 		
	public String getHealthpic() {
		return this.healthpic;	
	}
	public void setHealthpic(String Healthpic) {
		healthpic= Healthpic;	
	}
	//Vocation 	 		
	public String getVocation() {
		return this.vocation;	
	}
	public void setVocation(String Vocation) {
		vocation= Vocation;	
	}
	//Sign 	 		
	public String getSign() {
		return this.sign;	
	}
	public void setSign(String Sign) {
		sign= Sign;	
	}
	//Province 	 		
	public String getProvince() {
		return this.province;	
	}
	public void setProvince(String Province) {
		province= Province;	
	}
	//City 	 		
	public String getCity() {
		return this.city;	
	}
	public void setCity(String City) {
		city= City;	
	}
	//County 	 		
	public String getCounty() {
		return this.county;	
	}
	public void setCounty(String County) {
		county= County;	
	}
	//Town 	 		
	public String getTown() {
		return this.town;	
	}
	public void setTown(String Town) {
		town= Town;	
	}
	//Salt 	 		
	public String getSalt() {
		return this.salt;	
	}
	public void setSalt(String Salt) {
		salt= Salt;	
	}
	//Loginnum 	 		
	public String getLoginnum() {
		return this.loginnum;	
	}
	public void setLoginnum(String Loginnum) {
		loginnum= Loginnum;	
	}
	//Regtime 	 		
	public String getRegtime() {
		return this.regtime;	
	}
	public void setRegtime(String Regtime) {
		regtime= Regtime;	
	}
	//Srcfrom 	 		
	public String getSrcfrom() {
		return this.srcfrom;	
	}
	public void setSrcfrom(String Srcfrom) {
		srcfrom= Srcfrom;	
	}
	//Favnum 	 		
	public String getFavnum() {
		return this.favnum;	
	}
	public void setFavnum(String Favnum) {
		favnum= Favnum;	
	}
	//Iseller 	 		
	public String getIseller() {
		// getIseller/setIseller and getIsseller/setIsseller further down all read and write the
		// one isseller field, so a value set through either pair is visible through the other.
		// JavaBeans introspection sees two properties, iseller and isseller, over that single
		// field.
		return this.isseller;	
	}
	public void setIseller(String Iseller) {
		isseller= Iseller;	
	}
	//Sellstatus 	 		
	public String getSellstatus() {
		return this.sellstatus;	
	}
	public void setSellstatus(String Sellstatus) {
		sellstatus= Sellstatus;	
	}
	/**
	 * This is the second accessor pair for the same field as getIseller, so a rename or type
	 * change to isseller has to update both pairs.
	 */
	public String getIsseller() {
		return isseller;
	}
	public void setIsseller(String isseller) {
		this.isseller = isseller;
	}
	public String getShopid() {
		return shopid;
	}
	public void setShopid(String shopid) {
		this.shopid = shopid;
	}
	public String getFmid() {
		return fmid;
	}
	public void setFmid(String fmid) {
		this.fmid = fmid;
	}
	public String getFmobile() {
		return fmobile;
	}
	public void setFmobile(String fmobile) {
		this.fmobile = fmobile;
	}
	public String getContent() {
		return content;
	}
	public void setContent(String content) {
		this.content = content;
	}
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getStateid() {
		return stateid;
	}
	public void setStateid(String stateid) {
		this.stateid = stateid;
	}
	/**
	 * Returns the live list, so changes made through it alter this User's attachments directly.
	 */
	public List<FriendPhoto> getAttach() {
		return attach;
	}
	/**
	 * Stores the given reference without copying. Passing null makes getAttach return null, and
	 * later changes to the caller's list are shared.
	 */
	public void setAttach(List<FriendPhoto> attach) {
		this.attach = attach;
	}
	public String getWx_mid() {
		return wx_mid;
	}

	public void setWx_mid(String wx_mid) {
		this.wx_mid = wx_mid;
	}

	public String getWx_status() {
		return wx_status;
	}

	public void setWx_status(String wx_status) {
		this.wx_status = wx_status;
	}

	/**
	 * coin is a String that defaults to "", so any arithmetic on it needs a parse in the caller.
	 */
	public String getCoin() {
		return coin;
	}

	public void setCoin(String coin) {
		this.coin = coin;
	}
}
