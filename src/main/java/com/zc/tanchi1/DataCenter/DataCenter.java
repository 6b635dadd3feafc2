/*
 * Keeps one shared, process-wide object that holds lists, maps, flags, indices, strings and model
 * objects, so that one part of the app can store a value and another can read it later. Callers
 * reach it through getInstance, which creates the instance on first use and then always returns
 * that same object. Most members are getter and setter pairs that store and return the reference
 * they are given, so a list or map put in by one caller is the very object a later caller receives
 * and may change. A few getters create their object on first read and never return null. The
 * longitude and latitude getters turn null into an empty string. Nothing is reset here: a value
 * stays until a setter replaces it or the process ends, and a getter called before its setter
 * returns the field's starting value.
 */
package com.zc.tanchi1.DataCenter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;

import com.umeng.message.entity.UMessage;
import com.zc.tanchi1.common.Address;
import com.zc.tanchi1.common.ContactModel;
import com.zc.tanchi1.common.District;
import com.zc.tanchi1.common.FriendHome;
import com.zc.tanchi1.common.PersonalSetting;
import com.zc.tanchi1.common.SellerDeliver;
import com.zc.tanchi1.common.SellerKitchenInfo;
import com.zc.tanchi1.common.SellerOpentime;
import com.zc.tanchi1.emtity.AddressEditList;
import com.zc.tanchi1.emtity.BankCardModel;
import com.zc.tanchi1.emtity.CarEmtiry;
import com.zc.tanchi1.emtity.City;
import com.zc.tanchi1.emtity.LocationCity;
import com.zc.tanchi1.emtity.Pricemodel;
import com.zc.tanchi1.v2.view.camera.FeedItem;
import com.zc.tanchi1.view.home.IndicatorFragmentActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;

/**
 * Every field is an instance field of the single object from getInstance, so all callers share one
 * copy of each value rather than holding their own.
 */
public class DataCenter {
	/**
	 * Stays null until the first getInstance call; after that it keeps the same object for as long
	 * as the class stays loaded.
	 */
	private static DataCenter mSelf = null;
	/**
	 * The constructor is private, so code outside this class can only get an instance through
	 * getInstance.
	 */
	private DataCenter(){}
	/**
	 * The instance is created only when mSelf is null, which happens on the first call. Every
	 * later call skips the creation and returns the object made then, so values set earlier are
	 * still there.
	 */
	public static DataCenter getInstance(){
		if(mSelf == null){
			mSelf = new DataCenter();
		}
		return mSelf;
	}
	private ArrayList<City> alllist;
	/**
	 * All of these strings start as null, and their getters pass null through unchanged.
	 * devicetoken is written by setDeviceToken and read by getDeviceToken, whose names differ from
	 * the field's spelling.
	 */
	private String cityname,pid,pname,cid,ctid,chosename,chosemobile,choseadd,exid,sortid,sordname,devicetoken;
	/**
	 * These booleans start false. The group declared further down with explicit initialisers
	 * starts true instead.
	 */
	private boolean flag,morf,resum,more2,more3,more,foodmore,shopfalg,first,whereaddbannk;
	/**
	 * The Activity is kept exactly as passed to setAc and stays referenced here until setAc is
	 * called again.
	 */
	private Activity ac;
	private UMessage msg;
	private int foodchange;
	private String addressinfo;
	private Map<String, Object> friendMap,postMap;
	private FriendHome friendHome;
	/**
	 * Maps Integer keys to Integer values. The field starts null, but getCommentViewHeightCache
	 * creates an empty HashMap on first read.
	 */
	private Map<Integer, Integer> commentViewHeightCache;
	private List<ContactModel> list;
	private ArrayList<Map<String, Object>> newuselist,lablist,ficlist,postlist,fanslist;
	private List<Map<String, Object>> citylist,storagefoodlist,storagefoodElist;
	private ArrayList<FeedItem> feeds;
	private String appover,fcid,ftid;
	private Map<String, Object> kitmap;
	private PersonalSetting personalSetting;
	private List<Map<String, Object>> revmap,shopAdlist,startAdlist;
	private List<Map<String, Object>> allfoodlist;
	private Map<String, Object> shopInfomap,mainclass,incomemap;
	private SellerDeliver sellerDeliver;
	private SellerKitchenInfo sellerKitchenInfo;
	private SellerOpentime sellerOpentime;
	private List<Map<String, Object>> myfriendnearmap,friendnearmap,nearmap;
	private Map<String, Object> frimap,dishmap;
	private String kitchName,updateUrl,longitude,latitude,address;
	private List<Map<String, Object>> choseFoodlist,couponList;
	private double allprice;
	private int number;
	private Map<String, Object> disPricemap,coinmap,incoMap,inMap;
	private List<Address> adresslist;
	private List<CarEmtiry> carlist;
	private boolean codeflag,wxflag,ficmore;
	private List<AddressEditList> addresslist;
	private boolean friendflag;
	private List<Pricemodel> dishList;
	private Map<String, Object> orderMap;
	private String bookmsg;
	
	private boolean shoplistmore,popfalg;
	
	/**
	 * These two maps have no access modifier, so classes in the same package can read or replace
	 * them directly as well as through the accessors. LinkedHashMap keeps entries in the order
	 * they were first inserted.
	 */
	LinkedHashMap<String, String> param;
	LinkedHashMap<String, ArrayList<Bitmap>> bitmaps;
	private ArrayList<Bitmap> microBmList;
	
	
	/**
	 * Package-private like param and bitmaps, so same-package code can reach it without the
	 * accessors.
	 */
	List<Map<String, Object>> drawlinfolist;
	private boolean todayorother, flagresume;
	private List<String> urllist,myurllist;
	/**
	 * This is the only collection field here that starts as a real, empty list, so getBanklist
	 * returns a non-null list until setBanklist is given null.
	 */
	private List<BankCardModel> banklist = new ArrayList<BankCardModel>();

	private List<Map<String, Object>> questionlist;
	private Map<String, String> locate; 
	private int topad_open;
	private List<District> district;
	private boolean webflag;
	/**
	 * The JSONArray is stored as given, and later changes made through that reference are seen by
	 * every reader.
	 */
	private JSONArray ja;
	public JSONArray getJa() {
		return ja;
	}
	public void setJa(JSONArray ja) {
		this.ja = ja;
	}
	public String getAppover() {
		return appover;	
	}
	public void setAppover(String appover) {
		this.appover = appover;
	}
	/**
	 * searchFlag is declared further down. A Java method may use a field declared later in the
	 * class, so the order here has no effect.
	 */
	public boolean isSearchFlag() {
		return searchFlag;
	}
	public void setSearchFlag(boolean searchFlag) {
		this.searchFlag = searchFlag;
	}
	private boolean fooddetialIn,kitopen,searchFlag,homeflag;
	private int toop;
	private List<Map<String, Object>> searchInfoList;
	
	/**
	 * Setting these to null explicitly has the same effect as Java's default, so each getter
	 * returns null until its setter runs.
	 */
	private List<Map<String, Object>> searchList = null;
	private List<Map<String, Object>> homeList2 = null;
	private List<Map<String, Object>> homeList1 = null;
	private List<Map<String, Object>> homeList = null;
	private List<Map<String, Object>> homeList4 = null;
	private List<Map<String, Object>> homeList3 = null;
	
	/**
	 * Unlike the booleans declared earlier, this flag and the five below start true. Their
	 * is-getters therefore return true before any setter has been called.
	 */
	private boolean isNameIn = true;
	

	private boolean isNum = true;
	

	private boolean isMapback = true;
	
	private boolean whereLocation = true;
	
	private boolean isp = true;
	
	private boolean isWhereOrder = true;
	private boolean iswhereadd = true;

	private boolean moodorfood = true;

	/**
	 * All six indices start at 0. The setters take any int, with no range check, so a negative
	 * value or one past a list's end is stored as is.
	 */
	private int sindex=0,sindex1=0,sindex2=0,index=0,index1=0,index2=0;
	
	private ArrayList<LocationCity> locationlist;
	private boolean firstlction,incomeFlag;
	private String lovationCityName;
	public List<Map<String, Object>> getFoodhomelist() {
		return foodhomelist;
	}
	public void setFoodhomelist(List<Map<String, Object>> foodhomelist) {
		this.foodhomelist = foodhomelist;
	}
	/**
	 * Declared after its accessors; where a field is declared in the class does not change how the
	 * accessors behave.
	 */
	private List<Map<String, Object>> foodhomelist;
	private List<IndicatorFragmentActivity.TabInfo> tabs;

	public boolean isFooddetialIn() {
		return fooddetialIn;
	}
	public void setFooddetialIn(boolean fooddetialIn) {
		this.fooddetialIn = fooddetialIn;
	}
	public boolean isKitopen() {
		return kitopen;
	}
	public void setKitopen(boolean kitopen) {
		this.kitopen = kitopen;
	}
	public int getToop() {
		return toop;
	}
	public void setToop(int toop) {
		this.toop = toop;
	}
	public boolean isHomeflag() {
		return homeflag;
	}
	public void setHomeflag(boolean homeflag) {
		this.homeflag = homeflag;
	}
	public boolean isFlagresume() {
		return flagresume;
	}
	public void setFlagresume(boolean flagresume) {
		this.flagresume = flagresume;
	}
	
	/**
	 * Starts as an empty string rather than null, so getFavfoodid returns "" until setFavfoodid is
	 * called. A setter called with null makes the getter return null afterwards.
	 */
	private String favfoodid="";
	
	public String getFavfoodid() {
		return favfoodid;
	}
	
	/**
	 * The parameter is named favid and the field favfoodid. Because the names differ, the
	 * assignment would work even without "this.".
	 */
	public void setFavfoodid(String favid) {
		this.favfoodid = favid;
	}
	
	/**
	 * Like favfoodid, this starts as "" and only becomes null if a caller passes null to
	 * setFavshopid.
	 */
	private String favshopid="";
	
	public String getFavshopid() {
		return favshopid;
	}
	public void setFavshopid(String favshopid) {
		this.favshopid = favshopid;
	}
	public boolean isPopfalg() {
		return popfalg;
	}
	public void setPopfalg(boolean popfalg) {
		this.popfalg = popfalg;
	}
	public List<Map<String, Object>> getCouponList() {
		return couponList;
	}
	public void setCouponList(List<Map<String, Object>> couponList) {
		this.couponList = couponList;
	}
	public int getTopad_open() {
		return topad_open;
	}
	public void setTopad_open(int topad_open) {
		this.topad_open = topad_open;
	}
	public boolean isWebflag() {
		return webflag;
	}
	public void setWebflag(boolean webflag) {
		this.webflag = webflag;
	}
	
	public Map<String, Object> getCoinmap() {
		return coinmap;
	}
	public void setCoinmap(Map<String, Object> coinmap) {
		this.coinmap = coinmap;
	}
	public Map<String, Object> getIncoMap() {
		return incoMap;
	}
	public void setIncoMap(Map<String, Object> incoMap) {
		this.incoMap = incoMap;
	}
	public Map<String, Object> getInMap() {
		return inMap;
	}
	public void setInMap(Map<String, Object> inMap) {
		this.inMap = inMap;
	}
	
	public String getBookmsg() {
		return bookmsg;
	}
	
	public void setBookmsg(String bookmsg) {
		this.bookmsg = bookmsg;
	}
	/**
	 * Returns the stored ArrayList itself, so items a caller adds or removes change what every
	 * later caller sees.
	 */
	public ArrayList<FeedItem> getFeeds() {
		return feeds;
	}
	
	public void setFeeds(ArrayList<FeedItem> feeds) {
		this.feeds = feeds;
	}
	public ArrayList<Map<String, Object>> getNewuselist() {
		return newuselist;
	}
	public void setNewuselist(ArrayList<Map<String, Object>> newuselist) {
		this.newuselist = newuselist;
	}
	
	
	public ArrayList<Map<String, Object>> getLablist() {
		return lablist;
	}
	public void setLablist(ArrayList<Map<String, Object>> lablist) {
		this.lablist = lablist;
	}
	public LinkedHashMap<String, String> getParam() {
		return param;
	}
	public void setParam(LinkedHashMap<String, String> param) {
		this.param = param;
	}
	
	/**
	 * Returns the live map of string keys to bitmap lists. Entries added through it keep their
	 * insertion order because the map is a LinkedHashMap.
	 */
	public LinkedHashMap<String, ArrayList<Bitmap>> getBitmaps() {
		return bitmaps;
	}
	
	public void setBitmaps(LinkedHashMap<String, ArrayList<Bitmap>> bitmaps) {
		this.bitmaps = bitmaps;
	}
	public boolean isWxflag() {
		return wxflag;
	}
	public void setWxflag(boolean wxflag) {
		this.wxflag = wxflag;
	}
	public boolean isCodeflag() {
		return codeflag;
	}
	public void setCodeflag(boolean codeflag) {
		this.codeflag = codeflag;
	}
	public boolean isFicmore() {
		return ficmore;
	}
	
	public void setFicmore(boolean ficmore) {
		this.ficmore = ficmore;
	}
	public ArrayList<Map<String, Object>> getFiclist() {
		return ficlist;
	}
	public void setFiclist(ArrayList<Map<String, Object>> ficlist) {
		this.ficlist = ficlist;
	}
	public ArrayList<Map<String, Object>> getPostlist() {
		return postlist;
	}
	
	public void setPostlist(ArrayList<Map<String, Object>> postlist) {
		this.postlist = postlist;
	}
	public ArrayList<Map<String, Object>> getFanslist() {
		return fanslist;
	}
	public void setFanslist(ArrayList<Map<String, Object>> fanslist) {
		this.fanslist = fanslist;
	}
	public boolean isShopfalg() {
		return shopfalg;
	}
	public void setShopfalg(boolean shopfalg) {
		this.shopfalg = shopfalg;
	}
	public boolean isMore2() {
		return more2;
	}
	public void setMore2(boolean more2) {
		this.more2 = more2;
	}
	public boolean isMore3() {
		return more3;
	}
	public void setMore3(boolean more3) {
		this.more3 = more3;
	}
	public boolean isMorf() {
		return morf;
	}
	public void setMorf(boolean morf) {
		this.morf = morf;
	}
	/**
	 * The UMessage is stored as given, with no copy made.
	 */
	public UMessage getMsg() {
		return msg;
	}
	public void setMsg(UMessage msg) {
		this.msg = msg;
	}
	public boolean isResum() {
		return resum;
	}
	public void setResum(boolean resum) {
		this.resum = resum;
	}
	
	public boolean isFlag() {
		return flag;
	}
	public void setFlag(boolean flag) {
		this.flag = flag;
	}
	
	public String getCityname() {
		return cityname;
	}
	public void setCityname(String cityname) {
		this.cityname = cityname;
	}
	public int getFoodchange() {
		return foodchange;
	}
	public void setFoodchange(int foodchange) {
		this.foodchange = foodchange;
	}
	public  String getChosename() {
		return chosename;
	}
	public  void setChosename(String chosename) {
		this.chosename = chosename;
	}
	public  String getChosemobile() {
		return chosemobile;
	}
	public  void setChosemobile(String chosemobile) {
		this.chosemobile = chosemobile;
	}
	public  String getChoseadd() {
		return choseadd;
	}
	public  void setChoseadd(String choseadd) {
		this.choseadd = choseadd;
	}
	public  String getPid() {
		return pid;
	}
	public  void setPid(String pid) {
		this.pid = pid;
	}
	public  String getPname() {
		return pname;
	}
	public  void setPname(String pname) {
		this.pname = pname;
	}
	public  String getCid() {
		return cid;
	}
	public  void setCid(String cid) {
		this.cid = cid;
	}
	public  String getCtid() {
		return ctid;
	}
	public  void setCtid(String ctid) {
		this.ctid = ctid;
	}
	public ArrayList<City> getAlllist() {
		return alllist;
	}
	public  void setAlllist(ArrayList<City> alllist) {
		this.alllist = alllist;
	}
	/**
	 * The FriendHome is created the first time it is read while the field is null. Later reads
	 * return that same object. If setFriendHome(null) is called, the next read creates a fresh,
	 * empty FriendHome.
	 */
	public FriendHome getFriendHome() {
		if(friendHome==null){
			friendHome=new FriendHome();
		}
		return friendHome;
	}
	public  void setFriendHome(FriendHome friendHome) {
		this.friendHome = friendHome;
	}
	public List<Map<String, Object>> getCitylist() {
		return citylist;
	}
	public  void setCitylist(List<Map<String, Object>> citylist) {
		this.citylist = citylist;
	}
	public List<Map<String, Object>> getSearchInfoList() {
		return searchInfoList;
	}
	public  void setSearchInfoList(List<Map<String, Object>> searchInfoList) {
		this.searchInfoList = searchInfoList;
	}
	
	public List<Map<String, Object>> getSearchList() {
		return searchList;
	}
	public  void setSearchList(List<Map<String, Object>> searchList) {
		this.searchList = searchList;
	}
	public List<Map<String, Object>> getHomeList2() {
		return homeList2;
	}
	public  void setHomeList2(List<Map<String, Object>> homeList2) {
		this.homeList2 = homeList2;
	}
	public List<Map<String, Object>> getHomeList1() {
		return homeList1;
	}
	public  void setHomeList1(List<Map<String, Object>> homeList1) {
		this.homeList1 = homeList1;
	}
	public List<Map<String, Object>> getHomeList4() {
		return homeList4;
	}
	public  void setHomeList4(List<Map<String, Object>> homeList4) {
		this.homeList4 = homeList4;
	}
	public List<Map<String, Object>> getHomeList3() {
		return homeList3;
	}
	public  void setHomeList3(List<Map<String, Object>> homeList3) {
		this.homeList3 = homeList3;
	}
	public List<Map<String, Object>> getHomeList() {
		return homeList;
	}
	public  void setHomeList(List<Map<String, Object>> homeList) {
		this.homeList = homeList;
	}
	/**
	 * Creates an empty HashMap on first read and returns that same map after that. There is no
	 * setter, so callers change its contents only through the returned map.
	 */
	public Map<String, String> getlocate() {
		if(locate==null){
			locate=new HashMap<String, String>();
		}
		return locate;
	}
	public boolean isIncomeFlag() {
		return incomeFlag;
	}
	public void setIncomeFlag(boolean incomeFlag) {
		this.incomeFlag = incomeFlag;
	}
	public Map<String, Object> getKitmap() {
		return kitmap;
	}
	public void setKitmap(Map<String, Object> kitmap) {
		this.kitmap = kitmap;
	}
	public List<Map<String, Object>> getRevmap() {
		return revmap;
	}
	public void setRevmap(List<Map<String, Object>> revmap) {
		this.revmap = revmap;
	}
	/**
	 * The field and the parameter are both named isNameIn, so "this." in the setter is needed to
	 * tell them apart. Without it the parameter would be assigned to itself.
	 */
	public  boolean isNameIn() {
		return isNameIn;
	}
	public  void setNameIn(boolean isNameIn) {
		this.isNameIn = isNameIn;
	}
	public List<Pricemodel> getDishList() {
		return dishList;
	}
	public void setDishList(List<Pricemodel> dishList) {
		this.dishList = dishList;
	}
	/**
	 * Same pattern as isNameIn: the parameter shadows the field, and the getter returns true until
	 * setNum(false) runs.
	 */
	public  boolean isNum() {
		return isNum;
	}
	public  void setNum(boolean isNum) {
		this.isNum = isNum;
	}
	/**
	 * Starts at 0, as does allprice at 0.0. Neither setter checks its value.
	 */
	public int getNumber() {
		return number;
	}
	public void setNumber(int number) {
		this.number = number;
	}
	public Map<String, Object> getDishmap() {
		return dishmap;
	}
	public void setDishmap(Map<String, Object> dishmap) {
		this.dishmap = dishmap;
	}
	public List<CarEmtiry> getCarlist() {
		return carlist;
	}
	public void setCarlist(List<CarEmtiry> carlist) {
		this.carlist = carlist;
	}
	public List<Address> getAdresslist() {
		return adresslist;
	}
	public void setAdresslist(List<Address> adresslist) {
		this.adresslist = adresslist;
	}
	/**
	 * A null longitude becomes "", so callers can concatenate or compare without a null check. For
	 * example, before setLongitude runs the getter returns "", and after setLongitude(null) it
	 * returns "" again.
	 */
	public String getLongitude() {
		return longitude==null?"":longitude;
	}
	public void setLongitude(String longitude) {
		this.longitude = longitude;
	}
	/**
	 * Same null-to-empty rule as getLongitude. getAddress, by contrast, returns null until an
	 * address is set.
	 */
	public String getLatitude() {
		return latitude==null?"":latitude;
	}
	public void setLatitude(String latitude) {
		this.latitude = latitude;
	}
	public  boolean isMapback() {
		return isMapback;
	}
	public  void setMapback(boolean isMapback) {
		this.isMapback = isMapback;
	}
	public String getAddress() {
		return address;
	}
	public void setAddress(String address) {
		this.address = address;
	}
	public  boolean isWhereLocation() {
		return whereLocation;
	}
	public  void setWhereLocation(boolean whereLocation) {
		this.whereLocation = whereLocation;
	}
	public  boolean isIsp() {
		return isp;
	}
	public  void setIsp(boolean isp) {
		this.isp = isp;
	}
	public  boolean isMoodorfood() {
		return moodorfood;
	}
	public  void setMoodorfood(boolean moodorfood) {
		this.moodorfood = moodorfood;
	}
	/**
	 * mapids is declared further down. The getter returns null until setMapids is called.
	 */
	public Map<String, Object> getMapids() {
		return mapids;
	}
	public  void setMapids(Map<String, Object> mapids) {
		this.mapids = mapids;
	}
	public  String getExid() {
		return exid;
	}
	public  void setExid(String exid) {
		this.exid = exid;
	}
	public  String getFcid() {
		return fcid;
	}
	public  void setFcid(String fcid) {
		this.fcid = fcid;
	}
	public  String getFtid() {
		return ftid;
	}
	public  void setFtid(String ftid) {
		this.ftid = ftid;
	}
	public  String getSortid() {
		return sortid;
	}
	public  void setSortid(String sortid) {
		this.sortid = sortid;
	}
	public  String getSordname() {
		return sordname;
	}
	public  void setSordname(String sordname) {
		this.sordname = sordname;
	}
	public List<ContactModel> getList() {
		return list;
	}
	public void setList(List<ContactModel> list) {
		this.list = list;
	}
	private Map<String, Object> mapids;
	/**
	 * con is declared just below these accessors. It is stored as passed and stays referenced
	 * until setCon is called again.
	 */
	public Context getCon() {
		return con;
	}
	public void setCon(Context con) {
		this.con = con;
	}
	private Context con;
	public  Activity getAc() {
		return ac;
	}
	public  void setAc(Activity ac) {
		this.ac = ac;
	}
	/**
	 * Returns the stored map itself. Entries changed through the returned map change the shared
	 * copy.
	 */
	public  Map<String, Object> getOrderMap() {
		return orderMap;
		
	}
	public  void setOrderMap(Map<String, Object> orderMap) {
		this.orderMap = orderMap;
	}

	/**
	 * Creates a PersonalSetting on first read while the field is null, so callers always get an
	 * object. setPersonalSetting(null) makes the next read create a new one.
	 */
	public  PersonalSetting getPersonalSetting() {
		if(personalSetting==null){
			personalSetting=new PersonalSetting();
		}
		return personalSetting;
	}
	public  void setPersonalSetting(PersonalSetting personalSetting) {
		this.personalSetting = personalSetting;
	}

	/**
	 * Created lazily like the other model getters. The matching setter is named SetSellerDeliver,
	 * with a capital S, and callers must use that exact name.
	 */
	public SellerDeliver getSellerDeliver() {
		if(sellerDeliver==null){
			sellerDeliver=new SellerDeliver();
		}
		return sellerDeliver;
	}
	/**
	 * Replaces the stored SellerDeliver. Passing null makes the next getSellerDeliver call create
	 * a fresh default instance.
	 */
	public  void SetSellerDeliver(SellerDeliver sellerDeliver) {
		this.sellerDeliver = sellerDeliver;
	}


	public List<Map<String, Object>> getMyfriendnearmap() {
		return myfriendnearmap;
	}
	public void setMyfriendnearmap(List<Map<String, Object>> myfriendnearmap) {
		this.myfriendnearmap = myfriendnearmap;
	}
	public List<Map<String, Object>> getFriendnearmap() {
		return friendnearmap;
	}
	public void setFriendnearmap(List<Map<String, Object>> friendnearmap) {
		this.friendnearmap = friendnearmap;
	}
	public List<Map<String, Object>> getNearmap() {
		return nearmap;
	}
	public void setNearmap(List<Map<String, Object>> nearmap) {
		this.nearmap = nearmap;
	}
	public List<Map<String, Object>> getStartAdlist() {
		return startAdlist;
	}
	public void setStartAdlist(List<Map<String, Object>> startAdlist) {
		this.startAdlist = startAdlist;
	}
	public List<Map<String, Object>> getShopAdlist() {
		return shopAdlist;
	}
	public void setShopAdlist(List<Map<String, Object>> shopAdlist) {
		this.shopAdlist = shopAdlist;
	}
	public Map<String, Object> getDisPricemap() {
		return disPricemap;
	}
	public void setDisPricemap(Map<String, Object> disPricemap) {
		this.disPricemap = disPricemap;
	}
	public boolean isWhereOrder() {
		return isWhereOrder;
	}
	public void setWhereOrder(boolean isWhereOrder) {
		this.isWhereOrder = isWhereOrder;
	}
	public Map<String, Object> getShopInfomap() {
		return shopInfomap;
	}
	public void setShopInfomap(Map<String, Object> shopInfomap) {
		this.shopInfomap = shopInfomap;
	}
	public List<AddressEditList> getAddresslist() {
		return addresslist;
	}
	public void setAddresslist(List<AddressEditList> addresslist) {
		this.addresslist = addresslist;
	}
	public Map<String, Object> getMainclass() {
		return mainclass;
	}
	public void setMainclass(Map<String, Object> mainclass) {
		this.mainclass = mainclass;
	}
	public List<Map<String, Object>> getAllfoodlist() {
		return allfoodlist;
	}
	public void setAllfoodlist(List<Map<String, Object>> allfoodlist) {
		this.allfoodlist = allfoodlist;
	}
	public ArrayList<Bitmap> getMicroBmList() {
		return microBmList;
	}
	public void setMicroBmList(ArrayList<Bitmap> microBmList) {
		this.microBmList = microBmList;
	}
	public List<Map<String, Object>> getStoragefoodlist() {
		return storagefoodlist;
	}
	public void setStoragefoodlist(List<Map<String, Object>> storagefoodlist) {
		this.storagefoodlist = storagefoodlist;
	}

	public List<Map<String, Object>> getStoragefoodElist() {
		return storagefoodElist;
	}
	public void setStoragefoodElist(List<Map<String, Object>> storagefoodElist) {
		this.storagefoodElist = storagefoodElist;
	}
	public boolean isIswhereadd() {
		return iswhereadd;
	}
	public void setIswhereadd(boolean iswhereadd) {
		this.iswhereadd = iswhereadd;
	}
	public String getAddressinfo() {
		return addressinfo;
	}
	public void setAddressinfo(String addressinfo) {
		this.addressinfo = addressinfo;
	}
	public List<IndicatorFragmentActivity.TabInfo> getTabs() {
		return tabs;
	}
	public void setTabs(List<IndicatorFragmentActivity.TabInfo> tabs) {
		this.tabs = tabs;
	}
	public Map<String, Object> getIncomemap() {
		return incomemap;
	}
	public void setIncomemap(Map<String, Object> incomemap) {
		this.incomemap = incomemap;
	}
	public Map<String, Object> getFriendMap() {
		return friendMap;
	}
	public void setFriendMap(Map<String, Object> friendMap) {
		this.friendMap = friendMap;
	}
	public Map<String, Object> getPostMap() {
		return postMap;
	}
	public void setPostMap(Map<String, Object> postMap) {
		this.postMap = postMap;
	}
	public List<Map<String, Object>> getCommentlist() {
		return commentlist;
	}
	public void setCommentlist(List<Map<String, Object>> commentlist) {
		this.commentlist = commentlist;
	}
	private List<Map<String, Object>> commentlist;
	public boolean isMore() {
		return more;
	}
	public void setMore(boolean more) {
		this.more = more;
	}
	public boolean isFoodmore() {
		return foodmore;
	}
	public void setFoodmore(boolean foodmore) {
		this.foodmore = foodmore;
	}
	/**
	 * Returns the list object itself, the empty ArrayList from the field initialiser unless it has
	 * been replaced, so callers can add cards to it directly.
	 */
	public List<BankCardModel> getBanklist() {
		return banklist;
	}
	public void setBanklist(List<BankCardModel> banklist) {
		this.banklist = banklist;
	}
	public boolean isWhereaddbannk() {
		return whereaddbannk;
	}
	public void setWhereaddbannk(boolean whereaddbannk) {
		this.whereaddbannk = whereaddbannk;
	}
	public boolean isFriendflag() {
		return friendflag;
	}
	public void setFriendflag(boolean friendflag) {
		this.friendflag = friendflag;
	}
	public Map<String, Object> getFrimap() {
		return frimap;
	}
	public void setFrimap(Map<String, Object> frimap) {
		this.frimap = frimap;
	}
	public String getKitchName() {
		return kitchName;
	}
	public void setKitchName(String kitchName) {
		this.kitchName = kitchName;
	}
	public List<Map<String, Object>> getQuestionlist() {
		return questionlist;
	}
	public void setQuestionlist(List<Map<String, Object>> questionlist) {
		this.questionlist = questionlist;
	}
	public boolean isTodayorother() {
		return todayorother;
	}
	public void setTodayorother(boolean todayorother) {
		this.todayorother = todayorother;
	}
	public List<Map<String, Object>> getDrawlinfolist() {
		return drawlinfolist;
	}
	public void setDrawlinfolist(List<Map<String, Object>> drawlinfolist) {
		this.drawlinfolist = drawlinfolist;
	}
	public String getUpdateUrl() {
		return updateUrl;
	}
	public void setUpdateUrl(String updateUrl) {
		this.updateUrl = updateUrl;
	}
	public List<Map<String, Object>> getChoseFoodlist() {
		return choseFoodlist;
	}
	public void setChoseFoodlist(List<Map<String, Object>> choseFoodlist) {
		this.choseFoodlist = choseFoodlist;
	}
	public double getAllprice() {
		return allprice;
	}
	public void setAllprice(double allprice) {
		this.allprice = allprice;
	}
	public boolean isFirst() {
		return first;
	}
	public void setFirst(boolean first) {
		this.first = first;
	}
	/**
	 * Creates an empty HashMap on first read so callers can put entries straight away.
	 * setCommentViewHeightCache(null) makes the next read start a new empty map.
	 */
	public Map<Integer, Integer> getCommentViewHeightCache() {
		if(commentViewHeightCache==null){
			commentViewHeightCache=new HashMap<Integer, Integer>();
		}
		return commentViewHeightCache;
	}
	public void setCommentViewHeightCache(
			Map<Integer, Integer> commentViewHeightCache) {
		this.commentViewHeightCache = commentViewHeightCache;
	}
	/**
	 * Lazy creation works as in getSellerDeliver: the first read, or the first read after the
	 * field is set to null, makes a new SellerOpentime.
	 */
	public SellerOpentime getSellerOpentime() {
		if(sellerOpentime==null){
			sellerOpentime=new SellerOpentime();
		}
		return sellerOpentime;
	}
	public void setSellerOpentime(SellerOpentime sellerOpentime) {
		this.sellerOpentime = sellerOpentime;
	}
	/**
	 * Writes the devicetoken field declared with the other strings. The parameter name differs
	 * from the field, and getDeviceToken returns null until this runs.
	 */
	public void setDeviceToken(String device_token) {
		this.devicetoken=device_token;
	}
	public String getDeviceToken() {
		return devicetoken;
	}
	/**
	 * Creates a SellerKitchenInfo on first read while the field is null and returns that same
	 * object afterwards.
	 */
	public SellerKitchenInfo getSellerKitchenInfo() {
		if(sellerKitchenInfo==null){
			sellerKitchenInfo=new SellerKitchenInfo();
		}
		return sellerKitchenInfo;
	}
	public void setSellerKitchenInfo(SellerKitchenInfo sellerKitchenInfo) {
		this.sellerKitchenInfo = sellerKitchenInfo;
	}
	public List<District> getDistrict() {
		return district;
	}
	public void setDistrict(List<District> district) {
		this.district = district;
	}
	/**
	 * sindex, sindex1 and sindex2 each start at 0 and are read and written independently of each
	 * other and of index, index1 and index2.
	 */
	public int getSindex() {
		return sindex;
	}
	public void setSindex(int sindex) {
		this.sindex = sindex;
	}
	public int getSindex1() {
		return sindex1;
	}
	public void setSindex1(int sindex1) {
		this.sindex1 = sindex1;
	}
	public int getSindex2() {
		return sindex2;
	}
	public void setSindex2(int sindex2) {
		this.sindex2 = sindex2;
	}
	public int getIndex() {
		return index;
	}
	public void setIndex(int index) {
		this.index = index;
	}
	public int getIndex1() {
		return index1;
	}
	public void setIndex1(int index1) {
		this.index1 = index1;
	}
	public int getIndex2() {
		return index2;
	}
	public void setIndex2(int index2) {
		this.index2 = index2;
	}
	public List<String> getMyurllist() {
		return myurllist;
	}
	public void setMyurllist(List<String> myurllist) {
		this.myurllist = myurllist;
	}

	public List<String> getUrllist() {
		return urllist;
	}
	public void setUrllist(List<String> urllist) {
		this.urllist = urllist;
	}
	public ArrayList<LocationCity> getLocationlist() {
		return locationlist;
	}
	public void setLocationlist(ArrayList<LocationCity> locationlist) {
		this.locationlist = locationlist;
	}
	public boolean isFirstlction() {
		return firstlction;
	}
	public void setFirstlction(boolean firstlction) {
		this.firstlction = firstlction;
	}
	public String getLovationCityName() {
		return lovationCityName;
	}
	public void setLovationCityName(String lovationCityName) {
		this.lovationCityName = lovationCityName;
	}
	public boolean isShoplistmore() {
		return shoplistmore;
	}
	public void setShoplistmore(boolean shoplistmore) {
		this.shoplistmore = shoplistmore;
	}
	/**
	 * Reads chidanpostList, which is declared at the end of the class. Until setChiDanPostList
	 * runs it returns null.
	 */
	public List<Map<String, Object>> getChiDanPostList() {
return chidanpostList;
	}
	
	public void setChiDanPostList(List<Map<String, Object>> chidanpostList) {
this.chidanpostList = chidanpostList;
	}
	/**
	 * Returns chidanfoodList, also declared at the end of the class, and null until its setter is
	 * called.
	 */
	public List<Map<String, Object>> getChiDanFoodList() {
return chidanfoodList;
	}
	
	public void setChiDanFoodList(List<Map<String, Object>> chidanfoodList) {
this.chidanfoodList = chidanfoodList;
	}
	/**
	 * These two lists start null and are reached only through the ChiDan accessors above.
	 */
	private List<Map<String, Object>> chidanpostList;
	private List<Map<String, Object>> chidanfoodList;
}
