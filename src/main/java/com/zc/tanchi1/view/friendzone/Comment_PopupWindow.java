/*
 * Comment box shown as a full-width popup from the comment_popupwindow layout. The send button's
 * clicks go to the listener the caller passes in, and that listener reads the typed text through
 * getEt_comment.
 */
package com.zc.tanchi1.view.friendzone;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.EditText;
import android.widget.PopupWindow;

import com.zc.tanchi1.R;

/**
 * Comment input at the bottom of the screen: the text and a send button (R.id.bn_send) that goes
 * to the caller's click listener.
 */
public class Comment_PopupWindow extends PopupWindow {

	private View mMenuView;
	private EditText et_comment;
	private Button bn_send;

	public Comment_PopupWindow(Activity context, View.OnClickListener itemsOnClick) {
		super(context);
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mMenuView = inflater.inflate(R.layout.comment_popupwindow, null);
		et_comment = (EditText) mMenuView.findViewById(R.id.et_comment);
		bn_send = (Button) mMenuView.findViewById(R.id.bn_send);
		bn_send.setOnClickListener(itemsOnClick);

		this.setContentView(mMenuView);
		this.setWidth(LayoutParams.MATCH_PARENT);
		this.setHeight(LayoutParams.WRAP_CONTENT);
		// 可获得焦点，输入框才能弹出软键盘
		this.setFocusable(true);
		// A PopupWindow needs a background drawable to close on outside touches and the back key;
		// a fully transparent one leaves the layout's own look.
		this.setBackgroundDrawable(new ColorDrawable(0x00000000));
	}

	/**
	 * The caller reads (and can clear) the comment text through this field when send is pressed.
	 */
	public EditText getEt_comment() {
		return et_comment;
	}
}
