/*
 * Activity screen for posting a mood or food entry: the user types text, adds photos from the
 * album or the camera, can attach an address, friend visibility and a chosen dish, then sends it
 * all in one upload. Added bitmaps go into microBmList, which backs the grid and is also the list
 * that gets uploaded. photoList holds the matching Items with file paths. addNewPic stays as the
 * last grid cell, is removed before sending and is put back on failure. Camera, album, crop and
 * photo-viewer results all come back through onActivityResult, routed by request code. Network
 * calls run on worker threads and post their results to SendHandler on the main thread, which
 * shows toasts, updates DataCenter and opens or closes screens.
 */
package com.zc.tanchi1.view;

import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.StrictMode;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.photo.choosephotos.adapter.AddImageGridAdapter;
import com.photo.choosephotos.controller.SelectPicPopupWindow;
import com.photo.choosephotos.photo.Item;
import com.photo.choosephotos.photo.PhotoAlbumActivity;
import com.photo.choosephotos.photoviewer.photoviewerinterface.ViewPagerDeleteActivity;
import com.photo.choosephotos.util.PictureManageUtil;
import com.zc.tanchi1.DataCenter.DataCenter;
import com.zc.tanchi1.R;
import com.zc.tanchi1.common.CommonResponse;
import com.zc.tanchi1.tools.ChangeActivityFunc;
import com.zc.tanchi1.tools.LoadDialog;
import com.zc.tanchi1.tools.UserInstance;
import com.zc.tanchi1.uitls.Utils;
import com.zc.tanchi1.view.home.ChoseFoodAvtivity;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * While alive, the screen keeps itself in the static ra field, so getInstance and getInstance_2
 * return it.
 */
public class ReleaseActivity extends MyBaseActivity implements OnClickListener {

	private ImageView iv_photo, iv_idcard_photo;

	/**
	 * Request codes 100 to 102 drive the head photo flow: a pick (100) or a capture (101) is
	 * followed by a square crop whose result returns under 102.
	 */
	private static final int IMAGE_REQUEST_CODE_HEAD = 100;

	private static final int CAMERA_REQUEST_CODE_HEAD = 101;
	private static final int RESIZE_REQUEST_CODE_HEAD = 102;

	/**
	 * Codes 200 to 202 mirror the head flow for the card photo, with the wider crop from
	 * resizeImage2 returning under 202.
	 */
	private static final int IMAGE_REQUEST_CODE_IDCARD = 200;

	private static final int CAMERA_REQUEST_CODE_IDCARD = 201;

	private static final int RESIZE_REQUEST_CODE_IDCARD = 202;

	/**
	 * Target file of the most recent camera launch; the three camera flows share it, so
	 * onActivityResult reads whatever the latest launch stored here.
	 */
	private File mCurrentPhotoFile;

	private Bitmap head_photo, IDCard_photo;

	private SelectPicPopupWindow menuWindow;
	private SelectPicPopupWindow menuWindowHead;
	private SelectPicPopupWindow menuWindowIDCard;
	private AddImageGridAdapter imgAdapter;
	private GridView gridView;
	long startTime;
	long endTime;
	ReleaseActivity mycontext = this;

	/**
	 * Request codes for the grid's own camera capture, album pick and photo viewer; each differs
	 * from the head and card codes so the switch in onActivityResult can route them apart.
	 */
	private final int CAMERA_WITH_DATA = 30231;

	private final int PHOTO_PICKED_WITH_DATA = 30211;

	private final int PIC_VIEW_CODE = 20161;
	/**
	 * Folder for camera captures and saved copies; initView creates it when missing.
	 */
	private final File PHOTO_DIR = new File(
			Environment.getExternalStorageDirectory()
					+ "/Android/data/com.zc.tanchi1");

	/**
	 * Items with file paths, kept index-aligned with the photos in microBmList so a grid position
	 * maps to the same Item the viewer shows and deletes.
	 */
	private ArrayList<Item> photoList = new ArrayList<Item>();
	/**
	 * microBmList backs the grid and is uploaded as is; while idle its last entry is addNewPic.
	 * microBmList1 also receives each album or camera bitmap.
	 */
	private ArrayList<Bitmap> microBmList, microBmList1, microBmList2;
	/**
	 * Upload parts keyed by form field name; SendMoodThread puts microBmList itself under one key.
	 */
	private LinkedHashMap<String, ArrayList<Bitmap>> bitmaps = new LinkedHashMap<String, ArrayList<Bitmap>>();
	private TextView address, title, subname;
	private CheckBox cbadd, cbfrd;
	private Bitmap addNewPic;
	private Button btnsend;
	private EditText edit;
	/**
	 * Resource ids of the popup's camera and album buttons, compared against the clicked view in
	 * the popup listeners.
	 */
	final int take_photo_btn = R.id.btn_take_photo;
	final int pick_photo_btn = R.id.btn_pick_photo;
	private RelativeLayout relkit;
	String shopid, foodid, shopname;

	public static ReleaseActivity ra;

	public static MyBaseActivity getInstance() {
		return getInstance_2();
	}

	/**
	 * Returns the screen stored by onCreate, or builds a new instance when none is set.
	 */
	public static ReleaseActivity getInstance_2() {
		if (ra == null) {
			ra = new ReleaseActivity();
		}
		return ra;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Publish this instance so callers of getInstance reach the screen now shown.
		ra = this;
		setContentView(R.layout.release_mood);
		title = (TextView) findViewById(R.id.title);
		subname = (TextView) findViewById(R.id.shopname);
		// Relax the thread policy to permit all operations on this thread; initView below loads
		// bitmaps and writes files on the main thread.
		if (Build.VERSION.SDK_INT > 9) {
			StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
					.permitAll().build();
			StrictMode.setThreadPolicy(policy);
		}
		// The lists must exist before initView, which fills microBmList.
		microBmList = new ArrayList<Bitmap>();

		microBmList1 = new ArrayList<Bitmap>();

		microBmList2 = new ArrayList<Bitmap>();

		// initView must run first, because intdata attaches listeners to the views it looks up.
		initView();
		intdata();

		// Food mode titles the screen for food and shows the dish-picker row; mood mode leaves
		// that row as laid out.
		if (DataCenter.getInstance().isMorf()) {
			title.setText("发布美食");
			relkit.setVisibility(View.VISIBLE);

		} else {
			title.setText("发布心情");

		}
		// With isMoodorfood true the label asks for a dish, later replaced through getdata;
		// otherwise it shows the shop name from the launch extras, which must be present.
		if (DataCenter.getInstance().isMoodorfood() == true) {
			subname.setText("请选择菜品");

		} else {
			subname.setText(getIntent().getExtras().getString("shopname"));

		}

	}

	@Override
	protected void onDestroy() {
		// Clear the static handle only if it still points here, so a newer instance already stored
		// is kept.
		if (ra == this) {
			ra = null;
		}
		super.onDestroy();
	}

	/**
	 * Puts the add tile back at the end after a failed or refused send removed it; the contains
	 * check keeps repeated calls from adding a second tile.
	 */
	private void restoreAddNewPic() {
		if (!microBmList.contains(addNewPic)) {
			microBmList.add(addNewPic);
			imgAdapter.notifyDataSetChanged();
		}
	}

	// 数据初始化
	private void intdata() {
		btnsend.setOnClickListener(this);
		relkit.setOnClickListener(this);
		address.setText("显示当前所在位置");

		// Checking the box swaps the placeholder for the stored address text, and unchecking
		// restores it; SendMoodThread reads the same box to decide whether to send the address.
		cbadd.setOnCheckedChangeListener(new OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if (isChecked) {
					address.setText(DataCenter.getInstance().getAddressinfo());
				} else {
					address.setText("显示当前所在位置");
				}

			}
		});

	}

	private void initView() {

		address = (TextView) findViewById(R.id.addr);
		relkit = (RelativeLayout) findViewById(R.id.kitname);
		cbadd = (CheckBox) findViewById(R.id.checkadd);
		cbfrd = (CheckBox) findViewById(R.id.checkfriend);
		edit = (EditText) findViewById(R.id.et_edit);
		btnsend = (Button) findViewById(R.id.btn_send);
		iv_photo = (ImageView) findViewById(R.id.iv_photo);
		iv_idcard_photo = (ImageView) findViewById(R.id.iv_idcard_photo);
		// Create the photo folder before saveBitmap or the camera writes into it.
		if (!PHOTO_DIR.exists() || !PHOTO_DIR.isDirectory()) {
			PHOTO_DIR.mkdirs();
		}

		// 照片展示
		gridView = (GridView) findViewById(R.id.allPic);
		addNewPic = BitmapFactory.decodeResource(this.getResources(),
				R.drawable.photo_add);
		// When isMoodorfood is false, each entry of DataCenter's getMyurllist is passed to
		// Utils.returnBitMap and saved to a file, so the grid and photoList start with those
		// photos in the same order; in both branches addNewPic is appended last.
		if (DataCenter.getInstance().isMoodorfood() == false) {
			List<String> list = DataCenter.getInstance().getMyurllist();

			for (int i = 0; i < list.size(); i++) {
				Bitmap bitmap = Utils.returnBitMap(list.get(i));
				microBmList.add(bitmap);
				saveBitmap(bitmap);
			}
			microBmList.add(addNewPic);

			imgAdapter = new AddImageGridAdapter(this, microBmList);
		}
		else{
			microBmList.add(addNewPic);

			imgAdapter = new AddImageGridAdapter(this, microBmList);
		}
		gridView.setAdapter(imgAdapter);
		// 监听gridview点击事件
		gridView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v,
					int position, long id) {
				// With photoList and microBmList aligned, the add tile's position equals the photo
				// count: with 2 photos, position 2 opens the camera-or-album popup, while
				// positions 0 and 1 open the viewer at that photo.
				if (position == photoList.size()) {
					menuWindow = new SelectPicPopupWindow(mycontext,
							itemsOnClick, null);
					menuWindow.showAtLocation(
							(View) mycontext.findViewById(R.id.send),
							Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0); // 设置layout在PopupWindow中显示的位置
				} else {
					Intent intent = new Intent(mycontext,
							ViewPagerDeleteActivity.class);

					// The viewer gets every Item and the tapped index; deletions come back under
					// PIC_VIEW_CODE.
					intent.putParcelableArrayListExtra("files", photoList);

					intent.putExtra("currentIndex", position);

					startActivityForResult(intent, PIC_VIEW_CODE);
				}

			}

		});

		// 实例化SelectPicPopupWindow
		menuWindowIDCard = new SelectPicPopupWindow(mycontext, IDCardOnClick,
				null);
		// 头像

		menuWindowHead = new SelectPicPopupWindow(mycontext, HeadOnClick, null);
	}

	/**
	 * Writes the bitmap as a PNG under a random name in PHOTO_DIR and appends an Item for that
	 * path to photoList, keeping photoList in step with the bitmap the caller adds to microBmList.
	 * If opening the file fails, the trace is printed and no Item is added.
	 */
	public void saveBitmap(Bitmap bm) {

		String picName = UUID.randomUUID().toString() + ".PNG";

		File f = new File(PHOTO_DIR, picName);
		if (f.exists()) {
			f.delete();
		}
		try {
			FileOutputStream out = new FileOutputStream(f);
			bm.compress(Bitmap.CompressFormat.PNG, 90, out);
			Item item = new Item();

			item.setPhotoPath(f.getAbsolutePath());
			photoList.add(item);
			out.flush();
			out.close();

		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 发布好友圈按钮的监听器实现类
	 */
	private OnClickListener itemsOnClick = new OnClickListener() {

		public void onClick(View v) {
			menuWindow.dismiss();
			// The camera path needs mounted external storage because the capture is written into
			// PHOTO_DIR; otherwise a toast reports no SD card.
			if (v.getId() == take_photo_btn) {
				if (Environment.getExternalStorageState().equals(
						Environment.MEDIA_MOUNTED)) {
					doTakePhoto();// 用户点击了从照相机获取
				} else {
					Toast.makeText(mycontext, "没有SD卡", Toast.LENGTH_LONG).show();
				}

			} else if (v.getId() == pick_photo_btn) {
				doPickPhotoFromGallery();
			}

		}

	};

	/**
	 * 身份证按钮的监听器实现类
	 */
	private OnClickListener IDCardOnClick = new OnClickListener() {

		public void onClick(View v) {
			menuWindowIDCard.dismiss();
			if (v.getId() == take_photo_btn) {
				if (Environment.getExternalStorageState().equals(
						Environment.MEDIA_MOUNTED)) {
					// Keep the target in the field; under CAMERA_REQUEST_CODE_IDCARD,
					// onActivityResult reads it to find the capture and crop it.
					mCurrentPhotoFile = new File(PHOTO_DIR, getPhotoFileName());

					Intent intent = getTakePickIntent(mCurrentPhotoFile);

					startActivityForResult(intent,
							CAMERA_REQUEST_CODE_IDCARD);
				} else {
					Toast.makeText(mycontext, "没有SD卡", Toast.LENGTH_LONG).show();
				}

			} else if (v.getId() == pick_photo_btn) {

					// Any openable image from the system picker; its Uri comes back under
					// IMAGE_REQUEST_CODE_IDCARD and is sent to the card crop.
					Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
					intent.addCategory(Intent.CATEGORY_OPENABLE);
					intent.setType("image/*");
					startActivityForResult(intent, IMAGE_REQUEST_CODE_IDCARD);

			}

		}

	};

	/**
	 * 头像按钮的监听器实现类
	 */
	private OnClickListener HeadOnClick = new OnClickListener() {

		public void onClick(View v) {
			menuWindowHead.dismiss();
			if (v.getId() == take_photo_btn) {
				if (Environment.getExternalStorageState().equals(
						Environment.MEDIA_MOUNTED)) {

					// Same capture setup as the card flow, but the result comes back under
					// CAMERA_REQUEST_CODE_HEAD and goes to the square crop.
					mCurrentPhotoFile = new File(PHOTO_DIR, getPhotoFileName());

					Intent intent = getTakePickIntent(mCurrentPhotoFile);

					startActivityForResult(intent, CAMERA_REQUEST_CODE_HEAD);
				} else {
					Toast.makeText(mycontext, "没有SD卡", Toast.LENGTH_LONG).show();
				}

			} else if (v.getId() == pick_photo_btn) {
				Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
				intent.addCategory(Intent.CATEGORY_OPENABLE);
				intent.setType("image/*");
				startActivityForResult(intent, IMAGE_REQUEST_CODE_HEAD);

			}

		}

	};

	/**
	 * 用户选择照相的获取图片方式
	 */
	protected void doTakePhoto() {
		try {

			// A new UUID file for each capture, so earlier captures are not overwritten; the field
			// is read again when CAMERA_WITH_DATA returns.
			mCurrentPhotoFile = new File(PHOTO_DIR, getPhotoFileName());

			Intent intent = getTakePickIntent(mCurrentPhotoFile);

			startActivityForResult(intent, CAMERA_WITH_DATA);
		} catch (ActivityNotFoundException e) {
			Toast.makeText(this, "找不到相机", Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * A random UUID plus .jpg, used for every camera target file.
	 */
	public String getPhotoFileName() {
		UUID uuid = UUID.randomUUID();
		return uuid + ".jpg";
	}

	public static Intent getTakePickIntent(File f) {
		// EXTRA_OUTPUT asks the camera app to write the full image to the given file, and that
		// file is where the photo is later read from.
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE, null);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(f));

		return intent;
	}

	/**
	 * 用户选择图库的获取图片方式
	 */
	protected void doPickPhotoFromGallery() {
		try {
			// The spinner only covers the launch: the delayed runnable below closes it after 1000
			// ms whether or not the album has opened.
			final ProgressDialog dialog = new ProgressDialog(this);
			dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			dialog.setMessage("数据加载中...");
			dialog.setIndeterminate(false);

			dialog.show();

			Window window = dialog.getWindow();
			window.getDecorView();

			new Handler().postDelayed(new Runnable() { // 通过Handler设置对话框显示时间
						@Override
						public void run() {
							dialog.dismiss();
						}
					}, 1000);
			// The album screen returns its chosen Items under fileNames with
			// PHOTO_PICKED_WITH_DATA.
			Intent intent = new Intent(mycontext, PhotoAlbumActivity.class);
			startActivityForResult(intent, PHOTO_PICKED_WITH_DATA);
		} catch (ActivityNotFoundException e) {
			Toast.makeText(this, "图库中找不到照片", Toast.LENGTH_LONG).show();
		}
	}

	@Override
	protected void onActivityResult(final int requestCode, int resultCode,
			final Intent data) {
		// Cancelled or failed results are ignored for every request code.
		if (resultCode == RESULT_OK) {

			switch (requestCode) {

			// 身份证照片
			case IMAGE_REQUEST_CODE_IDCARD:

				// Picked or captured card images are not used directly; resizeImage2 crops them,
				// and the bitmap arrives under RESIZE_REQUEST_CODE_IDCARD.
				Uri uri = data.getData();
				resizeImage2(uri, RESIZE_REQUEST_CODE_IDCARD);

				break;

			case CAMERA_REQUEST_CODE_IDCARD:
				if (mCurrentPhotoFile != null) {

					Uri mapuri = Uri.fromFile(mCurrentPhotoFile);
					resizeImage2(mapuri, RESIZE_REQUEST_CODE_IDCARD);

				}

				break;

			case RESIZE_REQUEST_CODE_IDCARD:

				// With return-data set, the crop result carries the bitmap in its extras under
				// data; a missing extras bundle leaves the old image shown.
				Bundle extras = data.getExtras();
				if (extras != null) {
					IDCard_photo = extras.getParcelable("data");

					iv_idcard_photo.setImageBitmap(IDCard_photo);

				}

				break;
			// 头像
			case IMAGE_REQUEST_CODE_HEAD:
				resizeImage(data.getData(), RESIZE_REQUEST_CODE_HEAD);
				break;

			case CAMERA_REQUEST_CODE_HEAD:
				if (mCurrentPhotoFile != null) {
					resizeImage(Uri.fromFile(mCurrentPhotoFile),
							RESIZE_REQUEST_CODE_HEAD);
				}

				break;

			case RESIZE_REQUEST_CODE_HEAD:
				Bundle extras2 = data.getExtras();
				if (extras2 != null) {
					head_photo = extras2.getParcelable("data");
					iv_photo.setImageBitmap(head_photo);
				}

				break;

			// 图片删除功能
			case PIC_VIEW_CODE:

				// Entries are taken from the list's last to its first, so for ascending indices
				// such as [1, 3], index 3 goes before 1 and the first removal doesn't shift the
				// second. The same index is removed from both lists to keep them aligned, and the
				// add tile, last in microBmList, is untouched.
				ArrayList<Integer> deleteIndex = data
						.getIntegerArrayListExtra("deleteIndexs");
				if (deleteIndex.size() > 0) {
					for (int i = deleteIndex.size() - 1; i >= 0; i--) {
						microBmList.remove(deleteIndex.get(i).intValue());
						photoList.remove(deleteIndex.get(i).intValue());
					}
				}
				imgAdapter.notifyDataSetChanged();
				break;
			// 添加照片功能
			case PHOTO_PICKED_WITH_DATA:
				ArrayList<Item> tempFiles = new ArrayList<Item>();

				if (data != null) {

					tempFiles = data
							.getParcelableArrayListExtra("fileNames");
					Log.e("test", "被选中的照片" + tempFiles.toString());

					if (tempFiles != null) {
						// Take the add tile off so new photos go after the existing ones, then
						// append it again so it stays last.
						microBmList.remove(addNewPic);
						for (int i = 0; i < tempFiles.size(); i++) {
							// Each picked file is decoded compressed and rotated by the angle
							// PictureManageUtil reads for its path, then joins both bitmap lists
							// and photoList at matching positions.
							Bitmap bitmap = PictureManageUtil
									.getCompressBm(tempFiles.get(i)
											.getPhotoPath());
							
							int rotate = PictureManageUtil.getCameraPhotoOrientation(tempFiles.get(i)
									.getPhotoPath());
							bitmap = PictureManageUtil
									.rotateBitmap(bitmap, rotate);
							microBmList.add(bitmap);
							microBmList1.add(bitmap);
							photoList.add(tempFiles.get(i));

						}
						microBmList.add(addNewPic);
						imgAdapter.notifyDataSetChanged();

					}
				}

				break;

			// 相机
			case CAMERA_WITH_DATA:
				// When the field is null, wait 500 ms before looking again; the runnable gives up
				// if it is still null.
				Long delayMillis = 0L;
				if (mCurrentPhotoFile == null) {
					delayMillis = 500L;
				}

				// The runnable runs on the main thread through handler and updates the lists the
				// same way as an album pick, then sends message 1 so handler refreshes the grid.
				handler.postDelayed(new Runnable() {

					@Override
					public void run() {

						if (mCurrentPhotoFile == null) {
							return;
						}
						microBmList.remove(addNewPic);
						Item item = new Item();

						item.setPhotoPath(mCurrentPhotoFile.getAbsolutePath());
						photoList.add(item);
						Bitmap bitmap = PictureManageUtil.getCompressBm(mCurrentPhotoFile.getAbsolutePath());
						
						int rotate = PictureManageUtil.getCameraPhotoOrientation(mCurrentPhotoFile.getAbsolutePath());
						bitmap = PictureManageUtil.rotateBitmap(bitmap, rotate);
						microBmList.add(bitmap);
						microBmList1.add(bitmap);

						microBmList.add(addNewPic);

						Message msg = handler.obtainMessage(1);
						msg.sendToTarget();

					}

				}, delayMillis);

				break;

			default:
				break;

			}

		}

	}

	/**
	 * Created with the activity on the main thread, so the posted camera runnable and message 1
	 * run there; message 1 only refreshes the grid adapter.
	 */
	Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {

			switch (msg.what) {

			case 1:
				imgAdapter.notifyDataSetChanged();

				break;
			}

		}

	};

	/**
	 * Opens the crop action on the image with a 1:1 frame scaled to 150 by 150 pixels; return-data
	 * makes the result intent carry the cropped bitmap, which onActivityResult reads from extras
	 * under data.
	 */
	public void resizeImage(Uri uri, int code) {

		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		// crop为true是设置在开启的Intent中设置显示的View可以剪裁
		intent.putExtra("crop", "true");
		// aspectX aspectY 是宽高的比例
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		// outputX outputY 是裁剪图片宽高
		intent.putExtra("outputX", 150);
		intent.putExtra("outputY", 150);
		intent.putExtra("return-data", true);
		intent.putExtra("noFaceDetection", true);
		startActivityForResult(intent, code);
	}

	/**
	 * Same crop request with an 85:54 frame; the 425 by 270 output is that ratio times 5. scale
	 * and circleCrop are passed as extras for the crop app.
	 */
	public void resizeImage2(Uri uri, int code) {

		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		// crop为true是设置在开启的Intent中设置显示的View可以剪裁
		intent.putExtra("crop", "true");
		// aspectX aspectY 是宽高的比例
		intent.putExtra("aspectX", 85);
		intent.putExtra("aspectY", 54);
		// outputX outputY 是裁剪图片宽高
		intent.putExtra("outputX", 425);
		intent.putExtra("outputY", 270);

		intent.putExtra("scale", true);

		intent.putExtra("circleCrop", true);

		intent.putExtra("return-data", true);
		intent.putExtra("noFaceDetection", true);
		startActivityForResult(intent, code);
	}

	// 固定图片大小，防止内存溢出
	public static int calculateInSampleSize(BitmapFactory.Options options,
			int reqWidth, int reqHeight) {

		// 源图片的宽度
		int width = options.outWidth;
		int height = options.outHeight;
		// Stays 1 unless a side exceeds its limit; then the smaller rounded ratio is taken, so the
		// decoded image still covers the requested size on at least one side. Example: 1600 high
		// by 960 wide against 800 by 480 gives ratios 2 and 2, so 2; 2000 by 600 gives
		// round(2.5)=3 and round(1.25)=1, so 1.
		int inSampleSize = 1;
		if (height > reqHeight || width > reqWidth) {
			int heightRatio = Math.round((float) height / (float) reqHeight);
			int widthRatio = Math.round((float) width / (float) reqWidth);

			inSampleSize = heightRatio < widthRatio ? heightRatio : widthRatio;
		}

		return inSampleSize;
	}

	/**
	 * Decodes in two passes: the first, with inJustDecodeBounds, only reads the size, and the
	 * second decodes with the sample size computed against 480 wide by 800 high.
	 */
	public static Bitmap getSmallBitmap(String filePath) {

		int maxHeight = 800;
		int maxWidth = 480;
		final BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(filePath, options);

		options.inSampleSize = calculateInSampleSize(options, maxWidth,
				maxHeight);// 自己写的计算缩放比例的方法
		options.inJustDecodeBounds = false;

		return BitmapFactory.decodeFile(filePath, options);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.btn_send:

			// Drop the add tile first so the size check and the upload see photos only; empty text
			// with no photos is refused and the tile restored.
			microBmList.remove(addNewPic);
			if (edit.getText().toString().equals("") && microBmList.size() < 1) {
				Toast.makeText(this, "请输入发布信息", 1000).show();
				restoreAddNewPic();
				return;
			}

			// SendHandler compares startTime against the end time to log how long the send took.
			startTime = System.currentTimeMillis();
			LoadDialog.show(this);
			new Thread(new SendMoodThread()).start();

			break;

		// Tapping the dish row switches DataCenter to dish-choosing mode and fetches the dish list
		// on a worker thread; SendHandler opens the chooser when the list arrives.
		case R.id.kitname:
			DataCenter.getInstance().setFoodmore(false);
			DataCenter.getInstance().setMoodorfood(true);
			LoadDialog.show(this);
			new Thread(new ChoseFoodThread()).start();

			break;

		default:
			break;

		}

	}

	/**
	 * Shows the chosen shop name and keeps the dish id that SendMoodThread sends when isMoodorfood
	 * is true; it does nothing while the label view is not yet set.
	 */
	public void getdata(String shopids, String shopname, String foodids) {
		if (subname == null)
			return;
		subname.setText(shopname);
		shopid = shopids;
		foodid = foodids;
		Log.d("foodid", foodid);
	}

	/**
	 * Fetches the first page of 10 dishes, sending pid, cid and ctid when a pid is stored and the
	 * current coordinates otherwise. Both a result and any exception are posted to SendHandler,
	 * which closes the loading dialog on the main thread.
	 */
	class ChoseFoodThread implements Runnable {

		@Override
		public void run() {
			try {
				LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
				String method = "friendzone_selfood.php";
				params.put("session_mid", UserInstance.session_mid);
				params.put("session_mtoken", UserInstance.session_mtoken);
				if (DataCenter.getInstance().getPid() != null
						&& !DataCenter.getInstance().getPid().equals("")) {
					params.put("pid", DataCenter.getInstance().getPid());
					params.put("cid", DataCenter.getInstance().getCid());
					params.put("ctid", DataCenter.getInstance().getCtid());

				} else {
					params.put("lng", DataCenter.getInstance().getLongitude());
					params.put("lat", DataCenter.getInstance().getLatitude());
				}

				params.put("pagesize", "10");

				params.put("page", "1");
				String ret = api.CallApi(method, params);
				Message message = new Message();
				message.what = CHOSE_FOOD_SUCCESS;
				Bundle bu = new Bundle();
				bu.putString("MESSAGE_DATA", ret);
				message.setData(bu);
				SendHandler.sendMessage(message);

			} catch (Exception e) {
				e.printStackTrace();
				Message message = new Message();
				message.what = INTERNET_FAULT;
				Bundle bu = new Bundle();
				bu.putString("MESSAGE_DATA",
						ReleaseActivity.this
								.getString(R.string.internet_fault));
				message.setData(bu);
				SendHandler.sendMessage(message);
			}

		}

	}

	/**
	 * Builds the post: typeid is 1 when the friend box is checked and 0 otherwise, classid is 1 in
	 * food mode and 3 otherwise, content and address are sent only when text is present or the box
	 * is checked, and the coordinates are always sent.
	 */
	class SendMoodThread implements Runnable {

		@Override
		public void run() {
			try {
				LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
				String method = "friendzone_post.php";
				params.put("session_mid", UserInstance.session_mid);
				params.put("session_mtoken", UserInstance.session_mtoken);
				if (cbfrd.isChecked()) {
					params.put("typeid", "1");
				} else {
					params.put("typeid", "0");
				}

				if (DataCenter.getInstance().isMorf()) {
					params.put("classid", "1");
				} else {
					params.put("classid", "3");
				}
				if (!edit.getText().toString().equals("")) {
					params.put("content", edit.getText().toString());
				}
				if (cbadd.isChecked()) {
					params.put("address",
							DataCenter.getInstance().getAddressinfo());
				}
				params.put("lng", DataCenter.getInstance().getLongitude());
				params.put("lat", DataCenter.getInstance().getLatitude());

				// Without dish choosing, the dish id comes from the launch extras; otherwise the
				// id from getdata is used when it parses to a positive number, and 0 is sent
				// otherwise. A non-numeric id makes parseInt throw, which is caught below and
				// reported as an internet fault.
				if (DataCenter.getInstance().isMoodorfood() == false) {
					params.put("shopid", UserInstance.shopid);
					params.put("foodid", getIntent().getExtras().getString(
							"foodid"));
				} else {

					if (foodid != null && !foodid.equals("") && Integer.parseInt(foodid) > 0) {
						params.put("shopid", UserInstance.shopid);
						params.put("foodid", foodid);
					} else {
						params.put("shopid", UserInstance.shopid);
						params.put("foodid", "0");
					}
				}
				// The grid list itself is uploaded; onClick removed the add tile before this
				// thread started.
				bitmaps.put("photo[]", microBmList);
				String ret = api.CallApiMutiBitmap(method, params, bitmaps);
				Message message = new Message();
				message.what = SEND_MOOD_SUCCESS;
				Bundle bu = new Bundle();
				bu.putString("MESSAGE_DATA", ret);
				message.setData(bu);
				SendHandler.sendMessage(message);

			} catch (Exception e) {
				e.printStackTrace();
				Message message = new Message();
				message.what = INTERNET_FAULT;
				Bundle bu = new Bundle();
				bu.putString("MESSAGE_DATA",
						ReleaseActivity.this
								.getString(R.string.internet_fault));
				message.setData(bu);
				SendHandler.sendMessage(message);
			}

		}

	}

	/**
	 * Message codes the worker threads post to SendHandler.
	 */
	private final int SEND_MOOD_SUCCESS = 628771;
	private final int CHOSE_FOOD_SUCCESS = 159737891;

	private final int INTERNET_FAULT = 159384100;

	/**
	 * Handles worker results on the main thread; every path of SEND_MOOD_SUCCESS and
	 * INTERNET_FAULT closes the loading dialog, and failures put the add tile back so the user can
	 * retry.
	 */
	Handler SendHandler = new Handler() {
		public void handleMessage(Message msg) {
			String getdata = "";
			CommonResponse cr;
			switch (msg.what) {

			case SEND_MOOD_SUCCESS:
				try {
					getdata = msg.getData().getString("MESSAGE_DATA");
					cr = CommonResponse.getResponseFromJson(getdata);

					// A success response dismisses the loading dialog, sets the DataCenter
					// flags, refreshes the home data and finishes this screen; otherwise the
					// dialog is dismissed and a failure is shown.
					if (cr.getSuccess().equals("true")) {
						endTime = System.currentTimeMillis();
						System.out.println("程序运行时间3："
								+ (endTime - startTime) + "ms");
						LoadDialog.dismiss();
						Toast.makeText(ReleaseActivity.this, "发布成功", 1000)
								.show();
						DataCenter.getInstance().setResum(true);
						DataCenter.getInstance().setHomeflag(true);
						DataCenter.getInstance().setMore(false);
						DataCenter.getInstance().setMore2(false);
						DataCenter.getInstance().setMore3(false);
						HomeActivity.getInstance().requestData1();
						DataCenter.getInstance().isFlag();
						if (cbfrd.isChecked()) {

							DataCenter.getInstance().setFlag(true);

						}
						finish();

					} else {
						LoadDialog.dismiss();
						Toast.makeText(ReleaseActivity.this, "发布失败", 1000)
								.show();
						restoreAddNewPic();
					}

				} catch (Exception e) {
					e.printStackTrace();
					LoadDialog.dismiss();
					Toast.makeText(ReleaseActivity.this, "发布失败", 1000)
							.show();
					restoreAddNewPic();
				}

				break;

			case CHOSE_FOOD_SUCCESS:

				try {
					// Dismiss before parsing so the dialog closes even when the response can't be
					// read; a non-true success or a parse error leaves the user on this screen.
					LoadDialog.dismiss();
					getdata = msg.getData().getString("MESSAGE_DATA");
					cr = CommonResponse.getResponseFromJson(getdata);

					if (cr.getSuccess().equals("true")) {

						List<Map<String, Object>> list = (List<Map<String, Object>>) cr
								.getData();
						DataCenter.getInstance().setChoseFoodlist(list);

						ChangeActivityFunc.enter_activity_slide(mycontext,
								ChoseFoodAvtivity.class);

					}
				} catch (Exception e) {
					e.printStackTrace();
				}

				break;

			// The worker stored the internet-fault string in the bundle, and it is shown here as
			// the toast.
			case INTERNET_FAULT:
				LoadDialog.dismiss();
				restoreAddNewPic();
				Toast.makeText(ReleaseActivity.this,
						msg.getData().getString("MESSAGE_DATA"), 1000).show();
				break;

			}
		}
	};

}
