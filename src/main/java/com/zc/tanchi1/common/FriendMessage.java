package com.zc.tanchi1.common;

/**
 * Friend-zone notice of friendmsg.php: a like or a comment (re_*) on a post (itemid,
 * itemtypeid) of the member nick.
 */
public class FriendMessage {
	
	private String typeid = "";
	private String itemid = "";
	private String itemtypeid = "";
	private String re_face = "";
	private String re_nick = "";
	private String re_addtime = "";
	private String re_content = "";
	private String attachment = "";
	private String nick = "";
	private String content = "";

	public String getTypeid() {
		return typeid;
	}

	public String getItemid() {
		return itemid;
	}

	public String getItemtypeid() {
		return itemtypeid;
	}

	public String getRe_face() {
		return re_face;
	}

	public String getRe_nick() {
		return re_nick;
	}

	public String getRe_addtime() {
		return re_addtime;
	}

	public String getRe_content() {
		return re_content;
	}

	public String getAttachment() {
		return attachment;
	}

	public String getNick() {
		return nick;
	}

	public String getContent() {
		return content;
	}

}
