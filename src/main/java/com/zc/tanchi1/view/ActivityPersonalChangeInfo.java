/*
 * Lets a signed-in user edit their profile (nickname, sex, birthday, vocation, signature) and
 * replace their portrait. onCreate finds the views, fills the fields from the cached UserInstance
 * values, and fills the sex and vocation spinners from DataCenter category lists whose entries
 * pair a display name with a codeid. Saving runs UploadInfoThread off the UI thread, which posts a
 * Message to uploadInfoResultHandler carrying either the raw response or an error text under
 * MESSAGE_DATA. On success, the returned User is copied back into UserInstance. Portrait changes
 * go from camera or gallery to a crop step and then to UploadImageThread, chained by request codes
 * in onActivityResult.
 */
package com.zc.tanchi1.view;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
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
import com.zc.tanchi1.tools.LoadDialog;
import com.zc.tanchi1.tools.UserInstance;
import com.zc.tanchi1.v2.view.main.MainTabActivity;
import com.zc.tanchi1.widgets.DateSelecter;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.lang.reflect.Type;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ActivityPersonalChangeInfo extends MyBaseActivity {
	ActivityPersonalChangeInfo mycontext = this;
	EditText et_name, et_sex, et_vocation,et_birth, editext_passwd, edittext_mobile,et_sign;
	Spinner spinner_sex, spinner_vocation;
	ImageView iv_personal_portrait;
	private ImageLoader imageLoader;
	String verify_code;
	Bitmap bitmap;
	File file;
	private ArrayAdapter<CharSequence> sexAdapter = null;
	private ArrayList<CharSequence> sex_data = new ArrayList<CharSequence>();
	private ArrayAdapter<CharSequence> vocationAdapter = null;
	private ArrayList<CharSequence> vocation_data = new ArrayList<CharSequence>();
	ArrayList<Map<String, Object>> sex_mapList = new ArrayList<Map<String, Object>>();
	ArrayList<Map<String, Object>> vocation_mapList = new ArrayList<Map<String, Object>>();
	String class_id = "";
	private final int UPDATE_INFO_SUCCESS = 0x1011;
	private final int UPDATE_INFO_ERROR = 0x1012;
	private final int UPDATE_INFO_INTERNET_FAULT = 0x1013;
	/**
	 * Runs on the thread that created the activity, so views and toasts are touched here rather
	 * than in UploadInfoThread. Only the internet-fault code is checked, so any other what value,
	 * including UPDATE_INFO_SUCCESS, is parsed as a JSON response whose success field is compared
	 * to the string "true".
	 */
	Handler uploadInfoResultHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			LoadDialog.dismiss();
			if (msg.what == UPDATE_INFO_INTERNET_FAULT) {// 网络不给力
				String getdata = msg.getData().getString("MESSAGE_DATA");
				toast(getdata);
			} else {
				try {
					String getdata = msg.getData().getString("MESSAGE_DATA");
					CommonResponse cr = CommonResponse
							.getResponseFromJson(getdata);
					if (cr.getSuccess().equals("true")) {
						try {
							 Type type = new TypeToken<User>() {
							 }.getType();
							 // The response data is deserialized into User through a Gson
							 // TypeToken. Its fields overwrite the cached profile and are
							 // persisted with saveUser before handle_back is called, so a failure
							 // while reading it keeps this screen open and shows no message.
							 User user = cr
							 .getDataFromJson(type);
							 UserInstance.nick_name = user.getNick();
							 UserInstance.sign = user.getSign();
							 UserInstance.gender = user.getSex();
							 UserInstance.vocation = user.getVocation();
							 UserInstance.birth = user.getBirthday();
							 UserInstance.saveUser(mycontext);
							handle_back(null);
						} catch (Exception ex) {
							ex.printStackTrace();
						}
					} else {
						toast(cr.getMessage());
					}
				} catch (Exception ex) {
					ex.printStackTrace();
				}
				super.handleMessage(msg);
			}
		}
	};
	int updata_image_count = 0;
	private final int UPDATE_IMAGE_SUCCESS = 0x1211;
	private final int UPDATE_IMAGE_ERROR = 0x1212;
	private final int UPDATE_IMAGE_INTERNET_FAULT = 0x1213;
	/**
	 * A success response only shows a toast and leaves UserInstance.portrait unchanged. A response
	 * that fails to parse is dropped without any message.
	 */
	Handler uploadImageResultHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			updata_image_count++;
			LoadDialog.dismiss();
			String getdata = msg.getData().getString("MESSAGE_DATA");
			if (msg.what == UPDATE_IMAGE_INTERNET_FAULT) {// 网络不给力
				String getdata2 = msg.getData().getString("MESSAGE_DATA");
				toast(getdata2);
			} else {
				try {
					CommonResponse cr = CommonResponse
							.getResponseFromJson(getdata);
					if (cr.getSuccess().equals("true")) {
						toast("头像上传成功");
					} else {
						toast(cr.getMessage());
					}
				} catch (Exception ex) {
				}
				super.handleMessage(msg);
			}
		}
	};

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_personal_change_info);
		findview();
		initview();
	}

	private void findview() {
		et_name = (EditText) findViewById(R.id.et_name);
		et_sex = (EditText) findViewById(R.id.et_sex);
		spinner_sex = (Spinner) findViewById(R.id.spinner_sex);
		et_birth = (EditText) findViewById(R.id.et_birth);
		et_vocation = (EditText) findViewById(R.id.et_vocation);
		spinner_vocation = (Spinner) findViewById(R.id.spinner_vocation);
		et_sign = (EditText) findViewById(R.id.et_sign);
		iv_personal_portrait=(ImageView) findViewById(R.id.iv_personal_portrait);
		rl_getphoto_mode = (RelativeLayout) findViewById(R.id.rl_getphoto_mode);
	}

	private void initview() {
		dateSelecter=new DateSelecter();
		imageLoader = ImageLoader.getInstance();	
		// Fields are prefilled only when a user id is cached. Empty cached values leave the
		// layout's text, except the signature, which is set whenever a user id exists.
		if (UserInstance.user_id.length() > 0){
			if(UserInstance.portrait.length()>0)
				imageLoader.displayImage(api.getSmall(UserInstance.portrait),iv_personal_portrait);			
			if(UserInstance.nick_name.length()>0)
				et_name.setText(UserInstance.nick_name);
			if(UserInstance.gender.length()>0)
				et_sex.setText(UserInstance.gender);
			if(UserInstance.birth.length()>0)
				et_birth.setText(UserInstance.birth);	
			et_sign.setText(UserInstance.sign);
		}
		initData("sex", sex_data, sex_mapList);
		sexAdapter = new ArrayAdapter<CharSequence>(this, R.layout.spinner_text,
				sex_data);
		sexAdapter.setDropDownViewResource(R.layout.spinner_checked_text);
		spinner_sex.setAdapter(sexAdapter);
		initData("vocation", vocation_data, vocation_mapList);
		vocationAdapter = new ArrayAdapter<CharSequence>(this, R.layout.spinner_text,
				vocation_data);
		vocationAdapter.setDropDownViewResource(R.layout.spinner_checked_text);
		spinner_vocation.setAdapter(vocationAdapter);
		// Each spinner position is found by turning the cached codeid back into its label with
		// getValue and looking up that label's index in the name list. For example, a cached
		// gender whose formatted id matches an entry {codeid, name X} selects the position of X.
		// Both the cached value and each entry's codeid pass through api.formatId, so they are
		// compared in the same form.
		spinner_sex.setSelection(sex_data.indexOf(getValue(api.formatId(UserInstance.gender),sex_mapList)));	
		spinner_vocation.setSelection(vocation_data.indexOf(getValue(api.formatId(UserInstance.vocation),vocation_mapList)));
	}

	/**
	 * Appends the category's entries to mapList and collects each entry's "name" value into names
	 * in list order, so names.get(i) matches mapList.get(i) as long as every entry has exactly one
	 * name key. If the category is missing, addAll throws on null, the exception is swallowed, and
	 * names stays empty.
	 */
	private void initData(String key, ArrayList<CharSequence> names,
			ArrayList<Map<String, Object>> mapList) {
		names.clear();
		try {
			ArrayList<Map<String, Object>> mainList = (ArrayList) DataCenter
					.getInstance().getMainclass().get(key);
			mapList.addAll(mainList);
			if (mapList != null) {
				for (Map<String, Object> map : mapList) {
					for (Iterator<Map.Entry<String, Object>> iter = map.entrySet()
							.iterator(); iter.hasNext();) {
						Map.Entry<String, Object> mapdetail = iter.next();
						if (mapdetail.getKey().equals("name"))
							names.add((String) mapdetail.getValue());
					}
				}
			}
		} catch (Exception ex) {
		}
	}

	/**
	 * Maps a display name back to its formatted codeid, scanning entries in order and returning
	 * the first match. For example, value X with an entry {codeid: 3, name: X} returns
	 * api.formatId("3"). If no entry matches, the fixed id "1" is returned.
	 */
	private String getId(String value, List<Map<String, Object>> mapList) {
		for (Map<String, Object> map : mapList) {
			String tkey = "";
			String tvalue = "";
			for (Iterator<Map.Entry<String, Object>> iter = map.entrySet()
					.iterator(); iter.hasNext();) {
				Map.Entry<String, Object> mapdetail = iter.next();
				if (mapdetail.getKey().equals("name"))
					tvalue = mapdetail.getValue().toString();
				if (mapdetail.getKey().equals("codeid"))
					tkey = api.formatId(mapdetail.getValue().toString());
			}
			if (value.equals(tvalue) || value == tvalue)
				return tkey;
		}
		return "1";
	}

	/**
	 * The inverse of getId: maps a formatted codeid to its display name, scanning entries in
	 * order. It returns a fixed fallback label when no entry matches.
	 */
	private String getValue(String value, List<Map<String, Object>> mapList) {
		for (Map<String, Object> map : mapList) {
			String tkey = "";
			String tvalue = "";
			for (Iterator<Map.Entry<String, Object>> iter = map.entrySet()
					.iterator(); iter.hasNext();) {
				Map.Entry<String, Object> mapdetail = iter.next();
				if (mapdetail.getKey().equals("name"))
					tvalue = mapdetail.getValue().toString();
				if (mapdetail.getKey().equals("codeid"))
					tkey = api.formatId(mapdetail.getValue().toString());
			}
			if (value.equals(tkey) || value == tkey)
				return tvalue;
		}
		return "未知";
	}

	public void handle_upadte_protrait(View v) {

	}

	public void handle_change_personal_info(View v) {
		ChangeActivityFunc.enter_activity_slide(this,
				ActivityPersonalChangeInfo.class);
	}

	public void handle_change_passwd(View v) {
		
	}
	public void handle_reset_paypw(View v) {
		
	}
	public void handle_exit_login(View v) {
		UserInstance.clearUser(this);
		ChangeActivityFunc.exit_activity_slide_to_new_activity(mycontext,
				MainTabActivity.class);
	}

	/**
	 * The camera app writes the image to IMAGE_FILE_NAME on external storage instead of returning
	 * it. That is why the CAMERA_REQUEST_CODE result rebuilds the same Uri through getImageUri.
	 */
	public void handle_camera(View v) {
		if (isSdcardExisting()) {
			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			intent.putExtra(MediaStore.EXTRA_OUTPUT, getImageUri());
			intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 0);
			startActivityForResult(intent, CAMERA_REQUEST_CODE);
		} else {
			Toast.makeText(v.getContext(), "请插入sd卡", Toast.LENGTH_LONG).show();
		}
	}

	public void handle_photo_album(View v) {
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
		intent.addCategory(Intent.CATEGORY_OPENABLE);
		intent.setType("image/*");
		startActivityForResult(intent, IMAGE_REQUEST_CODE);
	}

	private static final int IMAGE_REQUEST_CODE = 0;
	private static final int CAMERA_REQUEST_CODE = 1;
	private static final int RESIZE_REQUEST_CODE = 2;
	private static final String IMAGE_FILE_NAME = "personal.jpg";

	private Uri getImageUri() {
		return Uri
				.fromFile(new File(Environment.getExternalStorageDirectory(),
						IMAGE_FILE_NAME));
	}

	private boolean isSdcardExisting() {
		String state = Environment.getExternalStorageState();
		if (state.equals(Environment.MEDIA_MOUNTED)) {
			return true;
		}
		return false;
	}

	/**
	 * Checks name, then signature, then birthday, and shows a toast for the first empty one. Only
	 * when all three are filled does it show the loading dialog, which uploadInfoResultHandler
	 * dismisses.
	 */
	public void handle_upload(View v) {
		if (et_name.getText().toString().length() <= 0) {
			toast("姓名不能为空！");
		} else if (et_sign.getText().toString().length() <= 0) {
			toast("签名不能为空");
		} else if (et_birth.getText().toString().length() <= 0) {
			toast("生日不能为空");
		}	else {
			LoadDialog.show(mycontext);
			new Thread(new UploadInfoThread()).start();
		}
	}

	protected void showReloginSuccess(String showPrompt) {
		LoadDialog.dismiss();
	}

	private void showResizeImage(Intent data) {
		Bundle extras = data.getExtras();
		if (extras != null) {
			personal_photo = extras.getParcelable("data");
			iv_personal_portrait.setImageBitmap(personal_photo);
			new Thread(new UploadImageThread()).start();
		}
	}

	Bitmap personal_photo;
	RelativeLayout rl_getphoto_mode;

	/**
	 * Asks a crop activity for a square 150 by 150 crop. With return-data set, the cropped bitmap
	 * comes back in the result extras under "data", which is where showResizeImage reads it.
	 */
	public void resizeImage(Uri uri) {
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", 150);
		intent.putExtra("outputY", 150);
		intent.putExtra("return-data", true);
		intent.putExtra("noFaceDetection", true); // no face detection
		startActivityForResult(intent, RESIZE_REQUEST_CODE);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The photo-source panel is hidden before the result check, so it also closes when the
		// user cancels.
		rl_getphoto_mode.setVisibility(View.GONE);
		if (resultCode != RESULT_OK) {
			return;
		}
		// Each request code moves the flow one step forward. Gallery and camera results both go to
		// cropping, and only the crop result updates the portrait and starts the upload.
		switch (requestCode) {
		case IMAGE_REQUEST_CODE:
			resizeImage(data.getData());
			break;
		case CAMERA_REQUEST_CODE:
			if (isSdcardExisting()) {
				resizeImage(getImageUri());
			} else {
				Toast.makeText(mycontext, "未找到存储卡，无法存储照片！",
						Toast.LENGTH_LONG).show();
			}
			break;
		case RESIZE_REQUEST_CODE:
			if (data != null) {
				showResizeImage(data);
			}
			break;
		}
	}

	/**
	 * Builds the memberedit.php request on a worker thread and posts exactly one Message to
	 * uploadInfoResultHandler: the raw response if CallApi returns, or the internet_fault string
	 * if anything throws.
	 */
	class UploadInfoThread implements Runnable {
		public void run() {
			try {
				String name = et_name.getText().toString();
				String sex=et_sex.getText().toString();
				String birthday=et_birth.getText().toString();
				String vocation=et_vocation.getText().toString();
				String sign=et_sign.getText().toString();
				String api_name = "memberedit.php";
				LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
				params.put("session_mid", UserInstance.session_mid);
				params.put("session_mtoken", UserInstance.session_mtoken);
				// Free-text fields are trimmed and URL-encoded with the platform default charset.
				// The sex and vocation values come from the labels the spinners currently display,
				// mapped back to codeids through getId, not from et_sex or et_vocation.
				params.put("nick", URLEncoder.encode(name.trim()));
				params.put("sex", getId(((TextView) spinner_sex.getSelectedView()).getText().toString(), sex_mapList));
				params.put("birthday", URLEncoder.encode(birthday.trim()));
				params.put("vocation", getId(((TextView) spinner_vocation.getSelectedView()).getText().toString(), vocation_mapList));
				params.put("sign", URLEncoder.encode(sign.trim()));
				String ret = api.CallApi(api_name, params);
				if(ConstantGloble.isdebug)
					Log.d("debug", this.getClass().getName()
							+ "\t" + api_name + "\t"
							+ ret);
				Message message = new Message();
				message.what = UPDATE_INFO_SUCCESS;
				Bundle bu = new Bundle();
				bu.putString("MESSAGE_DATA", ret);
				message.setData(bu);
				mycontext.uploadInfoResultHandler
						.sendMessage(message);
			} catch (Exception ex) {
				ex.printStackTrace();
				Message message = new Message();
				message.what = UPDATE_INFO_INTERNET_FAULT;
				Bundle bu = new Bundle();
				bu.putString("MESSAGE_DATA",
						getString(R.string.internet_fault));
				message.setData(bu);
				mycontext.uploadInfoResultHandler
						.sendMessage(message);
			}
		}
	}
	
	private DateSelecter dateSelecter;
	/**
	 * Depends on dateSelecter having been created in initview. The selector receives et_birth and
	 * its current text.
	 */
	public void select_birth(View v){
		dateSelecter.createDateSelecter(this, et_birth, et_birth.getText().toString());
	}

	/**
	 * Sends personal_photo, which showResizeImage sets just before starting this thread, to
	 * faceupload.php under the key memberface. The outcome is posted to uploadImageResultHandler
	 * in the same way as in UploadInfoThread.
	 */
	class UploadImageThread implements Runnable {
	public String image_path = "";
		public void run() {
			try {
				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				personal_photo.compress(Bitmap.CompressFormat.JPEG, 90, baos);			
				String api_name = "faceupload.php";
				LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
				params.put("session_mid", UserInstance.session_mid);
				params.put("session_mtoken", UserInstance.session_mtoken);
				LinkedHashMap<String, Bitmap> FileContent = new LinkedHashMap<String, Bitmap>();
				FileContent.put("memberface", personal_photo);
				String ret = api.CallApiBitmap(api_name, params,FileContent);
				
				Message message = new Message();
				message.what = UPDATE_IMAGE_SUCCESS;
				Bundle bu = new Bundle();
				bu.putString("MESSAGE_DATA", ret);
				message.setData(bu);
				mycontext.uploadImageResultHandler
						.sendMessage(message);
			} catch (Exception ex) {
				ex.printStackTrace();
				Message message = new Message();
				message.what = UPDATE_IMAGE_INTERNET_FAULT;
				Bundle bu = new Bundle();
				bu.putString("MESSAGE_DATA",
						getString(R.string.internet_fault));
				message.setData(bu);
				mycontext.uploadImageResultHandler
						.sendMessage(message);
			}
		}
	}
}
