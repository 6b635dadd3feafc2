// Stand-in for the loveplusplus image pager demo: shows the images of the String[] extra
// "image_urls" full screen, one page each (loaded by universal-image-loader), from the index
// "image_index", with "n/total" above them. A tap on an image closes the pager.
package com.loveplusplus.demo.image;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

public class ImagePagerActivity extends Activity {

	private String[] urls;
	private TextView indicator;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		urls = getIntent().getStringArrayExtra("image_urls");
		if (urls == null) {
			urls = new String[0];
		}

		FrameLayout root = new FrameLayout(this);
		root.setBackgroundColor(Color.BLACK);
		ViewPager pager = new ViewPager(this);
		pager.setAdapter(new ImagesAdapter());
		pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				showIndicator(position);
			}
		});
		root.addView(pager);
		indicator = new TextView(this);
		indicator.setTextColor(Color.WHITE);
		root.addView(indicator, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.CENTER_HORIZONTAL));
		setContentView(root);

		int index = getIntent().getIntExtra("image_index", 0);
		pager.setCurrentItem(index, false);
		showIndicator(pager.getCurrentItem());
	}

	private void showIndicator(int position) {
		indicator.setText(urls.length == 0 ? "" : (position + 1) + "/" + urls.length);
	}

	private class ImagesAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return urls.length;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// Each page is a plain ImageView fitted to the screen, so unlike the demo's zoomable
			// photo pages it cannot be pinched or double-tapped to zoom.
			ImageView imageView = new ImageView(ImagePagerActivity.this);
			imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
			imageView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					finish();
				}
			});
			ImageLoader.getInstance().displayImage(urls[position], imageView);
			container.addView(imageView);
			return imageView;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}
	}
}
