// Stand-in for Umeng push: a push message as the app reads it. The push stand-in receives no
// messages, so none is ever made.
package com.umeng.message.entity;

public class UMessage {

	public String custom;
	public int builder_id;
	public String title;
	public String text;
	public String ticker;
}
