/*
 * Feeds a list view with PostComment rows, inflating post_comment_item once per recycled view and
 * caching its text views in a HolderView stored as the view's tag. Each bind fills in the name,
 * formatted time and text. It shows the reply label and reply name only when the comment has a
 * non-empty renick.
 */
package com.zc.tanchi1.view.friendzone;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zc.tanchi1.R;
import com.zc.tanchi1.common.PostComment;
import com.zc.tanchi1.view.api;

import java.util.List;

public class CommentAdapter extends BaseAdapter {
	private List<PostComment> mList;
	private Context mContext;
	private LayoutInflater inflater;
	Activity activity;

	public CommentAdapter(Context context, List<PostComment> items,
			Activity activity) {
		mList = items;
		mContext = context;
		this.activity = activity;
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		return mList.size();

	}

	@Override
	public Object getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The row id is just the position, so an item's id changes when its place in the list
		// changes.
		return position;
	}

	@Override
	public View getView(int position, View view, ViewGroup viewGroup) {

		HolderView holder;
		if (view == null) {
			holder = new HolderView();

			view = inflater.inflate(R.layout.post_comment_item, null);

			holder.tv_username = (TextView) view
					.findViewById(R.id.tv_username);
			
			holder.tv_username_reply = (TextView) view
					.findViewById(R.id.tv_username_reply);
			holder.tv_reply=(TextView) view
					.findViewById(R.id.tv_reply);
			holder.tv_time = (TextView) view.findViewById(R.id.tv_time);
			holder.tv_comment = (TextView) view
					.findViewById(R.id.tv_comment);
			view.setTag(holder);
		} else {
			holder = (HolderView) view.getTag();
		}
		PostComment pc = mList.get(position);
		// Both branches set visibility explicitly because a recycled view may still show the
		// previous row's reply state; a null renick would make this equals call throw.
		if(pc.getRenick().equals("")){
		holder.tv_username_reply.setVisibility(View.GONE);
		holder.tv_reply.setVisibility(View.GONE);
		}else{
			holder.tv_username_reply.setVisibility(View.VISIBLE);
			holder.tv_reply.setVisibility(View.VISIBLE);
			holder.tv_username_reply.setText(pc.getRenick());
		}
		holder.tv_username.setText(pc.getNick());
		holder.tv_time.setText(api.getStandardDate(pc.getAddtime()));
		holder.tv_comment.setText(pc.getContent());
		return view;
	}

	/**
	 * Holds the row's text views so that recycled views skip findViewById.
	 */
	static class HolderView {
		public TextView tv_username ,tv_username_reply,tv_reply, tv_time, tv_comment;
	}

}
