/*
 * Builds a vertical list of tappable rows from a list of items as a plain LinearLayout rather than
 * a ListView. reload creates the inner adapter, and layoutItems asks that adapter for one fresh
 * row view per item and adds each row as a child. Each row's tag holds its position, so the two
 * click listener classes can tell the single OnItemActionListener which item was tapped or had its
 * action pressed. A row's background depends on whether it is the only row, the first, the last or
 * a middle one.
 */
package com.unionpay.mobile.android.nocard.views.listview;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;

import com.unionpay.mobile.android.global.Dimens;
import com.unionpay.mobile.android.model.ListItem;
import com.unionpay.mobile.android.utils.DrawableUtils;

import java.util.List;

public final class ItemListLayout extends LinearLayout {

	private static final int defaultItemHeight = Dimens.listItemHeight;
	private Context context = null;
	private List<ListItem> items = null;
	private ItemAdapter adapter = null;

	/**
	 * -1 means no height override, so layoutItems falls back to the shared default row height.
	 */
	private int itemHeight = -1;

	/**
	 * Package-private so the click listener classes can read it at click time; when it is null,
	 * clicks do nothing.
	 */
	OnItemActionListener listener = null;
	private Drawable selectedDrawable = null;
	private List<Drawable> backgroundDrawables = null;
	private Drawable defaultDrawable = null;

	public interface OnItemActionListener {
		void onItemAction(int id);

		void onItemClick(int id);
	}

	public ItemListLayout(Context context, List<ListItem> items,
			OnItemActionListener listener) {
		super(context);

		this.context = context;
		this.items = items;
		this.listener = listener;

		setOrientation(VERTICAL);
	}

	public void layoutItems() {
		// Rebuilding from scratch means a second call replaces the rows rather than appending to
		// them; adapter must already exist, so call reload rather than this method directly.
		removeAllViews();

		int count = adapter.getCount();
		int rowHeight = defaultItemHeight;
		if (itemHeight != -1) {
			rowHeight = itemHeight;
		}
		// One params object is shared by every row, so all rows get the same full width and
		// height.
		LinearLayout.LayoutParams params = new LayoutParams(
				LayoutParams.FILL_PARENT, rowHeight);
		for (int i = 0; i < count; i++) {
			// Passing null as convertView makes getView build a new ItemView for every row.
			View v = adapter.getView(i, null, null);
			v.setOnClickListener(new ItemClickListener(this));
			addView(v, params);
			Drawable stateless = null, statefull = null;
			// Example: with three items, rows 0, 1 and 2 get roundedBackground second arguments of
			// 3, 0 and 12; a single item uses singleItemBackground instead.
			if (count == 1) {
				stateless = DrawableUtils.singleItemBackground(true);
				statefull = DrawableUtils.singleItemBackground(false);
			} else {
				if (i == 0) {
					stateless = DrawableUtils.roundedBackground(-787971, 3);
					statefull = DrawableUtils.roundedBackground(-12607521, 3);
				} else if (i == count - 1) {
					stateless = DrawableUtils.roundedBackground(-787971, 12);
					statefull = DrawableUtils.roundedBackground(-12607521, 12);
				} else {
					stateless = DrawableUtils.roundedBackground(-787971, 0);
					statefull = DrawableUtils.roundedBackground(-12607521, 0);
				}
			}
			v.setBackgroundDrawable(DrawableUtils.stateList(stateless, statefull));
		}
	}

	public void setBackgroundDrawables(List<Drawable> backgroundDrawables) {
		// Replacing the list clears the selected and default drawables; only element 0 is read,
		// and only when a new view is built for a type-0 item.
		this.selectedDrawable = null;
		this.backgroundDrawables = backgroundDrawables;
		this.defaultDrawable = null;
	}

	public void reload() {
		if (adapter == null) {
			adapter = new ItemAdapter();
		}
		layoutItems();
	}

	final class ItemAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			// A null or empty list yields 0, so layoutItems adds no rows.
			return (items != null && items.size() > 0) ? items.size() : 0;
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		ItemListLayout itemList() {
			return ItemListLayout.this;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View v = convertView;
			if(null != parent){
				parent.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
			}
			if (v == null) {
				Drawable background = null;
				if (items.get(position).getType() == 0
						&& backgroundDrawables != null) {
					background = backgroundDrawables.get(0);
				}
				ItemView created = new ItemView(context, selectedDrawable, background,
						defaultDrawable);
				created.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
				v = created;
			}
			// Both click listener classes cast this position tag back to Integer and report it.
			v.setTag(position);
			ItemView itemView = (ItemView) v;
			itemView.setText(items.get(position).getText());
			itemView.setOnActionClickListener(new ActionClickListener(this));
			itemView.setPosition(position);
			return v;
		}

	}
}
