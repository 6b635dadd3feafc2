package com.zc.tanchi1.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

/**
 * GridView whose items can be rearranged: a long press picks an item up, moving the finger over
 * other items moves it there (GridViewAdapter.swapView), lifting the finger puts it down.
 */
public class DragGridView extends GridView {
	private int dragPosition = INVALID_POSITION;

	public DragGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOnItemLongClickListener(new OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				if (!(getAdapter() instanceof GridViewAdapter)) {
					return false;
				}
				dragPosition = position;
				((GridViewAdapter) getAdapter()).hideView(position);
				// keeps a scrolling parent from taking the drag
				getParent().requestDisallowInterceptTouchEvent(true);
				return true;
			}
		});
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (dragPosition == INVALID_POSITION) {
			return super.onTouchEvent(ev);
		}
		GridViewAdapter adapter = (GridViewAdapter) getAdapter();
		switch (ev.getAction()) {
		case MotionEvent.ACTION_MOVE:
			int position = pointToPosition((int) ev.getX(), (int) ev.getY());
			if (position != INVALID_POSITION && position != dragPosition) {
				adapter.swapView(dragPosition, position);
				dragPosition = position;
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			adapter.showHideView();
			dragPosition = INVALID_POSITION;
			break;
		}
		return true;
	}
}
