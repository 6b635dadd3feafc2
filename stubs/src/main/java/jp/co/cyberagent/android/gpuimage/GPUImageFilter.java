// Stand-in for GPUImage 1.x's GPUImageFilter (jp.co.cyberagent.android.gpuimage): the served
// library renders with OpenGL ES 2.0, which Robolectric lacks. Filters here only name the effect;
// the stand-in GPUImageView shows and captures the image unfiltered.
package jp.co.cyberagent.android.gpuimage;

public class GPUImageFilter {
}
