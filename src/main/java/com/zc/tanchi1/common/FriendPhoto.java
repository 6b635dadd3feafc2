package com.zc.tanchi1.common;

import java.io.Serializable;

/**
 * Photo of a post or a member; attachment is its URL.
 */
public class FriendPhoto implements Serializable {
	
	private String attachment = "";

	public String getAttachment() {
		return attachment;
	}

}
