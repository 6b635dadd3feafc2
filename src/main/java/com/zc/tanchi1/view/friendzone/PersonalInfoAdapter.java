/*
 * Shows one person's friend-zone posts, picking a row layout from the photo count and opening
 * detail screens when tapped. A post with four or more photos gets a grid, one to three photos get
 * that many image views, and a post with none shows either a linked dish card or plain text.
 * Tapping a row or a grid cell stores the post's id and type in itemid and typeid, shows
 * LoadDialog and starts PostDetailThread; PostDetailHandler stores the reply in DataCenter and
 * opens ActivityFriendzonePostDetail. Tapping the dish card runs the same way through foodid,
 * FoodThread and FoodHandler, ending in DishesDetialActivity.
 */
package com.zc.tanchi1.view.friendzone;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.zc.tanchi1.DataCenter.DataCenter;
import com.zc.tanchi1.R;
import com.zc.tanchi1.common.CommonResponse;
import com.zc.tanchi1.common.FriendzonePersonalInfo;
import com.zc.tanchi1.tools.ChangeActivityFunc;
import com.zc.tanchi1.tools.LoadDialog;
import com.zc.tanchi1.tools.UserInstance;
import com.zc.tanchi1.view.api;
import com.zc.tanchi1.view.shop.DishesDetialActivity;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * @功能 适配器
 * 
 */
public class PersonalInfoAdapter extends BaseAdapter {
	private Context mContext;

	/**
	 * The constructor keeps the caller's list reference, so addItem grows that same list.
	 */
	private List<FriendzonePersonalInfo> friendzonePersonalInfos;

	private LayoutInflater inflater;
	/**
	 * The caip drawable stands in while loading and on failure; images are cached in memory and on
	 * disk as RGB_565.
	 */
	private DisplayImageOptions options;
	Activity activity;

	public PersonalInfoAdapter(Context context,
			List<FriendzonePersonalInfo> friendzonePersonalInfos,
			Activity activity) {
		this.friendzonePersonalInfos = friendzonePersonalInfos;
		this.mContext = context;
		this.activity = activity;
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.caip)
				.showImageOnFail(R.drawable.caip).cacheInMemory(true)
				.cacheOnDisk(true).bitmapConfig(Bitmap.Config.RGB_565).build();

	}

	@Override
	public int getCount() {
		return friendzonePersonalInfos.size();
	}

	@Override
	public Object getItem(int position) {
		return friendzonePersonalInfos.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Swaps the list without notifying; call notifyDataSetChanged afterwards so the view is
	 * rebuilt.
	 */
	public void setItem(List<FriendzonePersonalInfo> item) {
		this.friendzonePersonalInfos = item;
	}

	/**
	 * Appends to the current list, and like setItem it leaves notifying to the caller.
	 */
	public void addItem(List<FriendzonePersonalInfo> item) {
		this.friendzonePersonalInfos.addAll(item);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// sId and sTypeid are final so the click listeners below can capture this row's values.
		FriendzonePersonalInfo fpi = friendzonePersonalInfos.get(position);
		String sFood = fpi.getFoodid();
		final String sId = fpi.getId();
		final String sTypeid = fpi.getTypeid();

		// The branches cover every photo count from zero up, so convertView is always inflated
		// before rl_item is looked up. For example, 5 photos give post_4pic_item with a grid, and
		// 2 photos give post_2pic_item.
		if (fpi.getPhotos().size() >= 4) {
			convertView = inflater.inflate(R.layout.post_4pic_item, null);

			TextView tv_datetime = (TextView) convertView
					.findViewById(R.id.tv_datetime);
			TextView tv_content = (TextView) convertView
					.findViewById(R.id.tv_content);
			GridView gv_photo = (GridView) convertView
					.findViewById(R.id.gv_photo);

			tv_datetime.setText(fpi.getTime());
			tv_content.setText(fpi.getContent());

			// Each row builds its own grid adapter over this post's photo list.
			GridViewPicAdapter gvpa = new GridViewPicAdapter(mContext,
					fpi.getPhotos(), activity);
			gv_photo.setAdapter(gvpa);
			gvpa.notifyDataSetChanged();

			// A tap on any grid cell opens the same post detail as a row tap; the tapped index is
			// ignored.
			gv_photo.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int index, long id) {
					PersonalInfoAdapter.this.itemid = api.formatId(sId);
					PersonalInfoAdapter.this.typeid = api.formatId(sTypeid);
					LoadDialog.show(PersonalInfoAdapter.this.activity);
					new Thread(new PostDetailThread()).start();
				}
			});

		} else if (fpi.getPhotos().size() == 1) {
			convertView = inflater.inflate(R.layout.post_1pic_item, null);

			TextView tv_datetime = (TextView) convertView
					.findViewById(R.id.tv_datetime);
			TextView tv_content = (TextView) convertView
					.findViewById(R.id.tv_content);

			ImageView iv_cover = (ImageView) convertView
					.findViewById(R.id.iv_cover);

			tv_datetime.setText(fpi.getTime());
			tv_content.setText(fpi.getContent());
			iv_cover.setImageResource(R.drawable.chi);
			ImageLoader.getInstance().displayImage(fpi.getPhotos().get(0),
					iv_cover, options);

		} else if (fpi.getPhotos().size() == 2) {
			convertView = inflater.inflate(R.layout.post_2pic_item, null);

			TextView tv_datetime = (TextView) convertView
					.findViewById(R.id.tv_datetime);
			TextView tv_content = (TextView) convertView
					.findViewById(R.id.tv_content);

			ImageView iv_cover = (ImageView) convertView
					.findViewById(R.id.iv_cover);
			ImageView iv_cover2 = (ImageView) convertView
					.findViewById(R.id.iv_cover2);

			tv_datetime.setText(fpi.getTime());
			tv_content.setText(fpi.getContent());
			iv_cover.setImageResource(R.drawable.chi);
			ImageLoader.getInstance().displayImage(fpi.getPhotos().get(0),
					iv_cover, options);
			iv_cover2.setImageResource(R.drawable.chi);
			ImageLoader.getInstance().displayImage(fpi.getPhotos().get(1),
					iv_cover2, options);

		} else if (fpi.getPhotos().size() == 3) {
			convertView = inflater.inflate(R.layout.post_3pic_item, null);

			TextView tv_datetime = (TextView) convertView
					.findViewById(R.id.tv_datetime);
			TextView tv_content = (TextView) convertView
					.findViewById(R.id.tv_content);

			ImageView iv_cover = (ImageView) convertView
					.findViewById(R.id.iv_cover);
			ImageView iv_cover2 = (ImageView) convertView
					.findViewById(R.id.iv_cover2);
			ImageView iv_cover3 = (ImageView) convertView
					.findViewById(R.id.iv_cover3);

			tv_datetime.setText(fpi.getTime());
			tv_content.setText(fpi.getContent());
			iv_cover.setImageResource(R.drawable.chi);
			ImageLoader.getInstance().displayImage(fpi.getPhotos().get(0),
					iv_cover, options);
			iv_cover2.setImageResource(R.drawable.chi);
			ImageLoader.getInstance().displayImage(fpi.getPhotos().get(1),
					iv_cover2, options);
			iv_cover3.setImageResource(R.drawable.chi);
			ImageLoader.getInstance().displayImage(fpi.getPhotos().get(2),
					iv_cover3, options);

		} else if (fpi.getPhotos().size() == 0) {
			// A dish card needs a non-empty foodid whose formatted form is not "0". A foodid of
			// "0" falls through to the plain text layout, and getFoodid must not be null.
			if (fpi.getFoodid().length() > 0
					&& !api.formatId(fpi.getFoodid()).equals("0")) {
				convertView = inflater.inflate(R.layout.post_food_item, null);
				TextView tv_datetime = (TextView) convertView
						.findViewById(R.id.tv_datetime);
				TextView tv_content = (TextView) convertView
						.findViewById(R.id.tv_content);

				tv_datetime.setText(fpi.getTime());
				tv_content.setText(fpi.getContent());
				// GONE also removes the layout space, so a dish post without text shows no empty
				// gap.
				if (fpi.getContent().length() <= 0) {

					tv_content.setVisibility(View.GONE);
				} else {
					tv_content.setVisibility(View.VISIBLE);
				}
				TextView foodname = (TextView) convertView
						.findViewById(R.id.foodname);
				TextView foodcontent = (TextView) convertView
						.findViewById(R.id.foodcontent);
				ImageView foodcover = (ImageView) convertView
						.findViewById(R.id.foodurl);
				ImageLoader.getInstance().displayImage(fpi.getFoodcover(), foodcover,
						options);

				foodname.setText(fpi.getFoodname());
				foodcontent.setText(fpi.getFoodintro());

				LinearLayout foodll = (LinearLayout) convertView
						.findViewById(R.id.foodll);

				foodll.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {
						// FoodThread reads foodid when it runs, so the field is set before the
						// thread starts.
						foodid = api.formatId(sFood);
						// FoodHandler dismisses the loading dialog.
						LoadDialog.show(activity);
						new Thread(new FoodThread()).start();
					}
				});

			} else {
				convertView = inflater.inflate(R.layout.post_text_item, null);

				TextView tv_datetime = (TextView) convertView
						.findViewById(R.id.tv_datetime);
				TextView tv_content = (TextView) convertView
						.findViewById(R.id.tv_content);

				tv_datetime.setText(fpi.getTime());
				tv_content.setText(fpi.getContent());
			}

		}

		// Every layout above gets this row tap, which opens the post detail through the shared
		// itemid and typeid fields.
		RelativeLayout rl_item = (RelativeLayout) convertView
				.findViewById(R.id.rl_item);
		rl_item.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// PostDetailThread reads these two fields when it runs, so they are written before
				// the thread starts.
				PersonalInfoAdapter.this.itemid = api.formatId(sId);
				PersonalInfoAdapter.this.typeid = api.formatId(sTypeid);
				LoadDialog.show(PersonalInfoAdapter.this.activity);
				new Thread(new PostDetailThread()).start();
			}
		});

		return convertView;
	}

	/**
	 * Uses the activity as the toast context and returns true only when a non-null message was
	 * shown.
	 */
	protected boolean toast(String prompt_content) {

		boolean result = false;
		if (prompt_content != null) {
			Toast tt = null;
			if (null == tt) { // 如果toast对象为null则新建一个
				tt = Toast
						.makeText(activity, prompt_content, Toast.LENGTH_LONG);
			} else { // 否则调用setText方法设置toast的值
				tt.setText(prompt_content);
				tt.setDuration(Toast.LENGTH_SHORT);
			}
			tt.show();
			result = true; // 正常要返回true
		}
		return result;
	}

	/**
	 * Runs on the Looper of the thread that created the adapter. It dismisses the loading dialog
	 * on every path. A what 0 message only shows its text and returns before any parsing.
	 */
	Handler PostDetailHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			try {
				LoadDialog.dismiss();
				String getdata = msg.getData().getString("MESSAGE_DATA");

				if (msg.what == 0) {
					toast(msg.getData().getString("MESSAGE_DATA"));
					return;
				}
				CommonResponse cr = CommonResponse
						.getResponseFromJson(getdata);
				// On success the response data is taken as a map and placed in DataCenter before
				// the detail screen opens, and the Bundle passed along is empty. A failed parse or
				// cast lands in the catch, which shows internet_fault.
				if (cr.getSuccess().equals("true")) {
					@SuppressWarnings("unchecked")
					Map<String, Object> friendMap = (Map<String, Object>) cr
							.getData();

					Bundle bu = new Bundle();
					DataCenter.getInstance().setPostMap(friendMap);

					ChangeActivityFunc.enter_activity_slide(activity,
							ActivityFriendzonePostDetail.class, bu);
				} else {
					toast(cr.getMessage());
				}

			} catch (final Exception e) {

				if (e != null) {
					String errmsg = e.getMessage();
				}
				toast(activity.getResources().getString(R.string.internet_fault));
			}
		}
	};
	/**
	 * Written by the click listeners on the UI thread and read by PostDetailThread on its worker
	 * thread.
	 */
	private String itemid, typeid;

	/**
	 * Sends the session credentials, typeid and itemid in insertion order. Any failure sends what
	 * 0 with a fixed message instead of the internet_fault resource.
	 */
	class PostDetailThread implements Runnable {

		@Override
		public void run() {

			try {
				String method = "friendzone_detail.php";

				LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
				// 将参数放入HashMap
				params.put("session_mid", UserInstance.session_mid);
				params.put("session_mtoken", UserInstance.session_mtoken);
				params.put("typeid", PersonalInfoAdapter.this.typeid);
				params.put("itemid", PersonalInfoAdapter.this.itemid);
				// Blocks this worker thread until the server replies or throws.
				String ret = api.CallApi(method, params);

				Message message = new Message();
				message.what = 1;
				Bundle bu = new Bundle();
				bu.putString("MESSAGE_DATA", ret);
				message.setData(bu);

				PostDetailHandler.sendMessage(message);

			} catch (Exception e) {
				Message message = new Message();
				message.what = 0;
				Bundle bu = new Bundle();
				bu.putString("MESSAGE_DATA", "服务器连接不可用，请稍后重试!");
				message.setData(bu);
				PostDetailHandler.sendMessage(message);
			}
		}
	}

	/**
	 * Follows the same steps as PostDetailHandler: dismiss the dialog, toast and return on what 0,
	 * and toast internet_fault on any exception.
	 */
	Handler FoodHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			try {
				LoadDialog.dismiss();
				String getdata = msg.getData().getString("MESSAGE_DATA");

				if (msg.what == 0) {
					toast(msg.getData().getString("MESSAGE_DATA"));
					return;
				}
				CommonResponse cr = CommonResponse
						.getResponseFromJson(getdata);
				if (cr.getSuccess().equals("true")) {
					// An unchecked cast. If data is not a Map, the ClassCastException is caught
					// below and an error message is shown.
					DataCenter.getInstance().setDishmap(
							(Map<String, Object>) cr.getData());

					// The Intent carries no extras; the dish map is put into DataCenter just
					// before startActivity.
					Intent intent = new Intent(activity,
							DishesDetialActivity.class);
					activity.startActivity(intent);
				} else {
					toast(cr.getMessage());
				}

			} catch (final Exception e) {

				if (e != null) {
					String errmsg = e.getMessage();
				}
				toast(activity.getResources().getString(R.string.internet_fault));
			}
		}
	};
	/**
	 * Set by the dish card listener and read by FoodThread.
	 */
	private String foodid;

	/**
	 * Unlike the other requests, this one sends only foodid, with no session credentials. A
	 * failure reports the internet_fault string with what 0.
	 */
	class FoodThread implements Runnable {

		@Override
		public void run() {

			try {
				String method = "foodinfo.php";

				LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
				// 将参数放入HashMap
				params.put("foodid", foodid);
				String ret = api.CallApi(method, params);

				Message message = new Message();
				message.what = 1;
				Bundle bu = new Bundle();
				bu.putString("MESSAGE_DATA", ret);
				message.setData(bu);
				FoodHandler.sendMessage(message);

			} catch (Exception e) {
				Message message = new Message();
				message.what = 0;
				Bundle bu = new Bundle();
				bu.putString("MESSAGE_DATA", activity.getResources().getString(
						R.string.internet_fault));
				message.setData(bu);
				FoodHandler.sendMessage(message);
			}
		}
	}

}
