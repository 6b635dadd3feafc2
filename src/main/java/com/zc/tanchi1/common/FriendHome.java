package com.zc.tanchi1.common;

import java.util.ArrayList;
import java.util.List;

/**
 * Friend-zone home data; list holds its posts.
 */
public class FriendHome {
	
	private List<Post> list = new ArrayList<Post>();

	public List<Post> getList() {
		return list;
	}

}
