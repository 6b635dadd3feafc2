// Stand-in for GPUImage 1.x's GPUImageView (jp.co.cyberagent.android.gpuimage): the served view
// needs OpenGL ES 2.0 and its capture() waits on the GL thread, neither of which works under
// Robolectric. This one is an ImageView showing the image unfiltered (centred, whole), and
// capture() returns what it shows, at the view's size.
package jp.co.cyberagent.android.gpuimage;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.ImageView;

public class GPUImageView extends ImageView {

	private final GPUImage gpuImage = new GPUImage(this);
	private Bitmap image;
	private GPUImageFilter filter;

	public GPUImageView(Context context) {
		this(context, null);
	}

	public GPUImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setScaleType(ScaleType.FIT_CENTER);
	}

	public void setImage(Bitmap bitmap) {
		image = bitmap;
		setImageBitmap(bitmap);
	}

	public void setFilter(GPUImageFilter filter) {
		this.filter = filter;
	}

	public GPUImage getGPUImage() {
		return gpuImage;
	}

	public Bitmap capture() throws InterruptedException {
		if (getWidth() <= 0 || getHeight() <= 0) {
			return image;
		}
		Bitmap shot = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
		draw(new Canvas(shot));
		return shot;
	}
}
