/*
 * Binds review maps into review_item rows. Each row shows a rating from effect, the formatted
 * addtime, the nickname and optional content. It adds an optional reply labelled with the kitchen
 * name from DataCenter, a nested image grid built from the attach list, and an avatar loaded from
 * face. Every bind creates a new HomeGridAdapter1 for the row's grid and then has Utils set the
 * grid's height.
 */
package com.zc.tanchi1.view.shop;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.zc.tanchi1.DataCenter.DataCenter;
import com.zc.tanchi1.R;
import com.zc.tanchi1.uitls.Utils;
import com.zc.tanchi1.view.api;
import com.zc.tanchi1.view.home.HomeGridAdapter1;
import com.zc.tanchi1.widgets.CircularImage;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ReviewAdapter extends BaseAdapter {

	private Context context;
	private List<Map<String, Object>> list;
	/**
	 * Overwritten on every bind, so it only ever holds the value of the last row drawn.
	 */
	int rveffect;
	private HomeGridAdapter1 homegdAdapter;
	DisplayImageOptions options;
	public ReviewAdapter(Context context,List<Map<String, Object>> list){
		this.context=context;
		this.list=list;
		// Used only for the avatar; caip shows while loading and on failure.
		options = new DisplayImageOptions.Builder()
		.showImageOnLoading(R.drawable.caip) // 在ImageView加载过程中显示图片
		.showImageOnFail(R.drawable.caip) // 图片加载失败显示图片
		.cacheInMemory(true) // 内存缓存
		.cacheOnDisk(true) // 外存缓存
		.bitmapConfig(Bitmap.Config.RGB_565) // 设置图片的解码类型
		.build(); // 创建配置过得DisplayImageOption对象
	}
	
	@Override
	public int getCount() {
		
		return (list==null||list.size()==0)?0:list.size();
	}

	@Override
	public Object getItem(int arg0) {
		
		return list.get(arg0);
	}

	@Override
	public long getItemId(int arg0) {
		
		return 0;
	}

	@Override
	public View getView(int arg0, View contentview, ViewGroup arg2) {
		Holder holder=null;
		if (contentview==null) {
			holder=new Holder();
			contentview=LayoutInflater.from(context).inflate(R.layout.review_item,null);
			holder.tvtime=(TextView)contentview.findViewById(R.id.text_time);
			holder.name=(TextView)contentview.findViewById(R.id.text_name);
			holder.discontent=(TextView)contentview.findViewById(R.id.tv_content);
			holder.tvrevname=(TextView)contentview.findViewById(R.id.tv_rev_name);
			holder.tvrevmassage=(TextView)contentview.findViewById(R.id.tv_rev_mass);
			holder.gd=(GridView)contentview.findViewById(R.id.gridView1);
			holder.head=(CircularImage)contentview.findViewById(R.id.roundImage_network);
			holder.llreply=(LinearLayout)contentview.findViewById(R.id.llreply);
			holder.rb=(RatingBar)contentview.findViewById(R.id.ratingbar_kitchen);
			contentview.setTag(holder);
		}else {
			holder=(Holder)contentview.getTag();
		}
		Map<String, Object> map=list.get(arg0);
		// The effect value is normalized by formatId and then parsed, so a result that is not an
		// integer makes parseInt throw.
		rveffect=Integer.parseInt(api.formatId(String.valueOf(map.get("effect"))));
		holder.rb.setRating(Utils.getrating(rveffect));
		holder.tvtime.setText(api.getStandardDate(String.valueOf(map.get("addtime"))));
		
		// String.valueOf turns a missing response into the text "null", which is not equal to "",
		// so the reply block is shown in that case.
		if (String.valueOf(map.get("response")).equals("")) {
			holder.llreply.setVisibility(View.GONE);
		}else {
			// recycled rows may have hidden the reply block
			holder.llreply.setVisibility(View.VISIBLE);
			holder.tvrevname.setText(DataCenter.getInstance().getKitchName()+":");
			holder.tvrevmassage.setText(map.get("response")+"");
		}
		// A null or empty face falls back to default_user, which also replaces an avatar left on a
		// recycled row.
		String merurl=(String)map.get("face");
		Log.d("merurl", String.valueOf(merurl));
		holder.name.setText(String.valueOf(map.get("nick")));
		// Content is hidden for a missing value or an empty string.
		if (map.get("content")==null||String.valueOf(map.get("content")).equals("")) {
			holder.discontent.setVisibility(View.GONE);
		}else {
			
		holder.discontent.setVisibility(View.VISIBLE);
		holder.discontent.setText(String.valueOf(map.get("content")));
		}
		// The time is shown as the formatted addtime value.
		holder.tvtime.setText(api.getStandardDate(String.valueOf(map.get("addtime"))));
		// Each attach entry's full_attachment becomes one URL string; a missing key becomes the
		// text "null", and an empty list gives an empty grid.
		List<Map<String, Object>> urllist=( List<Map<String, Object>>)map.get("attach");
		List<String> strurllist=new ArrayList<String>();
		if (urllist.size()>0) {
			for (int i = 0; i < urllist.size(); i++) {
				strurllist.add(urllist.get(i).get("full_attachment")+"");
			}
		}
		
		 homegdAdapter=new HomeGridAdapter1(context,strurllist);
		holder.gd.setAdapter(homegdAdapter);
		// Runs after setAdapter, so the new adapter's items are in place when the height is
		// computed.
		Utils.setGridViewHeightBasedOnChildren(holder.gd);
		if (!(merurl==null||merurl.equals(""))) {
			ImageLoader.getInstance().displayImage(merurl, holder.head, options);

		} else {
			holder.head.setImageResource(R.drawable.default_user);
		}
		
		return contentview;
	}
	static class Holder{
		TextView tvtime,name,discontent,tvrevname,tvrevmassage;
		GridView gd;
		CircularImage head;
		LinearLayout llreply;
		RatingBar rb;
	}

}
