package com.zc.tanchi1.common;

import java.util.ArrayList;
import java.util.List;

/**
 * Data of mycoin.php: the balance, the rules text and one page of ledger rows.
 */
public class CoinList {
	
	private String coin = "";  //@ 余额
	private String remark = "";  //@ 说明
	private List<CoinDetail> list = new ArrayList<CoinDetail>();

	public String getCoin() {
		return coin;
	}

	public String getRemark() {
		return remark;
	}

	public List<CoinDetail> getList() {
		return list;
	}

}
