/*
 * Fills a profile header in the given activity's layout with a user's nickname, sign, follow and
 * fan counts and portrait. One overload reads the logged-in user's static fields from
 * UserInstance, and the other reads a map with the keys nick, sign, fansnum, follownum and face.
 * Both apply the same image rule. A non-empty portrait URL is loaded through Universal Image
 * Loader, which shows the default_user drawable while loading and on failure. An empty portrait
 * shows default_user directly.
 */
package com.zc.tanchi1.v2.view.mine;

import android.app.Activity;
import android.graphics.Bitmap;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.zc.tanchi1.R;
import com.zc.tanchi1.tools.UserInstance;
import com.zc.tanchi1.view.api;

import java.util.Map;

public class PersonHeadInit {

	public void InitHeadView(Activity activity) {
		// tv_user_name and tv_sign are used without a null check, so the layout must contain them;
		// the follow, fans and head views may be absent.
		ImageView iv_head = (ImageView) activity.findViewById(R.id.iv_head);
		TextView tv_user_name = 
				(TextView) activity.findViewById(R.id.tv_user_name);
		TextView tv_sign = (TextView) activity.findViewById(R.id.tv_sign);
		TextView tv_follow_count = (TextView) activity.findViewById(R.id.tv_follow_count);
		TextView tv_fans_count = (TextView) activity.findViewById(R.id.tv_fans_count);
		
		tv_user_name.setText(UserInstance.nick_name);
		tv_sign.setText(UserInstance.sign);
		if(tv_follow_count!=null)
			tv_follow_count.setText(UserInstance.follow);
		if(tv_fans_count!=null)
			tv_fans_count.setText(UserInstance.fans);
		if (iv_head != null) {
			String url = UserInstance.portrait;
			if (url != null && !url.equals("")) {
				// Images are cached in memory and on disk and decoded as RGB_565, which uses two
				// bytes per pixel instead of four.
				DisplayImageOptions options = 
						new DisplayImageOptions.Builder()
						.showImageOnLoading(R.drawable.default_user)
						.showImageOnFail(R.drawable.default_user)
						.cacheInMemory(true).cacheOnDisk(true)
						.bitmapConfig(Bitmap.Config.RGB_565).build();
				ImageLoader.getInstance().displayImage(url, iv_head, options);
			} else {
				iv_head.setImageResource(R.drawable.default_user);
			}
		}
		
	}
	
	public void InitHeadView(Activity activity,Map<String,Object> map) {
		// String concatenation turns a missing key into the text "null" (a missing nick or sign
		// becomes empty text), so these values are never null.
		String nick = map.get("nick") == null ? "" : ""+map.get("nick");
		String sign = map.get("sign") == null ? "" : ""+map.get("sign");
		String fansnum = api.formatId(""+map.get("fansnum"));
		String follownum = api.formatId(""+map.get("follownum"));
		String face = ""+map.get("face");
		ImageView iv_head = (ImageView) activity.findViewById(R.id.iv_head);
		TextView tv_user_name = 
				(TextView) activity.findViewById(R.id.tv_user_name);
		TextView tv_sign = (TextView) activity.findViewById(R.id.tv_sign);
		TextView tv_follow_count = (TextView) activity.findViewById(R.id.tv_follow_count);
		TextView tv_fans_count = (TextView) activity.findViewById(R.id.tv_fans_count);
		
		tv_user_name.setText(nick);
		tv_sign.setText(sign);
		if(tv_follow_count!=null)
			tv_follow_count.setText(follownum);
		if(tv_fans_count!=null)
			tv_fans_count.setText(fansnum);
		if (iv_head != null) {
			// Because face was built by concatenation, url is never null here; only an empty face
			// value takes the default-image branch.
			String url = face;
			if (url != null && !url.equals("")) {
				DisplayImageOptions options = 
						new DisplayImageOptions.Builder()
						.showImageOnLoading(R.drawable.default_user)
						.showImageOnFail(R.drawable.default_user)
						.cacheInMemory(true).cacheOnDisk(true)
						.bitmapConfig(Bitmap.Config.RGB_565).build();
				ImageLoader.getInstance().displayImage(url, iv_head, options);
			} else {
				iv_head.setImageResource(R.drawable.default_user);
			}
		}
	}
	
}
