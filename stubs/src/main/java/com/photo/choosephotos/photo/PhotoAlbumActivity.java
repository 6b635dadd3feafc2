// Stand-in for the com.photo.choosephotos photo chooser's album: lists the pictures in the
// device's storage (MediaStore.Images), lets the user tick some and, on "完成", returns them as
// the ArrayList<Item> extra "fileNames" with RESULT_OK. Back returns RESULT_CANCELED.
package com.photo.choosephotos.photo;

import android.app.Activity;
import android.database.Cursor;
import android.content.Intent;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public class PhotoAlbumActivity extends Activity {

	private final List<String> paths = new ArrayList<String>();
	private final Set<String> chosen = new LinkedHashSet<String>();
	private TextView title;
	private BaseAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		loadPaths();

		LinearLayout root = new LinearLayout(this);
		root.setOrientation(LinearLayout.VERTICAL);
		LinearLayout bar = new LinearLayout(this);
		title = new TextView(this);
		bar.addView(title, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
		Button done = new Button(this);
		done.setText("完成");
		done.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ArrayList<Item> files = new ArrayList<Item>();
				for (String path : chosen) {
					Item item = new Item();
					item.setPhotoPath(path);
					files.add(item);
				}
				setResult(RESULT_OK, new Intent().putParcelableArrayListExtra("fileNames", files));
				finish();
			}
		});
		bar.addView(done);
		root.addView(bar);

		GridView grid = new GridView(this);
		grid.setNumColumns(3);
		adapter = new AlbumAdapter();
		grid.setAdapter(adapter);
		grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				String path = paths.get(position);
				if (!chosen.remove(path)) {
					chosen.add(path);
				}
				showTitle();
				adapter.notifyDataSetChanged();
			}
		});
		root.addView(grid, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
		setContentView(root);
		showTitle();
	}

	/** The file paths of the device's pictures, newest first. */
	private void loadPaths() {
		Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				new String[] { MediaStore.Images.Media.DATA }, null, null,
				MediaStore.Images.Media.DATE_ADDED + " DESC");
		if (cursor == null) {
			return;
		}
		try {
			while (cursor.moveToNext()) {
				paths.add(cursor.getString(0));
			}
		} finally {
			cursor.close();
		}
	}

	private void showTitle() {
		title.setText(paths.isEmpty() ? "相册中没有照片" : "已选 " + chosen.size() + " 张");
	}

	private class AlbumAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return paths.size();
		}

		@Override
		public Object getItem(int position) {
			return paths.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ImageView imageView = (ImageView) convertView;
			if (imageView == null) {
				imageView = new ImageView(PhotoAlbumActivity.this);
				int size = parent.getWidth() / 3;
				imageView.setLayoutParams(new AbsListView.LayoutParams(
						ViewGroup.LayoutParams.MATCH_PARENT, size > 0 ? size : 200));
				imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
			}
			String path = paths.get(position);
			// a ticked picture is shown dimmed
			imageView.setAlpha(chosen.contains(path) ? 0.4f : 1f);
			ImageLoader.getInstance().displayImage("file://" + path, imageView);
			return imageView;
		}
	}
}
