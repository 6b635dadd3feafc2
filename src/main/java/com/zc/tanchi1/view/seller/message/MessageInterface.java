/*
 * Operations that a message list page offers its host: edit mode, checked rows, removal, reload
 * and list access.
 */
package com.zc.tanchi1.view.seller.message;

import com.zc.tanchi1.common.MyMessage;

import java.util.List;

public interface MessageInterface {
	void changeEditMode();
	List<MyMessage> getCheckItems();
	void removeCheckItems(List<MyMessage> list);
	void reload();
	List<MyMessage> getMessageList();
}
