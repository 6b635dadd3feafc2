/*
 * Bundles a member's counters and balances: favourites, messages, level and points status, coin
 * and bean balances, and follow and fan counts. All nine values are Strings starting as "", so a
 * caller doing arithmetic must parse them. Integer.parseInt("") throws NumberFormatException, so
 * the blank default needs handling first.
 */
package com.zc.tanchi1.common;

import java.io.Serializable;

public class Memberauth implements Serializable {
	
	private String favnum="";  //@ （店铺或商品）收藏数
	private String ffavnum="";  //@ 好友（店铺）收藏数
	private String msgnum="";  //@ 消息数
	private String isseller="";  //@ 是否会员等级（0=否，1先锋会员，2金牌，3钻石会员）
	private String sellstatus="";  //@ 积分状态（0=正常，1冻结，2取消）
	private String coin="";  //@ 积分余额
	private String bean="";  //@ 丹豆余额
	private String follownum="";  //@ 关注的人数
	private String fansnum="";  //@ 粉丝的人数


	public Memberauth() {
	}
	
	/**
	 * Sets favnum, ffavnum, msgnum, isseller and sellstatus in that order; coin, bean, follownum
	 * and fansnum stay "".
	 */
	public Memberauth(String Favnum,String Ffavnum,String Msgnum,String Isseller,String Sellstatus) {
		this.favnum = Favnum;
		this.ffavnum = Ffavnum;
		this.msgnum = Msgnum;
		this.isseller = Isseller;
		this.sellstatus = Sellstatus;
	}

	public String getBean() {
		return bean;
	}

	public void setBean(String bean) {
		this.bean = bean;
	}

	public String getFollownum() {
		return follownum;
	}

	public void setFollownum(String follownum) {
		this.follownum = follownum;
	}

	public String getFansnum() {
		return fansnum;
	}

	public void setFansnum(String fansnum) {
		this.fansnum = fansnum;
	}

	public String getFavnum() {
		return this.favnum;
	}
	
	public void setFavnum(String Favnum) {
		this.favnum = Favnum;
	}	

	public String getFfavnum() {
		return this.ffavnum;
	}
	
	public void setFfavnum(String Ffavnum) {
		this.ffavnum = Ffavnum;
	}
	
	public String getMsgnum() {
		return this.msgnum;
	}
	
	public void setMsgnum(String Msgnum) {
		this.msgnum = Msgnum;
	}

	/**
	 * Returns the level code as text, so a check for level 1 is "1".equals(getIsseller()) rather
	 * than a numeric comparison, and a blank "" matches no level.
	 */
	public String getIsseller() {
		return this.isseller;
	}
	
	public void setIsseller(String Isseller) {
		this.isseller = Isseller;
	}	

	public String getSellstatus() {
		return this.sellstatus;
	}
	
	public void setSellstatus(String Sellstatus) {
		this.sellstatus = Sellstatus;
	}

	public String getCoin() {
		return coin;
	}

	public void setCoin(String coin) {
		this.coin = coin;
	}

}
