package com.zc.tanchi1.v2.view.camera;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import com.zc.tanchi1.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Puts stickers and labels on the photo being edited and draws the stickers into the saved image.
 */
public class EffectUtil {

	public interface StickerCallback {
		void onRemoveSticker(Addon sticker);
	}

	/** The sticker palette. */
	public static List<Addon> addonList = new ArrayList<Addon>();

	static {
		addonList.add(new Addon(R.drawable.chi));
		addonList.add(new Addon(R.drawable.zan));
		addonList.add(new Addon(R.drawable.fav_red));
		addonList.add(new Addon(R.drawable.shouc));
	}

	/** Forgets where the palette's stickers were placed in an earlier editing session. */
	public static void clear() {
		for (Addon addon : addonList) {
			addon.setRectf(null);
		}
	}

	/** Adds the sticker in the middle of the overlay, a third of its width wide. */
	public static void addStickerImage(MyImageViewDrawableOverlay overlay, Context context, Addon sticker, StickerCallback callback) {
		Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), sticker.getId());
		int side = overlay.getWidth() > 0 ? overlay.getWidth() : context.getResources().getDisplayMetrics().widthPixels;
		float width = side / 3f;
		float height = width * bitmap.getHeight() / bitmap.getWidth();
		float left = (side - width) / 2;
		float top = (side - height) / 2;
		addStickerImage2(overlay, context, sticker, callback, new RectF(left, top, left + width, top + height));
	}

	/** Adds the sticker at rect; the sticker then moves and scales that same rect. */
	public static void addStickerImage2(final MyImageViewDrawableOverlay overlay, Context context, final Addon sticker, final StickerCallback callback, RectF rect) {
		Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), sticker.getId());
		final MyHighlightView hv = new MyHighlightView(new StickerDrawable(context.getResources(), bitmap), rect);
		hv.setOnDelete(new Runnable() {
			@Override
			public void run() {
				overlay.removeHightlightView(hv);
				if (callback != null) {
					callback.onRemoveSticker(sticker);
				}
			}
		});
		overlay.addHighlightView(hv);
	}

	/** Draws every sticker of the overlay, without its editing shadow, onto a canvas of the overlay's size. */
	public static void applyOnSave(Canvas canvas, MyImageViewDrawableOverlay overlay) {
		for (MyHighlightView hv : overlay.getHighlightViews()) {
			if (hv.getContent() instanceof StickerDrawable) {
				StickerDrawable drawable = (StickerDrawable) hv.getContent();
				RectF rect = hv.getCropRectF();
				int count = canvas.save();
				canvas.concat(hv.getCropRotationMatrix());
				drawable.setDropShadow(false);
				drawable.setBounds((int) rect.left, (int) rect.top, (int) rect.right, (int) rect.bottom);
				drawable.draw(canvas);
				drawable.setDropShadow(true);
				canvas.restoreToCount(count);
			}
		}
	}

	/**
	 * Shows the label in container with its anchor at (left, top), on a photo of imageWidth x
	 * imageHeight. The user can drag it; a tap on it goes to the overlay's listener.
	 */
	public static void addLabelEditable(MyImageViewDrawableOverlay overlay, ViewGroup container, LabelView label, int left, int top, int imageWidth, int imageHeight) {
		label.updateLocation(left, top, imageWidth, imageHeight);
		if (label.getParent() == null) {
			container.addView(label);
		}
		label.setOnTouchListener(new LabelTouch(overlay, label, imageWidth, imageHeight));
	}

	public static void removeLabelEditable(MyImageViewDrawableOverlay overlay, ViewGroup container, LabelView label) {
		label.setOnTouchListener(null);
		container.removeView(label);
	}

	private static class LabelTouch implements View.OnTouchListener {
		private final MyImageViewDrawableOverlay overlay;
		private final LabelView label;
		private final int imageWidth, imageHeight;
		private final int touchSlop;
		private float downX, downY;
		private int startLeft, startTop;
		private boolean dragging;

		LabelTouch(MyImageViewDrawableOverlay overlay, LabelView label, int imageWidth, int imageHeight) {
			this.overlay = overlay;
			this.label = label;
			this.imageWidth = imageWidth;
			this.imageHeight = imageHeight;
			this.touchSlop = ViewConfiguration.get(label.getContext()).getScaledTouchSlop();
		}

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			switch (event.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				downX = event.getRawX();
				downY = event.getRawY();
				startLeft = label.getLeft();
				startTop = label.getTop();
				dragging = false;
				return true;
			case MotionEvent.ACTION_MOVE:
				float dx = event.getRawX() - downX;
				float dy = event.getRawY() - downY;
				if (dragging || Math.abs(dx) > touchSlop || Math.abs(dy) > touchSlop) {
					dragging = true;
					label.updateLocation(startLeft + (int) dx, startTop + (int) dy, imageWidth, imageHeight);
				}
				return true;
			case MotionEvent.ACTION_UP:
				if (!dragging) {
					overlay.labelClicked(label);
				}
				return true;
			}
			return false;
		}
	}
}
