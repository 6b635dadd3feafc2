package com.zc.tanchi1.v2.view.camera;

/**
 * A filter the editor offers: its name and its GPUImage kind.
 */
public class FilterEffect {

	private final String title;
	private final GPUImageFilterTools.FilterType type;

	public FilterEffect(String title, GPUImageFilterTools.FilterType type) {
		this.title = title;
		this.type = type;
	}

	public String getTitle() {
		return title;
	}

	public GPUImageFilterTools.FilterType getType() {
		return type;
	}
}
