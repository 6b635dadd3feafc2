/*
 * Lets a seller add a new dish or edit an existing one; DataCenter's isIswhereadd flag picks the
 * mode. In edit mode the form is filled from intent extras, and the dish's current images are
 * fetched from DataCenter's URL list. Pictures from the camera or from PhotoAlbumActivity are
 * compressed, rotated and kept in two index-aligned lists: bitmaps for the grid, which ends with a
 * plus tile while the user edits, and file-backed Items for the full-screen viewer. Save and
 * submit check the form, strip the plus tile and post the fields and bitmaps on a worker thread.
 * Delete posts a delete action after a confirm dialog. Worker results return through
 * SaveFoodresultHandler on the main thread, which on success flags the seller home for refresh and
 * closes the screen.
 */
package com.zc.tanchi1.view.seller.food;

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
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.photo.choosephotos.adapter.AddImageGridAdapter;
import com.photo.choosephotos.controller.SelectPicPopupWindow;
import com.photo.choosephotos.photo.Item;
import com.photo.choosephotos.photo.PhotoAlbumActivity;
import com.photo.choosephotos.photoviewer.photoviewerinterface.ViewPagerDeleteActivity;
import com.photo.choosephotos.util.PictureManageUtil;
import com.umeng.socialize.utils.BitmapUtils;
import com.zc.tanchi1.DataCenter.DataCenter;
import com.zc.tanchi1.R;
import com.zc.tanchi1.common.CommonResponse;
import com.zc.tanchi1.tools.LoadDialog;
import com.zc.tanchi1.tools.UserInstance;
import com.zc.tanchi1.uitls.Utils;
import com.zc.tanchi1.view.MyBaseActivity;
import com.zc.tanchi1.view.api;
import com.zc.tanchi1.view.seller.ActivitySellerHome;
import com.zc.tanchi1.view.seller.card.SpinndeAdapter;
import com.zc.tanchi1.view.seller.help.WebViewActivity;
import com.zc.tanchi1.widgets.CustomDialog;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class AddandExitFoodActivity extends MyBaseActivity implements View.OnClickListener {

	private BitmapUtils bit;

	private TextView title;

	private ImageView imaquest;

	private EditText etfoodweight;

	/**
	 * Request codes for the head and ID-card flows. Each picks from a file chooser (x00) or the
	 * camera (x01), then passes the image to the crop activity, whose result returns under the x02
	 * code.
	 */
	private static final int IMAGE_REQUEST_CODE_HEAD = 100;
	private static final int CAMERA_REQUEST_CODE_HEAD = 101;
	private static final int RESIZE_REQUEST_CODE_HEAD = 102;
	private static final int IMAGE_REQUEST_CODE_IDCARD = 200;
	private static final int CAMERA_REQUEST_CODE_IDCARD = 201;
	private static final int RESIZE_REQUEST_CODE_IDCARD = 202;

	private Button btndelete;

	private SelectPicPopupWindow menuWindow;

	private SelectPicPopupWindow menuWindowHead;

	private SelectPicPopupWindow menuWindowIDCard;
	private ImageView iv_photo;
	private ImageView iv_idcard_photo;

	/**
	 * Cropped bitmaps read from the crop result's "data" extra; they are only shown in iv_photo
	 * and iv_idcard_photo and are not put into the upload.
	 */
	private Bitmap head_photo;
	private Bitmap IDCard_photo;

	private Uri uritempFile;

	private Spinner sp;

	private Spinner sp1;

	private CheckBox cb;

	/**
	 * Ids posted for the two spinner selections. In edit mode they first hold the intent extras,
	 * which intdata parses as spinner positions; after a selection callback fires they hold the
	 * formatted codeid of the chosen entry.
	 */
	private String classid;

	private String tasteid;

	private List<Map<String, Object>> foodclasslist;

	private List<Map<String, Object>> kwlist;

	private SpinndeAdapter adapter;

	private SpinndeAdapter adapter1;

	private EditText etname;

	private EditText etprice;

	private EditText etstore;

	private EditText etIngredients;

	private EditText etcontent;

	/**
	 * Target file of the latest camera launch. onSaveInstanceState stores its path and onCreate
	 * restores it, so the camera result can still find the file if the activity was recreated
	 * while the camera app was in front.
	 */
	private File mCurrentPhotoFile;

	private RelativeLayout reladd;

	private RelativeLayout reladdsubm;

	private GridView gridView;

	private AddImageGridAdapter imgAdapter;

	/**
	 * Bitmaps shown in the grid, with the plus tile last while editing. Its photo entries line up
	 * index for index with photoList, which the grid click test and the viewer's delete indexes
	 * depend on. The same list object is handed to the upload.
	 */
	private ArrayList<Bitmap> microBmList;

	/**
	 * Receives each picture newly added from the gallery or the camera; entries are only ever
	 * appended.
	 */
	private ArrayList<Bitmap> microBmList1;

	/**
	 * Plus tile, decoded once; the lists remove and re-add it by this exact instance.
	 */
	private Bitmap addNewPic;

	private ArrayList<Bitmap> microBmList2;

	private ArrayList<Bitmap> list;

	AddandExitFoodActivity mycontext = this;

	// 拍照
	private final int CAMERA_WITH_DATA = 30231;
	// 相册
	private final int PHOTO_PICKED_WITH_DATA = 30211;

	// 放大
	private final int PIC_VIEW_CODE = 20161;
	/**
	 * Folder on external storage for camera shots and for PNG copies of downloaded images;
	 * initView creates it when absent.
	 */
	private final File PHOTO_DIR = new File(Environment.getExternalStorageDirectory() + "/Android/data/com.zc.tanchi1");
	/**
	 * File-backed entry for each photo in the grid, passed to the viewer as a parcelable list.
	 */
	private ArrayList<Item> photoList = new ArrayList<Item>();
	/**
	 * Upload payload mapping the multipart field name to the bitmap list.
	 */
	private LinkedHashMap<String, ArrayList<Bitmap>> bitmaps = new LinkedHashMap<String, ArrayList<Bitmap>>();

	final int take_photo_btn = R.id.btn_take_photo;
	final int pick_photo_btn = R.id.btn_pick_photo;

	/**
	 * Holds "0" or "1"; the checkbox listener keeps it in step, and it is posted as isspec.
	 */
	String isspec = "";
	/**
	 * Posted as state: "1" from the submit button, "2" from the save button when adding, and in
	 * edit mode the save button keeps the value from the extras. foodid comes only from the extras
	 * and stays 0 when adding.
	 */
	String state;
	int foodid;
	String typeid;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Recovers the camera target path saved before the activity was recreated.
		if (savedInstanceState != null && savedInstanceState.getString("currentPhotoFile") != null) {
			mCurrentPhotoFile = new File(savedInstanceState.getString("currentPhotoFile"));
		}
		setContentView(R.layout.layout_seller_food_add);

		// permitAll lifts the thread policy, so the main-thread file writes in saveBitmap and the
		// URL image fetches in initView are not flagged.
		if (Build.VERSION.SDK_INT > 9) {
			StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
			StrictMode.setThreadPolicy(policy);
		}

		microBmList = new ArrayList<Bitmap>();
		microBmList1 = new ArrayList<Bitmap>();
		microBmList2 = new ArrayList<Bitmap>();
		// The checkbox is found here, before initView, because edit mode sets its checked state
		// there.
		cb = (CheckBox) findViewById(R.id.check);
		cb.setChecked(false);
		isspec = "0";
		cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton arg0, boolean arg1) {
				if (arg1) {
					isspec = "1";
				} else {
					isspec = "0";
				}
			}
		});
		// initView must run first: intdata uses the views it finds and, in edit mode, the classid
		// and tasteid it reads from the extras.
		initView();
		intdata();
	}

	private void intdata() {
		imaquest.setOnClickListener(this);
		reladd.setOnClickListener(this);
		reladdsubm.setOnClickListener(this);

		// Both spinner lists come from DataCenter's main class map; each entry's codeid becomes
		// the id posted for that selection.
		foodclasslist = (List<Map<String, Object>>) DataCenter.getInstance().getMainclass().get("foodclass");
		kwlist = (List<Map<String, Object>>) DataCenter.getInstance().getMainclass().get("tasteclass");

		adapter = new SpinndeAdapter(this, foodclasslist);

		sp.setAdapter(adapter);

		sp.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) {

				Map<String, Object> map = foodclasslist.get(arg2);

				classid = api.formatId(map.get("codeid") + "");

			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {

			}
		});

		if (!DataCenter.getInstance().isIswhereadd()) {
			// In edit mode the class id from the extras is used as the spinner position, so "2"
			// selects the third entry; a non-numeric value throws NumberFormatException.
			sp.setSelection(Integer.parseInt(classid), true);
		}

		adapter1 = new SpinndeAdapter(this, kwlist);

		sp1.setAdapter(adapter1);

		sp1.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) {

				Map<String, Object> map = kwlist.get(arg2);

				tasteid = api.formatId(map.get("codeid") + "");
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {

			}
		});

		if (!DataCenter.getInstance().isIswhereadd()) {
			// The taste spinner follows the same rule, using tasteid as its position.
			sp1.setSelection(Integer.parseInt(tasteid), true);
		}

	}

	private void initView() {

		imaquest = (ImageView) findViewById(R.id.quest);

		etfoodweight = (EditText) findViewById(R.id.et_food_weight);

		btndelete = (Button) findViewById(R.id.delete);

		btndelete.setOnClickListener(this);

		title = (TextView) findViewById(R.id.textview_title);

		sp = (Spinner) findViewById(R.id.spinnerfood);

		sp1 = (Spinner) findViewById(R.id.spinnerkw);

		etname = (EditText) findViewById(R.id.et_food_name);

		etprice = (EditText) findViewById(R.id.et_food_price);

		etstore = (EditText) findViewById(R.id.te_food_count);

		etIngredients = (EditText) findViewById(R.id.et_food_ingredients);

		etcontent = (EditText) findViewById(R.id.et_food_desc);

		if (!DataCenter.getInstance().isIswhereadd()) {

			btndelete.setVisibility(View.VISIBLE);

			title.setText("编辑菜品");

			// Edit mode fills every field from the intent extras, so the launching screen must
			// supply them.
			etname.setText(getIntent().getExtras().getString("name"));

			etprice.setText(getIntent().getExtras().getString("price"));

			etstore.setText(api.formatId(getIntent().getExtras().getString("storage")));

			etIngredients.setText(getIntent().getExtras().getString("material"));

			etcontent.setText(getIntent().getExtras().getString("content"));
			
			etfoodweight.setText(getIntent().getExtras().getString("weight"));

			// isspec must be present in the extras, because the equals call below would fail on
			// null.
			isspec = getIntent().getExtras().getString("isspec");

			classid = getIntent().getExtras().getString("classid");

			tasteid = getIntent().getExtras().getString("tasteid");

			state = getIntent().getExtras().getString("state");

			foodid = getIntent().getExtras().getInt("foodid");

			typeid = getIntent().getExtras().getString("typeid");

			if (isspec.equals("1")) {

				cb.setChecked(true);

			} else {

				cb.setChecked(false);
			}

		} else {

			btndelete.setVisibility(View.GONE);

			title.setText("新增菜品");
		}

		reladd = (RelativeLayout) findViewById(R.id.rel_add);

		reladdsubm = (RelativeLayout) findViewById(R.id.rel_add_subm);

		iv_photo = (ImageView) findViewById(R.id.iv_photo);

		iv_idcard_photo = (ImageView) findViewById(R.id.iv_idcard_photo);

		// 判断多个文件夹,如果没有的话就会创建
		if (!PHOTO_DIR.exists() || !PHOTO_DIR.isDirectory()) {
			PHOTO_DIR.mkdirs();// 创建照片的存储目录
		}

		gridView = (GridView) findViewById(R.id.allPic);

		addNewPic = BitmapFactory.decodeResource(getResources(), R.drawable.photo_add);

		if (!DataCenter.getInstance().isIswhereadd()) {

			// Existing images are fetched one by one. saveBitmap also writes each fetched bitmap
			// to PHOTO_DIR, so photoList gets a matching file entry. A URL that yields null is
			// skipped, so the grid can have fewer tiles than URLs.
			List<String> list = DataCenter.getInstance().getUrllist();

			if (list.size() > 0) {
				for (int i = 0; i < list.size(); i++) {

					Bitmap b = Utils.returnBitMap(list.get(i));
					if (b != null) {
						microBmList.add(b);
						saveBitmap(b);
					}
				}
			}

			// The plus tile goes after the photos, so its position equals the photo count.
			microBmList.add(addNewPic);// 添加加号图标
		
		

		imgAdapter = new AddImageGridAdapter(this, microBmList);

		} else {
			microBmList.add(addNewPic);// 添加加号图标

			imgAdapter = new AddImageGridAdapter(this, microBmList);

		}

		gridView.setAdapter(imgAdapter);

		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				// 点击+号
				if (position == photoList.size()) {

					menuWindow = new SelectPicPopupWindow(mycontext, itemsOnClick, null);

					menuWindow.showAtLocation((View) mycontext.findViewById(R.id.foodpw), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);

				} else {
					// The viewer gets the file list and the tapped index; the indexes it deletes
					// come back under PIC_VIEW_CODE.
					Intent intent = new Intent(mycontext, ViewPagerDeleteActivity.class);
					intent.putParcelableArrayListExtra("files", photoList);
					intent.putExtra("currentIndex", position);
					startActivityForResult(intent, PIC_VIEW_CODE);
				}

			}
		});

		// 实例化SelectPicPopupWindow
		menuWindowIDCard = new SelectPicPopupWindow(mycontext, IDCardOnClick, null);

		menuWindowHead = new SelectPicPopupWindow(mycontext, HeadOnClick, null);

	}

	/*
	 * 保存文件
	 */
	public void saveBitmap(Bitmap bm) {
		// The random UUID name makes a clash unlikely; the existence check clears any leftover
		// file with that name.
		String picName = UUID.randomUUID().toString() + ".PNG";// uuid作为名字不会重复
		File f = new File(PHOTO_DIR, picName);// 创建文件
		if (f.exists()) {
			f.delete();
		}
		try {
			FileOutputStream out = new FileOutputStream(f);
			// PNG is lossless, so the 90 quality argument has no effect.
			bm.compress(Bitmap.CompressFormat.PNG, 90, out);// 压缩

			// The Item is added only after the stream has opened; I/O errors are printed and
			// swallowed.
			Item item = new Item();
			item.setPhotoPath(f.getAbsolutePath());// 文件路径
			photoList.add(item);// 加入图片泛型

			out.flush();
			out.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

	}

	// 生成文件
	protected void doTakePhoto() {
		try {
			// The file is stored before launch so onActivityResult and onSaveInstanceState can
			// find it. EXTRA_OUTPUT makes the camera write the full image to that file.
			mCurrentPhotoFile = new File(PHOTO_DIR, getPhotoFileName());
			Intent intent = getTakePickIntent(mCurrentPhotoFile);
			startActivityForResult(intent, CAMERA_WITH_DATA);// 用户点击了从照相机获取
		} catch (ActivityNotFoundException e) {
			Toast.makeText(this, "找不到相机", Toast.LENGTH_LONG).show();
		}

	}

	// 用UUID给取得的图片命名
	public String getPhotoFileName() {
		UUID uuid = UUID.randomUUID();
		return uuid + ".jpg";
	}

	public static Intent getTakePickIntent(File f) {
		// Builds the capture intent with the file's URI as the output target.
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE, null);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(f));
		return intent;
	}

	// 获取相册
	protected void doPickPhotoFromGallery() {
		try {

			// The spinner dialog closes after a fixed 1000 ms, whether or not the album has
			// opened.
			final ProgressDialog dialog = new ProgressDialog(mycontext);
			dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			dialog.setMessage("数据加载中...");
			dialog.setIndeterminate(false);
			dialog.show();
			Window window = dialog.getWindow();
			window.getDecorView();
			Handler handler = new Handler();
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					dialog.dismiss();
				}
			}, 1000);

			// PhotoAlbumActivity returns the chosen pictures as Items under "fileNames".
			Intent intent = new Intent(mycontext, PhotoAlbumActivity.class);
			startActivityForResult(intent, PHOTO_PICKED_WITH_DATA);// 获取相册
		} catch (ActivityNotFoundException e) {
			Toast.makeText(this, "图库中找不到照片", Toast.LENGTH_LONG).show();
		}

	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		if (mCurrentPhotoFile != null) {
			outState.putString("currentPhotoFile", mCurrentPhotoFile.getAbsolutePath());
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// 如果返回码是可以用
		if (resultCode == RESULT_OK) {

			switch (requestCode) {
			/* 头像图片调取 */
			case IMAGE_REQUEST_CODE_HEAD:
				// Chooser results are cropped before use; the crop result returns under the
				// matching RESIZE code.
				resizeImage(data.getData(), RESIZE_REQUEST_CODE_HEAD);
				break;

			case CAMERA_REQUEST_CODE_HEAD:
				if (mCurrentPhotoFile != null) {

					resizeImage(Uri.fromFile(mCurrentPhotoFile), RESIZE_REQUEST_CODE_HEAD);
				}
				break;
			/* 身份图片调取 */
			case IMAGE_REQUEST_CODE_IDCARD:

				resizeImage2(data.getData(), RESIZE_REQUEST_CODE_IDCARD);
				break;

			case CAMERA_REQUEST_CODE_IDCARD:
				if (mCurrentPhotoFile != null) {

					resizeImage2(Uri.fromFile(mCurrentPhotoFile), RESIZE_REQUEST_CODE_IDCARD);
				}
				break;
			/* 图片修改 */
			case RESIZE_REQUEST_CODE_HEAD:
				// The crop request set return-data, so the cropped bitmap arrives in the extras
				// under "data".
				Bundle extras = data.getExtras();
				if (extras != null) {
					head_photo = extras.getParcelable("data");
					iv_photo.setImageBitmap(head_photo);
				}
				break;
			case RESIZE_REQUEST_CODE_IDCARD:
				Bundle extras1 = data.getExtras();
				if (extras1 != null) {
					IDCard_photo = extras1.getParcelable("data");
					iv_idcard_photo.setImageBitmap(IDCard_photo);
				}
				break;
			// 图片放大
			case PIC_VIEW_CODE:
				// Indexes are removed from the end backwards so earlier ones stay valid. For
				// deletions [1, 3], index 3 goes first, then 1. Both lists get the same removals
				// so they stay aligned.
				ArrayList<Integer> deleteIndex = data.getIntegerArrayListExtra("deleteIndexs");
				if (deleteIndex.size() > 0) {
					for (int i = deleteIndex.size() - 1; i >= 0; i--) {
						microBmList.remove(deleteIndex.get(i).intValue());
						photoList.remove(deleteIndex.get(i).intValue());

					}
				}
				imgAdapter.notifyDataSetChanged();

				break;
			case PHOTO_PICKED_WITH_DATA:// 相册选择照片
				ArrayList<Item> tempFiles = new ArrayList<Item>();

				if (data != null) {
					tempFiles = data.getParcelableArrayListExtra("fileNames");
					Log.e("test", "被选中的照片" + tempFiles.toString());

					if (tempFiles != null) {
						// The plus tile is taken out first and re-added after the new pictures, so
						// it stays last.
						microBmList.remove(addNewPic);
						for (int i = 0; i < tempFiles.size(); i++) {
							// Each pick is decoded compressed, turned by its stored orientation,
							// and appended to both bitmap lists and to photoList.
							Bitmap bitmap = PictureManageUtil.getCompressBm(tempFiles.get(i).getPhotoPath());
							// 自动旋转到正确方向
							int rotate = PictureManageUtil.getCameraPhotoOrientation(tempFiles.get(i).getPhotoPath());
							bitmap = PictureManageUtil.rotateBitmap(bitmap, rotate);
							microBmList.add(bitmap);
							microBmList1.add(bitmap);
							photoList.add(tempFiles.get(i));

						}

						microBmList.add(addNewPic);
						imgAdapter.notifyDataSetChanged();
					}
				}
				break;

			case CAMERA_WITH_DATA:// 照相机获取照片

				Long delayMillis = 0l;
				if (mCurrentPhotoFile == null)

					delayMillis = 500l;
				else
					delayMillis = 0l;

				// The camera result is handled through the handler with a delay of 500 ms when
				// mCurrentPhotoFile is null and 0 ms otherwise. If it is still null then, the result
				// is dropped; otherwise message 1 refreshes the grid on the main thread.
				handler.postDelayed(new Runnable() {

					@Override
					public void run() {

						if (mCurrentPhotoFile == null) {
							return;
						}
						// Same append sequence as the gallery case, for the single camera file.
						microBmList.remove(addNewPic);
						Item item = new Item();
						item.setPhotoPath(mCurrentPhotoFile.getAbsolutePath());// 文件路径
						photoList.add(item);
						Bitmap bitmap = PictureManageUtil.getCompressBm(mCurrentPhotoFile.getAbsolutePath());
						// 自动旋转到正确方向
						int rotate = PictureManageUtil.getCameraPhotoOrientation(mCurrentPhotoFile.getAbsolutePath());
						bitmap = PictureManageUtil.rotateBitmap(bitmap, rotate);
						microBmList.add(bitmap);
						microBmList1.add(bitmap);
						microBmList.add(addNewPic);
						// Message 1 makes handler notify the grid adapter.
						Message msg = handler.obtainMessage(1);
						msg.sendToTarget();
					}
				}, delayMillis);

				break;
			}
		}
	}

	/*
	 * 选择拍照或相册
	 */
	private View.OnClickListener itemsOnClick = new View.OnClickListener() {

		// Camera capture needs mounted external storage because the shot is written to PHOTO_DIR;
		// the album path has no such check.
		public void onClick(View v) {
			menuWindow.dismiss();
			if (v.getId() == take_photo_btn) {
				if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
					doTakePhoto();
				} else {
					Toast.makeText(mycontext, "没有SD卡", Toast.LENGTH_LONG).show();
				}

			} else if (v.getId() == pick_photo_btn) {

				doPickPhotoFromGallery();
			}

		}
	};

	/*
	 * 点击上传的照片
	 */
	private View.OnClickListener IDCardOnClick = new View.OnClickListener() {

		// ID-card flow: camera to CAMERA_REQUEST_CODE_IDCARD, or a system image chooser to
		// IMAGE_REQUEST_CODE_IDCARD; both then go through resizeImage2.
		public void onClick(View v) {
			menuWindowIDCard.dismiss();
			if (v.getId() == take_photo_btn) {
				if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
					mCurrentPhotoFile = new File(PHOTO_DIR, getPhotoFileName());

					// 调用照相机

					Intent intent = getTakePickIntent(mCurrentPhotoFile);
					startActivityForResult(intent, CAMERA_REQUEST_CODE_IDCARD);
				} else {
					Toast.makeText(mycontext, "没有SD卡", Toast.LENGTH_LONG).show();
				}

			} else if (v.getId() == pick_photo_btn) {

				Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
				intent.addCategory(Intent.CATEGORY_OPENABLE);
				intent.setType("image/*");
				startActivityForResult(intent, IMAGE_REQUEST_CODE_IDCARD);
			}

		}
	};

	/*
	 * 点击上传的照片
	 */
	private View.OnClickListener HeadOnClick = new View.OnClickListener() {

		// Head flow: same as the ID-card listener but with the HEAD request codes, which route to
		// resizeImage and end in iv_photo.
		public void onClick(View v) {
			menuWindowHead.dismiss();
			if (v.getId() == take_photo_btn) {
				if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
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

	// 裁剪头像的绘图
	public void resizeImage(Uri uri, int code) {
		// Asks the system crop activity for a square crop scaled to 50 by 50 pixels, returned as a
		// bitmap in the result rather than as a file.
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", 50);
		intent.putExtra("outputY", 50);
		intent.putExtra("return-data", true);
		intent.putExtra("noFaceDetection", true);
		startActivityForResult(intent, code);
	}

	public void resizeImage2(Uri uri, int code) {
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");

		// The output of 425 by 270 is the 85:54 aspect times 5 (85×5=425, 54×5=270), so the scaled
		// result keeps the crop's shape.
		intent.putExtra("aspectX", 85);
		intent.putExtra("aspectY", 54);

		intent.putExtra("outputX", 425);
		intent.putExtra("outputY", 270);

		intent.putExtra("scale", true);
		intent.putExtra("circleCrop", true);

		intent.putExtra("return-data", true);
		intent.putExtra("noFaceDetection", true);

		startActivityForResult(intent, code);

	}

	public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
		// 源图片的高度和宽度
		final int height = options.outHeight;
		final int width = options.outWidth;
		// Stays 1 when the image already fits. For a 960-wide, 1600-high image against 480 by 800:
		// heightRatio = round(1600/800) = 2 and widthRatio = round(960/480) = 2, so it returns 2
		// and the decode is 480 by 800.
		int inSampleSize = 1;
		if (height > reqHeight || width > reqWidth) {
			// 计算出实际宽高和目标宽高的比率
			final int heightRatio = Math.round((float) height / (float) reqHeight);
			final int widthRatio = Math.round((float) width / (float) reqWidth);
			// 选择宽和高中最小的比率作为inSampleSize的值，这样可以保证最终图片的宽和高
			// 一定都会大于等于目标的宽和高。
			inSampleSize = heightRatio < widthRatio ? heightRatio : widthRatio;
		}
		return inSampleSize;
	}

	/**
	 * 根据计算的inSampleSize，得到压缩后图片
	 * 
	 * @param filePath
	 */
	public static Bitmap getSmallBitmap(String filePath) {
		// Two-pass decode. The bounds-only pass returns no bitmap but fills outWidth and
		// outHeight, which size the second, real decode.
		final BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(filePath, options);
		// Calculate inSampleSize
		options.inSampleSize = calculateInSampleSize(options, 480, 800);
		// Decode bitmap with inSampleSize set
		options.inJustDecodeBounds = false;
		return BitmapFactory.decodeFile(filePath, options);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.delete:

			dialog();

			break;

		case R.id.quest:

			// Opens a server help page (newsview.php with id 10) in WebViewActivity.
			LinkedHashMap<String, Object> params = new LinkedHashMap<String, Object>();
			String method = "newsview.php";
			params.put("id", "10");

			String ret = api.getApiUrl(method, params);
			Intent in = new Intent(this, WebViewActivity.class);
			in.putExtra("url", ret);
			startActivity(in);

			break;

		case R.id.rel_add:
			// The plus tile is removed so the size check counts only real photos and the upload
			// list holds no plus tile.
			microBmList.remove(addNewPic);
			if ((microBmList.size() < 1)) {

				Toast.makeText(this, "请选择图片", 1000).show();
				restoreAddNewPic();

				break;
			}

			// Name, price, stock and ingredients are required; weight and description may be
			// empty. Each failed check puts the plus tile back before leaving.
			if (etname.getText().toString().trim().equals("") || etprice.getText().toString().trim().equals("") || etstore.getText().toString().trim().equals("")
					|| etIngredients.getText().toString().trim().equals("")) {
				Toast.makeText(this, "请填写完整信息", 1000).show();
				restoreAddNewPic();

				break;
			}

			// A new dish saved with this button is posted with state "2"; in edit mode the state
			// from the extras is kept.
			if (DataCenter.getInstance().isIswhereadd()) {

				state = "2";

			}

			LoadDialog.show(this);

			// The upload runs off the main thread; its result returns through
			// SaveFoodresultHandler, which closes the loading dialog.
			new Thread(new SaveAndAddFoodThread()).start();

			break;

		case R.id.rel_add_subm:

			microBmList.remove(addNewPic);

			if ((microBmList.size() < 1)) {

				Toast.makeText(this, "请选择图片", 1000).show();
				restoreAddNewPic();

				break;
			}

			if (etname.getText().toString().trim().equals("") || etprice.getText().toString().trim().equals("") || etstore.getText().toString().trim().equals("")
					|| etIngredients.getText().toString().trim().equals("")) {
				Toast.makeText(this, "请填写完整信息", 1000).show();
				restoreAddNewPic();

				break;
			}

			// The submit button posts state "1" in both modes.
			state = "1";

			LoadDialog.show(this);

			new Thread(new SaveAndAddFoodThread()).start();

			break;

		default:
			break;

		}

	}

	private void restoreAddNewPic() {
		// The contains check keeps the plus tile from being added twice when it was never removed.
		if (!microBmList.contains(addNewPic)) {
			microBmList.add(addNewPic);// 添加加号图标
		}
		imgAdapter.notifyDataSetChanged();
	}

	CustomDialog dialog;

	private void dialog() {

		// Only the positive button starts the delete request; both buttons close the dialog.
		dialog = new CustomDialog(this, "删除菜品", "是否删除？");

		dialog.setOnPositiveListener(new View.OnClickListener() {
			public void onClick(View v) {
				new Thread(new DeleteFoodThread()).start();
				dialog.dismiss();
			}
		});
		dialog.setOnNegativeListener(new View.OnClickListener() {
			public void onClick(View v) {
				dialog.dismiss();
			}
		});

		dialog.show();

	}

	/**
	 * Posts a delete for foodid to shop_food.php with the session credentials and shop id. The raw
	 * reply, or the network-fault text on any exception, is sent to SaveFoodresultHandler.
	 */
	class DeleteFoodThread implements Runnable {

		@Override
		public void run() {

			try {

				LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();

				String method = "shop_food.php";

				params.put("session_mid", UserInstance.session_mid);

				params.put("session_mtoken", UserInstance.session_mtoken);

				params.put("shopid", UserInstance.shopid);

				params.put("action", "delete");

				params.put("foodid", String.valueOf(foodid));

				String ret = api.CallApi(method, params);

				Message message = new Message();
				message.what = DELETE_SUCCESS;
				Bundle bu = new Bundle();
				bu.putString("MESSAGE_DATA", ret);
				message.setData(bu);
				SaveFoodresultHandler.sendMessage(message);

			} catch (Exception e) {
				e.printStackTrace();
				Message message = new Message();
				message.what = INTERNET_FAULT;
				Bundle bu = new Bundle();
				bu.putString("MESSAGE_DATA", getString(R.string.internet_fault));
				message.setData(bu);
				SaveFoodresultHandler.sendMessage(message);

			}
		}

	}

	/**
	 * Created on the main thread, so the camera runnable and message 1 both run there and may
	 * touch the adapter.
	 */
	Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {

			switch (msg.what) {
			// 异步更新adapter的handle
			case 1:
				imgAdapter.notifyDataSetChanged();

				break;
			default:
				break;
			}
		};
	};

	// 逻辑处理
	class SaveAndAddFoodThread implements Runnable {

		@Override
		public void run() {

			try {

				// Builds the form for shop_foodpost.php from the session, the fields and the
				// spinner ids. It posts it together with the grid bitmaps and sends the reply, or
				// the fault text on any exception, to SaveFoodresultHandler.
				LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();

				String method = "shop_foodpost.php";

				params.put("session_mid", UserInstance.session_mid);

				params.put("session_mtoken", UserInstance.session_mtoken);

				params.put("shopid", UserInstance.shopid);

				// Only edit mode sends action and foodid; an add sends neither key.
				if (!DataCenter.getInstance().isIswhereadd()) {
					params.put("action", "edit");
					params.put("foodid", String.valueOf(foodid));
				}
				params.put("isspec", isspec);

				// Free-text fields are URL-encoded with the single-argument encoder, which uses
				// the platform default charset; price and storage are sent as typed.
				params.put("name", URLEncoder.encode(etname.getText().toString().trim()));

				params.put("price", etprice.getText().toString().trim());

				params.put("storage", etstore.getText().toString().trim());

				params.put("material", URLEncoder.encode(etIngredients.getText().toString().trim()));
				
				params.put("weight", URLEncoder.encode(etfoodweight.getText().toString().trim()));

				params.put("classid", classid);

				params.put("tasteid", tasteid);

				params.put("content", URLEncoder.encode(etcontent.getText().toString().trim()));

				params.put("state", state);

				// The map holds the live microBmList, which the click handler has already stripped
				// of the plus tile.
				bitmaps.put("photo[]", microBmList);

				String ret = api.CallApiMutiBitmap(method, params, bitmaps);
				Message message = new Message();
				message.what = SAVEFOOD_SUCCESS;
				Bundle bu = new Bundle();
				bu.putString("MESSAGE_DATA", ret);
				message.setData(bu);
				SaveFoodresultHandler.sendMessage(message);

			} catch (Exception e) {
				e.printStackTrace();
				Message message = new Message();
				message.what = INTERNET_FAULT;
				Bundle bu = new Bundle();
				bu.putString("MESSAGE_DATA", getString(R.string.internet_fault));
				message.setData(bu);
				SaveFoodresultHandler.sendMessage(message);

			}
		}

	}

	/**
	 * Message codes shared by the two worker threads and SaveFoodresultHandler.
	 */
	private final int SAVEFOOD_SUCCESS = 0x1000123;

	private final int DELETE_SUCCESS = 0x10054235;

	private final int INTERNET_FAULT = 0x1000224;

	/**
	 * Handles worker results on the main thread: parses the JSON reply, updates the UI and either
	 * closes the screen or puts the plus tile back so the user can retry.
	 */
	Handler SaveFoodresultHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {

			switch (msg.what) {

			case SAVEFOOD_SUCCESS:

				try {

					String getdata = msg.getData().getString("MESSAGE_DATA");

					CommonResponse cr = CommonResponse.getResponseFromJson(getdata);

					// On success the home screen is flagged and told to reload its dish data
					// before this screen finishes.
					if (cr.getSuccess().equals("true")) {
						LoadDialog.dismiss();
						Toast.makeText(AddandExitFoodActivity.this, "保存成功", 1000).show();
						DataCenter.getInstance().setFoodchange(1);// 是否需要刷新首页数据
						ActivitySellerHome.getInstance_2().foodDataChange();// 刷新首页数据
						finish();
					} else {
						// A reply without success "true" only closes the loading dialog and
						// restores the plus tile; no message is shown.
						LoadDialog.dismiss();
						restoreAddNewPic();
					}

				} catch (Exception e) {
					e.printStackTrace();
					LoadDialog.dismiss();
					restoreAddNewPic();
					Toast.makeText(AddandExitFoodActivity.this, getString(R.string.internet_fault), 1000).show();
				}

				break;

			// The message carries the network-fault text set by the thread that failed.
			case INTERNET_FAULT:

				LoadDialog.dismiss();
				restoreAddNewPic();
				Toast.makeText(AddandExitFoodActivity.this, msg.getData().getString("MESSAGE_DATA"), 1000).show();

				break;

			case DELETE_SUCCESS:

				try {

					String getdata = msg.getData().getString("MESSAGE_DATA");

					CommonResponse cr = CommonResponse.getResponseFromJson(getdata);

					// A delete only acts on success "true"; otherwise, or if parsing throws, the
					// screen stays open with no message.
					if (cr.getSuccess().equals("true")) {
						DataCenter.getInstance().setFoodchange(1);// 是否需要刷新首页数据
						ActivitySellerHome.getInstance_2().foodDataChange();// 刷新首页数据
						finish();
					}

				} catch (Exception e) {
					e.printStackTrace();
				}

				break;
			default:
				break;
			}

		}
	};

}
