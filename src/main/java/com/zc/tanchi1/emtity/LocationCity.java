/*
 * Holds one open area for the city switcher. All seven fields are Strings starting at "" and are
 * set one by one through setters. It carries the same level, pid and cid fields as District.
 */
package com.zc.tanchi1.emtity;

/**
 * Open area of openarea.php, for the city switcher.
 */
public class LocationCity {
	
	/**
	 * Kept as text, so ids are compared with equals; "1" and "01" count as different ids.
	 */
	private String id = "";
	private String name = "";
	private String alias = "";
	private String letter = "";  //@ 索引字母
	private String level = "";
	private String cid = "";
	private String pid = "";

	public void setId(String id) {
		this.id = id;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setAlias(String alias) {
		this.alias = alias;
	}

	public void setLetter(String letter) {
		this.letter = letter;
	}

	public void setLevel(String level) {
		this.level = level;
	}

	public void setCid(String cid) {
		this.cid = cid;
	}

	public void setPid(String pid) {
		this.pid = pid;
	}

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getLevel() {
		return level;
	}

	public String getCid() {
		return cid;
	}

	public String getPid() {
		return pid;
	}

}
