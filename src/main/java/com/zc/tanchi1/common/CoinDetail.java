package com.zc.tanchi1.common;

/**
 * One row of the coin ledger (mycoin.php list).
 */
public class CoinDetail {
	
	private String id = "";
	private String content = "";
	private String updatetime = "";
	private String coinval = "";

	public String getId() {
		return id;
	}

	public String getContent() {
		return content;
	}

	public String getUpdatetime() {
		return updatetime;
	}

	public String getCoinval() {
		return coinval;
	}

}
