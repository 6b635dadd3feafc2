package com.zc.tanchi1.view.message;

/**
 * The seller's message-tab contract plus setIsRead, with which ActivityMessageMain marks a message
 * read in every tab of the member's inbox.
 */
public interface MessageInterface extends com.zc.tanchi1.view.seller.message.MessageInterface {
	void setIsRead(String id);
}
