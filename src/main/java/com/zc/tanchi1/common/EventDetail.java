/*
 * Holds one promotion's detail as Gson reads it, with getters only. The text fields start as ""
 * and the three lists start empty. A key missing from the reply therefore leaves an empty value
 * that can be used at once.
 */
package com.zc.tanchi1.common;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Promotion detail of activityinfo.php, filled by Gson.
 */
public class EventDetail implements Serializable {
	
	private String name = "";
	private String attach = "";  //@ 横幅图片
	private String cstime = "";  //@ 开始时间
	private String etime = "";  //@ 结束时间
	private String content = "";
	private String classid = "";
	private String tag = "";
	private List<String> getway = new ArrayList<String>();  //@ 参与方式
	/**
	 * Both dish lists start as empty ArrayLists, so a reply missing either key still gives a list
	 * to loop over; only an explicit JSON null would replace it.
	 */
	private List<EventDetailItem> now_food = new ArrayList<EventDetailItem>();  //@ 进行中
	private List<EventDetailItem> coming_food = new ArrayList<EventDetailItem>();  //@ 即将开始

	public String getName() {
		return name;
	}

	public String getAttach() {
		return attach;
	}

	public String getCstime() {
		return cstime;
	}

	public String getEtime() {
		return etime;
	}

	public String getContent() {
		return content;
	}

	public String getClassid() {
		return classid;
	}

	public String getTag() {
		return tag;
	}

	public List<String> getGetway() {
		return getway;
	}

	public List<EventDetailItem> getNow_food() {
		return now_food;
	}

	public List<EventDetailItem> getComing_food() {
		return coming_food;
	}

}
