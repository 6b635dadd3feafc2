package com.zc.tanchi1.v2.view.camera;

import java.util.ArrayList;
import java.util.List;

/**
 * The filters the editor offers; position 0 is the photo as taken, and a photo's filter id is its
 * filter's position in this list.
 */
public class EffectService {

	private static EffectService inst;
	private final List<FilterEffect> localFilters = new ArrayList<FilterEffect>();

	private EffectService() {
		localFilters.add(new FilterEffect("原图", GPUImageFilterTools.FilterType.NORMAL));
		localFilters.add(new FilterEffect("黑白", GPUImageFilterTools.FilterType.GRAYSCALE));
		localFilters.add(new FilterEffect("怀旧", GPUImageFilterTools.FilterType.SEPIA));
		localFilters.add(new FilterEffect("浓郁", GPUImageFilterTools.FilterType.CONTRAST));
	}

	public static EffectService getInst() {
		if (inst == null) {
			inst = new EffectService();
		}
		return inst;
	}

	public List<FilterEffect> getLocalFilters() {
		return localFilters;
	}
}
