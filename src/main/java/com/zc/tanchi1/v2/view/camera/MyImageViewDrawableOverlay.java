/*
 * Stickers are kept in an ordered list, painted after the photo and hit-tested in reverse order. A
 * DOWN on a sticker fixes the grabbed sticker and hit area for the whole gesture. Each MOVE then
 * rotates and scales or drags it from the previous point, and UP or CANCEL reports a move or a
 * click. Only one sticker holds focus at a time, and setFocus clears the old one's flag before
 * setting the new one's. removeHightlightView, clearOverlays and clear also drop the focus and
 * gesture references, so no later event reaches a dropped sticker.
 */
package com.zc.tanchi1.v2.view.camera;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.imagezoom.ImageViewTouch;

import java.util.ArrayList;
import java.util.List;

/**
 * Transparent layer over the photo that holds the stickers: draws them, lets the user move them,
 * turn and scale them by the bottom-right handle and delete them by the top-left one, and reports
 * this to its OnDrawableEventListener. A touch that hits no sticker goes on to ImageViewTouch's
 * single-tap listener; the last touch point is kept for placing labels.
 */
public class MyImageViewDrawableOverlay extends ImageViewTouch {

	/**
	 * The touch code and setFocus fire these callbacks. onFocusChange fires only when the new
	 * focus is non-null, so clearing the focus raises no callback.
	 */
	public interface OnDrawableEventListener {
		void onFocusChange(MyHighlightView newFocus, MyHighlightView oldFocus);

		void onDown(MyHighlightView view);

		void onMove(MyHighlightView view);

		void onClick(MyHighlightView view);

		void onClick(LabelView label);
	}

	/**
	 * List order is paint order, so index 0 is painted first and lies lowest. onTouchEvent scans
	 * from the last index, so the sticker on top gets the touch.
	 */
	private final List<MyHighlightView> mOverlayViews = new ArrayList<MyHighlightView>();
	private MyHighlightView mFocusedView;
	/**
	 * The sticker grabbed by the current gesture. It is set on DOWN and cleared on UP or CANCEL,
	 * or when that sticker is removed.
	 */
	private MyHighlightView mTouchedView;
	/**
	 * The hit area found on DOWN. It is never HIT_NONE or HIT_DELETE while a sticker is grabbed.
	 */
	private int mTouchMode;
	/**
	 * Becomes true once any MOVE arrives for the grabbed sticker. UP uses it to report onMove
	 * rather than onClick.
	 */
	private boolean mMoved;
	/**
	 * The previous pointer position. MOVE works from the difference, so a finger going from (100,
	 * 50) to (110, 45) calls move(10, -5).
	 */
	private float mLastX, mLastY;
	/**
	 * Where the last DOWN landed, whether or not it hit a sticker. clear() resets it to 0.
	 */
	private float mLastMotionScrollX, mLastMotionScrollY;
	private OnDrawableEventListener mDrawableListener;

	public MyImageViewDrawableOverlay(Context context) {
		super(context);
	}

	public MyImageViewDrawableOverlay(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnDrawableEventListener(OnDrawableEventListener listener) {
		mDrawableListener = listener;
	}

	public float getmLastMotionScrollX() {
		return mLastMotionScrollX;
	}

	public float getmLastMotionScrollY() {
		return mLastMotionScrollY;
	}

	/**
	 * The new sticker goes to the end of the list, so it is painted above all others, hit-tested
	 * first and takes the focus.
	 */
	void addHighlightView(MyHighlightView hv) {
		mOverlayViews.add(hv);
		setFocus(hv);
		postInvalidate();
	}

	public int getHighlightCount() {
		return mOverlayViews.size();
	}

	public MyHighlightView getHighlightViewAt(int index) {
		return mOverlayViews.get(index);
	}

	/**
	 * Returns the list itself, so changes made through it change what is painted and hit-tested.
	 */
	List<MyHighlightView> getHighlightViews() {
		return mOverlayViews;
	}

	/**
	 * Also drops the focus and gesture references to the sticker, so a MOVE or UP still under way
	 * falls through to the superclass instead of acting on it.
	 */
	public void removeHightlightView(MyHighlightView hv) {
		mOverlayViews.remove(hv);
		if (hv == mFocusedView) {
			mFocusedView = null;
		}
		if (hv == mTouchedView) {
			mTouchedView = null;
		}
		postInvalidate();
	}

	/** Takes every sticker off. */
	public void clearOverlays() {
		mOverlayViews.clear();
		mFocusedView = null;
		mTouchedView = null;
		postInvalidate();
	}

	/** Forgets the focus and the last touch point, as for a newly shown photo. */
	public void clear() {
		setFocus(null);
		mTouchedView = null;
		mLastMotionScrollX = 0;
		mLastMotionScrollY = 0;
	}

	void labelClicked(LabelView label) {
		if (mDrawableListener != null) {
			mDrawableListener.onClick(label);
		}
	}

	/**
	 * Does nothing when hv already has focus. Passing null unfocuses the old sticker without
	 * calling onFocusChange.
	 */
	private void setFocus(MyHighlightView hv) {
		if (hv == mFocusedView) {
			return;
		}
		MyHighlightView old = mFocusedView;
		if (old != null) {
			old.setFocused(false);
		}
		if (hv != null) {
			hv.setFocused(true);
		}
		mFocusedView = hv;
		if (mDrawableListener != null && hv != null) {
			mDrawableListener.onFocusChange(hv, old);
		}
		postInvalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		for (MyHighlightView hv : mOverlayViews) {
			hv.draw(canvas);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		float x = event.getX();
		float y = event.getY();
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mLastMotionScrollX = x;
			mLastMotionScrollY = y;
			mTouchedView = null;
			// The topmost sticker under the finger wins.
			for (int i = mOverlayViews.size() - 1; i >= 0; i--) {
				MyHighlightView hv = mOverlayViews.get(i);
				int hit = hv.hitTest(x, y);
				// A delete-handle hit consumes the DOWN but leaves mTouchedView null. The rest of
				// that touch's MOVE and UP events go to the superclass.
				if (hit == MyHighlightView.HIT_DELETE) {
					hv.delete();
					return true;
				}
				if (hit != MyHighlightView.HIT_NONE) {
					mTouchedView = hv;
					mTouchMode = hit;
					break;
				}
			}
			// Returning here without calling super keeps the superclass's gesture handling from
			// seeing this DOWN.
			if (mTouchedView != null) {
				mMoved = false;
				mLastX = x;
				mLastY = y;
				setFocus(mTouchedView);
				if (mDrawableListener != null) {
					mDrawableListener.onDown(mTouchedView);
				}
				return true;
			}
			// A touch on empty space drops the focus before the superclass handles the event.
			setFocus(null);
			break;
		case MotionEvent.ACTION_MOVE:
			if (mTouchedView != null) {
				// The rotate handle gets both the previous and the current point. Any other hit
				// area moves the sticker by their difference.
				if (mTouchMode == MyHighlightView.HIT_ROTATE) {
					mTouchedView.rotateAndScale(mLastX, mLastY, x, y);
				} else {
					mTouchedView.move(x - mLastX, y - mLastY);
				}
				mLastX = x;
				mLastY = y;
				mMoved = true;
				invalidate();
				return true;
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// The field is cleared before the listener runs, so a listener that removes or re-adds
			// the sticker finds no gesture in progress.
			if (mTouchedView != null) {
				MyHighlightView hv = mTouchedView;
				mTouchedView = null;
				if (mDrawableListener != null) {
					if (mMoved) {
						mDrawableListener.onMove(hv);
					} else {
						mDrawableListener.onClick(hv);
					}
				}
				return true;
			}
			break;
		}
		// Reached for touches that hit no sticker, and for the later events of a delete-handle
		// touch.
		return super.onTouchEvent(event);
	}
}
