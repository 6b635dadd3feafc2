// Stand-in for GPUImage 1.x's GPUImageGrayscaleFilter (no OpenGL under Robolectric): names the
// effect only; the image stays unfiltered.
package jp.co.cyberagent.android.gpuimage;

public class GPUImageGrayscaleFilter extends GPUImageFilter {
}
