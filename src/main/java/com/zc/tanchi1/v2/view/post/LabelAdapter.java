/*
 * Shows a list of posts in a RecyclerView, each row built from a string-keyed map. A row shows an
 * avatar, nickname, optional text, the first attached image, a like count and the like state.
 * onCreateViewHolder inflates label_item_v2 and recomputes maxWidth from the screen width.
 * onBindViewHolder fills the row and uses maxWidth to size the first image. Taps, long presses and
 * taps on the like area go to the listener given to setOnItemClickLitener, together with the row
 * position.
 */
package com.zc.tanchi1.v2.view.post;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.zc.tanchi1.R;
import com.zc.tanchi1.view.api;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class LabelAdapter extends RecyclerView.Adapter<LabelAdapter.ViewHolder>{



	/**
	 * Used for every image load: the chi_big drawable shows while loading and on failure, results
	 * are cached in memory and on disk, and bitmaps decode as RGB_565.
	 */
	private DisplayImageOptions options;
	private LayoutInflater inflater;
	private List<Map<String, Object>> mList;
	private List<String> pics;
	private Context mContext;

	Activity activity;
	/**
	 * Written in onCreateViewHolder and read in onBindViewHolder, so it is 0 until the first row
	 * has been created.
	 */
	int maxWidth;
	public LabelAdapter(List<Map<String, Object>> list){
		this.mList = list;

		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.chi_big)
				.showImageOnFail(R.drawable.chi_big)
				.cacheInMemory(true)
				.cacheOnDisk(true)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.build();
	}

	public  void setOnItemClickLitener(OnItemClickLitener mOnItemClickLitener)
    {
        this.mOnItemClickLitener = mOnItemClickLitener;
    }

	/**
	 * Not RecyclerView overrides; the RecyclerView reads the size through getItemCount, which
	 * returns 0 for a null list where this would throw.
	 */
	public int getCount() {
		return mList.size();
	}

	public Object getItem(int position) {
		return mList.get(position);
	}
	
	/**
	 * Neither this nor addItem calls a notify method, so rows on screen change only after the
	 * caller notifies the adapter.
	 */
	public void setItem(List<Map<String, Object>> items) {
		mList = items;
	}

	public void addItem(List<Map<String, Object>> items) {
		mList.addAll(items);
	}

	public long getItemId(int position) {
		return position;
	}

	static class ViewHolder extends RecyclerView.ViewHolder{


        public ImageView iv_logo;
        public TextView tv_name;
        public ImageView iv_fav;
        public TextView tv_content;
		public ImageView scrollImage;
		public RelativeLayout rl_bottom;
		public LinearLayout ll_zan;
		public TextView tv_fav_count;
		public ViewHolder(View itemView) {

			super(itemView);
            iv_logo = (ImageView) itemView.findViewById(R.id.iv_logo);
            tv_name = (TextView) itemView.findViewById(R.id.tv_name);
            iv_fav = (ImageView) itemView.findViewById(R.id.iv_fav);
            tv_content = (TextView) itemView.findViewById(R.id.tv_content);
			scrollImage = (ImageView) itemView.findViewById(R.id.simage);
			rl_bottom = (RelativeLayout) itemView.findViewById(R.id.rl_bottom);
			ll_zan = (LinearLayout) itemView.findViewById(R.id.ll_zan);
			tv_fav_count=(TextView) itemView.findViewById(R.id.tv_fav_count);
		}

	}

	@Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {



		Map<String, Object> map = mList.get(position);
        // A missing face entry becomes an empty string, which shows default_user without starting
        // an image load.
        String url = map.get("face") == null ? "" : map.get("face") + "";
        if (url != null && !url.equals("")) {
            ImageLoader.getInstance().displayImage(url, holder.iv_logo,
                    options);
        } else {
            holder.iv_logo.setImageResource(R.drawable.default_user);
        }

        holder.tv_name.setText(map.get("nick") + "");
        String content = map.get("content") == null ? "" : map.get("content") + "";

        if (content.length() > 0) {
            holder.tv_content.setVisibility(View.VISIBLE);
            holder.tv_content.setText(map.get("content") + "");
        } else {
            holder.tv_content.setVisibility(View.GONE);
        }

		List<Map<String, Object>> urllist;
		try {
			// attach may be a list of attachment maps or a single map: casting a map to List
			// throws ClassCastException, the catch wraps the map in a one-element list, and
			// anything else leaves the list empty.
			urllist = (List<Map<String, Object>>) map
					.get("attach");
		} catch (Exception e) {
			try {
				urllist = new ArrayList<Map<String, Object>>();
				urllist.add((Map<String, Object>) map.get("attach"));
			} catch (Exception e1) {
				urllist = new ArrayList<Map<String, Object>>();
			}
		}
		// A null attach gets through the cast, so it becomes an empty list here and the image is
		// hidden.
		if (urllist == null) {
			urllist = new ArrayList<Map<String, Object>>();
		}
		List<String> strurllist = new ArrayList<String>();
		if (urllist.size() > 0) {
			for (int i = 0; i < urllist.size(); i++) {
				strurllist
						.add(urllist.get(i).get("full_attachment") + "");
			}
            holder.scrollImage.setVisibility(View.VISIBLE);
            ImageLoader.getInstance().displayImage(strurllist.get(0), holder.scrollImage,
                    options);
        } else {
            holder.scrollImage.setVisibility(View.GONE);
        }


        holder.tv_fav_count.setText(api.formatId(map.get("love")
                + ""));
        String islove = api.formatId(map.get("islove") + "");
        // Only an islove of "1" after api.formatId shows the red icon.
        if ( islove.equals("1")) {
            holder.iv_fav.setImageResource(R.drawable.parise__red_v2);
        } else {
            holder.iv_fav.setImageResource(R.drawable.parise_v2);
        }
        
        if (urllist.size() > 0) {
			// The first attachment's width and height must format to integer text, or
			// Integer.parseInt throws NumberFormatException.
			int iwidth = Integer
					.parseInt(api.formatId(urllist.get(0)
							.get("width")
							+ ""));
			int iheight = Integer
					.parseInt(api.formatId(urllist.get(0)
							.get("height")
							+ ""));

			// scale the first image to half the available width, capped at maxWidth in height
			int width = maxWidth/2;
			// With maxWidth 600 the image is 300 wide: an 800x1200 source gives 1200/800*300 =
			// 450, and 400x1000 gives 750, which the cap cuts to 600.
			int height = (int) (iheight / (double) iwidth * width);


			if (height>maxWidth) {
				height=maxWidth;
			}
			ViewGroup.LayoutParams imageLayoutparams = holder.scrollImage
					.getLayoutParams();
			imageLayoutparams.height = height;
			imageLayoutparams.width = width;
			holder.scrollImage.setLayoutParams(imageLayoutparams);
		}


		// The handlers are attached only if a listener is set when the row is bound, and each
		// passes the position captured at bind time.
		if(mOnItemClickLitener != null)
		{


			holder.itemView.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					mOnItemClickLitener.onItemClick(holder.itemView, position);
				}
			});

			holder.itemView.setOnLongClickListener(new View.OnLongClickListener()
			{
				@Override
				public boolean onLongClick(View v)
				{
					mOnItemClickLitener.onItemLongClick(holder.itemView, position);
					// Returning false leaves the long press unconsumed, so the normal click
					// handling can still run when the finger lifts.
					return false;
				}
			});

			holder.ll_zan.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					mOnItemClickLitener.onZanCLick(holder.ll_zan,position);
				}
			});
		}
	}

	@Override
	public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

		View view = View.inflate(parent.getContext(), R.layout.label_item_v2, (ViewGroup)null);
		// For example, a 1080-pixel screen with a space of 20 gives 1080 - 60 = 1020.
		maxWidth= PostMainActivity.getScreenWidth(parent.getContext()) - LabelActivity.space*3;
		return new ViewHolder(view);
	}

	@Override
	public int getItemCount() {
		return mList != null ? mList.size() : 0;
	}

	public interface OnItemClickLitener
	{
		void onItemClick(View view, int position);
		void onItemLongClick(View view , int position);
		void onZanCLick(View view, int position);
	}
	private OnItemClickLitener mOnItemClickLitener;

}
