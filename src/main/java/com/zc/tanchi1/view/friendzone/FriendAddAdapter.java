/*
 * Shows users who can be added as friends, loading each avatar through the shared image loader,
 * and sends an "agree" friend_addrequest.php call on a background thread when a row's layout is
 * tapped. The click stores the row position and formatted ids on the adapter, and a FriendThread
 * built right after reads them. The thread posts the result to FriendHandler. On success the
 * handler removes that User from the list and refreshes it, and in every case it shows a toast.
 */
package com.zc.tanchi1.view.friendzone;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.zc.tanchi1.R;
import com.zc.tanchi1.common.CommonResponse;
import com.zc.tanchi1.common.User;
import com.zc.tanchi1.tools.LoadDialog;
import com.zc.tanchi1.tools.UserInstance;
import com.zc.tanchi1.view.api;

import java.util.LinkedHashMap;
import java.util.List;

public class FriendAddAdapter extends BaseAdapter {

	/**
	 * Position of the last tapped row, set by the click listener and read once when FriendThread
	 * is constructed.
	 */
	int index;

	Activity activity;
	String fmid;
	String fmobile;

	private List<User> mList; // resource
	private Context mContext;
	private LayoutInflater inflater;
	DisplayImageOptions options;

	public FriendAddAdapter(Context context, List<User> items,
			Activity activity) {
		this.mList = items; // 数据来源
		this.mContext = context; // 上下文对象
		this.activity = activity;
		// 描述：LayoutInflater用来找res/layout/下的xml布局文件，并且实例化
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Shows the caip drawable both while loading and on failure, caches in memory and on disk,
		// and decodes as RGB_565, which uses two bytes per pixel instead of four.
		options = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.caip)
				.showImageOnFail(R.drawable.caip)
				.cacheInMemory(true).cacheOnDisk(true)
				.bitmapConfig(Bitmap.Config.RGB_565).build();

	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public Object getItem(int arg0) {
		return mList.get(arg0);
	}

	@Override
	public long getItemId(int arg0) {
		// The id is just the position, so ids of later rows shift by one after a row is removed.
		return arg0;
	}

	@Override
	public View getView(final int position, View view, ViewGroup viewGroup) {
		final ViewHolder holder;
		// 如果当前行的View不存在，那么就动态创建，使用自定义的布局作为Item的视图
		if (view == null) {
			// Only freshly inflated rows look up their views; recycled rows reuse the holder
			// stored in the tag.
			holder = new ViewHolder();
			view = inflater.inflate(R.layout.friend_add_item,
					null);
			holder.iv_cover = (ImageView) view.findViewById(R.id.iv_cover);
			holder.tv_name = (TextView) view.findViewById(R.id.tv_name);
			holder.tv_content = (TextView) view.findViewById(R.id.tv_content);
			holder.rl_order1 = (RelativeLayout) view.findViewById(R.id.rl_order1);
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}
		// 将当前Item的数据取出，并设置到Item的控件上
		final User user = mList.get(position);

		ImageLoader.getInstance().displayImage(user.getFace(), holder.iv_cover, options);
		// The listener is replaced on every bind, so a recycled row always acts for the user it
		// currently shows.
		holder.rl_order1.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// The clicked row position and ids are kept on the adapter; FriendThread copies
				// them when it is created so the handler can remove that user once the request
				// succeeds.
				index = position;
				fmid = api.formatId(user.getFmid());
				fmobile = api.formatId(user.getFmobile());
				new Thread(new FriendThread()).start();
			}
		});
		holder.tv_content.setText(user.getSign());
		holder.tv_name.setText(user.getNick());
		holder.tv_content.setText(user.getContent());
		
		return view;
	}

	public static class ViewHolder
	{
		public TextView tv_name;
		public TextView tv_content;
		public ImageView iv_cover;
		public RelativeLayout rl_order1;
		
	}
	/**
	 * Returns false without showing anything when the text is null, for example when a failed
	 * response carries no message.
	 */
	private boolean toast(String prompt_content){
		if(prompt_content!=null)
		{

			Toast tt = null;

			if(tt==null)
			{
				tt=Toast.makeText(mContext, prompt_content, Toast.LENGTH_LONG);
			}
			else
			{
				tt.setText(prompt_content);
				tt.setDuration(Toast.LENGTH_SHORT);
			}

			tt.show();
			return true;
		}
		return false;
	}
	Handler FriendHandler = new Handler() {

		// Handler() binds to the looper of the thread that constructed the adapter, so this runs
		// there and may touch the list and views.
		public void handleMessage(Message msg) {
			// Any exception from parsing the response or removing the row ends handling, is
			// logged and toasts internet_fault.
			try {
				LoadDialog.dismiss();
				String getdata = msg.getData().getString("MESSAGE_DATA");
				// what 0 comes from the thread's catch block and carries ready-to-show text rather
				// than JSON.
				if (msg.what == 0) {

					toast(msg.getData().getString("MESSAGE_DATA"));
					return;
				}

				CommonResponse cr = CommonResponse.getResponseFromJson(getdata);
				if (cr.getSuccess().equals("true")) {

					// Removes the User object the thread captured, not the item at index, so it
					// still hits the right user if the list changed meanwhile.
					mList.remove(msg.obj);
					notifyDataSetChanged();
					toast("添加好友成功");

				} else {

					toast(cr.getMessage());
				}

			} catch (Exception e) {
				if (e != null) {
					Log.e("FriendAddAdapter", "friend_addrequest response not handled", e);
				}
				toast(activity.getResources().getString(R.string.internet_fault));
			}

		}

	};
	class FriendThread implements Runnable {

		// Copied on the UI thread at creation, so a later click cannot change them.
		private final String fmid = FriendAddAdapter.this.fmid;
		/**
		 * Resolved during construction on the click's thread; a later click that changes index
		 * does not affect this request.
		 */
		private final User user = mList.get(index);

		public void run() {
			try {
				String method = "friend_addrequest.php";

				LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
				params.put("session_mid", UserInstance.session_mid);
				params.put("session_mtoken",
						UserInstance.session_mtoken);
				params.put("action", "agree");
				params.put("fmid", fmid);

				// Blocking network call; any exception jumps to the catch below, which still
				// reports to the handler.
				String ret = api.CallApi(method, params);
				Message message = new Message();
				// what 1 tells the handler that the bundle holds a JSON response to parse.
				message.what = 1;
				message.obj = user;
				Bundle bu = new Bundle();
				bu.putString("MESSAGE_DATA", ret);
				message.setData(bu);
				FriendHandler.sendMessage(message);

			} catch (Exception e) {

				Message message = new Message();
				message.what = 0;
				Bundle bu = new Bundle();
				bu.putString("MESSAGE_DATA",
						activity.getResources().getString(R.string.internet_fault));
				message.setData(bu);
				FriendHandler.sendMessage(message);

			}

		}

	}
}
