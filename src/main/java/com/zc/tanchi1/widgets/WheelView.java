/*
 * Draws the adapter's items as a vertical strip five rows tall, and keeps one scroll offset in
 * pixels (position) as its only scroll state. Dragging goes through the GestureDetector's
 * onScroll, which moves position directly. A fling hands position to the Scroller, and
 * computeScroll feeds each Scroller step back through setPosition. When the fling ends, snap
 * starts a short scroll to the nearest whole row. setPosition works out the middle item from
 * position and tells the listeners only when that item changes. setAdapter resets position to 0
 * and measures the widest value, which onMeasure and onDraw then use.
 */
package com.zc.tanchi1.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Scroller;

import java.util.ArrayList;
import java.util.List;

/**
 * 滚轮选择器. Shows the adapter's values in a vertical wheel with the chosen one in the middle row,
 * followed by the label. Dragging or flinging scrolls it; it always comes to rest on a whole item.
 * Each change of the middle item is reported to the changing listeners.
 */
public class WheelView extends View {
	/**
	 * Sets the measured height in rows; onDraw also paints one extra row above and below so rows
	 * sliding in and out are seen.
	 */
	private static final int VISIBLE_ITEMS = 5;
	private static final int VALUE_COLOR = 0xFF333333;
	private static final int OTHER_COLOR = 0xFFAAAAAA;
	private static final int LINE_COLOR = 0xFFDDDDDD;

	private WheelAdapter adapter;
	private String label;
	private boolean cyclic;
	// Scroll position in pixels: item index * itemHeight when at rest.
	private int position;
	/**
	 * Item last reported to the listeners; setPosition compares against it, so they hear of each
	 * change once, and setAdapter resets it to 0 without telling them.
	 */
	private int lastItem;
	/**
	 * Row height, always twice the text size; getCurrentItem, snap and onDraw all divide or
	 * multiply position by it.
	 */
	private int itemHeight;
	/**
	 * Width of the widest item, measured with the text size in force when setAdapter runs, so
	 * setTextSize must come before setAdapter to size the column for that text.
	 */
	private float valueWidth;
	/**
	 * True from onFling until computeScroll finds the Scroller done; while set, lifting the finger
	 * does not snap, so the fling is not cut short.
	 */
	private boolean flinging;
	private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint linePaint = new Paint();
	private final Scroller scroller;
	private final GestureDetector gestureDetector;
	private final List<OnWheelChangedListener> changingListeners = new ArrayList<OnWheelChangedListener>();

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		textPaint.setTextAlign(Paint.Align.CENTER);
		linePaint.setColor(LINE_COLOR);
		setTextSize((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 18,
				getResources().getDisplayMetrics()));
		scroller = new Scroller(context);
		gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				// Stops a running fling or snap so a touch takes hold of the wheel at once; the
				// parent is told not to intercept, so a scrolling container does not take the
				// drag.
				scroller.forceFinished(true);
				flinging = false;
				if (getParent() != null) {
					getParent().requestDisallowInterceptTouchEvent(true);
				}
				// GestureDetector only goes on to report scrolls and flings when onDown returns
				// true.
				return true;
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
				// distanceY is the previous y minus the current y, so moving the finger up raises
				// position and brings later items to the middle.
				setPosition(clamp(position + (int) distanceY));
				return true;
			}

			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
				// A non-cyclic wheel may fling one list length, a cyclic one 100; with 12 items of
				// 36 px that is 432 px or 43200 px.
				int range = cyclic ? getItemsCount() * itemHeight * 100 : getItemsCount() * itemHeight;
				flinging = true;
				// Velocity is negated because position grows as the content moves up; clamp keeps
				// a non-cyclic fling between the first and last rows.
				scroller.fling(0, position, 0, (int) -velocityY, 0, 0, clamp(position - range),
						clamp(position + range));
				// Redrawing makes the framework call computeScroll, which drives the fling frame
				// by frame.
				invalidate();
				return true;
			}
		});
	}

	public void setAdapter(WheelAdapter adapter) {
		this.adapter = adapter;
		scroller.forceFinished(true);
		flinging = false;
		position = 0;
		lastItem = 0;
		valueWidth = 0;
		for (int i = 0; i < getItemsCount(); i++) {
			String item = adapter.getItem(i);
			if (item != null) {
				valueWidth = Math.max(valueWidth, textPaint.measureText(item));
			}
		}
		requestLayout();
		invalidate();
	}

	/**
	 * Text after the middle value, e.g. "时".
	 */
	public void setLabel(String label) {
		this.label = label;
		requestLayout();
		invalidate();
	}

	/**
	 * A cyclic wheel goes on from the last item to the first and back.
	 */
	public void setCyclic(boolean cyclic) {
		this.cyclic = cyclic;
		invalidate();
	}

	public void setTextSize(int px) {
		textPaint.setTextSize(px);
		// With WheelMain's sizing, a screen 1920 px high gives text of 57 px, rows of 114 px and a
		// view 570 px high before padding.
		itemHeight = px * 2;
		requestLayout();
		invalidate();
	}

	public void addChangingListener(OnWheelChangedListener listener) {
		changingListeners.add(listener);
	}

	public int getCurrentItem() {
		// Rounds to the nearest row, then wraps or clamps it; position 250 with 36 px rows gives
		// 6.94, so row 7, and on a 12-item cyclic wheel -40 gives -1, so item 11.
		return index(Math.round((float) position / itemHeight));
	}

	/**
	 * On a cyclic wheel an index past either end counts on round the wheel (24 of 0..23 is 0);
	 * otherwise an index outside the items is ignored.
	 */
	public void setCurrentItem(int index) {
		int count = getItemsCount();
		if (count == 0 || (!cyclic && (index < 0 || index >= count))) {
			return;
		}
		scroller.forceFinished(true);
		flinging = false;
		// Goes through setPosition, so the listeners hear of the change; WheelMain relies on this
		// to refill the day wheel.
		setPosition(index(index) * itemHeight);
	}

	private int getItemsCount() {
		return adapter == null ? 0 : adapter.getItemsCount();
	}

	private int index(int raw) {
		int count = getItemsCount();
		if (count == 0) {
			return 0;
		}
		if (cyclic) {
			// Adding count after the first modulo makes negative rows positive: -1 of 12 becomes
			// (-1 + 12) % 12 = 11.
			return (raw % count + count) % count;
		}
		return Math.max(0, Math.min(raw, count - 1));
	}

	private int clamp(int pos) {
		if (cyclic) {
			// A cyclic position is never bounded; index wraps it when the item is read.
			return pos;
		}
		return Math.max(0, Math.min(pos, (getItemsCount() - 1) * itemHeight));
	}

	private void setPosition(int pos) {
		position = pos;
		int item = getCurrentItem();
		if (item != lastItem) {
			int old = lastItem;
			lastItem = item;
			for (OnWheelChangedListener listener : changingListeners) {
				listener.onChanged(this, old, item);
			}
		}
		invalidate();
	}

	/**
	 * Scrolls to the nearest whole item.
	 */
	private void snap() {
		// Position 50 with 36 px rows rounds to row 1, so this scrolls -14 px over 200 ms;
		// flinging stays false, so computeScroll does not snap again when it ends.
		int target = Math.round((float) position / itemHeight) * itemHeight;
		if (target != position) {
			scroller.startScroll(0, position, 0, target - position, 200);
			invalidate();
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// With no items the touch is consumed but moves nothing.
		if (getItemsCount() == 0) {
			return true;
		}
		gestureDetector.onTouchEvent(event);
		int action = event.getAction();
		// onFling runs inside gestureDetector.onTouchEvent on this same ACTION_UP, so after a
		// fling flinging is already true here and the snap is skipped.
		if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) && !flinging) {
			snap();
		}
		return true;
	}

	@Override
	public void computeScroll() {
		// Each frame copies the Scroller's y into position; when a fling has just ended, one snap
		// settles it on a row.
		if (scroller.computeScrollOffset()) {
			setPosition(scroller.getCurrY());
		} else if (flinging) {
			flinging = false;
			snap();
		}
	}

	private float labelWidth() {
		// The label sits a quarter row after the values; onDraw uses the same gap.
		return label == null ? 0 : textPaint.measureText(label) + itemHeight / 4;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = (int) (valueWidth + labelWidth() + itemHeight) + getPaddingLeft() + getPaddingRight();
		int height = itemHeight * VISIBLE_ITEMS + getPaddingTop() + getPaddingBottom();
		setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int count = getItemsCount();
		if (count == 0) {
			return;
		}
		float centerY = getHeight() / 2f;
		canvas.drawLine(0, centerY - itemHeight / 2f, getWidth(), centerY - itemHeight / 2f, linePaint);
		canvas.drawLine(0, centerY + itemHeight / 2f, getWidth(), centerY + itemHeight / 2f, linePaint);
		Paint.FontMetrics fm = textPaint.getFontMetrics();
		// Offset from a centre line to the baseline, so the text sits vertically centred: ascent
		// is negative and descent positive.
		float baseline = -(fm.ascent + fm.descent) / 2;
		// The values sit centred in their column; the label follows the column.
		float start = (getWidth() - valueWidth - labelWidth()) / 2;
		float valueX = start + valueWidth / 2;
		int centerItem = Math.round((float) position / itemHeight);
		// Position 50 with 36 px rows gives centre row 1 and offset -14, so every row is drawn 14
		// px higher.
		int offset = centerItem * itemHeight - position;
		// Runs from i = -3 to 3, seven rows, covering the five shown plus the two partly scrolled
		// in.
		for (int i = -VISIBLE_ITEMS / 2 - 1; i <= VISIBLE_ITEMS / 2 + 1; i++) {
			int raw = centerItem + i;
			// A non-cyclic wheel leaves the rows beyond its ends blank.
			if (!cyclic && (raw < 0 || raw >= count)) {
				continue;
			}
			String text = adapter.getItem(index(raw));
			if (text != null) {
				textPaint.setColor(i == 0 ? VALUE_COLOR : OTHER_COLOR);
				canvas.drawText(text, valueX, centerY + i * itemHeight + offset + baseline, textPaint);
			}
		}
		if (label != null) {
			textPaint.setColor(VALUE_COLOR);
			// The label is drawn left-aligned, then CENTER is restored because the value rows rely
			// on it.
			textPaint.setTextAlign(Paint.Align.LEFT);
			canvas.drawText(label, start + valueWidth + itemHeight / 4, centerY + baseline, textPaint);
			textPaint.setTextAlign(Paint.Align.CENTER);
		}
	}
}
