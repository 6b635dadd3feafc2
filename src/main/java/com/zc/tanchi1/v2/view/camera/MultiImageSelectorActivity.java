/*
 * Loads picture paths from the media store into images, then shows them in a grid whose first cell
 * is the camera when showCamera is set. Taps toggle paths in resultList up to maxCount, and the
 * commit button shows the count. Single mode or a finished camera shot goes straight to
 * finishWithResult. cameraFile holds the shot's path between the capture request and
 * onActivityResult.
 */
package com.zc.tanchi1.v2.view.camera;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.zc.tanchi1.R;
import com.zc.tanchi1.view.MyBaseActivity;

import java.io.File;
import java.util.ArrayList;

/**
 * Lists the device's pictures (newest first, after a camera cell when show_camera is set) and lets
 * the user choose up to max_select_count of them (one in mode 0). Started with flag "1" it returns
 * the chosen paths as select_result; otherwise it opens PhotoProcessActivity with them and stays
 * below it until the post is sent.
 */
public class MultiImageSelectorActivity extends MyBaseActivity {

	public static final String EXTRA_SHOW_CAMERA = "show_camera";
	public static final String EXTRA_SELECT_COUNT = "max_select_count";
	public static final String EXTRA_SELECT_MODE = "select_count_mode";
	public static final String EXTRA_RESULT = "select_result";
	public static final int MODE_SINGLE = 0;
	public static final int MODE_MULTI = 1;
	/**
	 * onActivityResult acts only on this code, and only while cameraFile is set.
	 */
	private static final int REQUEST_CAMERA = 100;

	/**
	 * mis is the selector that started the current PhotoProcessActivity (one started with flag "1"
	 * returns to its caller and is not kept).
	 */
	public static MultiImageSelectorActivity mis;

	public static MultiImageSelectorActivity getinstance() {
		if (mis == null) {
			mis = new MultiImageSelectorActivity();
		}
		return mis;
	}

	private String flag;
	private boolean showCamera;
	private int maxCount;
	private int mode;
	private final ArrayList<String> images = new ArrayList<String>();
	private final ArrayList<String> resultList = new ArrayList<String>();
	private Button commit;
	private ImageAdapter adapter;
	private File cameraFile;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_multi_image_selector);
		// With flag "1" the screen is a plain picker, so it is not stored as mis and returns its
		// list instead of opening the editor.
		flag = getIntent().getStringExtra("flag");
		if (!"1".equals(flag)) {
			mis = this;
		}
		// Defaults when the caller passes nothing: the camera cell is shown, up to 9 pictures,
		// multi mode.
		showCamera = getIntent().getBooleanExtra(EXTRA_SHOW_CAMERA, true);
		maxCount = getIntent().getIntExtra(EXTRA_SELECT_COUNT, 9);
		mode = getIntent().getIntExtra(EXTRA_SELECT_MODE, MODE_MULTI);

		// Images must be loaded before the adapter is built, since getCount reads their number.
		loadImages();
		commit = (Button) findViewById(R.id.selector_commit);
		commit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (resultList.size() == 0) {
					toast("请选择图片");
					return;
				}
				finishWithResult();
			}
		});
		commit.setVisibility(mode == MODE_MULTI ? View.VISIBLE : View.GONE);
		updateCommit();

		GridView grid = (GridView) findViewById(R.id.selector_grid);
		adapter = new ImageAdapter();
		grid.setAdapter(adapter);
		grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// With the camera cell first, grid position 3 is images[2]; without it, positions
				// and indexes match.
				if (showCamera && position == 0) {
					showCameraAction();
				} else {
					selectImage(images.get(showCamera ? position - 1 : position));
				}
			}
		});
	}

	private void loadImages() {
		// Reads only the path column, newest first. A null cursor leaves the grid with at most the
		// camera cell.
		Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				new String[] { MediaStore.Images.Media.DATA }, null, null, MediaStore.Images.Media.DATE_ADDED + " DESC");
		if (cursor == null) {
			return;
		}
		while (cursor.moveToNext()) {
			String path = cursor.getString(0);
			// The media store can still list pictures that have been deleted.
			if (path != null && new File(path).exists()) {
				images.add(path);
			}
		}
		cursor.close();
	}

	/**
	 * Single mode replaces any choice and finishes at once. Multi mode toggles the path: a new
	 * path is refused once maxCount are chosen, so with the default 9 a tenth tap only shows a
	 * toast.
	 */
	private void selectImage(String path) {
		if (mode == MODE_SINGLE) {
			resultList.clear();
			resultList.add(path);
			finishWithResult();
			return;
		}
		if (resultList.contains(path)) {
			resultList.remove(path);
		} else if (resultList.size() >= maxCount) {
			toast("最多只能选择" + maxCount + "张图片");
			return;
		} else {
			resultList.add(path);
		}
		updateCommit();
		adapter.notifyDataSetChanged();
	}

	private void updateCommit() {
		commit.setText("完成(" + resultList.size() + "/" + maxCount + ")");
	}

	private void showCameraAction() {
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		if (intent.resolveActivity(getPackageManager()) == null) {
			toast("没有可用的相机");
			return;
		}
		// The camera app writes the full picture to this new timestamped DCIM file named in
		// EXTRA_OUTPUT; the returned data is not read.
		File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
		dir.mkdirs();
		cameraFile = new File(dir, "IMG_" + System.currentTimeMillis() + ".jpg");
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(cameraFile));
		startActivityForResult(intent, REQUEST_CAMERA);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// cameraFile is cleared at the end, so each capture is handled once.
		if (requestCode == REQUEST_CAMERA && cameraFile != null) {
			if (resultCode == RESULT_OK && cameraFile.exists()) {
				// Asks the media scanner to add the file so later queries list it; this grid is
				// not reloaded.
				sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(cameraFile)));
				// At the limit in multi mode the photo stays on disk but is not chosen; otherwise
				// it is added, replacing any choice in single mode, and the selection finishes.
				if (mode == MODE_MULTI && resultList.size() >= maxCount) {
					toast("最多只能选择" + maxCount + "张图片");
				} else {
					if (mode == MODE_SINGLE) {
						resultList.clear();
					}
					resultList.add(cameraFile.getAbsolutePath());
					finishWithResult();
				}
			} else {
				// A cancelled or failed capture deletes the reserved file.
				cameraFile.delete();
			}
			cameraFile = null;
		}
	}

	private void finishWithResult() {
		if ("1".equals(flag)) {
			Intent data = new Intent();
			data.putStringArrayListExtra(EXTRA_RESULT, resultList);
			setResult(RESULT_OK, data);
			finish();
		} else {
			Intent intent = new Intent(this, PhotoProcessActivity.class);
			// A copy is passed, so the editor's list stays separate from resultList, which this
			// screen keeps while it stays below.
			intent.putStringArrayListExtra(EXTRA_RESULT, new ArrayList<String>(resultList));
			startActivity(intent);
		}
	}

	class ImageAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return showCamera ? images.size() + 1 : images.size();
		}

		@Override
		public Object getItem(int position) {
			// Null marks the camera cell, which getView draws from this.
			return showCamera && position == 0 ? null : images.get(showCamera ? position - 1 : position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(MultiImageSelectorActivity.this).inflate(R.layout.item_multi_image_selector, parent, false);
			}
			ImageView image = (ImageView) convertView.findViewById(R.id.selector_image);
			ImageView check = (ImageView) convertView.findViewById(R.id.selector_check);
			String path = (String) getItem(position);
			if (path == null) {
				// Cancelling keeps a pending load from a recycled cell from overwriting the camera
				// icon.
				ImageLoader.getInstance().cancelDisplayTask(image);
				image.setImageResource(R.drawable.photo_add);
				check.setVisibility(View.GONE);
			} else {
				ImageLoader.getInstance().displayImage("file://" + path, image);
				// The check mark shows only in multi mode and follows resultList; selectImage
				// redraws it after each toggle.
				check.setVisibility(mode == MODE_MULTI ? View.VISIBLE : View.GONE);
				check.setImageResource(resultList.contains(path) ? R.drawable.msg_check : R.drawable.msg_uncheck);
			}
			return convertView;
		}
	}
}
