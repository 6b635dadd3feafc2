// Stand-in for GPUImage 1.x's GPUImageSepiaFilter (no OpenGL under Robolectric): names the effect
// only; the image stays unfiltered.
package jp.co.cyberagent.android.gpuimage;

public class GPUImageSepiaFilter extends GPUImageFilter {
}
