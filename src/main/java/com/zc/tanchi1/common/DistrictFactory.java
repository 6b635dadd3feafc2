package com.zc.tanchi1.common;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Lookups over the region rows (DataCenter.getDistrict()). A null list counts as empty.
 */
public class DistrictFactory {

	/**
	 * Id of the row with this name at this level ("1" province, "2" city, "3" county), or "0"
	 * when none matches.
	 */
	public static String GetId(List<District> list, String name, String level) {
		if (list != null) {
			for (District d : list) {
				if (d.getLevel().equals(level) && d.getName().equals(name)) {
					return d.getId();
				}
			}
		}
		return "0";
	}

	/**
	 * Cities of province pid, in list order, as maps {cid, name}.
	 */
	public static List<Map<String, Object>> getCityName(List<District> list, String pid) {
		List<Map<String, Object>> cities = new ArrayList<Map<String, Object>>();
		if (list != null) {
			for (District d : list) {
				if (d.getLevel().equals("2") && d.getPid().equals(pid)) {
					Map<String, Object> map = new HashMap<String, Object>();
					map.put("cid", d.getId());
					map.put("name", d.getName());
					cities.add(map);
				}
			}
		}
		return cities;
	}

	/**
	 * Counties of city cid, in list order, as maps {ctid, name}.
	 */
	public static List<Map<String, Object>> getCountyName(List<District> list, String cid) {
		List<Map<String, Object>> counties = new ArrayList<Map<String, Object>>();
		if (list != null) {
			for (District d : list) {
				if (d.getLevel().equals("3") && d.getCid().equals(cid)) {
					Map<String, Object> map = new HashMap<String, Object>();
					map.put("ctid", d.getId());
					map.put("name", d.getName());
					counties.add(map);
				}
			}
		}
		return counties;
	}

}
