/*
 * Binds each Post in a list to a friend-zone row showing avatar, name, distance, text, a photo
 * grid, relative post time, counts, likers and a nested comment list. Clicks on the like icon, the
 * avatar area and the post area store the post's ids in shared fields and start a worker thread
 * that calls the server through api.CallApi. Each worker posts a Message back to its own Handler:
 * what 1 carries the response text and what 0 carries an error string. The handlers parse the
 * response with CommonResponse, then either update the list in place (like) or open the
 * personal-info or post-detail activity with the parsed object.
 */
package com.zc.tanchi1.view.friendzone;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.socialize.utils.BitmapUtils;
import com.zc.tanchi1.R;
import com.zc.tanchi1.common.CommonResponse;
import com.zc.tanchi1.common.FriendSpace;
import com.zc.tanchi1.common.Post;
import com.zc.tanchi1.tools.ChangeActivityFunc;
import com.zc.tanchi1.tools.LoadDialog;
import com.zc.tanchi1.tools.UserInstance;
import com.zc.tanchi1.uitls.Utils;
import com.zc.tanchi1.view.api;

import java.lang.reflect.Type;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;

public class PostAdapter extends BaseAdapter {
	private List<Post> mList;
	private Context mContext;
	/**
	 * Click-time values handed to the worker threads: the like click writes itemid, itemmid and
	 * index, the avatar click writes itemmid, and the post click writes itemid and typeid.
	 */
	String itemid;
	String itemmid;
	String typeid;
	Activity activity;
	int index;
	private LayoutInflater inflater;
	DisplayImageOptions options;  //初始化缓存设置；
	private BitmapUtils bitmapUtils;
	
	/**
	 * The list is held by reference, not copied, so edits to its Post objects appear after
	 * notifyDataSetChanged; the like handler relies on this by changing posts in place.
	 */
	public PostAdapter(Context context, List<Post> items,Activity activity) {
		mList = items;
		mContext = context;
		this.activity = activity;
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	    options= new DisplayImageOptions.Builder()
				// 设置图片在加载过程中的显示图片
				.showImageOnLoading(R.drawable.caip)
				// 设置图片加载失败显示图片
				.showImageOnFail(R.drawable.caip)
				// 开启内存缓存
				.cacheInMemory(true)
				//开启硬盘缓存
				.cacheOnDisk(true)
				// 设置解码模式为 RGB_565，减少内存消耗
				.bitmapConfig(Bitmap.Config.RGB_565)
				.build();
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
		// The row position doubles as the id, so an id matches a post only while the list order
		// stays unchanged.
		return arg0;
	}

	@Override
	public View getView(final int i, View convertView, final ViewGroup parent) {
		ViewHolder holder = null;
		// A new row inflates the layout once and caches its child views in a ViewHolder stored as
		// the tag; a recycled row reuses that holder, so every view below must be reset for the
		// current post.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.layout_friendzone_post_item, null);
			holder.iv_logo = (ImageView) convertView.findViewById(R.id.iv_logo);
			holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
			holder.tv_distance = (TextView) convertView.findViewById(R.id.tv_distance);
			holder.tv_content = (TextView) convertView.findViewById(R.id.tv_content);
			holder.rl_fav = (RelativeLayout) convertView.findViewById(R.id.rl_fav);
			holder.iv_tri = (ImageView) convertView.findViewById(R.id.iv_tri);
			holder.gv_photo = (GridView) convertView.findViewById(R.id.gv_photo);
			holder.tv_post_time =(TextView) convertView.findViewById(R.id.tv_post_time);
			holder.tv_comment_count = (TextView) convertView.findViewById(R.id.tv_comment_count);
		    holder.iv_comment = (ImageView) convertView.findViewById(R.id.iv_comment);
			holder.tv_fav_count = (TextView) convertView.findViewById(R.id.tv_fav_count);
		    holder.iv_fav = (ImageView) convertView.findViewById(R.id.iv_fav);
			holder.tv_fav_user = (TextView) convertView.findViewById(R.id.tv_fav_user);
			holder.tv_delete = (TextView) convertView.findViewById(R.id.tv_delete);
			holder.lv_post = (ListView) convertView.findViewById(R.id.lv_post);
			holder.rl_post = (RelativeLayout) convertView.findViewById(R.id.rl_post);
			holder.rl_logo = (RelativeLayout) convertView.findViewById(R.id.rl_logo);
			convertView.setTag(holder);
		
		} else {
			holder = (ViewHolder) convertView.getTag();
		}		
		final Post post = mList.get(i);
		ImageLoader.getInstance().displayImage(post.getHead(), holder.iv_logo, options);
		holder.tv_name.setText(post.getName());
		holder.tv_distance.setText(post.getDistance());
		holder.tv_content.setText(post.getContent());
		// A fresh photo-grid adapter is built on each bind because the grid may be recycled from
		// another post; the height helper runs after setAdapter, so it works from this post's
		// photos.
		final GridViewPicBigAdapter gva = new GridViewPicBigAdapter(mContext,post.getPhotos(),activity);		
		holder.gv_photo.setAdapter(gva); 
		Utils.setGridViewHeightBasedOnChildren(holder.gv_photo);
		gva.notifyDataSetChanged();
		holder.tv_post_time.setText(getStandardDate(post.getAddtime()));
		holder.tv_comment_count.setText(api.formatId(post.getComment_count()));
		holder.tv_fav_count.setText(api.formatId(post.getFav_count()));
		holder.tv_fav_user.setText(post.getFav_name());
		String mid = api.formatId(post.getMid());
		// The delete label shows only on posts whose author id matches the logged-in session id.
		if(!mid.equals(UserInstance.session_mid)){
			holder.tv_delete.setVisibility(View.GONE);
		}else{
			holder.tv_delete.setVisibility(View.VISIBLE);
		}
		// An empty liker list hides both the likers bar and its pointer triangle.
		if(post.getFav_name().equals("")){
			holder.rl_fav.setVisibility(View.GONE);
			holder.iv_tri.setVisibility(View.GONE);
		}else{
			holder.rl_fav.setVisibility(View.VISIBLE);
			holder.iv_tri.setVisibility(View.VISIBLE);
		}
		holder.iv_comment.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				 
			}
		});
		holder.iv_fav.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// The values go into the shared fields first, and ZanThread copies them in its
				// field initializers when it is constructed, so each request keeps this row's ids
				// and position.
				itemid = api.formatId(post.getId());
				itemmid = api.formatId(post.getMid());
				index = i;
				
				 new Thread(new ZanThread()).start();
			}
		});
		holder.rl_logo.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// FriendSpaceThread reads itemmid when it runs rather than copying it, so it sends
				// the value set here.
				itemmid = api.formatId(post.getMid());
				LoadDialog.show(activity);
				new Thread(new FriendSpaceThread()).start();
			}
		});
		holder.rl_post.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				itemid = api.formatId(post.getId());
				typeid= api.formatId(post.getTypeid());

				LoadDialog.show(activity);
			    new Thread(new PostDetailThread()).start();
			}
		});
		// The comment list also gets a fresh adapter on each bind, built from this post's review
		// list.
		CommentAdapter ca = new CommentAdapter(mContext,post.getReview(),activity);
		holder.lv_post.setAdapter(ca);
		ca.notifyDataSetChanged();
		return convertView;
	}
	
	/**
	 * Created on the thread that builds the adapter, so handleMessage runs on that thread's
	 * Looper; the list edits and notifyDataSetChanged below depend on that being the UI thread.
	 */
	Handler ZanHandler = new Handler() {//赞
		public void handleMessage(android.os.Message msg) {
			try {
				
				LoadDialog.dismiss();
				String getdata = msg.getData().getString("MESSAGE_DATA");
				
				// On what 0 the error text is shown, then parsing it as JSON throws and the catch
				// adds nothing because what is 0; with what 1 a parse failure instead shows the
				// network-fault string.
				if (msg.what == 0) {
					toast(msg.getData().getString("MESSAGE_DATA"));
				}
								
				CommonResponse cr = CommonResponse.getResponseFromJson(getdata);

				if (cr.getSuccess().equals("true")) {
					toast(cr.getMessage());
					// msg.arg1 is the row position saved at click time. The post is updated locally,
					// so the row redraws without a reload. Example: fav_count "3" becomes "4", and
					// fav_name "A" becomes "A,B".
					Post post = mList.get(msg.arg1);
					int count = Integer.parseInt(api.formatId(post.getFav_count()));
					count++;
					post.setFav_count(count +"");
					String Fav_name = post.getFav_name();
					if(Fav_name.equals("")){
						Fav_name = UserInstance.nick_name;
					}else{
						Fav_name = Fav_name+","+UserInstance.nick_name;
					}
					post.setFav_name(Fav_name);
					notifyDataSetChanged();	
				}else{
					toast(cr.getMessage());
				}
			} catch (Exception e) {
				if (e != null)
					e.getMessage();
				if (msg.what != 0)
					toast(activity.getResources().getString(R.string.internet_fault));
			}
		};
	};
	/**
	 * Runs the like request off the UI thread; its final fields are copied from the adapter fields
	 * when the object is built, right after the click handler sets them.
	 */
	class ZanThread implements Runnable {
		private final String zanItemid = itemid;
		private final String zanItemmid = itemmid;
		private final int zanIndex = index;

		@Override
		public void run() {
			try {
				String method = "friendzone_op.php";
				LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
				
				params.put("session_mid", UserInstance.session_mid);
				params.put("session_mtoken",
						UserInstance.session_mtoken);
				
				params.put("action", "flove");
				// The worker sends the values captured when it was created at click time.
				params.put("itemid", zanItemid);
				params.put("itemmid", zanItemmid);
				
				String ret =  api.CallApi(method, params);				
				Message message = new Message();
				message.what = 1;
				Bundle bu = new Bundle();
				bu.putString("MESSAGE_DATA", ret);
				message.setData(bu);
				// The row position travels in arg1 so ZanHandler can find the Post to update.
				message.arg1 = zanIndex;
				ZanHandler.sendMessage(message);

			} catch (Exception e) {

				// Failure sends what 0 without arg1, carrying the localized network-fault text
				// that ZanHandler shows as a toast.
				Message message = new Message();
				message.what = 0;
				Bundle bu = new Bundle();
				bu.putString("MESSAGE_DATA", activity.getResources().getString(
				R.string.internet_fault));
				message.setData(bu);

				ZanHandler.sendMessage(message);

			}
		}
	}
	
	/**
	 * On success, deserializes the data as a FriendSpace through a Gson TypeToken and passes it
	 * under the key DATA to ActivityFriendzonePersonalInfo.
	 */
	Handler FriendSpaceHandler = new Handler() {//好友空间
			public void handleMessage(android.os.Message msg) {
				try {
					
					LoadDialog.dismiss();
					String getdata = msg.getData().getString("MESSAGE_DATA");
					
					if (msg.what == 0) {
						toast(msg.getData().getString("MESSAGE_DATA"));
					}
					CommonResponse cr = CommonResponse.getResponseFromJson(getdata);
					if (cr.getSuccess().equals("true")) {
						Type type = new TypeToken<FriendSpace>() {}.getType();
						FriendSpace user = (FriendSpace) cr.getDataFromJson(type);
						Bundle bu = new Bundle();
						bu.putSerializable("DATA", user);
						ChangeActivityFunc.enter_activity_slide(activity,
								ActivityFriendzonePersonalInfo.class, bu);
					}else{
						toast(cr.getMessage());
					}
				} catch (Exception e) {
					if (e != null)
						e.getMessage();
					if (msg.what != 0)
						toast(activity.getResources().getString(R.string.internet_fault));
				}
			};
		};
	/**
	 * Fetches the author's space with only the author id, sending no session token.
	 */
	class FriendSpaceThread implements Runnable {

		@Override
		public void run() {
			try {
				String method = "friendspace.php";
				LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
				
				params.put("mid", itemmid);
				
				
				String ret =  api.CallApi(method, params);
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
				bu.putString("MESSAGE_DATA", activity.getResources().getString(
				R.string.internet_fault));
				message.setData(bu);

				FriendSpaceHandler.sendMessage(message);

			}
		}
	}
	
	
	/**
	 * Same flow as FriendSpaceHandler, but the data is a Post and the target is
	 * ActivityFriendzonePostDetail.
	 */
	Handler PostDetailHandler = new Handler() {//帖子详情
			public void handleMessage(android.os.Message msg) {
				try {
					
					LoadDialog.dismiss();
					String getdata = msg.getData().getString("MESSAGE_DATA");
					
					if (msg.what == 0) {
						toast(msg.getData().getString("MESSAGE_DATA"));
					}
					CommonResponse cr = CommonResponse.getResponseFromJson(getdata);
					if (cr.getSuccess().equals("true")) {
						Type type = new TypeToken<Post>() {}.getType();
						Post post = (Post) cr.getDataFromJson(type);
						Bundle bu = new Bundle();
						bu.putSerializable("DATA", post);
						ChangeActivityFunc.enter_activity_slide(activity,
								ActivityFriendzonePostDetail.class, bu);
					}else{
						toast(cr.getMessage());
					}
				} catch (Exception e) {
					if (e != null)
						e.getMessage();
					if (msg.what != 0)
						toast(activity.getResources().getString(R.string.internet_fault));
				}
			};
		};
	class PostDetailThread implements Runnable {

		@Override
		public void run() {
			try {
				String method = "friendzone_detail.php";
				LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
				
				params.put("session_mid", UserInstance.session_mid);
				params.put("session_mtoken",
						UserInstance.session_mtoken);
				
				// typeid and itemid are read from the shared fields at run time, as set by the
				// post-area click.
				params.put("typeid", typeid);
				params.put("itemid", itemid);
				
				String ret =  api.CallApi(method, params);
					Message message = new Message();
					message.what = 1;
					Bundle bu = new Bundle();
					bu.putString("MESSAGE_DATA", ret);
					message.setData(bu);
					PostDetailHandler.sendMessage(message);
				

			} catch (Exception e) {

				// Here the failure text is a fixed string instead of the internet_fault resource
				// used by the other workers.
				Message message = new Message();
				message.what = 0;
				Bundle bu = new Bundle();
				bu.putString("MESSAGE_DATA",
						"服务器连接不可用，请稍后重试!");
				message.setData(bu);

				PostDetailHandler.sendMessage(message);

			}
		}
	}
	
	
	/**
	 * Turns a "yyyy-MM-dd HH:mm:ss" timestamp into a Chinese relative-time label by subtracting it
	 * from the current clock. If parsing fails, t stays 0, so the age is measured from the epoch
	 * and the result is a large day count.
	 */
	public static String getStandardDate(String timeStr) {
		
	    StringBuffer sb = new StringBuffer();
	    SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	    long t = 0;
		try {
			Date date = format.parse(timeStr);
			t = date.getTime();
		} catch (ParseException e) {
		}

        long time = System.currentTimeMillis() - (t);

        // time/1000 is integer division, so ceil has no effect and the seconds value is truncated.
        // The minute, hour and day values use float division and round up. Example: 90,000 ms
        // gives second 90 and minute ceil(1.5) = 2, so the result is "2分钟前".
        long second = (long) Math.ceil(time/1000);//秒前
        long minute = (long) Math.ceil(time/60/1000.0f);// 分钟前
            

        long hour = (long) Math.ceil(time/60/60/1000.0f);// 小时
            

        long day = (long) Math.ceil(time/24/60/60/1000.0f);// 天前

       // Each branch needs its rounded-up unit to exceed 1, so the first match picks the largest
       // unit. Example: 30 hours gives day ceil(1.25) = 2 and "2天前"; 23.5 hours gives day 1 and
       // hour 24, so "昨天"; 1.5 seconds gives second 1 and falls to "刚刚", as does a future time
       // whose difference is negative.
       if (day - 1 > 0) {
        sb.append(day + "天");
       } else if (hour - 1 > 0) {
            if (hour >= 24) {

                sb.append("昨天");
            }else {
               sb.append(hour + "小时");
            }
       } else if (minute - 1 > 0) {
            // minute is 60 only when the age is just over 59 and at most 60 minutes, where hour
            // rounds to 1 and the hour branch is skipped.
            if (minute == 60) {
                sb.append("1小时");
            } else {
                sb.append(minute + "分钟");
            }
        } else if (second - 1 > 0) {
            // Example: exactly 60,000 ms gives minute 1 and second 60, so the label is "1分钟前".
            if (second == 60) {
                sb.append("1分钟");
            } else {
                sb.append(second + "秒");
            }
        } else {
           sb.append("刚刚");
        }
        // Only the two fixed words skip the "前" suffix; "1小时" and "1分钟" get it like the numeric
        // labels.
        if (!sb.toString().equals("刚刚")&&!sb.toString().equals("昨天")) {
            sb.append("前");
        }
        return sb.toString();
    }
	
	
	/**
	 * Shows a long toast with the adapter's context and returns true; a null message shows nothing
	 * and returns false.
	 */
	private boolean toast(String prompt_content) {
		if (prompt_content != null) {
			Toast tt = null;
			if (null == tt) {
				tt = Toast.makeText(mContext, prompt_content,
						Toast.LENGTH_LONG);
			} else {
				tt.setText(prompt_content);
				tt.setDuration(Toast.LENGTH_SHORT);
			}
			tt.show();
			return true;
		} else {
			return false;
		}
	}
	
	/**
	 * Holds a row's child views, looked up once in getView and reused for recycled rows through
	 * the view tag.
	 */
	public static class ViewHolder {
		public ImageView imageView;
		public TextView textView;
		public ImageView iv_logo;
		public TextView tv_name;
		public TextView tv_distance;
		public RelativeLayout rl_fav;
		public ImageView iv_tri;
		public TextView tv_content;
		public GridView gv_photo;
		public TextView tv_post_time;
		public TextView tv_comment_count;
		public ImageView iv_comment;
		public TextView tv_fav_count;
		public ImageView iv_fav;
		public TextView tv_fav_user;
		public TextView tv_delete;
		public ListView lv_post;
		public RelativeLayout rl_post;
		public RelativeLayout rl_logo;
	}
}
