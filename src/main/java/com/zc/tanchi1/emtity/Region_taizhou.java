package com.zc.tanchi1.emtity;

/**
 * Region row (region_id, region_name, parent_id, sort_order) read from a region XML reply.
 */
public class Region_taizhou {
	
	private String region_id = "";
	private String region_name = "";
	private String parent_id = "";
	private String sort_order = "";

	public void setRegion_id(String region_id) {
		this.region_id = region_id;
	}

	public void setRegion_name(String region_name) {
		this.region_name = region_name;
	}

	public void setParent_id(String parent_id) {
		this.parent_id = parent_id;
	}

	public void setSort_order(String sort_order) {
		this.sort_order = sort_order;
	}

}
