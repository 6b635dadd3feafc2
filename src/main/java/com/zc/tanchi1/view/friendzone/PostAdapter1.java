/*
 * Binds a list of friend-zone posts into list rows, where each post is a string-keyed map parsed
 * from server JSON. A row shows the author, distance, text, photos or a linked dish, the likers, a
 * delete link on the user's own posts and a nested comment list. A tap stores the post's ids in
 * shared adapter fields and starts a worker thread. The thread calls api.CallApi and posts the
 * reply to one of this adapter's Handler fields, which run on the looper of the thread that built
 * the adapter. The handlers parse a CommonResponse and then remove or replace rows, open another
 * screen or toast the server message. Likes, unlikes and comments finish with a refresh that
 * reloads that one post and swaps it into the list by id.
 */
package com.zc.tanchi1.view.friendzone;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.reflect.TypeToken;
import com.loveplusplus.demo.image.ImagePagerActivity;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.zc.tanchi1.DataCenter.DataCenter;
import com.zc.tanchi1.R;
import com.zc.tanchi1.common.CommonResponse;
import com.zc.tanchi1.common.FriendSpace;
import com.zc.tanchi1.tools.ChangeActivityFunc;
import com.zc.tanchi1.tools.LoadDialog;
import com.zc.tanchi1.tools.UserInstance;
import com.zc.tanchi1.uitls.Utils;
import com.zc.tanchi1.view.MainActivity;
import com.zc.tanchi1.view.api;
import com.zc.tanchi1.view.home.HomeGridAdapter;
import com.zc.tanchi1.view.shop.DishesDetialActivity;
import com.zc.tanchi1.widgets.ActionItem;
import com.zc.tanchi1.widgets.TitlePopup;
import com.zc.tanchi1.widgets.TitlePopup.OnItemOnClickListener;

import java.lang.reflect.Type;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The OnItemClickListener callback at the bottom is empty. Row taps are handled by listeners
 * attached to individual views inside getView.
 */
public class PostAdapter1 extends BaseAdapter implements OnItemClickListener {

	/**
	 * Backing rows. The delete and refresh handlers and removeItem change this same list object in
	 * place, so a caller that passed the list in sees those changes.
	 */
	private List<Map<String, Object>> list;
	private Context context;
	Activity activity;
	/**
	 * Used by every ImageLoader call here. A placeholder shows while loading and on failure, and
	 * results are cached in memory and on disk. RGB_565 uses two bytes per pixel instead of four.
	 */
	DisplayImageOptions options;
	/**
	 * Each multi-photo bind builds a new adapter for that row's grid, so this field only holds the
	 * most recently built one.
	 */
	private HomeGridAdapter homegdAdapter;
	/**
	 * Also replaced on every getView call. Each row's ListView keeps the CommentAdapter1 it was
	 * given.
	 */
	private CommentAdapter1 ca;
	/**
	 * Request state shared by every row. Each click handler writes these fields just before
	 * starting a background request. Like, unlike, comment and refresh requests copy typeid and
	 * itemid when created; the others read the fields when they run.
	 */
	String typeid, itemid, itemmid;
	String classid, shopid, foodid, remid;
	private LayoutInflater inflater;
	/**
	 * Row position used by DeleteHandler to remove the entry. It must still point at the same post
	 * when the reply arrives.
	 */
	int index = 0;
	/**
	 * True when the adapter backs a single-post detail screen. In that mode getView adds no
	 * tap-to-open-detail listener, and a successful delete closes the screen instead of removing a
	 * row.
	 */
	boolean isdetail = false;
	/**
	 * Passed on to CommentAdapter1 and the detail screen. It also chooses fromid "4" (true) or "3"
	 * (false) for new comments.
	 */
	boolean isFromFriend = false;
	private EditText et_comment;
	private TitlePopup titlePopup;
	public TextView g_tv_comment_count = null;
	/**
	 * Text from the last send tap. Only the blank check reads it; CommentThread reads the popup's
	 * text box again when it runs.
	 */
	String content;
	/**
	 * The most recent comment popup. itemsOnClick dismisses it, and CommentThread takes the
	 * comment text from it.
	 */
	Comment_PopupWindow menuWindow;

	// 评论弹窗中的点击事件
	private OnClickListener itemsOnClick = new OnClickListener() {

		@Override
		public void onClick(View v) {
			menuWindow.dismiss();
			switch (v.getId()) {
			case R.id.bn_send:
				content = menuWindow.getEt_comment().getText().toString();
				if (content.trim().equals("")) {
					toast("请输入评论！");
					break;
				}
				new Thread(new CommentThread()).start();
				break;
			default:
				break;
			}
		}
	};

	/**
	 * activity is used for dialogs, the loading indicator, popups and screen changes. context
	 * inflates rows, builds toasts and starts the image pager.
	 */
	public PostAdapter1(Context context, List<Map<String, Object>> list,
			Activity activity, boolean isdetail, boolean isFromFriend) {
		this.list = list;
		this.context = context;
		this.activity = activity;
		this.options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.caip).showImageOnFail(R.drawable.caip)
				.cacheInMemory(true).cacheOnDisk(true)
				.bitmapConfig(Bitmap.Config.RGB_565).build();
		this.isdetail = isdetail;
		this.isFromFriend = isFromFriend;
	}

	/**
	 * 显示（评论和赞）视图
	 */
	private void popup(final Boolean showFood, final String id, final int index,
			String islove) {
		// A new TitlePopup is built on every call, and the caller sets its animation and shows it.
		// Its size in dp is 120 wide for like and comment, 180 wide when the dish action is added,
		// and 26 high.
		int width = 120;
		// 加载popupwindow的宽度
		if (showFood) {
			width = 180;
		}
		titlePopup = new TitlePopup(MainActivity.getInstance(),
				Utils.dip2px(MainActivity.getInstance(), width),
				Utils.dip2px(MainActivity.getInstance(), 26));

		// Adding the extra action first shifts every later item by one. With showFood set the
		// positions are 0 food, 1 like, 2 comment; without it they are 0 like, 1 comment. The
		// switch below depends on this order.
		if (showFood) {
			titlePopup.addAction(new ActionItem(MainActivity.getInstance(),
					"吃吃看", R.drawable.link));
		} else {
			titlePopup
					.cleanOneAction(new ActionItem(MainActivity.getInstance(),
							"吃吃看", R.drawable.link));
		}
		// The label follows the islove value passed in: "1" gives the cancel label and any other
		// value gives the like label. The action itself rereads islove from the row map, so the
		// label and the action agree as long as that map is unchanged.
		if (islove.equals("1")) {
			titlePopup.addAction(new ActionItem(MainActivity.getInstance(),
					"取消", R.drawable.circle_praise));
		} else {
			titlePopup.addAction(new ActionItem(MainActivity.getInstance(),
					"赞", R.drawable.circle_praise));
		}
		titlePopup.addAction(new ActionItem(MainActivity.getInstance(), "评论",
				R.drawable.circle_comment));

		// The row map is fetched once, when the popup is built. An action tapped later uses this
		// map even if the list has changed in between.
		final Map<String, Object> nmap = list.get(index);
		titlePopup.setItemOnClickListener(new OnItemOnClickListener() {

			@Override
			public void onItemClick(ActionItem item, int position) {
				if (showFood) {
					switch (position) {

					// Opens the dish screen for the foodid that the group_discuss_popup listener
					// stored in the field just before building this popup.
					case 0:
						LoadDialog.show(activity);
						DataCenter.getInstance().setKitopen(false);// 是否是推荐下的小厨
						new Thread(new FoodThread()).start();
						break;
					case 1:
						String islove = api.formatId(""
								+ nmap.get("islove"));
						typeid = api.formatId(""
								+ nmap.get("typeid"));
						itemid = api.formatId("" + nmap.get("id"));
						itemmid = api.formatId("" + nmap.get("mid"));
						// islove "0" sends a like; any other value withdraws it.
						if (islove.equals("0")) {
							new Thread(new ZanThread()).start();
						} else {
							new Thread(new CancelZanThread()).start();
						}
						break;
					// CommentThread reads classid, remid, shopid and foodid from these fields when
					// it runs, so they are set before the popup opens. remid is always "0" in this
					// adapter.
					case 2:
						typeid = api.formatId(""
								+ nmap.get("typeid"));
						itemid = api.formatId("" + nmap.get("id"));
						classid = api.formatId("" + nmap.get("classid"));
						remid = "0";
						shopid = api.formatId(""
								+ nmap.get("shopid"));
						foodid = api.formatId(""
								+ nmap.get("foodid"));
						menuWindow = new Comment_PopupWindow(activity,
								itemsOnClick);
						menuWindow
								.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_UNCHANGED);
						menuWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);// 软键盘不会挡着popupwindow
						// 显示窗口
						menuWindow.showAtLocation(et_comment,
								Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0,
								0);
						break;
					default:
						break;
					}
				} else {
					// This branch has no dish action, so every position is one lower than in the
					// branch above.
					switch (position) {

					case 0:
						String islove = api.formatId("" + nmap.get("islove"));
						typeid = api.formatId(""
								+ nmap.get("typeid"));
						itemid = api.formatId("" + nmap.get("id"));
						itemmid = api.formatId("" + nmap.get("mid"));
						if (islove.equals("0")) {
							new Thread(new ZanThread()).start();
						} else {
							new Thread(new CancelZanThread()).start();
						}
						break;
					case 1:

						typeid = api.formatId(""
								+ nmap.get("typeid"));
						itemid = api.formatId("" + nmap.get("id"));
						classid = api.formatId("" + nmap.get("classid"));
						remid = "0";
						shopid = api.formatId(""
								+ nmap.get("shopid"));
						foodid = api.formatId(""
								+ nmap.get("foodid"));
						menuWindow = new Comment_PopupWindow(activity,
								itemsOnClick);
						menuWindow
								.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_UNCHANGED);
						menuWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);// 软键盘不会挡着popupwindow
						// 显示窗口
						menuWindow.showAtLocation(et_comment,
								Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0,
								0);
						break;
					default:
						break;
					}
				}
			}
		});
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}
	
	/**
	 * Replaces the backing list without notifying. The caller must call notifyDataSetChanged for
	 * rows to redraw. Later deletes and refreshes change the new list.
	 */
	public void setItem(List<Map<String, Object>> items){
		this.list = items;
	}

	@Override
	public long getItemId(int position) {
		// Row ids are positions, so the ids of later rows shift by one when a row is removed.
		return position;
	}

	/**
	 * Fills one row. A recycled view may still show another post, so the visibility and listener
	 * of each part are set again on every call, as the code below allows.
	 */
	@Override
	public View getView(final int position, View view, ViewGroup viewGroup) {
		// 避免每次都加载布局,优化listview的表现
		ViewHolder holder = null;
		// A new view gets its children looked up once and stored in a ViewHolder tag. A recycled
		// view reuses the holder from its tag.
		if (view == null) {
			view = LayoutInflater.from(context).inflate(
					R.layout.layout_friendzone_post_item, null);
			holder = new ViewHolder();
			holder.iv_logo = (ImageView) view.findViewById(R.id.iv_logo);
			holder.tv_name = (TextView) view.findViewById(R.id.tv_name);
			holder.tv_distance = (TextView) view.findViewById(R.id.tv_distance);
			holder.iv_location = (ImageView) view
					.findViewById(R.id.iv_location);
			holder.tv_content = (TextView) view.findViewById(R.id.tv_content);
			holder.rl_fav = (RelativeLayout) view.findViewById(R.id.rl_fav);
			holder.iv_tri = (ImageView) view.findViewById(R.id.iv_tri);
			holder.gv_photo = (GridView) view.findViewById(R.id.gv_photo);
			holder.ll_pic = (RelativeLayout) view.findViewById(R.id.ll_pic);
			holder.rl_pic_count = (RelativeLayout) view
					.findViewById(R.id.rl_pic_count);
			holder.tv_pic_count = (TextView) view
					.findViewById(R.id.tv_pic_count);
			holder.tv_post_time = (TextView) view
					.findViewById(R.id.tv_post_time);
			holder.tv_comment_count = (TextView) view
					.findViewById(R.id.tv_comment_count);
			holder.iv_comment = (ImageView) view.findViewById(R.id.iv_comment);
			holder.tv_fav_count = (TextView) view
					.findViewById(R.id.tv_fav_count);
			holder.iv_fav = (ImageView) view.findViewById(R.id.iv_fav);
			holder.tv_fav_user = (TextView) view
					.findViewById(R.id.tv_fav_user);
			holder.iv_gotoshop = (ImageView) view
					.findViewById(R.id.iv_gotoshop);
			holder.group_discuss_popup = (ImageView) view
					.findViewById(R.id.group_discuss_popup);
			holder.tv_gotoshop = (TextView) view.findViewById(R.id.tv_gotoshop);
			holder.tv_delete = (TextView) view.findViewById(R.id.tv_delete);
			holder.lv_post = (ListView) view.findViewById(R.id.lv_post);
			holder.rl_post = (RelativeLayout) view.findViewById(R.id.rl_post);
			holder.rl_logo = (RelativeLayout) view.findViewById(R.id.rl_logo);
			holder.food_iv = (ImageView) view.findViewById(R.id.foodurl);
			holder.foodname = (TextView) view.findViewById(R.id.foodname);
			holder.foodll = (LinearLayout) view.findViewById(R.id.foodll);
			holder.foodconent = (TextView) view.findViewById(R.id.foodcontent);
			holder.gd_iv = (ImageView) view.findViewById(R.id.gd_im);
			// The field keeps the comment box of the most recently inflated row, the anchor when
			// the comment window is shown from the popup; the holder keeps the row's own, the
			// anchor for its comment icon.
			et_comment = (EditText) view.findViewById(R.id.et_comment);
			holder.et_comment = et_comment;


			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}

		// 对应的值放进去
		final Map<String, Object> map = list.get(position);

		String url = "" + map.get("face");
		ImageLoader.getInstance().displayImage(url, holder.iv_logo, options);

		// Values are read as "" + value, so a missing key becomes the text "null" instead of
		// throwing.
		holder.tv_name.setText("" + map.get("nick"));

		String lng = "" + map.get("lng");
		String lat = "" + map.get("lat");
		// Utils.distance takes latitude first. The location icon and text are hidden when it
		// returns ""; otherwise the text gets a km suffix.
		String distance = Utils.distance(lat, lng);
		if (distance == "") {
			holder.iv_location.setVisibility(View.GONE);
			holder.tv_distance.setVisibility(View.GONE);
		} else {
			holder.iv_location.setVisibility(View.VISIBLE);
			holder.tv_distance.setVisibility(View.VISIBLE);
			holder.tv_distance.setText(distance + "km");
		}

		String content = "" + map.get("content");
		// A missing content key yields "null", which has length 4 and so is shown. Only an empty
		// string hides the text view.
		if (content.length() > 0) {
			holder.tv_content.setVisibility(View.VISIBLE);
			holder.tv_content.setText("" + map.get("content"));
		} else {
			holder.tv_content.setVisibility(View.GONE);
		}

		// 获取图片的urllist
		final List<Map<String, Object>> urllist = (List<Map<String, Object>>) map
				.get("attach");

		// Each attachment contributes its full_attachment URL in order. This list feeds both the
		// thumbnails and the full-screen pager.
		final List<String> strurllist = new ArrayList<String>();
		if (urllist.size() > 0) {
			for (int i = 0; i < urllist.size(); i++) {
				strurllist.add("" + urllist.get(i).get("full_attachment"));
			}
		}

		api.formatId("" + map.get("classid"));
		// Opens the like/comment popup. The dish action is offered only when classid is "1" and
		// foodid is positive, the same test that shows the dish card; foodid must parse as an
		// integer here. The tap also stores index and foodid in the shared fields, and the dish
		// action's FoodThread reads foodid from there.
		holder.group_discuss_popup.setOnClickListener(new OnClickListener() {
			private Boolean showFood;

			@Override
			public void onClick(View v) {
				index = position;
				String classid = api.formatId("" + map.get("classid"));
				foodid = api.formatId("" + map.get("foodid"));
				if (classid.equals("1") && Integer.parseInt(foodid) > 0) {
					showFood = true;// 显示吃吃看
				} else {
					showFood = false;
				}
				// 实例化评论和赞所在的view
				String islove = api.formatId("" + map.get("islove"));

				popup(showFood, foodid, index, islove);
				titlePopup.setAnimationStyle(R.style.cricleBottomAnimation);
				titlePopup.show(v);

			}
		});

		// Opens the dish screen. Unlike tv_gotoshop below, this path leaves DataCenter's kitopen
		// flag as it is.
		holder.iv_gotoshop.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				foodid = api.formatId("" + map.get("foodid"));
				LoadDialog.show(activity);
				new Thread(new FoodThread()).start();
			}
		});

		holder.tv_gotoshop.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				DataCenter.getInstance().setKitopen(false);// 是否是推荐下的小厨
				foodid = api.formatId("" + map.get("foodid"));
				LoadDialog.show(activity);
				new Thread(new FoodThread()).start();
			}
		});

		// Photo layout depends on the URL count. One URL goes to the large single image, and two
		// or three fill the grid. More than three show only the first three plus the count badge,
		// whose text is not set here. Example: 5 attachments give a 3-cell grid, and tapping cell
		// 2 opens the pager at index 2 of all 5 URLs.
		if (urllist.size() > 0) {
			if (strurllist.size() == 1) {
				holder.gd_iv.setVisibility(View.VISIBLE);
				holder.gv_photo.setVisibility(View.GONE);
				holder.ll_pic.setVisibility(View.GONE);
				holder.rl_pic_count.setVisibility(View.GONE);
				holder.foodll.setVisibility(View.GONE);
				ImageLoader.getInstance().displayImage(strurllist.get(0),
						holder.gd_iv, options);
				holder.gd_iv.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						// The single image always opens the pager at index 0 of its one-element
						// array.
						DataCenter.getInstance().setResum(false);
						imageBrower(
								0,
								strurllist
										.toArray(new String[strurllist.size()]));
					}
				});
			} else {
				holder.gd_iv.setVisibility(View.GONE);
				holder.gv_photo.setVisibility(View.VISIBLE);
				holder.ll_pic.setVisibility(View.VISIBLE);
				holder.foodll.setVisibility(View.GONE);
				if (strurllist.size() > 3) {
					holder.rl_pic_count.setVisibility(View.VISIBLE);
					List<String> firstThree = new ArrayList<String>();
					for (int i = 0; i < 3; i++) {
						firstThree.add(strurllist.get(i));
					}
					homegdAdapter = new HomeGridAdapter(context, firstThree);

				} else {
					holder.rl_pic_count.setVisibility(View.GONE);
					homegdAdapter = new HomeGridAdapter(context, strurllist);
				}
				holder.gv_photo.setAdapter(homegdAdapter);
				// The grid's height is computed from its children, so it has to run after
				// setAdapter has attached the URLs.
				Utils.setGridViewHeightBasedOnChildren(holder.gv_photo);
			}

		} else if (urllist.size() == 0) {
			// With no photos, a post with classid "1" and a positive foodid shows the dish card
			// (cover, name and intro). Any other post hides every media view.
			if (api.formatId(String.valueOf(map.get("classid"))).equals("1")
					&& (Integer.parseInt(api.formatId(String.valueOf(map
							.get("foodid"))))) > 0) {
				holder.gv_photo.setVisibility(View.GONE);
				holder.ll_pic.setVisibility(View.GONE);
				holder.rl_pic_count.setVisibility(View.GONE);
				holder.gd_iv.setVisibility(View.GONE);
				holder.foodll.setVisibility(View.VISIBLE);
				String foodurl = "" + map.get("foodcover");
				ImageLoader.getInstance().displayImage(foodurl, holder.food_iv,
						options);
				holder.foodname.setText("" + map.get("foodname"));
				holder.foodconent.setText("" + map.get("foodintro"));
			} else {
				holder.foodll.setVisibility(View.GONE);
				holder.gd_iv.setVisibility(View.GONE);
				holder.gv_photo.setVisibility(View.GONE);
				holder.ll_pic.setVisibility(View.GONE);
				holder.rl_pic_count.setVisibility(View.GONE);
			}

			// The dish card listener is set only in this no-photo branch. It shows the loading
			// dialog on MainActivity's instance rather than on activity.
			holder.foodll.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					foodid = api.formatId("" + map.get("foodid"));
					LoadDialog.show(MainActivity.getInstance());
					new Thread(new FoodThread()).start();
				}
			});
		}

		holder.gv_photo.setOnItemClickListener(new OnItemClickListener() {

			// The grid lists the first URLs in order, so the cell position is also the index into
			// strurllist for the pager.
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				DataCenter.getInstance().setResum(false);
				imageBrower(position,
						strurllist.toArray(new String[strurllist.size()]));
			}
		});
		holder.tv_post_time
				.setText(Utils.getStandardDate("" + map.get("addtime")));

		holder.tv_comment_count.setText(api.formatId("" + map.get("reviewnum")));
		holder.tv_fav_count
				.setText(api.formatId("" + map.get("love")));

		List<Map<String, Object>> loverList = (List<Map<String, Object>>) map
				.get("lover");

		// Liker nicks are joined with commas: likers A, B and C give "A,B,C", and a single liker
		// gives "A". With no likers the liker bar and its pointer triangle are hidden.
		String lovers = "";
		for (int i = 0; i < loverList.size(); i++) {
			String lover = "" + loverList.get(i).get("nick");
			if (loverList.size() > 1 && lovers != "") {
				lovers += ",";
			}
			lovers += lover;
		}
		if (lovers.equals("")) {
			holder.rl_fav.setVisibility(View.GONE);
			holder.iv_tri.setVisibility(View.GONE);
		} else {
			holder.rl_fav.setVisibility(View.VISIBLE);
			holder.iv_tri.setVisibility(View.VISIBLE);
			holder.tv_fav_user.setText(lovers);
		}

		String mid = api.formatId("" + map.get("mid"));
		// The delete link appears only when the post's mid equals the logged-in session_mid.
		if (!mid.equals(UserInstance.session_mid)) {
			holder.tv_delete.setVisibility(View.GONE);
		} else {
			holder.tv_delete.setVisibility(View.VISIBLE);
		}

		String islove = api.formatId("" + map.get("islove"));
		// islove "0" shows the plain heart; any other value shows the red one.
		if (islove.equals("0")) {
			holder.iv_fav.setImageResource(R.drawable.fav);
		} else {
			holder.iv_fav.setImageResource(R.drawable.fav_red);
		}
		final EditText et_comment = holder.et_comment;
		holder.iv_comment.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				index = position;
				typeid = api.formatId("" + map.get("typeid"));
				itemid = api.formatId("" + map.get("id"));
				classid = api.formatId("" + map.get("classid"));
				remid = "0";
				shopid = api.formatId("" + map.get("shopid"));
				foodid = api.formatId("" + map.get("foodid"));
				menuWindow = new Comment_PopupWindow(activity, itemsOnClick);
				menuWindow
						.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_UNCHANGED);
				menuWindow
						.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);// 软键盘不会挡着popupwindow
				// 显示窗口
				menuWindow.showAtLocation(et_comment, Gravity.BOTTOM
						| Gravity.CENTER_HORIZONTAL, 0, 0);

			}
		});

		// islove is reread from the map at tap time, so it reflects any refresh that has replaced
		// the map contents since the bind.
		holder.iv_fav.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				String islove = api.formatId("" + map.get("islove"));
				index = position;
				typeid = api.formatId("" + map.get("typeid"));
				itemid = api.formatId("" + map.get("id"));
				itemmid = api.formatId("" + map.get("mid"));
				index = position;
				if (islove.equals("0")) {
					new Thread(new ZanThread()).start();
				} else {
					new Thread(new CancelZanThread()).start();
				}
			}
		});

		// Tapping the avatar area loads that author's space. FriendSpaceThread reads itemmid from
		// the field when it runs.
		holder.rl_logo.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				itemmid = api.formatId("" + map.get("mid"));
				LoadDialog.show(activity);
				new Thread(new FriendSpaceThread()).start();
			}
		});

		// Stores the post ids and the row position, then asks for confirmation. Nothing is sent
		// unless the user confirms.
		holder.tv_delete.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				itemid = api.formatId("" + map.get("id"));
				itemmid = api.formatId("" + map.get("mid"));
				index = position;
				DeletePost();
			}
		});
		// Only outside detail mode does tapping the post body load the detail screen, with the
		// loading dialog shown until the reply arrives.
		if (!isdetail) {
			holder.rl_post.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					itemid = api.formatId("" + map.get("id"));
					typeid = api.formatId("" + map.get("typeid"));
					index = position;
					LoadDialog.show(activity);
					new Thread(new PostDetailThread()).start();
				}
			});
		}
		List<Map<String, Object>> commentlist = (List<Map<String, Object>>) map
				.get("review");// 评论
		// A post without a review key gets an empty list, so the comment adapter always receives a
		// list.
		if (commentlist == null) {
			commentlist = new ArrayList<Map<String, Object>>();
		}
		// The triangle under the post shows when there are comments or likers; with neither it is
		// hidden.
		if (commentlist.size() > 0 || !lovers.equals("")) {
			holder.iv_tri.setVisibility(View.VISIBLE);
		} else {
			holder.iv_tri.setVisibility(View.GONE);
		}

		// map2 is the same object as map, fetched again from the list.
		Map<String, Object> map2 = list.get(position);
		// A new CommentAdapter1 is built on every bind. It gets this post's classid, id and
		// typeid, this adapter and the row position.
		ca = new CommentAdapter1(context, commentlist, activity, isFromFriend,
				api.formatId("" + map.get("classid")), 
				api.formatId("" + map.get("id")), isdetail, this,
				position, api.formatId("" + map.get("typeid")));
		// Width available to the nested comment list: screen width minus 100dp. Example: a
		// 1080px-wide screen at density 3 gives 1080 - 300 = 780.
		int parentWidth = maxwidth(activity) - dip2px(activity, 100);
		holder.lv_post.setAdapter(ca);
		// Heights are cached in the post map under "height". The first bind measures the comment
		// list and stores the result, and later binds only apply it. When RefreshPostHandler
		// replaces a row's map, the height cached in the old map goes with it.
		if (map2.containsKey("height")) {
			holder.height = (Integer) map2.get("height");
			android.view.ViewGroup.LayoutParams params = holder.lv_post.getLayoutParams();
			params.height = holder.height;
			holder.lv_post.setLayoutParams(params);
			Log.d("temp", "cache : height = "+holder.height +"  position = "+position);
		} else {
			holder.height = Utils.setListViewHeightBasedOnChildren1(
					holder.lv_post, parentWidth);
			map2.put("height", holder.height);
			Log.d("temp", "measure : height = "+holder.height +"  position = "+position);
		}
		return view;
	}

	/**
	 * Toast显示
	 * 
	 * @param prompt_content
	 * @return true-已完成显示,false-未成功显示
	 */
	private boolean toast(String prompt_content) {
		// Builds a new long toast for each non-null text and returns true. A null text shows
		// nothing and returns false.
		boolean result = false;
		if (prompt_content != null) {
			Toast tt = null;
			if (tt == null) {
				tt = Toast.makeText(context, prompt_content, Toast.LENGTH_LONG);
			} else {
				tt.setText(prompt_content);
				tt.setDuration(Toast.LENGTH_SHORT);
			}
			tt.show();
			result = true;
		}
		return result;
	}

	/**
	 * 确认后删除该状态
	 */
	private void DeletePost() {
		// show() runs first, and the custom layout is set on the dialog window afterwards. The
		// buttons and prompt text are then found inside that layout.
		final AlertDialog myDialog = new AlertDialog.Builder(activity).create();
		myDialog.show();
		myDialog.getWindow().setContentView(R.layout.dialog_prompt_two_button);
		myDialog.getWindow().findViewById(R.id.textview_two_prompt_ok)
				.setOnClickListener(new OnClickListener() {
					public void onClick(View v) {
						// DeleteThread reads itemid and itemmid from the fields when it runs, and
						// the dialog closes right after the thread starts.
						new Thread(new DeleteThread()).start();
						myDialog.dismiss();
					}
				});
		myDialog.getWindow().findViewById(R.id.textview_two_prompt_cancel)
				.setOnClickListener(new OnClickListener() {
					public void onClick(View v) {
						myDialog.dismiss();
					}
				});
		((TextView) (myDialog.getWindow()
				.findViewById(R.id.textView_two_prompt_text)))
				.setText("确认删除该状态！！！");
	}

	/**
	 * height holds the comment list height applied at the row's last bind. The view fields are
	 * found once, when the row is first inflated.
	 */
	public static class ViewHolder {
		public ImageView iv_logo, iv_location, iv_tri,imageView;
		public TextView tv_name, tv_distance, tv_content, tv_pic_count,textView,
				tv_post_time, tv_comment_count, tv_fav_count, tv_fav_user, tv_gotoshop, tv_delete;
		public RelativeLayout rl_fav, ll_pic, rl_pic_count, rl_post, rl_logo;
		public GridView gv_photo;
		public int height = 0;
		public ImageView iv_comment, iv_fav, iv_gotoshop,group_discuss_popup;
		public ListView lv_post;
		public EditText et_comment;
		public ImageView food_iv,gd_iv;
		public LinearLayout foodll;
		public TextView foodname;
		public TextView foodconent;
	}

	/**
	 * 像素转换
	 * 
	 * @param context
	 * @param dpValue
	 * @return
	 */
	public static int dip2px(Context context, float dpValue) {
		// Rounds to the nearest pixel by adding 0.5 before truncation. Example: 26dp at density
		// 1.5 is 39.0 + 0.5 = 39.5, which truncates to 39.
		final float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dpValue * scale + 0.5f);
	}

	/**
	 * 获取手机的宽度
	 * 
	 * @return width
	 */
	public static int maxwidth(Context context) {
		// Screen width in pixels, read from the current display metrics.
		return context.getResources().getDisplayMetrics().widthPixels;
	}

	/**
	 * 大图显示
	 * 
	 * @param position
	 * @param urls
	 */
	private void imageBrower(int position, String[] urls) {
		// The pager receives the full URL array under image_urls and the start index under
		// image_index.
		Intent intent = new Intent(context, ImagePagerActivity.class);
		intent.putExtra("image_urls", urls);
		intent.putExtra("image_index", position);
		context.startActivity(intent);
	}

	/**
	 * Created as a field, so it binds to the looper of the thread that constructs the adapter.
	 * Worker threads post here, and the UI work happens on that thread.
	 */
	Handler ZanHandler = new Handler() {
		public void handleMessage(Message msg) {
			try {
				// The loading dialog is dismissed on every reply, including likes, which never
				// show it.
				LoadDialog.dismiss();
				String getdata = msg.getData().getString("MESSAGE_DATA");

				// what 0 marks a request whose call threw, and its error text is shown. The code
				// then still goes on to parse that text; anything thrown there lands in the catch,
				// which shows nothing.
				if (msg.what == 0) {
					toast(msg.getData().getString("MESSAGE_DATA"));
				}
				CommonResponse cr = CommonResponse.getResponseFromJson(getdata);
				// A successful like refreshes the post from the server, using the typeid and itemid
				// sent with the like, to show the new count and liker names.
				if (cr.getSuccess().equals("true")) {
					new Thread(new RefreshPostThread(msg.getData().getString("typeid"),
							msg.getData().getString("itemid"))).start();
					toast(cr.getMessage());
				} else {
					toast(cr.getMessage());
				}
			} catch (Exception e) {
				if (e != null) {
					String erroinfo = e.getMessage();
				}
			}
		}
	};

	/**
	 * Same flow as ZanHandler, but for a withdrawn like. Success refreshes the post using the ids
	 * carried in the Bundle.
	 */
	Handler CancelZanHandler = new Handler() {
		public void handleMessage(Message msg) {
			try {
				LoadDialog.dismiss();
				String getdata = msg.getData().getString("MESSAGE_DATA");

				if (msg.what == 0) {
					toast(msg.getData().getString("MESSAGE_DATA"));
				}
				CommonResponse cr = CommonResponse.getResponseFromJson(getdata);
				if (cr.getSuccess().equals("true")) {
					new Thread(new RefreshPostThread(msg.getData().getString("typeid"),
							msg.getData().getString("itemid"))).start();
					toast(cr.getMessage());
				} else {
					toast(cr.getMessage());
				}
			} catch (Exception e) {
				if (e != null) {
					String erroinfo = e.getMessage();
				}
			}
		}
	};

	/**
	 * Sends action flove to friendzone_op.php with the post id and the author's mid. typeid and
	 * itemid go back in the Bundle, so the handler refreshes the liked post even if the fields
	 * have changed since.
	 */
	class ZanThread implements Runnable {
		private final String typeid = PostAdapter1.this.typeid, itemid = PostAdapter1.this.itemid,
				itemmid = PostAdapter1.this.itemmid;

		@Override
		public void run() {
			try {
				String method = "friendzone_op.php";
				LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
				params.put("session_mid", UserInstance.session_mid);
				params.put("session_mtoken",
						UserInstance.session_mtoken);
				params.put("action", "flove");
				params.put("itemid", itemid);
				params.put("itemmid", itemmid);
				String ret = api.CallApi(method, params);
				Message message = new Message();
				message.what = 1;
				Bundle bu = new Bundle();
				bu.putString("MESSAGE_DATA", ret);
				bu.putString("typeid", typeid);
				bu.putString("itemid", itemid);
				message.setData(bu);
				ZanHandler.sendMessage(message);
			} catch (Exception e) {
				Message message = new Message();
				message.what = 0;
				Bundle bu = new Bundle();
				bu.putString("MESSAGE_DATA", activity.getResources()
						.getString(R.string.internet_fault));
				message.setData(bu);
				ZanHandler.sendMessage(message);
			}
		}
	}

	/**
	 * Same request as ZanThread, but with action cancel_flove.
	 */
	class CancelZanThread implements Runnable {
		private final String typeid = PostAdapter1.this.typeid, itemid = PostAdapter1.this.itemid,
				itemmid = PostAdapter1.this.itemmid;

		@Override
		public void run() {
			try {
				String method = "friendzone_op.php";
				LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
				params.put("session_mid", UserInstance.session_mid);
				params.put("session_mtoken",
						UserInstance.session_mtoken);
				params.put("action", "cancel_flove");
				params.put("itemid", itemid);
				params.put("itemmid", itemmid);
				String ret = api.CallApi(method, params);
				Message message = new Message();
				message.what = 1;
				Bundle bu = new Bundle();
				bu.putString("MESSAGE_DATA", ret);
				bu.putString("typeid", typeid);
				bu.putString("itemid", itemid);
				message.setData(bu);
				CancelZanHandler.sendMessage(message);
			} catch (Exception e) {
				Message message = new Message();
				message.what = 0;
				Bundle bu = new Bundle();
				bu.putString("MESSAGE_DATA", activity.getResources()
						.getString(R.string.internet_fault));
				message.setData(bu);
				CancelZanHandler.sendMessage(message);
			}
		}
	}

	/**
	 * On success the response data becomes a FriendSpace, which opens the personal info screen.
	 * Any other reply toasts the server message.
	 */
	Handler FriendSpaceHandler = new Handler() {
		public void handleMessage(Message msg) {
			try {
				LoadDialog.dismiss();
				String getdata = msg.getData().getString("MESSAGE_DATA");

				if (msg.what == 0) {
					toast(msg.getData().getString("MESSAGE_DATA"));
				}
				CommonResponse cr = CommonResponse.getResponseFromJson(getdata);
				if (cr.getSuccess().equals("true")) {

					// A Gson TypeToken supplies the FriendSpace type to getDataFromJson. The
					// result goes in as a Serializable extra under DATA, which requires
					// FriendSpace to be Serializable.
					Type type = new TypeToken<FriendSpace>() {
					}.getType();
					FriendSpace user = (FriendSpace) cr.getDataFromJson(type);
					Bundle bu = new Bundle();
					bu.putSerializable("DATA", user);
					ChangeActivityFunc.enter_activity_slide(activity,
							ActivityFriendzonePersonalInfo.class, bu);
				} else {
					toast(cr.getMessage());
				}
			} catch (Exception e) {
				if (e != null) {
					String erroinfo = e.getMessage();
				}
			}
		}
	};

	class FriendSpaceThread implements Runnable {

		@Override
		public void run() {
			try {
				// fmid is the author's mid, read from itemmid when the thread runs.
				String method = "friendspace.php";
				LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
				params.put("session_mid", UserInstance.session_mid);
				params.put("session_mtoken",
						UserInstance.session_mtoken);
				params.put("fmid", itemmid);
				String ret = api.CallApi(method, params);
				Message message = new Message();
				message.what = 1;
				Bundle bu = new Bundle();
				bu.putString("MESSAGE_DATA", ret);
				message.setData(bu);
				FriendSpaceHandler.sendMessage(message);
			} catch (Exception e) {
				Message message = new Message();
				message.what = 0;
				Bundle bu = new Bundle();
				bu.putString("MESSAGE_DATA", activity.getResources()
						.getString(R.string.internet_fault));
				message.setData(bu);
				FriendSpaceHandler.sendMessage(message);
			}
		}
	}

	/**
	 * Opens the detail screen with the post data stored in DataCenter. typeid and itemid are read
	 * from the fields when the reply arrives, not from the request.
	 */
	Handler PostDetailHandler = new Handler() {
		public void handleMessage(Message msg) {
			try {
				LoadDialog.dismiss();
				String getdata = msg.getData().getString("MESSAGE_DATA");

				if (msg.what == 0) {
					toast(msg.getData().getString("MESSAGE_DATA"));
				}
				CommonResponse cr = CommonResponse.getResponseFromJson(getdata);
				if (cr.getSuccess().equals("true")) {

					Map<String, Object> friendMap = (Map<String, Object>) cr
							.getData();
					Bundle bu = new Bundle();
					bu.putBoolean("isFromFriend", isFromFriend);
					bu.putString("typeid", typeid);
					bu.putString("itemid", itemid);
					// The response map also carries this adapter and the row index before it is
					// stored in DataCenter.
					friendMap.put("postAdpter",
							instance);
					friendMap.put("index", index);
					DataCenter.getInstance().setPostMap(friendMap);
					ChangeActivityFunc.enter_activity_slide(activity,
							ActivityFriendzonePostDetail.class, bu);
					DataCenter.getInstance().setResum(false);
				} else {
					toast(cr.getMessage());
				}
			} catch (Exception e) {
				if (e != null) {
					String erroinfo = e.getMessage();
				}
			}
		}
	};

	class PostDetailThread implements Runnable {

		@Override
		public void run() {
			try {
				// Reads typeid and itemid from the fields at run time. A failure sends a fixed
				// message instead of the internet_fault resource.
				String method = "friendzone_detail.php";
				LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
				params.put("session_mid", UserInstance.session_mid);
				params.put("session_mtoken",
						UserInstance.session_mtoken);
				params.put("typeid", typeid);
				params.put("itemid", itemid);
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
	 * On success, reloads the commented post using the typeid and itemid copied into the request
	 * Bundle, then toasts the server message.
	 */
	Handler CommentHandler = new Handler() {
		public void handleMessage(Message msg) {
			try {
				LoadDialog.dismiss();
				String getdata = msg.getData().getString("MESSAGE_DATA");

				if (msg.what == 0) {
					toast(msg.getData().getString("MESSAGE_DATA"));
				}
				CommonResponse cr = CommonResponse.getResponseFromJson(getdata);
				if (cr.getSuccess().equals("true")) {
					new Thread(new RefreshPostThread(msg.getData().getString("typeid"),
							msg.getData().getString("itemid"))).start();
					toast(cr.getMessage());
				} else {
					toast(cr.getMessage());
				}
			} catch (Exception e) {
				if (e != null) {
					String erroinfo = e.getMessage();
				}
			}
		}
	};

	/**
	 * 评论请求线程类
	 * 
	 */
	class CommentThread implements Runnable {
		private final String typeid = PostAdapter1.this.typeid, itemid = PostAdapter1.this.itemid;

		@Override
		public void run() {
			try {
				String method = "friendreview_post.php";
				LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
				params.put("session_mid", UserInstance.session_mid);
				params.put("session_mtoken",
						UserInstance.session_mtoken);
				params.put("classid", classid);
				params.put("reid", itemid);
				params.put("remid", remid);

				// 来自朋友详情页
				String fromid;
				// fromid is "4" when the adapter was built with isFromFriend and "3" otherwise.
				if (isFromFriend) {
					fromid = "4";
				} else {
					fromid = "3";
				}
				params.put("fromid", fromid);
				// The one-argument URLEncoder.encode uses the platform default charset. The
				// address is encoded the same way and is sent only when it is non-empty.
				params.put("content", URLEncoder.encode(menuWindow
						.getEt_comment().getText().toString().trim()));

				params.put("lng", DataCenter.getInstance().getLongitude());
				params.put("lat", DataCenter.getInstance().getLatitude());
				if (!DataCenter.getInstance().getAddress().equals("")) {
					params.put("address", URLEncoder.encode(DataCenter
							.getInstance().getAddress().trim()));
				}
				// shopid and foodid are left out of the request when they are "0".
				if (!shopid.equals("0")) {
					params.put("shopid", shopid);
				}
				if (!foodid.equals("0")) {
					params.put("foodid", foodid);
				}
				String ret = api.CallApi(method, params);
				Message message = new Message();
				message.what = 1;
				Bundle bu = new Bundle();
				bu.putString("MESSAGE_DATA", ret);
				bu.putString("typeid", typeid);
				bu.putString("itemid", itemid);
				message.setData(bu);
				CommentHandler.sendMessage(message);
			} catch (Exception e) {
				Message message = new Message();
				message.what = 0;
				Bundle bu = new Bundle();
				bu.putString("MESSAGE_DATA", activity.getResources()
						.getString(R.string.internet_fault));
				message.setData(bu);
				CommentHandler.sendMessage(message);
			}
		}
	}

	/**
	 * On success the deleted post is removed from view; in every case the server message is
	 * toasted.
	 */
	Handler DeleteHandler = new Handler() {
		public void handleMessage(Message msg) {
			try {
				LoadDialog.dismiss();
				String getdata = msg.getData().getString("MESSAGE_DATA");

				if (msg.what == 0) {
					toast(msg.getData().getString("MESSAGE_DATA"));
				}
				CommonResponse cr = CommonResponse.getResponseFromJson(getdata);
				if (cr.getSuccess().equals("true")) {
					// In detail mode the screen closes, and the post is removed by id from the
					// adapter of ActivityFriendzoneHome's static instance.
					if (isdetail) {
						ChangeActivityFunc.exit_activity_slide(activity);
						ActivityFriendzoneHome
								.getInstance_2().adapter.removeItem(itemid);
					} else {
						// Removes the row at the index stored when delete was tapped.
						list.remove(index);
						notifyDataSetChanged();
					}
					toast(cr.getMessage());
				} else {
					toast(cr.getMessage());
				}
			} catch (Exception e) {
				if (e != null) {
					String erroinfo = e.getMessage();
				}
			}
		}
	};

	class DeleteThread implements Runnable {

		@Override
		public void run() {
			try {
				String method = "friendzone_op.php";
				LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
				params.put("session_mid", UserInstance.session_mid);
				params.put("session_mtoken",
						UserInstance.session_mtoken);
				params.put("action", "delete");
				params.put("itemid", itemid);
				params.put("itemmid", itemmid);
				String ret = api.CallApi(method, params);
				Message message = new Message();
				message.what = 1;
				Bundle bu = new Bundle();
				bu.putString("MESSAGE_DATA", ret);
				message.setData(bu);
				DeleteHandler.sendMessage(message);
			} catch (Exception e) {
				Message message = new Message();
				message.what = 0;
				Bundle bu = new Bundle();
				bu.putString("MESSAGE_DATA", activity.getResources()
						.getString(R.string.internet_fault));
				message.setData(bu);
				DeleteHandler.sendMessage(message);
			}
		}
	}

	Handler FoodHandler = new Handler() {
		public void handleMessage(Message msg) {
			try {
				LoadDialog.dismiss();
				String getdata = msg.getData().getString("MESSAGE_DATA");

				if (msg.what == 0) {
					toast(msg.getData().getString("MESSAGE_DATA"));
				}
				CommonResponse cr = CommonResponse.getResponseFromJson(getdata);
				// The intent carries no extras; the dish data goes into DataCenter before the
				// activity starts.
				if (cr.getSuccess().equals("true")) {
					DataCenter.getInstance().setDishmap(
							(Map<String, Object>) cr.getData());
					Intent intent = new Intent(activity,
							DishesDetialActivity.class);
					activity.startActivity(intent);
				} else {
					toast(cr.getMessage());
				}
			} catch (Exception e) {
				if (e != null) {
					String erroinfo = e.getMessage();
				}
			}
		}
	};

	class FoodThread implements Runnable {

		@Override
		public void run() {
			try {
				// Sends only foodid, with no session parameters. foodid is read from the field
				// when the thread runs.
				String method = "foodinfo.php";
				LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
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
				bu.putString("MESSAGE_DATA", activity.getResources()
						.getString(R.string.internet_fault));
				message.setData(bu);
				FoodHandler.sendMessage(message);
			}
		}
	}

	/**
	 * Replaces the first row whose formatted id equals the itemid sent back with the request. If
	 * no row matches, for example because it was deleted meanwhile, the list stays the same but is
	 * still notified.
	 */
	Handler RefreshPostHandler = new Handler() {
		public void handleMessage(Message msg) {
			try {
				LoadDialog.dismiss();
				String getdata = msg.getData().getString("MESSAGE_DATA");

				if (msg.what == 0) {
					toast(msg.getData().getString("MESSAGE_DATA"));
				}
				CommonResponse cr = CommonResponse.getResponseFromJson(getdata);
				if (cr.getSuccess().equals("true")) {

					Map<String, Object> friendMap = (Map<String, Object>) cr
							.getData();
					Bundle bu = new Bundle();
					String refreshedId = msg.getData().getString("itemid");
					for (int i = 0; i < list.size(); i++) {
						if (api.formatId("" + list.get(i).get("id")).equals(refreshedId)) {
							list.set(i, friendMap);
							break;
						}
					}
					notifyDataSetChanged();
				} else {
					toast(cr.getMessage());
				}
			} catch (Exception e) {
				if (e != null) {
					String erroinfo = e.getMessage();
				}
			}
		}
	};

	class RefreshPostThread implements Runnable {
		/**
		 * The no-argument constructor copies the fields when the thread object is created. The
		 * other constructor takes ids carried by a handler's message.
		 */
		private final String typeid, itemid;

		RefreshPostThread() {
			typeid = PostAdapter1.this.typeid;
			itemid = PostAdapter1.this.itemid;
		}

		RefreshPostThread(String typeid, String itemid) {
			this.typeid = typeid;
			this.itemid = itemid;
		}

		@Override
		public void run() {
			try {
				String method = "friendzone_detail.php";
				LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
				params.put("session_mid", UserInstance.session_mid);
				params.put("session_mtoken",
						UserInstance.session_mtoken);
				params.put("typeid", typeid);
				params.put("itemid", itemid);
				String ret = api.CallApi(method, params);
				Message message = new Message();
				message.what = 1;
				Bundle bu = new Bundle();
				bu.putString("MESSAGE_DATA", ret);
				// Only itemid is returned, because the handler matches rows by id alone.
				bu.putString("itemid", itemid);
				message.setData(bu);
				RefreshPostHandler.sendMessage(message);
			} catch (Exception e) {
				Message message = new Message();
				message.what = 0;
				Bundle bu = new Bundle();
				bu.putString("MESSAGE_DATA", "服务器连接不可用，请稍后重试!");
				message.setData(bu);
				RefreshPostHandler.sendMessage(message);
			}
		}
	}

	/**
	 * Sets the target row and post, then reloads it from the server. The reply replaces the row
	 * whose id matches itemid2.
	 */
	public void refreshItem(int position2, String typeid2, String itemid2) {
		index = position2;
		typeid = typeid2;
		itemid = itemid2;
		new Thread(new RefreshPostThread()).start();
	}

	/**
	 * Finds the first row whose formatted id equals itemid3, stores its ids and position in the
	 * fields, and reloads it. If no row matches, nothing is sent.
	 */
	public void refreshItemByItemid(String itemid3) {
		boolean found = false;
		for (int i = 0; i < list.size(); i++) {
			Map<String, Object> mm = list.get(i);
			String id = api.formatId("" + mm.get("id"));
			if (itemid3.equals(id)) {
				found = true;
				this.itemid = id;
				this.typeid = api.formatId("" + mm.get("typeid"));
				index = i;
				break;
			}
		}
		if (found) {
			new Thread(new RefreshPostThread()).start();
		}
	}

	/**
	 * Field initializers run in textual order, so this is set after the handlers above are built.
	 * PostDetailHandler reads it only when a reply arrives, after construction has finished.
	 */
	PostAdapter1 instance = this;

	/**
	 * Removes the first row whose formatted id matches and then notifies. If no row matches,
	 * nothing changes and no notify is sent. A match also overwrites itemid, typeid and index.
	 */
	protected void removeItem(String itemid2) {
		boolean found = false;
		for (int i = 0; i < list.size(); i++) {
			Map<String, Object> mm = list.get(i);
			String id = api.formatId("" + mm.get("id"));
			if (itemid2.equals(id)) {
				found = true;
				this.itemid = id;
				this.typeid = api.formatId("" + mm.get("typeid"));
				index = i;
				break;
			}
		}
		if (found) {
			list.remove(index);
			notifyDataSetChanged();
		}
	}
	
	@Override
	public void notifyDataSetChanged() {
		super.notifyDataSetChanged();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
	}

}
