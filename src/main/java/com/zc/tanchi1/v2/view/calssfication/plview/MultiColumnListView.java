/*
 * The view holds a single child, Columns, which in turn holds one child view per adapter item,
 * kept in adapter order. fill brings those children in line with the adapter whenever an adapter
 * is set or its data changes. Columns' measure pass works out each child's position into lefts and
 * tops, and its layout pass then places the children at those positions, so layout relies on a
 * measure having run first.
 */
package com.zc.tanchi1.v2.view.calssfication.plview;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;

/**
 * 瀑布流: lays its adapter's items out in two columns of equal width, each item going under the
 * column that is shortest so far, and scrolls them vertically. It rebuilds when the adapter's data
 * changes and reports item clicks.
 */
public class MultiColumnListView extends PLA_AdapterView<ListAdapter> {
	private static final int COLUMNS = 2;
	private final Columns columns;
	private ListAdapter adapter;
	/**
	 * Both change and invalidation rebuild the children from the adapter's current data.
	 */
	private final DataSetObserver observer = new DataSetObserver() {
		@Override
		public void onChanged() {
			fill();
		}

		@Override
		public void onInvalidated() {
			fill();
		}
	};

	public MultiColumnListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		columns = new Columns(context);
		// Columns is the only child this view adds.
		addView(columns, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		// The old adapter's observer is removed so that its later changes no longer refill this
		// view.
		if (this.adapter != null) {
			this.adapter.unregisterDataSetObserver(observer);
		}
		this.adapter = adapter;
		if (adapter != null) {
			adapter.registerDataSetObserver(observer);
		}
		// Clearing first keeps the old adapter's views from being passed as convert views to the
		// new adapter.
		columns.removeAllViews();
		fill();
	}

	private void fill() {
		int count = adapter == null ? 0 : adapter.getCount();
		// Views already shown are handed back to the adapter for reuse when all items are of one type.
		boolean reuse = adapter != null && adapter.getViewTypeCount() == 1;
		for (int i = 0; i < count; i++) {
			View old = reuse && i < columns.getChildCount() ? columns.getChildAt(i) : null;
			final View view = adapter.getView(i, old, columns);
			// When the adapter returns a different view, it replaces the child at i. It is
			// detached from any current parent first, because addView rejects a view that already
			// has one.
			if (view != old) {
				if (i < columns.getChildCount()) {
					columns.removeViewAt(i);
				}
				if (view.getParent() != null) {
					((ViewGroup) view.getParent()).removeView(view);
				}
				columns.addView(view, Math.min(i, columns.getChildCount()));
			}
			final int position = i;
			// A listener is set on every fill, capturing this position, so clicks report the
			// item's current index and id.
			view.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					performItemClick(view, position, adapter.getItemId(position));
				}
			});
		}
		// Drops extra children when the data shrinks. For example, with 5 children and count 3,
		// index 3 is removed twice.
		while (columns.getChildCount() > count) {
			columns.removeViewAt(count);
		}
	}

	/**
	 * The scrolled content: places each child, in order, at the bottom of the shortest column.
	 */
	private static class Columns extends ViewGroup {
		private int[] lefts = new int[0];
		private int[] tops = new int[0];

		Columns(Context context) {
			super(context);
		}

		@Override
		protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
			int width = MeasureSpec.getSize(widthMeasureSpec);
			// Integer division drops any remainder; for a width of 721 with no padding, each
			// column is 360 wide.
			int columnWidth = (width - getPaddingLeft() - getPaddingRight()) / COLUMNS;
			int[] heights = new int[COLUMNS];
			int count = getChildCount();
			// The arrays are rebuilt at each measure, sized to the child count; a GONE child keeps
			// 0 in both.
			lefts = new int[count];
			tops = new int[count];
			for (int i = 0; i < count; i++) {
				View child = getChildAt(i);
				if (child.getVisibility() == GONE) {
					continue;
				}
				child.measure(MeasureSpec.makeMeasureSpec(columnWidth, MeasureSpec.EXACTLY),
						MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
				// A strict comparison sends ties to the lower column. For heights {300, 250}, the
				// next child goes to column 1 at top 250.
				int column = 0;
				for (int c = 1; c < COLUMNS; c++) {
					if (heights[c] < heights[column]) {
						column = c;
					}
				}
				lefts[i] = getPaddingLeft() + column * columnWidth;
				tops[i] = getPaddingTop() + heights[column];
				heights[column] += child.getMeasuredHeight();
			}
			int height = 0;
			for (int h : heights) {
				height = Math.max(height, h);
			}
			// The wanted height is the tallest column plus padding, passed through resolveSize so
			// that the parent's limits apply.
			setMeasuredDimension(width, resolveSize(height + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
		}

		@Override
		protected void onLayout(boolean changed, int l, int t, int r, int b) {
			// The loop is bounded by lefts.length as well, so children added after the last
			// measure are not read past the arrays.
			for (int i = 0; i < getChildCount() && i < lefts.length; i++) {
				View child = getChildAt(i);
				if (child.getVisibility() != GONE) {
					child.layout(lefts[i], tops[i], lefts[i] + child.getMeasuredWidth(),
							tops[i] + child.getMeasuredHeight());
				}
			}
		}
	}
}
