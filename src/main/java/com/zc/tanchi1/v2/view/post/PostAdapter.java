/*
 * Shows a feed of posts, each held as a map of server fields, in a list and turns taps on a row's
 * like and favourite buttons into server calls. getView binds each row in one of two layouts
 * chosen by the "gid" field: a cover card with thumbnails, or a square image with positioned text
 * labels, followed by up to three comments. A button tap copies the row's ids into shared fields,
 * and a worker thread snapshots them when it is built. The worker posts its reply to a Handler,
 * and on success the Handler starts a detail fetch. RefreshPostHandler then replaces the row with
 * the same id and redraws the list.
 */
package com.zc.tanchi1.v2.view.post;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.zc.tanchi1.DataCenter.ConstantGloble;
import com.zc.tanchi1.R;
import com.zc.tanchi1.common.CommonResponse;
import com.zc.tanchi1.tools.ChangeActivityFunc;
import com.zc.tanchi1.tools.LoadDialog;
import com.zc.tanchi1.tools.UserInstance;
import com.zc.tanchi1.uitls.Utils;
import com.zc.tanchi1.v2.widgets.breath.LabelLayout;
import com.zc.tanchi1.view.ActivityLogin;
import com.zc.tanchi1.view.api;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class PostAdapter extends BaseAdapter{
	
	/**
	 * Backing list shared by getView and every mutator; rows are read by position but written back
	 * by id, so a reply can land after the list has changed.
	 */
	private List<Map<String, Object>> mList;
	private LayoutInflater inflater;
	private Context mContext;
	Activity activity;
	/**
	 * The context supplies the inflater and row views, while the activity supplies resources, the
	 * login screen and the label views.
	 */
	public PostAdapter(Context context, List<Map<String, Object>> items, Activity a) {
		this.mList = items;
		this.mContext = context;
		this.activity = a;
		this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		// Every image this adapter loads uses these options, so a missing or failed picture shows
		// chi_big and a loaded one is cached in memory and on disk.
		this.options = new DisplayImageOptions.Builder()
		.showImageOnLoading(R.drawable.chi_big)
		.showImageOnFail(R.drawable.chi_big)
		.cacheInMemory(true)
		.cacheOnDisk(true)
		.bitmapConfig(Bitmap.Config.RGB_565)
		.build();
		
		// Screen width in pixels, used as the side of the square image area and as the bound when
		// clamping label positions.
		maxWidth = PostMainActivity.getScreenWidth(context);
		
		
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public Object getItem(int arg0) {
		return mList.get(arg0);
	}
	
	/**
	 * Swaps the list reference without notifying, so the caller must call notifyDataSetChanged
	 * afterwards.
	 */
	public void setItem(List<Map<String, Object>> arg0){
		this.mList = arg0;
	}
	
	
	/**
	 * Appends into whatever list is current, which is the same object the caller passed in, and
	 * does not notify.
	 */
	public void addItem(List<Map<String, Object>> arg0){
		this.mList.addAll(arg0);
	}

	@Override
	public long getItemId(int arg0) {
		// Uses the position as the id, so ids are not stable across inserts or removals.
		return arg0;
	}
	
	/**
	 * Linear scan comparing the formatted "id" of each row with the given string; returns the
	 * first match or -1 when no row matches.
	 */
	private int findPosition(String id) {
		for (int i = 0; i < mList.size(); i++) {
			if (api.formatId(mList.get(i).get("id")+"").equals(id)) {
				return i;
			}
		}
		return -1;
	}
	
	/**
	 * Removes only the first row whose formatted id matches; duplicates after it stay. As a side
	 * effect it records that row's id, typeid and index in the shared fields.
	 */
	protected void removeItem(String itemid)
	{
		
		Map<String, Object> mm = null;
		boolean found = false;
		for (int i = 0; i < mList.size(); i++) {
			 mm = mList.get(i);
			String id = api.formatId(mm.get("id")+"");
			if (!itemid.equals(id)) {
				continue;
			}
			found = true;
			this.itemid = id;
			this.typeid = api.formatId(mm.get("typeid")+"");
			index = i;
			break;
		}
		
		// A missing id leaves the list unchanged and skips the redraw.
		if (found) {
			mList.remove(index);
			notifyDataSetChanged();
		}
	}
	
	/**
	 * Replaces the first row whose id matches with the given map, keeping its position, and
	 * redraws; a missing id does nothing.
	 */
	public void motifyItem(String itemid,Map<String, Object> map){
		Map<String, Object> mm = null;
		boolean found = false;
		for (int i = 0; i < mList.size(); i++) {
			 mm = mList.get(i);
			String id = api.formatId(mm.get("id")+"");
			if (!itemid.equals(id)) {
				continue;
			}
			found = true;
			this.itemid = id;
			this.typeid = api.formatId(mm.get("typeid")+"");
			index = i;
			break;
		}
		
		if (found) {
			Map<String, Object> oldmap = mList.get(index);
			// Keeps the old thumbnails when the new map has none, because the cover layout reads
			// coverset without a null check.
			if (map.get("coverset")==null && oldmap.get("coverset")!=null) {
				map.put("coverset", oldmap.get("coverset"));
			}
			// Remove-then-add at the same index keeps the row in place, for example index 3 stays
			// 3.
			mList.remove(index);
			mList.add(index, map);
			notifyDataSetChanged();
		}
	}
	
	private DisplayImageOptions options;
	int maxWidth;
	/**
	 * Caches the row's child views in the convertView tag so recycled rows skip findViewById;
	 * rl_pic and rl_pic_itself refer to the same view.
	 */
	static class HolderView {
		public ImageView iv_logo;
		public TextView tv_name;
		public TextView tv_distance;
		public ImageView iv_location;
		public TextView tv_post_time;
		public TextView tv_content;
		public ImageView scrollImage;
		public TextView tv_pic_count;
		public ImageView iv_fav;
		public LinearLayout ll_fav;
		public ImageView iv_chidan;
		public LinearLayout ll_chidan;
		public RelativeLayout rl_pic_itself;
		public LabelLayout ll;
		public RelativeLayout rl_cover;
		public ImageView iv_cover;
		public LinearLayout ll_thumb;
		public TextView tv_1,tv_2;
		
		public RelativeLayout rl_pic;
		public View v_1;
		public LinearLayout ll_comment;
		public LinearLayout ll_comment_list;
		public TextView tv_fav_count;
		public TextView tv_comment_count;
		
		
	}

	
	//只单纯记录索引使用
	int index = 0;
	/**
	 * These fields hand the target item from a click, or a lookup, to the worker threads, which
	 * copy them when they are created. They hold the values of the most recent click, lookup or
	 * reply.
	 */
	String itemid;
	String itemmid;
	String typeid;
	
	@SuppressLint("NewApi")
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		
		final HolderView holder;
		// Only a fresh row is inflated and looked up; a recycled row reuses its holder, so every
		// branch below must reset whatever another post may have changed.
		if (convertView == null) {
			convertView = View.inflate(this.mContext, R.layout.post_item_v2,null);
			holder = new HolderView();

			holder.iv_logo = (ImageView) convertView.findViewById(R.id.iv_logo);
			holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
			holder.tv_distance = (TextView) convertView.findViewById(R.id.tv_distance);
			holder.iv_location = (ImageView) convertView.findViewById(R.id.iv_location);
			holder.tv_content = (TextView) convertView.findViewById(R.id.tv_content);
			holder.scrollImage = (ImageView) convertView
					.findViewById(R.id.simage);
			holder.tv_post_time = (TextView) convertView.findViewById(R.id.tv_post_time);
			
			holder.tv_pic_count = (TextView) convertView.findViewById(R.id.tv_pic_count);
			holder.tv_comment_count = (TextView) convertView.findViewById(R.id.tv_comment_count);
			holder.v_1 = (View) convertView.findViewById(R.id.v_1);
			holder.ll_comment = (LinearLayout) convertView.findViewById(R.id.ll_comment);
			holder.ll_comment_list = (LinearLayout) convertView.findViewById(R.id.ll_comment_list);
			holder.iv_fav = (ImageView) convertView.findViewById(R.id.iv_fav);
			holder.ll_fav =(LinearLayout) convertView.findViewById(R.id.ll_fav);
			
			holder.iv_chidan = (ImageView) convertView.findViewById(R.id.iv_chidan);
			holder.ll_chidan =(LinearLayout) convertView.findViewById(R.id.ll_chidan);
			
			holder.rl_pic = (RelativeLayout) convertView.findViewById(R.id.rl_pic);
			holder.rl_pic_itself = (RelativeLayout) convertView.findViewById(R.id.rl_pic);
			holder.ll = (LabelLayout) convertView.findViewById(R.id.ll);
			holder.tv_fav_count = (TextView) convertView.findViewById(R.id.tv_fav_count);
			
			holder.rl_cover = (RelativeLayout) convertView.findViewById(R.id.rl_cover);
			holder.iv_cover = (ImageView) convertView.findViewById(R.id.iv_cover);
			holder.tv_1 = (TextView) convertView.findViewById(R.id.tv_1);
			holder.tv_2 = (TextView) convertView.findViewById(R.id.tv_2);
			
			holder.ll_thumb = (LinearLayout) convertView.findViewById(R.id.ll_thumb);
			
			// The tag is what the else branch reads back on reuse.
			convertView.setTag(holder);
			

		} else {

			holder = (HolderView) convertView.getTag();
		}
		
		final Map<String, Object> map = mList.get(position);
		
		final List<Map<String, Object>> urllist;
		
		// A missing face URL becomes "" and shows default_user instead of loading.
		String url = map.get("face")==null ? "" : map.get("face")+"";
		if (url!=null&&!url.equals("")) {
			ImageLoader.getInstance().displayImage(url, holder.iv_logo,options);
		}else {
			holder.iv_logo.setImageResource(R.drawable.default_user);
		}
		
		holder.tv_name.setText(map.get("nick")+"");
		String lng = map.get("lng")+"";
		String lat = map.get("lat")+"";
		
		// The icon and distance text are hidden together or shown together, with "km" appended to
		// the value Utils.distance returns.
		String distance = Utils.distance(lat,lng);
		if (distance=="") {
			holder.iv_location.setVisibility(View.GONE);
			holder.tv_distance.setVisibility(View.GONE);
		}else {
			holder.iv_location.setVisibility(View.VISIBLE);
			holder.tv_distance.setVisibility(View.VISIBLE);
			holder.tv_distance.setText(distance+"km");
		}
		
		// A null content is treated as empty and hides the text view.
		String content = map.get("content")==null ? "" : map.get("content")+"";
		if (content.length()>0) {
			holder.tv_content.setVisibility(View.VISIBLE);
			holder.tv_content.setText(map.get("content")+"");
		}else {
			holder.tv_content.setVisibility(View.GONE);
		}
		
		urllist = (List<Map<String, Object>>) map.get("attach");
		List<String> strurllist = new ArrayList<String>();
		
		// gid "2" selects the cover-card layout; any other value selects the image-with-labels
		// layout.
		final String gid = api.formatId(map.get("gid")+"");
		if (gid.equals("2")) {
			holder.v_1.setVisibility(View.GONE);
			holder.ll_comment.setVisibility(View.GONE);
			holder.tv_content.setVisibility(View.GONE);
			holder.rl_pic.setVisibility(View.GONE);
			holder.rl_cover.setVisibility(View.VISIBLE);
			
			if (urllist.size()>0) {
				// Only the first attachment is used as the cover; an empty list shows chi_big.
				final Map<String, Object> sitem = urllist.get(0);
				final String uurl = sitem.get("full_attachment")+"";
				
				ImageLoader.getInstance().displayImage(uurl, holder.iv_cover,options);
			}else {
				holder.iv_cover.setImageResource(R.drawable.chi_big);
			}
			
			holder.tv_1.setAlpha(255);
			holder.tv_2.setAlpha(255);
			holder.tv_1.setText(map.get("title")+"");
			String stringtv2 = "";
			List<String> ls = new ArrayList<String>();
			// Keeps only the first ten characters of attachtime for the summary line.
			String attachtime = map.get("attachtime")+"";
			if (!attachtime.equals("")) {
				attachtime = attachtime.substring(0,10);
			}
			String address = map.get("address")+"";
			String shopname = map.get("name")+"";
			
			if (!attachtime.equals("")) {
				ls.add(attachtime);
			}
			if (!address.equals("")) {
				ls.add(address);
			}
			if (!shopname.equals("")) {
				ls.add(shopname);
			}
			
			// Joins the non-empty parts with " / ", for example "T", "Addr" and "Shop" give "T /
			// Addr / Shop", and one part gives just that part.
			for (int i = 0; i < ls.size(); i++) {
				if (i!=0) {
					stringtv2 = stringtv2+" / "+ls.get(i);
				}else {
					stringtv2 = ls.get(i);
				}
			}
			
			holder.tv_2.setText(stringtv2);
			// For example, attachcount 5 shows "+5图".
			holder.tv_pic_count.setText("+"+api.formatId(map.get("attachcount")+"")+"图");
			
			
			final List<Map<String, Object>> thumblist = (List<Map<String, Object>>) map.get("coverset");
			int size = thumblist.size();
			// Fills the first three children of ll_thumb, each a RelativeLayout whose first child
			// is the ImageView; with two thumbnails, slots 0 and 1 show and slot 2 is hidden.
			for (int i = 0; i < 3; i++) {
				RelativeLayout rl = (RelativeLayout) holder.ll_thumb.getChildAt(i);
				ImageView iv = (ImageView) rl.getChildAt(0);
				if (i>size-1) {
					rl.setVisibility(View.GONE);
					continue;
				}else {
					rl.setVisibility(View.VISIBLE);
				}
				String thumb_url = thumblist.get(i).get("full_attachment")+"";
				if (!thumb_url.equals("")) {
					ImageLoader.getInstance().displayImage(thumb_url, iv,options);
				}else {
					iv.setImageResource(R.drawable.chi_big);
				}
			}
		} else {
			// Undoes what the cover branch hides on a recycled row; ll_comment is decided again
			// further down from reviewnum.
			holder.v_1.setVisibility(View.VISIBLE);
			holder.ll_comment.setVisibility(View.VISIBLE);
			holder.tv_content.setVisibility(content.length()>0 ? View.VISIBLE : View.GONE);
			holder.rl_pic.setVisibility(View.VISIBLE);
			holder.rl_cover.setVisibility(View.GONE);
		
			String uurl;
			if (urllist.size()>0) {
				

				// Collects every attachment URL, but only the first image is displayed.
				for (int i = 0; i < urllist.size(); i++) {
					final Map<String, Object> sitem = urllist.get(i);
					uurl = sitem.get("full_attachment")+"";
					strurllist.add(uurl);
				}
				
				
				holder.scrollImage.setVisibility(View.VISIBLE);
				
				uurl = strurllist.get(0);
				ImageLoader.getInstance().displayImage(uurl, holder.scrollImage,options);
				// Width and height of the first attachment drive both the scaling and where labels
				// are placed.
				final int iwidth = Integer.parseInt(api.formatId(urllist.get(0).get("width")+""));
				final int iheight = Integer.parseInt(api.formatId(urllist.get(0).get("height")+""));
				// Scales so the shorter side equals maxWidth. For example, with 800x600 and
				// maxWidth 1080, newHeight is set to 1080 and newWidth becomes 800/600*1080 =
				// 1440.
				int newHeight1 = (int) (((double) iheight/iwidth)*maxWidth);
				int newWidth1 = (int) (((double) iwidth/iheight)*maxWidth);
				
				if (iheight<iwidth) {
					newHeight1 = maxWidth;
				}else {
					newWidth1 = maxWidth;
				}
				final int newHeight = newHeight1;
				final int newWidth = newWidth1;
				// Only the longer side overflows; in the example, overflowWidth is 1440-1080 = 360
				// and overflowHeight stays 0, and a square image overflows by 0.
				int overflowHeight=0,overflowWidth=0;
				if (iheight>iwidth) {
					overflowHeight = newHeight -maxWidth;
				}else
					overflowWidth =newWidth - maxWidth;
				
				final float delWidth = overflowWidth;
				final float delHeight = overflowHeight;
				
				// The image area is always maxWidth tall, so with the full-width layout it forms a
				// square.
				ViewGroup.LayoutParams layoutparams = holder.scrollImage.getLayoutParams();
				layoutparams.height = maxWidth;
				holder.scrollImage.setLayoutParams(layoutparams);
				
				// Keeps the first child and drops the labels added when this recycled row showed
				// another post, so labels do not pile up.
				if (holder.rl_pic.getChildCount()>=2) {
					holder.rl_pic.removeViews(1, holder.rl_pic.getChildCount()-1);
				}
				
				 List<Map<String, Object>>  marks = null;
				// A missing or wrongly typed mark entry leaves marks null, and no labels are
				// added.
				try {
					marks = (List<Map<String, Object>>) urllist.get(0).get("mark");
				} catch (Exception e) {
				}
				if (marks!=null&&marks.size()>0) {
					for (int j = 0; j < marks.size(); j++) {
						final Map<String, Object> mark = marks.get(j);
						final LabelLayout ll = new LabelLayout(activity, null);
						String markContent = api.formatId(mark.get("content")+"");
						ll.setLabelText(markContent);
						// The label stays hidden until the delayed run has placed it, so it never
						// flashes at the origin.
						ll.setVisibility(View.INVISIBLE);
						
						// position the label once it has been laid out
						ll.postDelayed(new Runnable() {
							
							@Override
							public void run() {
								// posx and posy are fractions of the scaled image size.
								float x = Float.parseFloat(mark.get("posx")+"");
								float y = Float.parseFloat(mark.get("posy")+"");

								// Maps the fraction onto the cropped square, taking half the
								// overflow off each side; in the example, posx 0.5 gives
								// 1440*0.5-180 = 540, the centre of 1080.
								x = newWidth*x-delWidth/2;
								y = newHeight*y-delHeight/2;
								
								
								// Shifts left by 14.5dp and up by half the label height, then
								// clamps so the label's right and bottom edges stay inside the
								// square. The left and top edges are not clamped.
								x -= Utils.dip2px(activity, 14.5f);
								y -= ll.getHeight()/2.0f;
								if (x>maxWidth-1-ll.getMeasuredWidth()) {
									x = maxWidth-1-ll.getMeasuredWidth();
								}
								if (y>maxWidth-1-ll.getMeasuredHeight()) {
									y=maxWidth-1-ll.getMeasuredHeight();
								}
								ll.setX(x);
								ll.setY(y);
								
								ll.setVisibility(View.VISIBLE);
								Log.d("result", "labellayout width = "+ll.getWidth()+
										" , height = "+ll.getHeight() + " widthtext = "+ll.getTextWidth()+
										" , heighttext = "+ll.getTextHeight() + " x = "+x + " , y = "+y);
								Log.d("result", "iw = "+ iwidth + " , ih = "+ iheight + " width = "+ maxWidth + " , del = "+ delHeight +" x = "+x + " , y = "+y);
							
							}
						}, 300);
						// The label is added right away, so it has been measured by the time the
						// delayed run reads its size.
						holder.rl_pic.addView(ll);
					}
				}
			}else {
				// With no attachments the image is hidden and any leftover labels from a recycled
				// row are removed.
				holder.scrollImage.setVisibility(View.GONE);
				if (holder.rl_pic.getChildCount()>=2) {
					holder.rl_pic.removeViews(1, holder.rl_pic.getChildCount()-1);
				}
			}
		}
		
		
		String addtime;
		if (map.get("addtime")==null) {
			addtime = "";
		} else {
			addtime = map.get("addtime")+"";
		}
		
		// When Utils.getStandardDate returns "" the time view is hidden.
		String s = Utils.getStandardDate(addtime);
		if (s.equals("")) {
			holder.tv_post_time.setVisibility(View.GONE);
		}else {
			holder.tv_post_time.setVisibility(View.VISIBLE);
			holder.tv_post_time.setText(Utils.getStandardDate(addtime));
		}
		String reviewnum = api.formatId(map.get("reviewnum")+"");
		// Comments are hidden for cover cards and when reviewnum is empty or "0"; otherwise the
		// header shows, for example, "评论(4)".
		if (gid.equals("2")||reviewnum.equals("")||reviewnum.equals("0")) {
			holder.ll_comment.setVisibility(View.GONE);
		}else {
			holder.ll_comment.setVisibility(View.VISIBLE);
			holder.tv_comment_count.setText("评论("+reviewnum+")");
			// Clears comment views left by a recycled row before adding this post's comments.
			holder.ll_comment_list.removeAllViews();
			List<Map<String, Object>> reviewlist = (List<Map<String, Object>>) map.get("review");
			
			// Shows at most the first three comments, whatever reviewnum says.
			for (int i = 0; i < reviewlist.size()&&i<3; i++) {
				Map<String, Object> reviewitem = reviewlist.get(i);
				TextView tv_review = new TextView(mContext);
				ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
				tv_review.setMaxLines(1);
				tv_review.setEllipsize(TextUtils.TruncateAt.END);
				
				tv_review.setTextColor(activity.getResources().getColor(R.color.mygray));
				tv_review.setTextSize(TypedValue.COMPLEX_UNIT_PX, activity.getResources().getDimensionPixelSize(R.dimen.text_comment));
				String reply = "";
				// A non-empty renick turns the line into "nick 回复 renick : content"; otherwise it
				// reads "nick : content".
				if (!reviewitem.get("renick").equals("")) {
					reply = " 回复 "+reviewitem.get("renick");
				}
				tv_review.setText(reviewitem.get("nick")+reply+" : "+reviewitem.get("content"));
				holder.ll_comment_list.addView(tv_review);
				
			}
		}
		
		
		
		// The like count comes from "love"; islove "1" shows the red icon and any other value the
		// plain one.
		holder.tv_fav_count.setText(api.formatId(map.get("love")+""));
		String islove = api.formatId(map.get("islove")+"");
		if (islove.equals("1")) {
			holder.iv_fav.setImageResource(R.drawable.parise__red_v2);
		}else {
			holder.iv_fav.setImageResource(R.drawable.parise_v2);
		}
		
		// iseatbill "1" shows the red favourite icon; any other value shows the plain one.
		String iseatbill = api.formatId(map.get("iseatbill")+"");
		if (iseatbill.equals("1")) {
			holder.iv_chidan.setImageResource(R.drawable.fav_red_v2);
		}else {
			holder.iv_chidan.setImageResource(R.drawable.fav_v2);
		}
		
		// Set again on every bind so the listener captures this row's position and map rather than
		// those of the post the view last showed.
		holder.ll_fav.setOnClickListener(new View.OnClickListener() {

			public void onClick(View arg0) {
				// With no logged-in user, the tap opens the login screen and sends nothing.
				if (UserInstance.user_id.length() <= 0) 
				{
					ChangeActivityFunc.enter_activity_slide(activity,ActivityLogin.class);
				} 
				else 
				{
						String islove = api.formatId(map.get("islove")+"");
						// Must be set before the request thread starts. RefreshPostHandler later
						// writes the refreshed item back at the row with the same id.
						index = position;
						typeid = api.formatId(map.get("typeid")+"");
						itemid = api.formatId(map.get("id")+"");
						itemmid = api.formatId(map.get("mid")+"");
						index = position;
						// 发布点赞请求
						if (islove.equals("0")) {
							Thread zanthread = new Thread(new ZanThread());
							zanthread.start();
						} else {
							Thread canelzanthread = new Thread(new CancelZanThread());
							canelzanthread.start();
						}
				}
			}
		});
		
		holder.ll_chidan.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View arg0) {
				if (UserInstance.user_id.length() <= 0) 
				{
					ChangeActivityFunc.enter_activity_slide(activity,ActivityLogin.class);
				} 
				else 
				{
						String iseatbill = api.formatId(map.get("iseatbill")+"");
						index = position;
						typeid = api.formatId(map.get("typeid")+"");
						itemid = api.formatId(map.get("id")+"");
						itemmid = api.formatId(map.get("mid")+"");
						index = position;
						// iseatbill "0" adds the favourite; any other value removes it.
						if (iseatbill.equals("0")) {
							Thread chidanthread = new Thread(new ChiDanThread());
							chidanthread.start();
						} else {
							Thread cancelchidanthread = new Thread(new CancelChiDanThread());
							cancelchidanthread.start();
						}
					
					
				}
				
			}
		});
		
		
		return convertView;
	}
	
	
	/**
	 * Sends a like request ("flove") on a background thread and passes the reply to ZanHandler.
	 */
	class ZanThread implements Runnable {
		/**
		 * Field initialisers run when the Runnable is constructed on the tapping thread, so this
		 * request keeps its ids even if another tap changes the shared fields meanwhile.
		 */
		final String rItemid = itemid, rItemmid = itemmid, rTypeid = typeid;
		public void run() {
			try {
				String method = null;
				LinkedHashMap<String, String> params = null;
				String ret = null;
				method = "friendzone_op.php";
				params = new LinkedHashMap<String, String>();
				params.put("session_mid", UserInstance.session_mid);
				params.put("session_mtoken", UserInstance.session_mtoken);
				params.put("action", "flove");
				params.put("itemid", rItemid);
				params.put("itemmid", rItemmid);
				ret = api.CallApi(method, params);
				if(ConstantGloble.isdebug){
					Log.d("debug",this.getClass().getName()+"\t"+method+"\t"+ret);
				}
				// what 1 carries the raw reply plus the ids, so the handler can refresh the right
				// post.
				Message message = new Message();
				message.what = 1;
				Bundle bu = new Bundle();
				bu.putString("MESSAGE_DATA", ret);
				bu.putString("itemid", rItemid);
				bu.putString("typeid", rTypeid);
				message.setData(bu);
				PostAdapter.this.ZanHandler.sendMessage(message);
			} catch (Exception e) {
				// Any exception, including one from the network call, becomes a what 0 message
				// carrying the internet_fault text.
				Message message = new Message();
				message.what = 0;
				Bundle bu = new Bundle();
				bu.putString("MESSAGE_DATA",
						PostAdapter.this.activity.getResources().getString(R.string.internet_fault));
				message.setData(bu);
				PostAdapter.this.ZanHandler.sendMessage(message);
			}
		}
	}

	/**
	 * Created with no Looper argument, so it runs on the looper of the thread that builds the
	 * adapter; there it reacts to a like reply.
	 */
	Handler ZanHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			try {
				LoadDialog.dismiss();//如果传进来的值为假则显示错误信息
				String getdata = msg.getData().getString("MESSAGE_DATA");
				// A failure shows its text, then falls through to JSON parsing; any exception
				// there is caught below.
				if(msg.what == 0) {
					toast(msg.getData().getString("MESSAGE_DATA"));
				}
				CommonResponse cr = CommonResponse.getResponseFromJson(getdata);
					// The ids are copied back into the shared fields before RefreshPostThread is
					// built, because its initialisers read them at construction.
					if(cr.getSuccess().equals("true")){
						itemid = msg.getData().getString("itemid");
						typeid = msg.getData().getString("typeid");
						Thread thread = new Thread(new RefreshPostThread());
						thread.start();
					} else {
						// A failure with code "30011" opens the login screen; other failures show
						// the server message.
						if (cr.getCode().equals("30011")) {
							ChangeActivityFunc.enter_activity_slide(activity,ActivityLogin.class);
						} else {
							toast(cr.getMessage());
						}
					}
			} catch (Exception e) {
				// Every exception is dropped, so a reply that is not valid JSON ends handling with
				// no visible effect.
				if(e != null ){ String m = e.getMessage();}
			}
		}
	};
	
	/**
	 * Same flow as ZanHandler, for unlike replies.
	 */
	Handler CancelZanHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			try {
				LoadDialog.dismiss();//如果传进来的值为假则显示错误信息
				String getdata = msg.getData().getString("MESSAGE_DATA");
				if(msg.what == 0){
					toast(msg.getData().getString("MESSAGE_DATA"));
				}
				CommonResponse cr = CommonResponse.getResponseFromJson(getdata);
					if(cr.getSuccess().equals("true")){
						itemid = msg.getData().getString("itemid");
						typeid = msg.getData().getString("typeid");
						Thread thread = new Thread(new RefreshPostThread());
						thread.start();
					} else {
						if (cr.getCode().equals("30011")) {
							ChangeActivityFunc.enter_activity_slide(activity,ActivityLogin.class);
						} else {
							toast(cr.getMessage());
						}
					}
			} catch (Exception e) {
				if(e != null ){ String m = e.getMessage();}
			}
		}
	};
	
	/**
	 * Sends "cancel_flove" with the same parameters as ZanThread and reports to CancelZanHandler.
	 */
	class CancelZanThread implements Runnable {
		final String rItemid = itemid, rItemmid = itemmid, rTypeid = typeid;
		public void run() {
			try {
				String method = null;
				LinkedHashMap<String, String> params = null;
				String ret = null;
				method = "friendzone_op.php";
				params = new LinkedHashMap<String, String>();
				params.put("session_mid", UserInstance.session_mid);
				params.put("session_mtoken", UserInstance.session_mtoken);
				params.put("action", "cancel_flove");
				params.put("itemid", rItemid);
				params.put("itemmid", rItemmid);
				ret = api.CallApi(method, params);
				Message message = new Message();
				message.what = 1;
				Bundle bu = new Bundle();
				bu.putString("MESSAGE_DATA", ret);
				bu.putString("itemid", rItemid);
				bu.putString("typeid", rTypeid);
				message.setData(bu);
				PostAdapter.this.CancelZanHandler.sendMessage(message);
			} catch (Exception e) {
				Message message = new Message();
				message.what = 0;
				Bundle bu = new Bundle();
				bu.putString("MESSAGE_DATA",
						PostAdapter.this.activity.getResources().getString(R.string.internet_fault));
				message.setData(bu);
				PostAdapter.this.CancelZanHandler.sendMessage(message);
			}
		}
	}
	
	/**
	 * Handles the detail reply that follows any successful like, unlike, favourite or unfavourite.
	 */
	Handler RefreshPostHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			try {
				LoadDialog.dismiss();//如果传进来的值为假则显示错误信息
				String getdata = msg.getData().getString("MESSAGE_DATA");
				if(msg.what == 0) {
					toast(msg.getData().getString("MESSAGE_DATA"));
				}
				CommonResponse cr = CommonResponse.getResponseFromJson(getdata);
					if(cr.getSuccess().equals("true")){
						// Replaces the item with the requested id, in place. Its coverset is carried
						// over when the reply lacks one, because getView reads coverset for every gid "2" row.
						Map<String, Object> friendMap = (Map<String, Object>) cr.getData();
						Bundle b = new Bundle();
						// Looks the row up by id instead of by tapped position, so rows added or
						// removed during the request do not misplace the update; if the row is
						// gone, nothing changes.
						int pos = findPosition(msg.getData().getString("itemid"));
						if (pos < 0) {
							return;
						}
						Map<String, Object> oldmap = mList.get(pos);
						if (friendMap.get("coverset")==null && oldmap.get("coverset")!=null) {
							friendMap.put("coverset", oldmap.get("coverset"));
						}
						// The server's detail map replaces the old row object wholesale, which
						// redraws its counts and icon states.
						mList.set(pos, friendMap);
						PostAdapter.this.notifyDataSetChanged();
					} else {
						toast(cr.getMessage());
					}
			} catch (Exception e) {
				if(e != null ){ String m = e.getMessage();}
			}
		}
	};
	
	/**
	 * Fetches one post's detail by typeid and itemid, snapshotting both when constructed, and
	 * reports to RefreshPostHandler.
	 */
	class RefreshPostThread implements Runnable {
		final String rItemid = itemid, rTypeid = typeid;
		
		public void run() {
			try {
				String method = null;
				LinkedHashMap<String, String> params = null;
				String ret = null;
				method = "friendzone_detail.php";
				params = new LinkedHashMap<String, String>();
				params.put("session_mid", UserInstance.session_mid);
				params.put("session_mtoken", UserInstance.session_mtoken);
				params.put("typeid", rTypeid);
				params.put("itemid", rItemid);
				ret = api.CallApi(method, params);
				Message message = new Message();
				message.what = 1;
				Bundle bu = new Bundle();
				bu.putString("MESSAGE_DATA", ret);
				bu.putString("itemid", rItemid);
				message.setData(bu);
				PostAdapter.this.RefreshPostHandler.sendMessage(message);
			} catch (Exception e) {
				Message message = new Message();
				message.what = 0;
				Bundle bu = new Bundle();
				// This failure path uses a fixed text instead of the internet_fault resource used
				// by the other threads.
				bu.putString("MESSAGE_DATA","服务器连接不可用，请稍后重试!");
				message.setData(bu);
				PostAdapter.this.RefreshPostHandler.sendMessage(message);
			}
		}
	}
	
	/**
	 * Same flow as ZanHandler, for favourite replies.
	 */
	Handler ChiDanHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			try {
				LoadDialog.dismiss();//如果传进来的值为假则显示错误信息
				String getdata = msg.getData().getString("MESSAGE_DATA");
				if(msg.what == 0) {
					toast(msg.getData().getString("MESSAGE_DATA"));
				}
				CommonResponse cr = CommonResponse.getResponseFromJson(getdata);
					if(cr.getSuccess().equals("true")){
						itemid = msg.getData().getString("itemid");
						typeid = msg.getData().getString("typeid");
						Thread thread = new Thread(new RefreshPostThread());
						thread.start();
					} else {
						if (cr.getCode().equals("30011")) {
							ChangeActivityFunc.enter_activity_slide(activity,ActivityLogin.class);
						} else {
							toast(cr.getMessage());
						}
					}
			} catch (Exception e) {
				if(e != null ){ String m = e.getMessage();}
			}
		}
	};
	
	/**
	 * Sends "favpost" to memberop.php with only itemid, not itemmid, and reports to ChiDanHandler.
	 */
	class ChiDanThread implements Runnable {
		final String rItemid = itemid, rTypeid = typeid;
		public void run() {
			try {
				String method = null;
				LinkedHashMap<String, String> params = null;
				String ret = null;
				method = "memberop.php";
				params = new LinkedHashMap<String, String>();
				params.put("session_mid", UserInstance.session_mid);
				params.put("session_mtoken", UserInstance.session_mtoken);
				params.put("action", "favpost");
				params.put("itemid", rItemid);
				ret = api.CallApi(method, params);
				Message message = new Message();
				message.what = 1;
				Bundle bu = new Bundle();
				bu.putString("MESSAGE_DATA", ret);
				bu.putString("itemid", rItemid);
				bu.putString("typeid", rTypeid);
				message.setData(bu);
				PostAdapter.this.ChiDanHandler.sendMessage(message);
			} catch (Exception e) {
				Message message = new Message();
				message.what = 0;
				Bundle bu = new Bundle();
				bu.putString("MESSAGE_DATA",
						PostAdapter.this.activity.getResources().getString(R.string.internet_fault));
				message.setData(bu);
				PostAdapter.this.ChiDanHandler.sendMessage(message);
			}
		}
	}
	
	/**
	 * Same flow as ZanHandler, for unfavourite replies.
	 */
	Handler CancelChiDanHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			try {
				LoadDialog.dismiss();//如果传进来的值为假则显示错误信息
				String getdata = msg.getData().getString("MESSAGE_DATA");
				if(msg.what == 0) {
					toast(msg.getData().getString("MESSAGE_DATA"));
				}
				CommonResponse cr = CommonResponse.getResponseFromJson(getdata);
					if(cr.getSuccess().equals("true")){
						itemid = msg.getData().getString("itemid");
						typeid = msg.getData().getString("typeid");
						Thread thread = new Thread(new RefreshPostThread());
						thread.start();
					} else {
						if (cr.getCode().equals("30011")) {
							ChangeActivityFunc.enter_activity_slide(activity,ActivityLogin.class);
						} else {
							toast(cr.getMessage());
						}
					}
			} catch (Exception e) {
				if(e != null ){ String m = e.getMessage();}
			}
		}
	};
	
	/**
	 * Sends "del_favpost" with only itemid and reports to CancelChiDanHandler.
	 */
	class CancelChiDanThread implements Runnable {
		final String rItemid = itemid, rTypeid = typeid;
		public void run() {
			try {
				String method = null;
				LinkedHashMap<String, String> params = null;
				String ret = null;
				method = "memberop.php";
				params = new LinkedHashMap<String, String>();
				params.put("session_mid", UserInstance.session_mid);
				params.put("session_mtoken", UserInstance.session_mtoken);
				params.put("action", "del_favpost");
				params.put("itemid", rItemid);
				ret = api.CallApi(method, params);
				Message message = new Message();
				message.what = 1;
				Bundle bu = new Bundle();
				bu.putString("MESSAGE_DATA", ret);
				bu.putString("itemid", rItemid);
				bu.putString("typeid", rTypeid);
				message.setData(bu);
				PostAdapter.this.CancelChiDanHandler.sendMessage(message);
			} catch (Exception e) {
				Message message = new Message();
				message.what = 0;
				Bundle bu = new Bundle();
				bu.putString("MESSAGE_DATA",
						PostAdapter.this.activity.getResources().getString(R.string.internet_fault));
				message.setData(bu);
				PostAdapter.this.CancelChiDanHandler.sendMessage(message);
			}
			
		}
	}
	
	/**
	 * Builds a new long toast on each call; returns false and shows nothing when the text is null.
	 */
	private boolean toast(String prompt_content) {
		boolean rlt = false;
		if (prompt_content != null) {
			Toast tt = null;		
			if (tt == null) {
				tt = Toast.makeText(this.mContext,prompt_content, Toast.LENGTH_LONG);
			}else{
				tt.setText(prompt_content);
				tt.setDuration(Toast.LENGTH_SHORT);
			}
			tt.show();
			rlt = true;
		}
		return rlt;
	}
	
}
