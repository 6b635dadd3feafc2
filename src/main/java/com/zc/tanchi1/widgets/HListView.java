package com.zc.tanchi1.widgets;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListAdapter;

/**
 * 横向列表: shows all of its adapter's items in one row that scrolls sideways, rebuilds the row when
 * the adapter's data changes and reports item clicks.
 */
public class HListView extends AdapterView<ListAdapter> {
	private final LinearLayout row;
	private ListAdapter adapter;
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

	public HListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setHorizontalScrollBarEnabled(false);
		row = new LinearLayout(context);
		row.setOrientation(LinearLayout.HORIZONTAL);
		addView(row);
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		if (this.adapter != null) {
			this.adapter.unregisterDataSetObserver(observer);
		}
		this.adapter = adapter;
		if (adapter != null) {
			adapter.registerDataSetObserver(observer);
		}
		row.removeAllViews();
		fill();
	}

	private void fill() {
		int count = adapter == null ? 0 : adapter.getCount();
		// Views already shown are handed back to the adapter for reuse when all items are of one type.
		boolean reuse = adapter != null && adapter.getViewTypeCount() == 1;
		for (int i = 0; i < count; i++) {
			View old = reuse && i < row.getChildCount() ? row.getChildAt(i) : null;
			final View view = adapter.getView(i, old, row);
			if (view != old) {
				if (i < row.getChildCount()) {
					row.removeViewAt(i);
				}
				if (view.getParent() != null) {
					((ViewGroup) view.getParent()).removeView(view);
				}
				row.addView(view, Math.min(i, row.getChildCount()));
			}
			final int position = i;
			view.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					performItemClick(view, position, adapter.getItemId(position));
				}
			});
		}
		while (row.getChildCount() > count) {
			row.removeViewAt(count);
		}
	}
}
