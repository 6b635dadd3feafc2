/*
 * Carries a kitchen's profile: owner identity, location as four region levels by both id and name,
 * the address with longitude and latitude, a description and related pictures. Pictures exist in
 * two forms: string fields (idnumpic, logo, attach) and Bitmap fields (idnumbmp, logobmp,
 * attachbmps) that start unset. The class gives no link between the two forms, so code that
 * handles images updates both sides itself. The class implements Android's Parcelable rather than
 * Serializable, unlike the other types here.
 */
package com.zc.tanchi1.common;

import android.graphics.Bitmap;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 厨房的基本信息
 */
public class SellerKitchenInfo implements Parcelable{
	
	private String idnum="";	//身份证号码
	private String idnumpic="";	//身份证图片
	private String name="";		//负责人姓名
	private String mobile="";	//负责人手机
	private String logo="";		//厨房图片
	/**
	 * Region ids and names come in pairs (pid/province, cid/city, ctid/county, tid/town); setting
	 * one side does not update the other.
	 */
	private String pid="";		//省份id
	private String cid="";		//城市id
	private String ctid="";		//城镇id
	private String tid="";		//城镇下级id
	private String province="";	//省份
	private String city="";		//城市
	private String county="";	//城镇
	private String town="";		//乡镇
	private String address="";	//厨房地址
	/**
	 * Coordinates are stored as text; parse them before use, and note that the empty default does
	 * not parse as a number.
	 */
	private String lng = "";	// 经度
	private String lat = "";	// 纬度
	private String content="";	//厨房描述
	/**
	 * Each picture is a string-to-string map whose keys are chosen by whoever fills the list; the
	 * list starts empty.
	 */
	private List<Map<String, String>> attach=new ArrayList<Map<String, String>>();//厨房相关图片
	
	
	/**
	 * The Bitmap fields have no initializer, so they are null until their setters are called.
	 */
	private Bitmap idnumbmp;	//身份证图片
	private Bitmap logobmp;		//厨房图片
	/**
	 * Stays null until setAttachbmps is called, unlike attach, which starts as an empty list, so
	 * check it before iterating.
	 */
	private List<Bitmap> attachbmps;//厨房相关图片
	
	
	public SellerKitchenInfo(){}
	/**
	 * Assigns the seventeen fields from Idnum through Content in order. attach keeps its empty
	 * list and the Bitmap fields stay null. A null argument replaces the "" default.
	 */
	public SellerKitchenInfo(String Idnum, String Idnumpic, String Name, String Mobile, String Logo, String Pid,
			String Cid, String Ctid, String Tid, String Province, String City, String County, String Town, String Address,String Lng,String Lat,
			String Content,String Attach){
		this.idnum=Idnum;
		this.idnumpic=Idnumpic;
		this.name=Name;
		this.mobile=Mobile;
		this.logo=Logo;
		this.pid=Pid;
		this.cid=Cid;
		this.ctid=Ctid;
		this.tid=Tid;
		this.province=Province;
		this.city=City;
		this.county=County;
		this.town=Town;
		this.address=Address;
		this.lng = Lng;
		this.lat = Lat;
		this.content=Content;
	}

	
	
	public String getIdnum() {
		return idnum;
	}
	public void setIdnum(String Idnum) {
		this.idnum = Idnum;
	}
	public String getIdnumpic() {
		return idnumpic;
	}
	public void setIdnumpic(String Idnumpic) {
		this.idnumpic = Idnumpic;
	}
	public String getName() {
		return name;
	}
	public void setName(String Name) {
		this.name = Name;
	}
	public String getMobile() {
		return mobile;
	}
	public void setMobile(String Mobile) {
		this.mobile = Mobile;
	}
	public String getLogo() {
		return logo;
	}
	public void setLogo(String Logo) {
		this.logo = Logo;
	}
	public String getPid() {
		return pid;
	}
	public void setPid(String Pid) {
		this.pid = Pid;
	}
	public String getCid() {
		return cid;
	}
	public void setCid(String Cid) {
		this.cid = Cid;
	}
	public String getCtid() {
		return ctid;
	}
	public void setCtid(String Ctid) {
		this.ctid = Ctid;
	}
	public String getTid() {
		return tid;
	}
	public void setTid(String Tid) {
		this.tid = Tid;
	}
	public String getProvince() {
		return province;
	}
	public void setProvince(String Province) {
		this.province = Province;
	}
	public String getCity() {
		return city;
	}
	public void setCity(String City) {
		this.city = City;
	}
	public String getCounty() {
		return county;
	}
	public void setCounty(String County) {
		this.county = County;
	}
	public String getTown() {
		return town;
	}
	public void setTown(String Town) {
		this.town = Town;
	}
	public String getAddress() {
		return address;
	}
	public void setAddress(String Address) {
		this.address = Address;
	}
	public String getLng() {
		return lng;
	}
	public void setLng(String Lng) {
		this.lng = Lng;
	}
	public String getLat() {
		return lat;
	}
	public void setLat(String Lat) {
		this.lat = Lat;
	}
	public String getContent() {
		return content;
	}
	public void setContent(String Content) {
		this.content = Content;
	}	
	public List<Map<String, String>> getAttach() {
		return attach;
	}
	/**
	 * Stores the caller's list by reference; a null argument leaves attach null.
	 */
	public void setAttach(List<Map<String, String>> Attach) {
		this.attach = Attach;
	}

	public Bitmap getIdnumbmp() {
		return idnumbmp;
	}
	public void setIdnumbmp(Bitmap idnumbmp) {
		this.idnumbmp = idnumbmp;
	}
	public Bitmap getLogobmp() {
		return logobmp;
	}
	public void setLogobmp(Bitmap logobmp) {
		this.logobmp = logobmp;
	}
	public List<Bitmap> getAttachbmps() {
		return attachbmps;
	}
	public void setAttachbmps(List<Bitmap> attachbmps) {
		this.attachbmps = attachbmps;
	}

	/**
	 * Returning 0 declares no special contents, such as file descriptors, in the parcel.
	 */
	@Override
	public int describeContents() {
		return 0;
	}
	@Override
	public void writeToParcel(Parcel arg0, int arg1) {
		
	}
	
}
