/*
 * Lets a signed-in user view and edit their profile, change the portrait, and log out. findview
 * and initview run once from onCreate, fill the sex and vocation spinners from DataCenter's code
 * tables, and onResume refreshes every field from the static UserInstance. Each network call runs
 * on a new Thread and reports back through its own Handler, which runs on the main thread, updates
 * UserInstance and then the UI. The portrait change is a chain of startActivityForResult calls:
 * pick or shoot a photo, crop it through resizeImage, then decode the crop in showResizeImage and
 * upload it.
 */
package com.zc.tanchi1.view;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.zc.tanchi1.DataCenter.ConstantGloble;
import com.zc.tanchi1.DataCenter.DataCenter;
import com.zc.tanchi1.R;
import com.zc.tanchi1.common.CommonResponse;
import com.zc.tanchi1.common.User;
import com.zc.tanchi1.tools.ChangeActivityFunc;
import com.zc.tanchi1.tools.DeviceUuidFactory;
import com.zc.tanchi1.tools.LoadDialog;
import com.zc.tanchi1.tools.UserInstance;
import com.zc.tanchi1.uitls.Utils;
import com.zc.tanchi1.v2.view.main.MainTabActivity;
import com.zc.tanchi1.widgets.DateSelecter;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Type;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

@SuppressLint("NewApi")
public class ActivityPersonalMyInfo extends MyBaseActivity {
	/**
	 * Explicit reference to the activity, used where an inner Runnable or Handler needs the outer
	 * instance as a Context.
	 */
	ActivityPersonalMyInfo mycontext = this;
	private ImageLoader imageLoader;

	// 换头像部分
	private Bitmap personal_photo;
	/**
	 * The camera writes its full-size shot to this file in the external storage root; getImageUri
	 * builds the same path again when the camera result arrives.
	 */
	private static final String IMAGE_FILE_NAME = "personal.jpg";
	private DateSelecter dateSelecter;
	private TextView et_birth;
	private TextView et_sex;
	private EditText et_user_name;
	private EditText et_sign;

	private RelativeLayout rl_getphoto_mode;
	private Spinner spinner_sex;

	/**
	 * Adapter over sex_data, built in initview after initData has filled that list.
	 */
	private ArrayAdapter<CharSequence> sexAdapter = null;
	/**
	 * Display names only, in the same order as the entries of sex_mapList, so a spinner position
	 * maps to the same entry in both lists.
	 */
	private ArrayList<CharSequence> sex_data = new ArrayList<CharSequence>();
	/**
	 * Raw code-table entries, each a map with at least "name" and "codeid" keys, used by getId and
	 * getValue to convert between labels and ids.
	 */
	ArrayList<Map<String, Object>> sex_mapList = new ArrayList<Map<String, Object>>();

	private ArrayAdapter<CharSequence> vocationAdapter = null;
	private ArrayList<CharSequence> vocation_data = new ArrayList<CharSequence>();
	ArrayList<Map<String, Object>> vocation_mapList = new ArrayList<Map<String, Object>>();

	Spinner spinner_vocation;
	private TextView et_vocation;

	com.zc.tanchi1.tools.DeviceUuidFactory get_uuid;
	String verify_code; // For phone verify

	/**
	 * Request codes passed to startActivityForResult; onActivityResult switches on them to move
	 * the portrait flow to its next step.
	 */
	private static final int IMAGE_REQUEST_CODE = 0;
	private static final int CAMERA_REQUEST_CODE = 1;
	private static final int RESIZE_REQUEST_CODE = 2;

	TextView tv_name;
	TextView tv_sex;
	TextView tv_region;
	TextView tv_birth;
	TextView tv_sign;
	ImageView iv_personal_portrait;

	/**
	 * Raw reply text that LoginThread and GetPhoneVerifyThread cut their fields out of.
	 */
	String receive_dish_detail;
	EditText edittext_mobile;
	EditText editext_passwd;
	TextView textview_user_name;

	Object detail;
	/**
	 * Where the crop activity is told to write its output; set in resizeImage and read back in
	 * showResizeImage, so it must be set before a crop result arrives.
	 */
	Uri uritempFile;

	/**
	 * Weighted length: chars below 128 count 1, all others count 2. For "ab饭" this gives 1 + 1 + 2
	 * = 4; a surrogate pair counts 4, since each half is at least 128.
	 */
	int getLength(String text) {
		int count = 0;
		for (int i = 0; i < text.toCharArray().length; i++) {
			if (text.charAt(i) >= 0 && text.charAt(i) < 128) {
				count = count + 1;
			} else {
				count = count + 2;
			}
		}
		return count;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_personal_myinfo);
		dateSelecter = new DateSelecter();
		// findview must run before initview, which writes straight into the views it looks up.
		findview();
		initview();
	}

	private void findview() {
		tv_name = (TextView) findViewById(R.id.tv_name);
		et_user_name = (EditText) findViewById(R.id.et_user_name);

		tv_sign = (TextView) findViewById(R.id.tv_sign);
		et_sign = (EditText) findViewById(R.id.et_sign);

		tv_sex = (TextView) findViewById(R.id.tv_sex);
		et_sex = (TextView) findViewById(R.id.et_sex);

		tv_birth = (TextView) findViewById(R.id.tv_birth);
		et_birth = (TextView) findViewById(R.id.et_birth);

		tv_region = (TextView) findViewById(R.id.tv_region);
		et_vocation = (TextView) findViewById(R.id.et_vocation);

		iv_personal_portrait = (ImageView) findViewById(R.id.iv_personal_portrait);

		rl_getphoto_mode = (RelativeLayout) findViewById(R.id.rl_getphoto_mode);
		// The photo-source panel starts hidden; handle_selete_photo shows it and onActivityResult
		// hides it again.
		rl_getphoto_mode.setVisibility(View.GONE);

		spinner_sex = (Spinner) findViewById(R.id.spinner_sex);
		spinner_vocation = (Spinner) findViewById(R.id.spinner_vocation);

	}

	/**
	 * Binds the spinners to the code tables, then selects and shows the labels that match the ids
	 * stored in UserInstance.
	 */
	private void initview() {
		imageLoader = ImageLoader.getInstance();

		tv_sign.setText(UserInstance.sign);

		initData("sex", sex_data, sex_mapList);
		tv_birth.setText(UserInstance.birth);
		et_birth.setText(UserInstance.birth);

		sexAdapter = new ArrayAdapter<CharSequence>(this, R.layout.spinner_text,
				sex_data);
		sexAdapter.setDropDownViewResource(R.layout.spinner_checked_text);
		// 让Spinner绑定数据源
		spinner_sex.setAdapter(sexAdapter);
		// Returning false does not consume the touch, so the spinner still opens normally.
		spinner_sex.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return false;
			}
		});

		// Mirrors the picked label into et_sex; UploadInfoThread later turns that label back into
		// an id with getId.
		spinner_sex.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				String name = String.valueOf(parent.getItemAtPosition(position));
				et_sex.setText(name);
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});

		initData("vocation", vocation_data, vocation_mapList);
		vocationAdapter = new ArrayAdapter<CharSequence>(this, R.layout.spinner_text,
				vocation_data);
		vocationAdapter.setDropDownViewResource(R.layout.spinner_checked_text);
		// 让Spinner绑定数据源
		spinner_vocation.setAdapter(vocationAdapter);
		spinner_vocation.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				String name = String.valueOf(parent.getItemAtPosition(position));
				et_vocation.setText(name);
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});

		// Runs after the adapters are set. The stored id becomes a label through getValue, and the
		// label's index in the display list gives the spinner position.
		spinner_sex.setSelection(sex_data.indexOf(getValue(
				api.formatId(UserInstance.gender), sex_mapList)));
		spinner_vocation.setSelection(vocation_data.indexOf(getValue(
				api.formatId(UserInstance.vocation), vocation_mapList)));

		// Written here as well as through the selection listener, because the listener fires
		// asynchronously after layout.
		tv_sex.setText(getValue(api.formatId(UserInstance.gender), sex_mapList));
		et_sex.setText(getValue(api.formatId(UserInstance.gender), sex_mapList));
		et_vocation.setText(getValue(api.formatId(UserInstance.vocation),
				vocation_mapList));
	}

	/**
	 * Reverse of getValue: scans each entry for its "name" and "codeid" and returns the formatted
	 * id of the first entry whose name equals value.
	 */
	private String getId(String value, List<Map<String, Object>> mapList) {
		for (Map<String, Object> map : mapList) {
			String id = "";
			String name = "";

			Iterator<Map.Entry<String, Object>> iterator = map.entrySet()
					.iterator();
			Map.Entry<String, Object> mapdetail;
			while (iterator.hasNext()) {
				mapdetail = iterator.next();
				if (mapdetail.getKey().equals("name")) {
					name = mapdetail.getValue().toString();
				}

				if (mapdetail.getKey().equals("codeid")) {
					id = api.formatId(mapdetail.getValue().toString());
				}
			}
			// Name is reset to "" for every entry, so an entry without a "name" key only matches
			// an empty value.
			if (value.equals(name) || value == name) {
				return id;
			}
		}
		// With no matching label the id "1" is returned, so the upload always sends some id.
		return "1";
	}

	/**
	 * Returns the "name" of the first entry whose formatted "codeid" equals value; both sides go
	 * through api.formatId, so ids compare in the same form.
	 */
	private String getValue(String value, List<Map<String, Object>> mapList) {
		for (Map<String, Object> map : mapList) {
			String id = "";
			String name = "";

			Iterator<Map.Entry<String, Object>> iterator = map.entrySet()
					.iterator();
			Map.Entry<String, Object> mapdetail;
			while (iterator.hasNext()) {
				mapdetail = iterator.next();
				if (mapdetail.getKey().equals("name")) {
					name = mapdetail.getValue().toString();
				}

				if (mapdetail.getKey().equals("codeid")) {
					id = api.formatId(mapdetail.getValue().toString());
				}
			}
			if (value.equals(id)) {
				return name;
			}
		}
		// Fixed fallback label returned when no entry has the given id.
		return "未知";
	}

	/**
	 * Fills dataList with the "name" of each entry in the DataCenter table under key, and appends
	 * the raw entries to mapList.
	 */
	private void initData(String key, ArrayList<CharSequence> dataList,
			ArrayList<Map<String, Object>> mapList) {
		// Only dataList is cleared; mapList is appended to, so each list pair is filled once, from
		// initview.
		dataList.clear();
		try {
			ArrayList<Map<String, Object>> mainList = (ArrayList<Map<String, Object>>) DataCenter
					.getInstance().getMainclass().get(key);
			// If the key has no table, addAll throws on null, the catch swallows it, and both
			// lists stay empty, so the spinners show no choices and getValue returns its fallback.
			mapList.addAll(mainList);

			if (mapList != null) {
				for (Map<String, Object> map : mapList) {
					Iterator<Map.Entry<String, Object>> iterator = map.entrySet()
							.iterator();
					Map.Entry<String, Object> mapdetail;
					while (iterator.hasNext()) {
						mapdetail = iterator.next();
						if (mapdetail.getKey().equals("name")) {
							dataList.add((String) mapdetail.getValue());
						}
					}
				}
			}
		} catch (Exception ex) {

		}
	}

	/**
	 * Opens the date picker seeded with the current text; DateSelecter writes the chosen date back
	 * into et_birth.
	 */
	public void select_birth(View v) {
		dateSelecter.createDateSelecter(this, et_birth, et_birth.getText().toString());
	}

	public void select_sex(View v) {
		spinner_sex.performClick();
	}

	public void select_vocation(View v) {
		spinner_vocation.performClick();
	}

	public void handle_change_personal_info(View v) {
		ChangeActivityFunc.enter_activity_slide(this,
				ActivityPersonalChangeInfo.class);
	}

	public void handle_change_passwd(View v) {
		ChangeActivityFunc.enter_activity_slide(this,
				ActivityPersonalChangePasswd.class);
	}

	/**
	 * Validates the trimmed nickname and signature with getLength before uploading: a limit of 15
	 * for the name and 31 for the signature.
	 */
	public void handle_save(View v) {
		String name = et_user_name.getText().toString().trim();
		String sign = et_sign.getText().toString().trim();

		// Example: seven Chinese characters weigh 14 and pass, eight weigh 16 and are rejected
		// with the weight shown in the toast.
		if (getLength(name) > 15) {
			toast("昵称的长度超过限制！" + getLength(name));
		} else if (getLength(sign) > 31) {
			toast("签名的长度超过限制！" + getLength(sign));
		} else {
			// UploadInfoThread reads the edit fields itself, so nothing is handed over here.
			new Thread(new UploadInfoThread()).start();
		}
	}

	/**
	 * Shows the photo-source panel and slides it up 300 pixels into place over 450 ms.
	 */
	public void handle_selete_photo(View v) {
		rl_getphoto_mode.setVisibility(View.VISIBLE);
		AnimationSet animationSet = new AnimationSet(true);
		TranslateAnimation translateAnimation = new TranslateAnimation(0, 0,
				300, 0);
		translateAnimation.setDuration(450);
		animationSet.addAnimation(translateAnimation);
		rl_getphoto_mode.startAnimation(animationSet);
	}

	/**
	 * Starts the camera only when external storage is mounted, since the shot is written to
	 * IMAGE_FILE_NAME there.
	 */
	public void handle_camera(View v) {
		if (isSdcardExisting()) {
			Intent cameraIntent = new Intent(
					"android.media.action.IMAGE_CAPTURE");
			// With EXTRA_OUTPUT set, the camera saves to the file instead of returning a
			// thumbnail, which is why the result handler reads from getImageUri.
			cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, getImageUri());
			cameraIntent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 0);
			startActivityForResult(cameraIntent, CAMERA_REQUEST_CODE);
		} else {
			Toast.makeText(v.getContext(), "请插入sd卡", Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Any app that can open an image may answer; the returned content Uri is turned into a file
	 * path in onActivityResult.
	 */
	public void handle_photo_album(View v) {
		Intent galleryIntent = new Intent(Intent.ACTION_GET_CONTENT);
		galleryIntent.addCategory(Intent.CATEGORY_OPENABLE);
		galleryIntent.setType("image/*");
		startActivityForResult(galleryIntent, IMAGE_REQUEST_CODE);
	}

	private boolean isSdcardExisting() {
		final String state = Environment.getExternalStorageState();
		if (state.equals(Environment.MEDIA_MOUNTED)) {
			return true;
		}
		return false;
	}

	/**
	 * Clears the stored phone number and shows the progress dialog, which logoutHandler dismisses
	 * when LogoutThread reports back.
	 */
	public void handle_exit_login(View v) {
		ActivityRegister.phonenumber = "";
		LoadDialog.show(mycontext);
		new Thread(new LogoutThread()).start();
	}

	/**
	 * Same location the camera was told to write to, so calling this again finds the shot.
	 */
	private Uri getImageUri() {
		return Uri.fromFile(new File(Environment.getExternalStorageDirectory(),
				IMAGE_FILE_NAME));
	}

	/**
	 * Decodes the cropped file from uritempFile, not from the result Intent, shows it, keeps it in
	 * personal_photo and starts the upload.
	 */
	private void showResizeImage(Intent data) {
		Bundle extras = data.getExtras();
		try {
			// The finally closes the stream even when decoding throws; an IOException from opening
			// or closing is only logged and no upload starts.
			InputStream in = getContentResolver().openInputStream(uritempFile);
			Bitmap photo;
			try {
				photo = BitmapFactory.decodeStream(in);
			} finally {
				in.close();
			}
			personal_photo = photo;
			iv_personal_portrait.setImageBitmap(photo);
			// The upload thread reads personal_photo, so it has to be assigned before the thread
			// starts.
			new Thread(new UploadImageThread()).start();

		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onResume() {
		// Fields are refreshed only for a signed-in user, recognized by a non-empty user_id, so
		// edits made in other screens show up on return.
		if (UserInstance.user_id.length() > 0) {
			if (UserInstance.portrait.length() > 0) {
				imageLoader.displayImage(
						api.getSmall(UserInstance.portrait),
						iv_personal_portrait);
			}

			// With no nickname the title falls back to the phone field.
			if (UserInstance.nick_name.length() > 0) {
				tv_name.setText(UserInstance.nick_name);
				et_user_name.setText(UserInstance.nick_name);
			} else {
				tv_name.setText(UserInstance.photo_mob);
			}

			if (UserInstance.photo_mob.length() > 0) {
			}

			tv_sex.setText(getValue(api.formatId(UserInstance.gender),
					sex_mapList));
			et_sex.setText(getValue(api.formatId(UserInstance.gender),
					sex_mapList));
			tv_birth.setText(UserInstance.birth);
			et_birth.setText(UserInstance.birth);
			tv_region.setText(UserInstance.address);
			tv_sign.setText(UserInstance.sign);
			et_sign.setText(UserInstance.sign);
			et_vocation.setText(getValue(api.formatId(UserInstance.vocation),
					vocation_mapList));
		}

		super.onResume();
	}

	/**
	 * Sends the image to the system crop activity as a 1:1 square scaled to 150 x 150 pixels,
	 * written as a JPEG to small.jpg in external storage.
	 */
	public void resizeImage(Uri uri) {
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", 150);
		intent.putExtra("outputY", 150);
		intent.putExtra("noFaceDetection", true); // no face detection

		// Saved in a field because the crop result is read from this file in showResizeImage, not
		// from the returned Intent.
		uritempFile = Uri
				.parse("file:///"
						+ Environment.getExternalStorageDirectory().getPath()
						+ "/small.jpg");
		intent.putExtra(MediaStore.EXTRA_OUTPUT, uritempFile);
		intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
		startActivityForResult(intent, RESIZE_REQUEST_CODE);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The panel is hidden on every result, cancelled or not, before the result code is
		// checked.
		rl_getphoto_mode.setVisibility(View.GONE);
		if (resultCode != RESULT_OK) {
			return;
		}
		switch (requestCode) {
		case IMAGE_REQUEST_CODE:
			// Gallery result: the content Uri is resolved to a file path with Utils.getPath and
			// rewrapped as a file Uri for the crop step.
			Uri uri = data.getData();
			String filepath = Utils.getPath(mycontext, uri);
			File file = new File(filepath);
			Uri fileuri = Uri.fromFile(file);
			resizeImage(fileuri);
			break;

		// Camera result: the shot is in the file from getImageUri, so it is cropped from there if
		// storage is still mounted.
		case CAMERA_REQUEST_CODE:
			if (isSdcardExisting()) {
				resizeImage(getImageUri());
			} else {
				Toast.makeText(mycontext, "未找到存储卡，无法存储照片！", Toast.LENGTH_LONG)
						.show();
			}
			break;

		// Crop result: the last step, which decodes and uploads the image.
		case RESIZE_REQUEST_CODE:
			if (data != null) {
				showResizeImage(data);
			}
			break;
		default:
			break;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

	}

	/**
	 * Cuts the result code out of receive_dish_detail and posts success, the server message, or
	 * the network-fault text to LoginResultHandler.
	 */
	class LoginThread implements Runnable {
		@Override
		public void run() {
			get_uuid = new DeviceUuidFactory(ActivityPersonalMyInfo.this);
			try {
				// Parse
				int posi1, posi2;

				// result_code
				posi1 = receive_dish_detail.indexOf("result");
				posi2 = receive_dish_detail.indexOf("/result");
				// Takes the text between the tag names, skipping one character on each side. For
				// "<result>0</result>": posi1 = 1, posi2 = 10, so substring(8, 9) gives "0".
				String result_code = receive_dish_detail.substring("result"
						.length() + posi1 + 1, posi2 - 1);

				// Only the exact code "0" counts as success; any other code makes the thread pull
				// out the message field the same way.
				if (result_code.compareTo("0") == 0) {
					Message message = new Message();
					message.what = REGISTER_SUCCESS;
					LoginResultHandler.sendMessage(message);
				} else {
					// failed message
					posi1 = receive_dish_detail.indexOf("message");
					posi2 = receive_dish_detail.indexOf("/message");
					String output_message = receive_dish_detail.substring(
							"message".length() + posi1 + 1, posi2 - 1);

					Message message = new Message();
					message.what = REGISTER_ERROR;
					Bundle bu = new Bundle();
					bu.putString("MESSAGE", output_message);
					message.setData(bu);
					LoginResultHandler.sendMessage(message);
				}

			} catch (Exception e) {
				// Any exception, including a substring range error when a tag is missing, is
				// reported as a network fault.
				Message message = new Message();
				message.what = REGISTER_INTERNET_FAULT;
				Bundle bu = new Bundle();
				bu.putString("MESSAGE", getString(R.string.internet_fault));
				message.setData(bu);
				LoginResultHandler.sendMessage(message);
			}
		}
	}

	/**
	 * These share values with the GETVERIFY and LOGOUT constants; that is harmless because each
	 * set is read only by its own Handler.
	 */
	final private int REGISTER_SUCCESS = 0x1001;
	final private int REGISTER_ERROR = 0x1002;
	final private int REGISTER_INTERNET_FAULT = 0x1003;
	/**
	 * Created on the main thread, so it runs there and can show toasts for the worker's result.
	 */
	Handler LoginResultHandler = new Handler() {
		public void handleMessage(final Message msg) {
			Bundle b;
			switch (msg.what) {
			case REGISTER_SUCCESS:
				toast("登录成功！");
				break;
			case REGISTER_ERROR:
				b = msg.getData();
				toast(b.getString("MESSAGE"));
				break;
			case REGISTER_INTERNET_FAULT:
				b = msg.getData();
				toast(b.getString("MESSAGE"));
				break;
			}
			super.handleMessage(msg);
		}
	};

	/**
	 * Same parsing as LoginThread, but on success it also takes the "code" field into verify_code
	 * before posting.
	 */
	class GetPhoneVerifyThread implements Runnable {
		public void run() {
			get_uuid = new DeviceUuidFactory(ActivityPersonalMyInfo.this);
			try {
				edittext_mobile.getText().toString();
				editext_passwd.getText().toString();

				// Parse
				int posi1, posi2;

				posi1 = receive_dish_detail.indexOf("result");
				posi2 = receive_dish_detail.indexOf("/result");
				String result_code = receive_dish_detail.substring("result"
						.length() + posi1 + 1, posi2 - 1);

				if (result_code.compareTo("0") == 0) {
					posi1 = receive_dish_detail.indexOf("code");
					posi2 = receive_dish_detail.indexOf("/code");
					String output_message = receive_dish_detail.substring(
							"code".length() + posi1 + 1, posi2 - 1);
					// Written from the worker thread; the handler only toasts and does not read
					// it.
					verify_code = output_message;

					Message message = new Message();
					message.what = GETVERIFY_SUCCESS;
					GetPhoneVerifyResultHandler.sendMessage(message);
				} else {
					// failed message
					posi1 = receive_dish_detail.indexOf("message");
					posi2 = receive_dish_detail.indexOf("/message");
					String output_message = receive_dish_detail.substring(
							"message".length() + posi1 + 1, posi2 - 1);

					Message message = new Message();
					message.what = GETVERIFY_ERROR;
					Bundle bu = new Bundle();
					bu.putString("MESSAGE", output_message);
					message.setData(bu);
					GetPhoneVerifyResultHandler.sendMessage(message);
				}

			} catch (Exception e) {
				Message message = new Message();
				message.what = GETVERIFY_INTERNET_FAULT;
				Bundle bu = new Bundle();
				bu.putString("MESSAGE", getString(R.string.internet_fault));
				message.setData(bu);
				GetPhoneVerifyResultHandler.sendMessage(message);
				e.printStackTrace();
			}
		}
	}

	/**
	 * Values read only by GetPhoneVerifyResultHandler.
	 */
	final private int GETVERIFY_SUCCESS = 0x1001;
	final private int GETVERIFY_ERROR = 0x1002;
	final private int GETVERIFY_INTERNET_FAULT = 0x1003;
	Handler GetPhoneVerifyResultHandler = new Handler() {
		public void handleMessage(final Message msg) {
			Bundle b;
			switch (msg.what) {
			case GETVERIFY_SUCCESS:
				toast("验证码发送成功！");
				break;
			case GETVERIFY_ERROR:
				b = msg.getData();
				toast(b.getString("MESSAGE"));
				break;
			case GETVERIFY_INTERNET_FAULT:
				b = msg.getData();
				toast(b.getString("MESSAGE"));
				break;
			}
			super.handleMessage(msg);
		}
	};

	/**
	 * Sends the edited profile to memberedit.php, converting the sex and vocation labels back to
	 * ids with getId and URL-encoding the free-text fields.
	 */
	class UploadInfoThread implements Runnable {
		@Override
		public void run() {
			try {

				String name = et_user_name.getText().toString();
				String sex = et_sex.getText().toString();
				String birth = et_birth.getText().toString();
				String vocation = et_vocation.getText().toString();
				String sign = et_sign.getText().toString();

				String method = "memberedit.php";
				LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
				// Every call carries the session id and token from UserInstance.
				params.put("session_mid", UserInstance.session_mid);
				params.put("session_mtoken", UserInstance.session_mtoken);
				params.put("nick", URLEncoder.encode(name.trim()));
				params.put("sex", getId(sex, sex_mapList));
				params.put("birthday", URLEncoder.encode(birth.trim()));
				params.put("vocation", getId(vocation, vocation_mapList));
				params.put("sign", URLEncoder.encode(sign.trim()));

				// UserInstance is updated before the request, so local values change even if the
				// call fails; birth is stored untrimmed.
				UserInstance.nick_name = name.trim();
				UserInstance.sign = sign.trim();
				UserInstance.gender = getId(sex, sex_mapList);
				UserInstance.vocation = getId(vocation, vocation_mapList);
				UserInstance.birth = birth;

				// The raw reply is passed on unparsed; whether it succeeded is decided in
				// uploadInfoResultHandler.
				String ret = api.CallApi(method, params);
				if (ConstantGloble.isdebug) {
					Log.d("debug", this.getClass().getName() + "\t" + method
							+ "\t" + ret);
				}

				// Posted even for a server-side failure; only an exception takes the fault path.
				Message message = new Message();
				message.what = UPDATE_INFO_SUCCESS;
				Bundle bu = new Bundle();
				bu.putString("MESSAGE_DATA", ret);
				message.setData(bu);
				uploadInfoResultHandler.sendMessage(message);

			} catch (Exception e) {
				e.printStackTrace();
				Message message = new Message();
				message.what = UPDATE_INFO_INTERNET_FAULT;
				Bundle bu = new Bundle();
				bu.putString("MESSAGE_DATA", getString(R.string.internet_fault));
				message.setData(bu);
				uploadInfoResultHandler.sendMessage(message);
			}
		}
	}

	/**
	 * Read only by uploadInfoResultHandler.
	 */
	final private int UPDATE_INFO_SUCCESS = 0x1011;
	final private int UPDATE_INFO_ERROR = 0x1012;
	final private int UPDATE_INFO_INTERNET_FAULT = 0x1013;
	/**
	 * Dismisses the progress dialog, then either toasts the fault text or parses the reply.
	 */
	Handler uploadInfoResultHandler = new Handler() {
		public void handleMessage(final Message msg) {
			LoadDialog.dismiss();
			if (msg.what == UPDATE_INFO_INTERNET_FAULT) {
				toast(msg.getData().getString("MESSAGE_DATA"));
			} else {
				try {
					String getdata = msg.getData().getString("MESSAGE_DATA");

					CommonResponse cr = CommonResponse
							.getResponseFromJson(getdata);
					// On success the server's copy of the profile overwrites UserInstance, is
					// saved, and the screen closes through handle_back. On failure, or a parse
					// error, nothing is shown.
					if (cr.getSuccess().equals("true")) {
						try {
							Type type = new TypeToken<User>() {
							}.getType();
							User user = cr.getDataFromJson(type);

							UserInstance.nick_name = user.getNick();
							UserInstance.sign = user.getSign();
							UserInstance.gender = user.getSex();
							UserInstance.vocation = user.getVocation();
							UserInstance.birth = user.getBirthday();
							UserInstance.saveUser(mycontext);

							// Passing null is accepted here because the view argument is not
							// needed to go back.
							handle_back(null);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				} catch (Exception ex) {
				}
				super.handleMessage(msg);
			}
		}
	};

	/**
	 * Uploads personal_photo as the "memberface" part of a multipart call to faceupload.php.
	 */
	class UploadImageThread implements Runnable {
		public String image_path = "";

		@Override
		public void run() {
			try {
				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				personal_photo.compress(Bitmap.CompressFormat.JPEG, 90, baos);

				String method = "faceupload.php";
				LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
				params.put("session_mid", UserInstance.session_mid);
				params.put("session_mtoken", UserInstance.session_mtoken);

				LinkedHashMap<String, Bitmap> FileContent = new LinkedHashMap<String, Bitmap>();
				FileContent.put("memberface", personal_photo);

				// CallApiBitmap gets the Bitmap map itself and encodes it for the request.
				String ret = api.CallApiBitmap(method, params, FileContent);
				Message message = new Message();
				message.what = UPDATE_IMAGE_SUCCESS;
				Bundle bu = new Bundle();
				bu.putString("MESSAGE_DATA", ret);
				message.setData(bu);
				uploadImageResultHandler.sendMessage(message);

			} catch (Exception e) {
				e.printStackTrace();
				Message message = new Message();
				message.what = UPDATE_IMAGE_INTERNET_FAULT;
				Bundle bu = new Bundle();
				bu.putString("MESSAGE_DATA", getString(R.string.internet_fault));
				message.setData(bu);
				uploadImageResultHandler.sendMessage(message);
			}
		}
	}

	/**
	 * Read only by uploadImageResultHandler.
	 */
	final private int UPDATE_IMAGE_SUCCESS = 0x1211;
	final private int UPDATE_IMAGE_ERROR = 0x1212;
	final private int UPDATE_IMAGE_INTERNET_FAULT = 0x1213;
	/**
	 * Parses the upload reply; on success it stores the new portrait path and reloads the small
	 * version into the image view.
	 */
	Handler uploadImageResultHandler = new Handler() {
		public void handleMessage(final Message msg) {
			LoadDialog.dismiss();

			String getdata = msg.getData().getString("MESSAGE_DATA");
			if (msg.what == UPDATE_IMAGE_INTERNET_FAULT) {
				toast(msg.getData().getString("MESSAGE_DATA"));
			} else {
				try {
					CommonResponse cr = CommonResponse
							.getResponseFromJson(getdata);
					if (cr.getSuccess().equals("true")) {
						Type type = new TypeToken<User>() {
						}.getType();
						User user = cr.getDataFromJson(type);
						// The portrait path comes from the server reply, not the local bitmap, so
						// later screens load the stored copy.
						UserInstance.portrait = user.getFace();
						imageLoader.displayImage(
								api.getSmall(UserInstance.portrait),
								iv_personal_portrait);
						toast("头像上传成功");
					} else {
						toast(cr.getMessage());
					}
				} catch (Exception ex) {
					toast("头像上传失败");
				}
				super.handleMessage(msg);
			}
		}
	};

	/**
	 * Calls logout.php with the session pair and posts the raw reply or the fault text to
	 * logoutHandler.
	 */
	class LogoutThread implements Runnable {
		@Override
		public void run() {
			try {
				String method = "logout.php";
				LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
				params.put("session_mid", UserInstance.session_mid);
				params.put("session_mtoken", UserInstance.session_mtoken);

				String ret = api.CallApi(method, params);

				Message message = new Message();
				message.what = LOGOUT_SUCCESS;
				Bundle bu = new Bundle();
				bu.putString("MESSAGE_DATA", ret);
				message.setData(bu);
				// Goes through mycontext because the handler is a field of the outer activity.
				mycontext.logoutHandler.sendMessage(message);

			} catch (Exception e) {
				Message message = new Message();
				message.what = LOGOUT_INTERNET_FAULT;
				Bundle bu = new Bundle();
				bu.putString("MESSAGE_DATA", getString(R.string.internet_fault));
				message.setData(bu);
				mycontext.logoutHandler.sendMessage(message);
			}
		}
	}

	/**
	 * Same values as the REGISTER set; logoutHandler only ever gets messages from LogoutThread.
	 */
	final private int LOGOUT_SUCCESS = 0x1001;
	final private int LOGOUT_ERROR = 0x1002;
	final private int LOGOUT_INTERNET_FAULT = 0x1003;
	/**
	 * Both server outcomes clear the stored user and leave for MainTabActivity; only a network
	 * fault keeps the user signed in, with a toast.
	 */
	Handler logoutHandler = new Handler() {
		public void handleMessage(final Message msg) {
			try {
				LoadDialog.dismiss();
				if (msg.what == LOGOUT_INTERNET_FAULT) {
					toast(msg.getData().getString("MESSAGE_DATA"));
				} else {
					String getdata = msg.getData().getString("MESSAGE_DATA");
					CommonResponse cr = CommonResponse
							.getResponseFromJson(getdata);
					// A true success shows a confirmation; otherwise the server's message is shown
					// and the local sign-out still happens.
					if (cr.getSuccess().equals("true")) {
						toast("已登出");
						UserInstance.clearUser(ActivityPersonalMyInfo.this);
						ChangeActivityFunc
								.exit_activity_slide_to_new_activity(
										ActivityPersonalMyInfo.this,
										MainTabActivity.class);

					} else {
						toast(cr.getMessage());
						UserInstance.clearUser(ActivityPersonalMyInfo.this);
						ChangeActivityFunc
								.exit_activity_slide_to_new_activity(
										ActivityPersonalMyInfo.this,
										MainTabActivity.class);
					}
					super.handleMessage(msg);
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	};
}
