/*
 * Mutable holder for one payout account as the card list and edit screens use it. The String
 * fields start as "" and are set one by one through setters; nothing here checks or converts them.
 * typeid tells the two account kinds apart within one class. The last two fields are list state
 * rather than account data: ischeck marks the chosen row and exit marks edit mode.
 */
package com.zc.tanchi1.emtity;

/**
 * Bank or Alipay account of shop_bank.php, built by the card screens. ischeck marks the
 * chosen account, exit the edit mode of the list.
 */
public class BankCardModel {
	
	private String carid = "";  //@ 账户id
	private String cadrnum = "";  //@ 卡号
	private String carname = "";  //@ 银行名称
	private String url = "";  //@ 银行图标
	/**
	 * Kept as text, so compare it with equals against "1" or "2"; any other value matches neither
	 * kind.
	 */
	private String typeid = "";  //@ "1"=银行卡, "2"=支付宝
	private String accountbank = "";  //@ 开户行
	private String bankid = "";
	private String idnum = "";
	private String isdef = "";
	private String realname = "";
	private String provinceid = "";
	/**
	 * UI state only. It starts false on every new object, so a list rebuilt from fresh objects
	 * loses its selection unless the screen sets it again.
	 */
	private boolean ischeck = false;
	/**
	 * Also starts false on each new object; its accessors are isExit and setExit.
	 */
	private boolean exit = false;

	public String getCarid() {
		return carid;
	}

	public void setCarid(String carid) {
		this.carid = carid;
	}

	public String getCadrnum() {
		return cadrnum;
	}

	public void setCadrnum(String cadrnum) {
		this.cadrnum = cadrnum;
	}

	public String getCarname() {
		return carname;
	}

	public void setCarname(String carname) {
		this.carname = carname;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getTypeid() {
		return typeid;
	}

	public void setTypeid(String typeid) {
		this.typeid = typeid;
	}

	public String getAccountbank() {
		return accountbank;
	}

	public void setAccountbank(String accountbank) {
		this.accountbank = accountbank;
	}

	public String getBankid() {
		return bankid;
	}

	public void setBankid(String bankid) {
		this.bankid = bankid;
	}

	public String getIdnum() {
		return idnum;
	}

	public void setIdnum(String idnum) {
		this.idnum = idnum;
	}

	public String getIsdef() {
		return isdef;
	}

	public void setIsdef(String isdef) {
		this.isdef = isdef;
	}

	public String getRealname() {
		return realname;
	}

	public void setRealname(String realname) {
		this.realname = realname;
	}

	public String getProvinceid() {
		return provinceid;
	}

	public void setProvinceid(String provinceid) {
		this.provinceid = provinceid;
	}

	public boolean isIscheck() {
		return ischeck;
	}

	public void setIscheck(boolean ischeck) {
		this.ischeck = ischeck;
	}

	public boolean isExit() {
		return exit;
	}

	public void setExit(boolean exit) {
		this.exit = exit;
	}

}
