/*
 * Read-only courier row filled by Gson. Fields missing from the reply stay "", and it is
 * Serializable so it can be passed between screens.
 */
package com.zc.tanchi1.common;

import java.io.Serializable;

/**
 * Courier partner of shop_expcompany.php, filled by Gson.
 */
public class ExpressCompany implements Serializable {
	
	private String id = "";
	private String mid = "";
	private String name = "";

	public String getId() {
		return id;
	}

	public String getMid() {
		return mid;
	}

	public String getName() {
		return name;
	}

}
