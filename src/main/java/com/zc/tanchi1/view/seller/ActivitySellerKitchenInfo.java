/*
 * Edits the kitchen record held by DataCenter, which ActivitySellerLocation also writes into and
 * which the following steps read. onCreate loads the record and works out shopid, and the form
 * shows the record's text and pictures. The three picture slots (logo, id card, kitchen photos)
 * share one picker flow, in which target remembers the slot across the popup and the result.
 * handle_next copies the typed text into the record and checks it in order. Depending on shopid,
 * it then either starts SaveThread, whose shop_apply.php answer reaches SaveHandler, or moves on
 * to ActivitySellerDeliver.
 */
package com.zc.tanchi1.view.seller;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.photo.choosephotos.adapter.AddImageGridAdapter;
import com.photo.choosephotos.controller.SelectPicPopupWindow;
import com.photo.choosephotos.photo.Item;
import com.photo.choosephotos.photo.PhotoAlbumActivity;
import com.photo.choosephotos.util.PictureManageUtil;
import com.zc.tanchi1.DataCenter.DataCenter;
import com.zc.tanchi1.R;
import com.zc.tanchi1.common.CommonResponse;
import com.zc.tanchi1.common.SellerKitchenInfo;
import com.zc.tanchi1.tools.ChangeActivityFunc;
import com.zc.tanchi1.tools.LoadDialog;
import com.zc.tanchi1.tools.UserInstance;
import com.zc.tanchi1.uitls.Utils;
import com.zc.tanchi1.view.MyBaseActivity;
import com.zc.tanchi1.view.api;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.UUID;

/**
 * The kitchen's base info (SellerKitchenInfo in DataCenter): person in charge, mobile, id card
 * and its photo, kitchen picture and photos, place and address, description. For an applicant it
 * is the first step of the application and leads on to the delivery step; for a seller
 * (shopid > 0, opened from the kitchen settings with the stored info) it saves the info.
 */
public class ActivitySellerKitchenInfo extends MyBaseActivity {
	ActivitySellerKitchenInfo mycontext = this;
	private SellerKitchenInfo ski;
	/**
	 * A value above 0 means an existing shop, so the form saves; 0, also used when the id does not
	 * parse, means an application.
	 */
	private int shopid;
	private EditText et_name, et_mobile, et_idnum, et_address, et_content;
	private ImageView iv_logo, iv_idnumpic;
	private TextView tv_region, tv_submit;
	private GridView gridView;
	private AddImageGridAdapter imgAdapter;
	/**
	 * This is the grid adapter's own list: the kitchen photos plus the add icon, rebuilt by
	 * showPhotos.
	 */
	private ArrayList<Bitmap> microBmList = new ArrayList<Bitmap>();
	private Bitmap addNewPic;
	private SelectPicPopupWindow menuWindow;
	/**
	 * The camera writes its photo here, and onActivityResult reads this path when the request code
	 * is above CAMERA.
	 */
	private File mCurrentPhotoFile;
	/** the picture being chosen: REQUEST_LOGO, REQUEST_IDNUM or REQUEST_PHOTO */
	private int target;

	// 相册选择用这些请求码，拍照用请求码加 CAMERA
	private static final int REQUEST_LOGO = 1;
	private static final int REQUEST_IDNUM = 2;
	private static final int REQUEST_PHOTO = 3;
	/**
	 * For example, a camera shot for the id card uses request code 2 + 10 = 12, which
	 * onActivityResult turns back into 2.
	 */
	private static final int CAMERA = 10;
	/**
	 * Camera photos go into this folder under external storage, which is created on demand when
	 * "take photo" is chosen.
	 */
	private final File PHOTO_DIR = new File(Environment.getExternalStorageDirectory() + "/Android/data/com.zc.tanchi1");

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_seller_kitchen_info);
		ski = DataCenter.getInstance().getSellerKitchenInfo();
		try {
			// formatId's text is parsed here; any exception, such as a blank or non-numeric id,
			// leaves shopid at 0.
			shopid = Integer.parseInt(api.formatId(UserInstance.shopid));
		} catch (Exception e) {
			shopid = 0;
		}
		findview();
		initview();
	}

	private void findview() {
		et_name = (EditText) findViewById(R.id.et_name);
		et_mobile = (EditText) findViewById(R.id.et_mobile);
		et_idnum = (EditText) findViewById(R.id.et_idnum);
		et_address = (EditText) findViewById(R.id.et_address);
		et_content = (EditText) findViewById(R.id.et_content);
		iv_logo = (ImageView) findViewById(R.id.iv_logo);
		iv_idnumpic = (ImageView) findViewById(R.id.iv_idnumpic);
		tv_region = (TextView) findViewById(R.id.tv_region);
		tv_submit = (TextView) findViewById(R.id.tv_submit);
		gridView = (GridView) findViewById(R.id.allPic);
	}

	private void initview() {
		et_name.setText(ski.getName());
		// An applicant's mobile defaults to the account's mobile.
		et_mobile.setText(ski.getMobile().length() > 0 ? ski.getMobile() : UserInstance.photo_mob);
		et_idnum.setText(ski.getIdnum());
		et_address.setText(ski.getAddress());
		et_content.setText(ski.getContent());
		if (ski.getLogobmp() != null) {
			iv_logo.setImageBitmap(ski.getLogobmp());
		}
		if (ski.getIdnumbmp() != null) {
			iv_idnumpic.setImageBitmap(ski.getIdnumbmp());
		}
		// Ensures the photo list exists, because the grid click, showPhotos and onActivityResult
		// call size, addAll and add on it.
		if (ski.getAttachbmps() == null) {
			ski.setAttachbmps(new ArrayList<Bitmap>());
		}
		addNewPic = BitmapFactory.decodeResource(getResources(), R.drawable.photo_add);
		imgAdapter = new AddImageGridAdapter(this, microBmList);
		gridView.setAdapter(imgAdapter);
		showPhotos();
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				// 点击+号添加照片
				if (position == ski.getAttachbmps().size()) {
					choosePicture(REQUEST_PHOTO);
				}
			}
		});
		// Only the button text changes here; handle_next decides between saving and moving on.
		if (shopid > 0) {
			tv_submit.setText("保存");
		}
	}

	/** The kitchen photos followed by the plus icon. */
	private void showPhotos() {
		// Clearing and refilling the same list object keeps the adapter bound to it.
		microBmList.clear();
		microBmList.addAll(ski.getAttachbmps());
		microBmList.add(addNewPic);
		imgAdapter.notifyDataSetChanged();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The place is picked on ActivitySellerLocation, which writes it into the same info.
		if (ski.getLat().length() > 0) {
			tv_region.setText(ski.getProvince() + ski.getCity() + ski.getCounty());
		} else {
			tv_region.setText("请选择厨房位置");
		}
	}

	public void handle_logo(View v) {
		choosePicture(REQUEST_LOGO);
	}

	public void handle_idnumpic(View v) {
		choosePicture(REQUEST_IDNUM);
	}

	public void handle_location(View v) {
		ChangeActivityFunc.enter_activity_slide(this, ActivitySellerLocation.class);
	}

	private void choosePicture(int which) {
		// Stored before the popup so the later result can be routed back to the chosen slot.
		target = which;
		menuWindow = new SelectPicPopupWindow(mycontext, itemsOnClick, null);
		menuWindow.showAtLocation((View) findViewById(R.id.allPic), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
	}

	/*
	 * 选择拍照或相册
	 */
	private View.OnClickListener itemsOnClick = new View.OnClickListener() {

		public void onClick(View v) {
			menuWindow.dismiss();
			try {
				if (v.getId() == R.id.btn_take_photo) {
					if (!PHOTO_DIR.exists()) {
						PHOTO_DIR.mkdirs();
					}
					// A random file name keeps each shot separate, and the camera app writes the
					// picture to this file given as EXTRA_OUTPUT.
					mCurrentPhotoFile = new File(PHOTO_DIR, UUID.randomUUID() + ".jpg");
					Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE, null);
					intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(mCurrentPhotoFile));
					startActivityForResult(intent, target + CAMERA);
				} else if (v.getId() == R.id.btn_pick_photo) {
					startActivityForResult(new Intent(mycontext, PhotoAlbumActivity.class), target);
				}
			} catch (ActivityNotFoundException e) {
				Toast.makeText(mycontext, "找不到相机", Toast.LENGTH_LONG).show();
			}
		}
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A cancelled picker leaves the record unchanged.
		if (resultCode != RESULT_OK) {
			return;
		}
		ArrayList<String> paths = new ArrayList<String>();
		// Camera requests (11 to 13) are mapped back to their slot codes 1 to 3, so the same
		// branch below serves both sources.
		if (requestCode > CAMERA) {
			requestCode -= CAMERA;
			paths.add(mCurrentPhotoFile.getAbsolutePath());
		} else if (data != null && data.getParcelableArrayListExtra("fileNames") != null) {
			ArrayList<Item> files = data.getParcelableArrayListExtra("fileNames");
			for (Item item : files) {
				paths.add(item.getPhotoPath());
			}
		}
		for (String path : paths) {
			Bitmap bitmap = PictureManageUtil.getCompressBm(path);
			// 自动旋转到正确方向
			bitmap = PictureManageUtil.rotateBitmap(bitmap, PictureManageUtil.getCameraPhotoOrientation(path));
			// If the album returns several pictures for the logo or id card, each replaces the one
			// before, so the last is kept; for kitchen photos all are appended.
			if (requestCode == REQUEST_LOGO) {
				ski.setLogobmp(bitmap);
				iv_logo.setImageBitmap(bitmap);
			} else if (requestCode == REQUEST_IDNUM) {
				ski.setIdnumbmp(bitmap);
				iv_idnumpic.setImageBitmap(bitmap);
			} else {
				ski.getAttachbmps().add(bitmap);
			}
		}
		// This runs for every slot; for the logo and id card it only redraws the unchanged grid.
		showPhotos();
	}

	public void handle_next(View v) {
		// The typed text is kept in the info before the checks, as the delivery step does.
		ski.setName(et_name.getText().toString().trim());
		ski.setMobile(et_mobile.getText().toString().trim());
		ski.setIdnum(et_idnum.getText().toString().trim());
		ski.setAddress(et_address.getText().toString().trim());
		ski.setContent(et_content.getText().toString().trim());
		// The checks run in this order and only the first failure is shown: name, mobile format,
		// id number, id photo, kitchen picture, place, address. The description may be empty.
		if (ski.getName().equals("")) {
			toast("请填写负责人姓名！");
		} else if (!Utils.isMobileNO(ski.getMobile())) {
			toast("请输入正确的手机号！");
		} else if (ski.getIdnum().equals("")) {
			toast("请填写身份证号码！");
		} else if (ski.getIdnumbmp() == null) {
			toast("请上传身份证照片！");
		} else if (ski.getLogobmp() == null) {
			toast("请上传厨房图片！");
		} else if (ski.getLat().equals("")) {
			toast("请选择厨房位置！");
		} else if (ski.getAddress().equals("")) {
			toast("请填写厨房详细地址！");
		} else if (shopid > 0) {
			LoadDialog.show(mycontext);
			new Thread(new SaveThread()).start();
		} else {
			ChangeActivityFunc.enter_activity_slide(this, ActivitySellerDeliver.class);
		}
	}

	/**
	 * Sends the info with its pictures to shop_apply.php, as the application's last step does
	 * for an applicant; for the seller's kitchen it stores the new info.
	 */
	class SaveThread implements Runnable {
		public void run() {
			try {
				LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
				params.put("session_mid", UserInstance.session_mid);
				params.put("session_mtoken", UserInstance.session_mtoken);
				// shopid is sent as text, and it is above 0 here because handle_next starts this
				// thread only in that case.
				params.put("shopid", shopid + "");
				params.put("action", "apply");
				params.put("name", ski.getName());
				params.put("mobile", ski.getMobile());
				params.put("idnum", ski.getIdnum());
				params.put("pid", ski.getPid());
				params.put("cid", ski.getCid());
				params.put("ctid", ski.getCtid());
				params.put("address", ski.getAddress());
				params.put("content", ski.getContent());
				params.put("lng", ski.getLng());
				params.put("lat", ski.getLat());
				LinkedHashMap<String, ArrayList<Bitmap>> bitmaps = new LinkedHashMap<String, ArrayList<Bitmap>>();
				ArrayList<Bitmap> logo = new ArrayList<Bitmap>();
				logo.add(ski.getLogobmp());
				// Each single picture is sent as a one-item list under an array-style field name,
				// the form CallApiMutiBitmap takes.
				bitmaps.put("logo[]", logo);
				ArrayList<Bitmap> idnumpic = new ArrayList<Bitmap>();
				idnumpic.add(ski.getIdnumbmp());
				bitmaps.put("idnumpic[]", idnumpic);
				// photo[] is left out when there are no kitchen photos; otherwise the photos are
				// copied into a new list for the upload.
				if (ski.getAttachbmps().size() > 0) {
					bitmaps.put("photo[]", new ArrayList<Bitmap>(ski.getAttachbmps()));
				}
				String ret = api.CallApiMutiBitmap("shop_apply.php", params, bitmaps);
				Message message = new Message();
				message.what = 1;
				Bundle bu = new Bundle();
				bu.putString("MESSAGE_DATA", ret);
				message.setData(bu);
				mycontext.SaveHandler.sendMessage(message);
			} catch (Exception e) {
				Message message = new Message();
				message.what = 0;
				Bundle bu = new Bundle();
				bu.putString("MESSAGE_DATA", getString(R.string.internet_fault));
				message.setData(bu);
				mycontext.SaveHandler.sendMessage(message);
			}
		}
	}

	Handler SaveHandler = new Handler() {
		public void handleMessage(Message msg) {
			LoadDialog.dismiss();
			// what 0 carries the network fault text, and what 1 carries the raw server answer.
			if (msg.what == 0) {
				toast(msg.getData().getString("MESSAGE_DATA"));
				return;
			}
			try {
				CommonResponse cr = CommonResponse.getResponseFromJson(msg.getData().getString("MESSAGE_DATA"));
				// The server's message is shown whether or not the call succeeded; only success
				// closes the screen.
				toast(cr.getMessage());
				if (cr.getSuccess().equals("true")) {
					ChangeActivityFunc.exit_activity_slide(mycontext);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};
}
