// Stand-in for the com.photo.choosephotos photo chooser's viewer: shows the pictures of the
// ArrayList<Item> extra "files" from the index "currentIndex", one page each; "删除" takes the
// shown one out. Back or "完成" returns RESULT_OK with the ascending original indexes of the
// deleted pictures as the Integer list extra "deleteIndexs".
package com.photo.choosephotos.photoviewer.photoviewerinterface;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.photo.choosephotos.photo.Item;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ViewPagerDeleteActivity extends Activity {

	private ArrayList<Item> files;
	/** original index of each picture still shown */
	private final List<Integer> kept = new ArrayList<Integer>();
	private final ArrayList<Integer> deleted = new ArrayList<Integer>();
	private ViewPager pager;
	private TextView title;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		files = getIntent().getParcelableArrayListExtra("files");
		if (files == null) {
			files = new ArrayList<Item>();
		}
		for (int i = 0; i < files.size(); i++) {
			kept.add(i);
		}

		LinearLayout root = new LinearLayout(this);
		root.setOrientation(LinearLayout.VERTICAL);
		LinearLayout bar = new LinearLayout(this);
		title = new TextView(this);
		bar.addView(title, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
		Button delete = new Button(this);
		delete.setText("删除");
		delete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				deleteShown();
			}
		});
		bar.addView(delete);
		Button done = new Button(this);
		done.setText("完成");
		done.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finishWithResult();
			}
		});
		bar.addView(done);
		root.addView(bar);

		pager = new ViewPager(this);
		pager.setAdapter(new PicturesAdapter());
		pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				showTitle();
			}
		});
		root.addView(pager, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
		setContentView(root);
		pager.setCurrentItem(getIntent().getIntExtra("currentIndex", 0), false);
		showTitle();
	}

	private void deleteShown() {
		if (kept.isEmpty()) {
			return;
		}
		deleted.add(kept.remove(pager.getCurrentItem()));
		if (kept.isEmpty()) {
			finishWithResult();
			return;
		}
		pager.getAdapter().notifyDataSetChanged();
		showTitle();
	}

	private void showTitle() {
		title.setText((pager.getCurrentItem() + 1) + "/" + kept.size());
	}

	private void finishWithResult() {
		Collections.sort(deleted);
		setResult(RESULT_OK, new Intent().putIntegerArrayListExtra("deleteIndexs", deleted));
		finish();
	}

	@Override
	public void onBackPressed() {
		finishWithResult();
	}

	private class PicturesAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return kept.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			ImageView imageView = new ImageView(ViewPagerDeleteActivity.this);
			imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
			ImageLoader.getInstance().displayImage(
					"file://" + files.get(kept.get(position)).getPhotoPath(), imageView);
			container.addView(imageView);
			return imageView;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}

		/** Pages are rebuilt after a delete. */
		@Override
		public int getItemPosition(Object object) {
			return POSITION_NONE;
		}
	}
}
