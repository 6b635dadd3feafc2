package com.zc.tanchi1.v2.view.camera;

import android.content.Context;

import jp.co.cyberagent.android.gpuimage.GPUImageContrastFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageGrayscaleFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageSepiaFilter;

/**
 * Makes the GPUImage filter for each kind of filter the editor offers.
 */
public class GPUImageFilterTools {

	public enum FilterType {
		NORMAL, GRAYSCALE, SEPIA, CONTRAST
	}

	public static GPUImageFilter createFilterForType(Context context, FilterType type) {
		switch (type) {
		case GRAYSCALE:
			return new GPUImageGrayscaleFilter();
		case SEPIA:
			return new GPUImageSepiaFilter();
		case CONTRAST:
			return new GPUImageContrastFilter(1.5f);
		default:
			return new GPUImageFilter();
		}
	}

	/** Tells whether a filter has a strength the user could adjust. */
	public static class FilterAdjuster {
		private final boolean adjustable;

		public FilterAdjuster(GPUImageFilter filter) {
			adjustable = filter instanceof GPUImageSepiaFilter || filter instanceof GPUImageContrastFilter;
		}

		public boolean canAdjust() {
			return adjustable;
		}
	}
}
