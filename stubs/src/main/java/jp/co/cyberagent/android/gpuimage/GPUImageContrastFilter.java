// Stand-in for GPUImage 1.x's GPUImageContrastFilter (no OpenGL under Robolectric): keeps the
// contrast it is made with; the image stays unfiltered.
package jp.co.cyberagent.android.gpuimage;

public class GPUImageContrastFilter extends GPUImageFilter {

	private final float contrast;

	public GPUImageContrastFilter(float contrast) {
		this.contrast = contrast;
	}
}
