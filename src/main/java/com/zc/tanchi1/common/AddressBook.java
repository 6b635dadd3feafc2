/*
 * Holds one phone-book entry as plain strings, read by Gson from a reply or filled by hand through
 * the setters. Every field starts as "", so a key the reply leaves out reads back as "" rather
 * than null. Serializable, so the entry can be put in an Intent or a Bundle.
 */
package com.zc.tanchi1.common;

import java.io.Serializable;

/**
 * Phone-book row of addressbook_follow.php (booklist), filled by Gson and also built from the
 * phone contacts. state: "0" not registered, "1" member not followed, "2" followed.
 */
public class AddressBook implements Serializable {
	
	private String id = "";
	private String mid = "";
	private String name = "";
	private String nick = "";
	private String telphone = "";
	private String face = "";
	/**
	 * Kept as text, so callers compare it with equals against the codes "0", "1" and "2" from the
	 * class comment, not as a number.
	 */
	private String state = "";
	private String state_name = "";

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getMid() {
		return mid;
	}

	public void setMid(String mid) {
		this.mid = mid;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getNick() {
		return nick;
	}

	public void setNick(String nick) {
		this.nick = nick;
	}

	public String getTelphone() {
		return telphone;
	}

	public void setTelphone(String telphone) {
		this.telphone = telphone;
	}

	public String getFace() {
		return face;
	}

	public void setFace(String face) {
		this.face = face;
	}

	public String getState() {
		return state;
	}

	public void setState(String state) {
		this.state = state;
	}

	public String getState_name() {
		return state_name;
	}

	public void setState_name(String state_name) {
		this.state_name = state_name;
	}

}
