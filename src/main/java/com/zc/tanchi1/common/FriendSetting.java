/*
 * Carries one member's settings toward a friend: a remark name, noviewme, noviewhe, a blacklist
 * value and fmid. All five fields start as "" and are stored exactly as given, with no check of
 * their values.
 */
package com.zc.tanchi1.common;

import java.io.Serializable;

public class FriendSetting implements Serializable {

	private String fmid="";
	private String remarkname="";
	private String noviewme="";
	private String noviewhe="";
	private String blacklist="";

	public FriendSetting() {
	}
	
	/**
	 * Fills the four settings in argument order; fmid stays "" until setFmid is called.
	 */
	public FriendSetting(String Remarkname,String Noviewme,String Noviewhe,String Blacklist) {
		this.remarkname = Remarkname;
		this.noviewme = Noviewme;
		this.noviewhe = Noviewhe;
		this.blacklist = Blacklist;
		
	}
	
	public String getRemarkname() {
		return this.remarkname;
	}
	
	public void setRemarkname(String Remarkname) {
		this.remarkname = Remarkname;
	}
	
	public String getNoviewme() {
		return this.noviewme;
	}
	
	public void setNoviewme(String Noviewme) {
		this.noviewme = Noviewme;
	}
	
	public String getNoviewhe() {
		return this.noviewhe;
	}
	
	public void setNoviewhe(String Noviewhe) {
		this.noviewhe = Noviewhe;
	}
	
	public String getBlacklist() {
		return this.blacklist;
	}
	
	public void setBlacklist(String Blacklist) {
		this.blacklist = Blacklist;
	}

	public String getFmid() {
		return fmid;
	}

	public void setFmid(String fmid) {
		this.fmid = fmid;
	}
}
