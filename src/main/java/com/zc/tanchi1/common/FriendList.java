package com.zc.tanchi1.common;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Data of myfriend.php, handed on to the friend list screen: one row per friend (fmid, nick,
 * face, sign, remarkname).
 */
public class FriendList implements Serializable {

	private List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();

	public List<Map<String, Object>> getList() {
		return list;
	}
}
