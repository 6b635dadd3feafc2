// Stand-in for GPUImage 1.x's GPUImage (jp.co.cyberagent.android.gpuimage): the served library
// renders with OpenGL ES 2.0, which Robolectric lacks. Here it only holds the image its
// GPUImageView shows.
package jp.co.cyberagent.android.gpuimage;

import android.graphics.Bitmap;
import android.os.Looper;

public class GPUImage {

	private final GPUImageView view;

	GPUImage(GPUImageView view) {
		this.view = view;
	}

	/** Drops the image shown, as the renderer does before a new one is set; callable from any thread. */
	public void deleteImage() {
		Runnable delete = new Runnable() {
			@Override
			public void run() {
				view.setImageBitmap((Bitmap) null);
			}
		};
		if (Looper.myLooper() == Looper.getMainLooper()) {
			delete.run();
		} else {
			view.post(delete);
		}
	}
}
