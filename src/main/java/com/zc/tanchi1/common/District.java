package com.zc.tanchi1.common;

/**
 * Region row, in the shape of the area rows of openarea.php. level: "1" province, "2" city,
 * "3" county; a city row names its province in pid, a county row names its city in cid.
 */
public class District {
	
	private String id = "";
	private String name = "";
	private String level = "";
	private String pid = "";  //@ 所属省id
	private String cid = "";  //@ 所属市id

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getLevel() {
		return level;
	}

	public String getPid() {
		return pid;
	}

	public String getCid() {
		return cid;
	}

}
