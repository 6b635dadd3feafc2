package com.zc.tanchi1.widgets;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ListAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * GridView with header views above the items, each spanning the whole width. A header takes one
 * row of cells: its first cell holds the header at full width, the others stay empty. Header cells
 * cannot be clicked; item clicks report the position in the caller's adapter (first item 0).
 * Positions of the grid itself (getFirstVisiblePosition, setSelectionFromTop) count the header
 * cells, so with one column the first item is at 1 below one header.
 */
public class GridViewWithHeaderAndFooter extends GridView {
	private final List<FrameLayout> headers = new ArrayList<FrameLayout>();
	private HeaderAdapter headerAdapter;

	public GridViewWithHeaderAndFooter(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * data and isSelectable are accepted for the ListView form; header cells are never selectable.
	 */
	public void addHeaderView(View v, Object data, boolean isSelectable) {
		FrameLayout container = new FrameLayout(getContext()) {
			@Override
			protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
				int width = Math.max(0, GridViewWithHeaderAndFooter.this.getMeasuredWidth()
						- GridViewWithHeaderAndFooter.this.getPaddingLeft()
						- GridViewWithHeaderAndFooter.this.getPaddingRight());
				super.onMeasure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), heightMeasureSpec);
			}
		};
		container.addView(v);
		headers.add(container);
		if (headerAdapter != null) {
			headerAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		headerAdapter = adapter == null ? null : new HeaderAdapter(adapter);
		super.setAdapter(headerAdapter);
	}

	@Override
	public void setOnItemClickListener(final OnItemClickListener listener) {
		super.setOnItemClickListener(listener == null ? null : new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (position >= headerCells()) {
					listener.onItemClick(parent, view, position - headerCells(), id);
				}
			}
		});
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// The column count is known only now; the header rows follow it.
		if (headerAdapter != null && headerAdapter.columns != columns()) {
			headerAdapter.notifyDataSetChanged();
		}
	}

	private int columns() {
		return Math.max(1, getNumColumns());
	}

	private int headerCells() {
		return headers.size() * columns();
	}

	private class HeaderAdapter extends BaseAdapter {
		private final ListAdapter adapter;
		int columns;

		HeaderAdapter(ListAdapter adapter) {
			this.adapter = adapter;
			columns = columns();
		}

		@Override
		public void notifyDataSetChanged() {
			columns = columns();
			super.notifyDataSetChanged();
		}

		// The grid also listens to the caller's adapter, so its changes show at once.
		@Override
		public void registerDataSetObserver(DataSetObserver observer) {
			super.registerDataSetObserver(observer);
			adapter.registerDataSetObserver(observer);
		}

		@Override
		public void unregisterDataSetObserver(DataSetObserver observer) {
			super.unregisterDataSetObserver(observer);
			adapter.unregisterDataSetObserver(observer);
		}

		@Override
		public int getCount() {
			return headerCells() + adapter.getCount();
		}

		@Override
		public Object getItem(int position) {
			return position < headerCells() ? null : adapter.getItem(position - headerCells());
		}

		@Override
		public long getItemId(int position) {
			return position < headerCells() ? -1 : adapter.getItemId(position - headerCells());
		}

		@Override
		public boolean hasStableIds() {
			return adapter.hasStableIds();
		}

		@Override
		public boolean areAllItemsEnabled() {
			return false;
		}

		@Override
		public boolean isEnabled(int position) {
			return position >= headerCells() && adapter.isEnabled(position - headerCells());
		}

		@Override
		public int getViewTypeCount() {
			return adapter.getViewTypeCount();
		}

		@Override
		public int getItemViewType(int position) {
			return position < headerCells() ? ITEM_VIEW_TYPE_IGNORE : adapter.getItemViewType(position - headerCells());
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (position >= headerCells()) {
				return adapter.getView(position - headerCells(), convertView, parent);
			}
			final FrameLayout header = headers.get(position / columns());
			if (position % columns() == 0) {
				return header;
			}
			// An empty cell as high as its header.
			return new View(getContext()) {
				@Override
				protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
					setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), header.getMeasuredHeight());
				}
			};
		}
	}
}
