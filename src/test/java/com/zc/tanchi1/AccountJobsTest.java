/*
 * Robolectric tests that walk the account flows: logging in, WeChat binding, logging out,
 * addresses, profile, passwords, settings, feedback and sign-up. Each test taps through screens
 * with tap and finds the next screen through the application's queue of started activities.
 * waitOpened then rebuilds that screen with Robolectric from the captured Intent, so extras carry
 * over. drainStarted empties that queue before an action, so a wait matches only screens started
 * after it. Outcomes are checked through the UserInstance fields, toasts, and rows read with table
 * and member.
 */
package com.zc.tanchi1;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.zc.tanchi1.common.WXUser;
import com.zc.tanchi1.tools.MyMD5;
import com.zc.tanchi1.tools.UserInstance;
import com.zc.tanchi1.v2.view.ActivityGetCOde;
import com.zc.tanchi1.v2.view.main.MainTabActivity;
import com.zc.tanchi1.view.ActivityForgetPwd;
import com.zc.tanchi1.view.ActivityLogin;
import com.zc.tanchi1.view.ActivityMerchantRegisterLocation;
import com.zc.tanchi1.view.ActivityPersonal;
import com.zc.tanchi1.view.ActivityPersonalAboutus;
import com.zc.tanchi1.view.ActivityPersonalAddAddress;
import com.zc.tanchi1.view.ActivityPersonalChangeInfo;
import com.zc.tanchi1.view.ActivityPersonalChangePasswd;
import com.zc.tanchi1.view.ActivityPersonalContactus;
import com.zc.tanchi1.view.ActivityPersonalForgetPwChangePW;
import com.zc.tanchi1.view.ActivityPersonalForgetPwInputTel;
import com.zc.tanchi1.view.ActivityPersonalModifyAddress;
import com.zc.tanchi1.view.ActivityPersonalMyInfo;
import com.zc.tanchi1.view.ActivityPersonalRecieveAddress;
import com.zc.tanchi1.view.ActivityPersonalResetPayPW;
import com.zc.tanchi1.view.ActivityPersonalSetting;
import com.zc.tanchi1.view.ActivityRegister;
import com.zc.tanchi1.view.ActivityRegisterGetVerify;
import com.zc.tanchi1.view.openlogin.weixin.ActivityCombine;
import com.zc.tanchi1.view.openlogin.weixin.ActivityLoginCombine;
import com.zc.tanchi1.view.openlogin.weixin.ActivityRegisterCombine;
import com.zc.tanchi1.view.openlogin.weixin.ActivityWXGetCOde;
import com.zc.tanchi1.view.setting.ActivitySettingFeedback;
import com.zc.tanchi1.view.setting.ActivitySettingMessage;
import com.zc.tanchi1.view.setting.ActivitySettingPrivate;
import com.zc.tanchi1.widgets.WheelView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Constructor;
import java.util.List;
import java.util.Map;

/**
 * The account screens: those reached from the Mine tab, and those nothing reaches (started
 * directly).
 */
public class AccountJobsTest extends ServerTest {

	@Test
	public void job2_logInWithSmsCode() throws Exception {
		ActivityController<ActivityPersonal> mine = mineTab();
		ActivityLogin login = waitStarted(ActivityLogin.class);
		EditText mobile = login.findViewById(R.id.edittext_mobile);
		View getCode = login.findViewById(R.id.btn_get_code);
		mobile.setText("1380000");
		assertFalse(getCode.isClickable());
		mobile.setText("13800000004");
		assertTrue(getCode.isClickable());
		getCode.performClick();

		ActivityGetCOde code = waitStarted(ActivityGetCOde.class);
		assertTrue(shows(root(code), "13800000004"));
		EditText et = code.findViewById(R.id.et_code);
		et.setText("0000");
		tap(code, "登录");
		waitFor(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
		et.setText(server.lastSmsCode("13800000004"));
		tap(code, "登录");
		waitFor(() -> "13800000004".equals(UserInstance.user_name));
		assertEquals("4", UserInstance.session_mid);
		assertEquals(member("4").get("mtoken"), UserInstance.session_mtoken);
		// Both the code screen and the login screen beneath it close after a successful login.
		assertTrue(code.isFinishing() && login.isFinishing());

		// back on the Mine tab: the member's nick
		mine.pause().resume();
		assertEquals("吃货小张", ((TextView) mine.get().findViewById(R.id.textview_user_name)).getText().toString());
	}

	@Test
	public void job3_logInWithWeChat() throws Exception {
		mineTab();
		ActivityLogin login = waitStarted(ActivityLogin.class);
		tap(login, "微信登录");
		// the WeChat stand-in is not installed: the app says so and stays on its login screen
		assertEquals("微信客户端未安装，请确认", ShadowToast.getTextOfLatestToast());
		// No screen was started, and user_id stays empty, so no login began.
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
		assertFalse(login.isFinishing());
		assertEquals("", UserInstance.user_id);
	}

	@Test
	public void job4_bindWeChatToMobile() throws Exception {
		// WXEntryActivity hands a WeChat user whose openid the server does not know (code 30072)
		// to ActivityCombine, over the login screen the Mine tab opened
		mineTab();
		ActivityLogin login = waitStarted(ActivityLogin.class);
		WXUser wx = new WXUser();
		wx.setOpenid("o-wx-3");
		wx.setUnionid("u-wx-3");
		wx.setNickname("微信老王");
		wx.setJson("{\"openid\":\"o-wx-3\",\"nickname\":\"微信老王\"}");
		// ActivityCombine is started with the WeChat user as its "DATA" extra, as the description
		// above says.
		ActivityCombine combine = start(new Intent(login, ActivityCombine.class).putExtra("DATA", wx));
		assertTrue(shows(root(combine), "微信老王"));
		tap(combine, "使用已有手机号登录");

		ActivityLoginCombine bind = waitStarted(ActivityLoginCombine.class);
		((EditText) bind.findViewById(R.id.edittext_mobile)).setText("13800000003");
		bind.findViewById(R.id.btn_get_code).performClick();
		ActivityWXGetCOde code = waitStarted(ActivityWXGetCOde.class);
		((EditText) code.findViewById(R.id.et_code)).setText(server.lastSmsCode("13800000003"));
		tap(code, "登录");
		waitFor(() -> "13800000003".equals(UserInstance.user_name));
		// Binding writes the WeChat openid onto member 3, and the session takes member 3's token.
		assertEquals("o-wx-3", member("3").get("openid"));
		assertEquals(member("3").get("mtoken"), UserInstance.session_mtoken);
		assertTrue(code.isFinishing() && bind.isFinishing() && combine.isFinishing() && login.isFinishing());
	}

	@Test
	public void job5_logOut() throws Exception {
		// Logging out returns to the main tabs and clears both the local user_id and the member's
		// stored mtoken.
		logIn("13800000004");
		ActivityPersonalSetting setting = open(mineTab().get(), "设置", ActivityPersonalSetting.class);
		tap(setting, "退出登录");
		waitStarted(MainTabActivity.class);
		assertEquals("", UserInstance.user_id);
		assertEquals("", member("4").get("mtoken"));
		assertTrue(setting.isFinishing());
	}

	@Test
	public void job19_deliveryAddresses() throws Exception {
		logIn("13800000004");
		drainStarted();
		tap(mineTab().get(), "收货地址");
		ActivityController<ActivityPersonalRecieveAddress> listing = waitOpened(ActivityPersonalRecieveAddress.class);
		ListView list = listing.get().findViewById(R.id.goods_listview);
		// Member 4 starts with one address.
		waitFor(() -> list.getAdapter().getCount() == 1);

		// add one, its place picked on the map
		ActivityPersonalAddAddress add = open(listing.get(), "新增收货地址", ActivityPersonalAddAddress.class);
		((EditText) add.findViewById(R.id.edittext_name)).setText("李四");
		((EditText) add.findViewById(R.id.edittext_mobile)).setText("1390000");
		tap(add, "保存");
		// A seven-digit mobile is refused before anything is sent.
		assertEquals("请输入正确的手机号！", ShadowToast.getTextOfLatestToast());
		((EditText) add.findViewById(R.id.edittext_mobile)).setText("13900000000");
		ActivityMerchantRegisterLocation map = open(add, "请选择", ActivityMerchantRegisterLocation.class);
		waitFor(() -> shows(root(map), "椒江区"));
		tap(map, "确定");
		// The two activities are built separately, so the map's result is handed to the add screen
		// by hand, as the framework would on its return.
		shadowOf(add).receiveResult(map.getIntent(), shadowOf(map).getResultCode(), shadowOf(map).getResultIntent());
		assertEquals("浙江省台州市椒江区", ((TextView) add.findViewById(R.id.tv_region)).getText().toString());
		EditText street = add.findViewById(R.id.edittext_address);
		// The street field is pre-filled from the map pick; the house number is appended to it.
		street.setText(street.getText() + "8号");
		tap(add, "保存");
		waitFor(() -> table("addresses", "mid", "4").size() == 2);
		Map<String, Object> added = table("addresses", "mid", "4", "linker", "李四").get(0);
		assertEquals("331002", added.get("postctid"));
		assertEquals("海门街道中山西路8号", added.get("address"));
		// The stored latitude comes from the map pick, checked to within 0.01.
		assertEquals(28.66, Double.parseDouble((String) added.get("lat")), 0.01);
		assertTrue(add.isFinishing());

		// edit the new one (the default comes first)
		listing.pause().resume();
		waitFor(() -> list.getAdapter().getCount() == 2);
		// The default address is listed first, so row 1 is the one just added.
		list.getAdapter().getView(1, null, list).performClick();
		ActivityPersonalModifyAddress edit = waitStarted(ActivityPersonalModifyAddress.class);
		((EditText) edit.findViewById(R.id.edittext_name)).setText("李四四");
		tap(edit, "保存");
		waitFor(() -> "李四四".equals(table("addresses", "id", (String) added.get("id")).get(0).get("linker")));

		// delete the old one
		listing.pause().resume();
		waitFor(() -> list.getAdapter().getCount() == 2);
		// Row 0 is now the original default address, which is deleted, leaving only the edited
		// one.
		list.getAdapter().getView(0, null, list).performClick();
		tap(waitStarted(ActivityPersonalModifyAddress.class), "删除地址");
		waitFor(() -> table("addresses", "mid", "4").size() == 1);
		assertEquals("李四四", table("addresses", "mid", "4").get(0).get("linker"));
	}

	@Test
	public void job23_editProfile() throws Exception {
		logIn("13800000004");
		drainStarted();
		mineTab().get().findViewById(R.id.textview_user_name).performClick();
		ActivityPersonalMyInfo info = waitStarted(ActivityPersonalMyInfo.class);

		// avatar: a photo from the album, cropped, uploaded
		tap(info, "从相册选择");
		// The album pick is answered with a file Uri, after which the screen asks for a crop.
		Intent album = shadowOf(info).getNextStartedActivityForResult().intent;
		File photo = jpeg(new File(info.getCacheDir(), "me.jpg"));
		shadowOf(info).receiveResult(album, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
		Intent crop = shadowOf(info).getNextStartedActivityForResult().intent;
		assertEquals("com.android.camera.action.CROP", crop.getAction());
		// The crop result carries an empty Intent, so the cropped image is written as a file at
		// this path beforehand.
		jpeg(new File(Environment.getExternalStorageDirectory(), "small.jpg"));
		shadowOf(info).receiveResult(crop, Activity.RESULT_OK, new Intent());
		waitFor(() -> "头像上传成功".equals(ShadowToast.getTextOfLatestToast()));
		// After the upload the member's face no longer has its starting value.
		assertFalse("face4.png".equals(member("4").get("face")));

		// 修改资料: its album pick comes back to it
		ActivityPersonalChangeInfo change = open(info, "修改资料", ActivityPersonalChangeInfo.class);
		tap(change, "从相册选择");
		album = shadowOf(change).getNextStartedActivityForResult().intent;
		shadowOf(change).receiveResult(album, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
		assertEquals("com.android.camera.action.CROP", shadowOf(change).getNextStartedActivityForResult().intent.getAction());
		// Finishing it returns the flow to the profile screen.
		change.finish();

		// nick, sign, vocation and birthday (DateSelecter)
		((EditText) info.findViewById(R.id.et_user_name)).setText("小张");
		((EditText) info.findViewById(R.id.et_sign)).setText("只吃家常菜");
		((Spinner) info.findViewById(R.id.spinner_vocation)).setSelection(2);
		info.findViewById(R.id.et_birth).performClick();
		AlertDialog dates = (AlertDialog) ShadowDialog.getLatestDialog();
		((WheelView) dates.findViewById(R.id.day)).setCurrentItem(19);
		dates.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Runs work posted to the main looper by the dialog's button before the birth field is
		// read.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("1990-04-20", ((TextView) info.findViewById(R.id.et_birth)).getText().toString());
		tap(info, "保存");
		waitFor(info::isFinishing);
		assertEquals("小张", member("4").get("nick"));
		assertEquals("1990-04-20", member("4").get("birthday"));
		assertEquals("只吃家常菜", member("4").get("sign"));
		// Spinner position 2 is saved as vocation "3".
		assertEquals("3", member("4").get("vocation"));
		assertEquals("小张", UserInstance.nick_name);
	}

	@Test
	public void job24_changePassword() throws Exception {
		logIn("13800000004");
		ActivityPersonalSetting setting = open(mineTab().get(), "设置", ActivityPersonalSetting.class);
		ActivityPersonalChangePasswd change = open(setting, "修改密码", ActivityPersonalChangePasswd.class);
		((EditText) change.findViewById(R.id.edittext_old_passwd)).setText("123456");
		((EditText) change.findViewById(R.id.editext_passwd)).setText("654321");
		((EditText) change.findViewById(R.id.editext_passwd_again)).setText("654320");
		tap(change, "确定");
		assertEquals("对不起，两次密码不一样！", ShadowToast.getTextOfLatestToast());
		((EditText) change.findViewById(R.id.editext_passwd_again)).setText("654321");
		tap(change, "确定");
		waitStarted(ActivityLogin.class);
		assertEquals(MyMD5.md5("654321"), member("4").get("password"));
		assertEquals("", UserInstance.user_id);
	}

	@Test
	public void job25_settingsAndAboutPages() throws Exception {
		logIn("13800000004");
		ActivityPersonalSetting setting = open(mineTab().get(), "设置", ActivityPersonalSetting.class);

		// privacy: friend requests without verification
		ActivitySettingPrivate privacy = open(setting, "隐私设置", ActivitySettingPrivate.class);
		privacy.findViewById(R.id.iv_verification).performClick();
		// Tapping the verification switch turns addverify off on the server.
		waitFor(() -> "0".equals(member("4").get("addverify")));

		// message sound: off, then on again with its tip sound
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo());
		ActivitySettingMessage message = open(setting, "消息设置", ActivitySettingMessage.class);
		message.findViewById(R.id.iv_voice).performClick();
		waitFor(() -> "0".equals(member("4").get("voice")));
		message.findViewById(R.id.iv_voice).performClick();
		waitFor(() -> "1".equals(member("4").get("voice")));
		message.findViewById(R.id.iv_vibration).performClick();
		waitFor(() -> "0".equals(member("4").get("vibration")));

		ActivityPersonalAboutus about = open(setting, "关于我们", ActivityPersonalAboutus.class);
		assertTrue(shows(root(about), "版本：v"));
		ActivityPersonalContactus contact = open(setting, "小助手", ActivityPersonalContactus.class);
		assertTrue(shows(root(contact), "400-000-0000"));

		tap(setting, "清除缓存");
		// Confirms the clear-cache prompt through its OK view.
		ShadowDialog.getLatestDialog().findViewById(R.id.textview_two_prompt_ok).performClick();
		assertEquals("缓存清除完成！", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void job26_feedback() throws Exception {
		logIn("13800000004");
		ActivityPersonalSetting setting = open(mineTab().get(), "设置", ActivityPersonalSetting.class);
		ActivitySettingFeedback feedback = open(setting, "问题反馈", ActivitySettingFeedback.class);
		tap(feedback, "提交");
		assertEquals("请留下你宝贵的意见，谢谢~", ShadowToast.getTextOfLatestToast());
		// a pasted text over the limit is cut to 500 characters
		((EditText) feedback.findViewById(R.id.et_content)).setText(new String(new char[501]).replace('\0', '菜'));
		assertEquals(500, ((EditText) feedback.findViewById(R.id.et_content)).length());
		assertEquals("你输入的字数已经超过了限制！", ShadowToast.getTextOfLatestToast());
		((EditText) feedback.findViewById(R.id.et_content)).setText("希望多些甜品");
		tap(feedback, "功能建议");
		tap(feedback, "提交");
		waitFor(feedback::isFinishing);
		assertEquals("希望多些甜品", table("feedback", "mid", "4").get(0).get("content"));
		assertEquals("1", table("feedback", "mid", "4").get(0).get("type"));
	}

	// ---- nothing in the app starts these; each is started as the system would

	@Test
	public void job52_logInWithPassword() throws Exception {
		// The login screen is built directly; its LoginThread runs through runInner. A wrong
		// password gives a toast, and the right one logs member 5 in.
		ActivityLogin login = Robolectric.buildActivity(ActivityLogin.class).setup().get();
		((EditText) login.findViewById(R.id.edittext_mobile)).setText("13800000005");
		EditText password = login.findViewById(R.id.editext_passwd);
		password.setText("1234567");
		runInner(login, "LoginThread");
		waitFor(() -> "密码错误".equals(ShadowToast.getTextOfLatestToast()));
		password.setText("123456");
		runInner(login, "LoginThread");
		waitFor(() -> "13800000005".equals(UserInstance.user_name));
		assertEquals(member("5").get("mtoken"), UserInstance.session_mtoken);
		assertTrue(login.isFinishing());
	}

	@Test
	public void job53_registerWithSmsCode() throws Exception {
		// Registration goes from the number screen to the code-and-password screen, which shows
		// the number. It stores the MD5 of the password and ends on the login screen.
		ActivityRegisterGetVerify verify = Robolectric.buildActivity(ActivityRegisterGetVerify.class).setup().get();
		((EditText) verify.findViewById(R.id.et_mobile)).setText("13800000009");
		tap(verify, "下一步");
		ActivityController<ActivityRegister> opened = waitOpened(ActivityRegister.class);
		ActivityRegister register = opened.get();
		assertTrue(shows(root(register), "13800000009"));
		((EditText) register.findViewById(R.id.editext_code)).setText(server.lastSmsCode("13800000009"));
		((EditText) register.findViewById(R.id.editext_passwd)).setText("abc123");
		((EditText) register.findViewById(R.id.editext_passwd2)).setText("abc123");
		tap(register, "注册");
		waitStarted(ActivityLogin.class);
		assertEquals(MyMD5.md5("abc123"), table("members", "mobile", "13800000009").get(0).get("password"));
		opened.destroy(); // stops its count-down thread
	}

	@Test
	public void job54_forgotPassword() throws Exception {
		// ActivityForgetPwd: code and new password on one screen
		ActivityController<ActivityForgetPwd> opened = Robolectric.buildActivity(ActivityForgetPwd.class).setup();
		ActivityForgetPwd forget = opened.get();
		((EditText) forget.findViewById(R.id.edittext_mobile)).setText("13800000005");
		tap(forget, "获取验证码");
		// Waits until the server has a code for the number before typing it.
		waitFor(() -> server.lastSmsCode("13800000005") != null);
		((EditText) forget.findViewById(R.id.editext_code)).setText(server.lastSmsCode("13800000005"));
		((EditText) forget.findViewById(R.id.editext_passwd)).setText("555555");
		((EditText) forget.findViewById(R.id.editext_passwd2)).setText("555555");
		tap(forget, "确定");
		waitStarted(ActivityLogin.class);
		assertEquals(MyMD5.md5("555555"), member("5").get("password"));
		opened.destroy();

		// ActivityPersonalForgetPwInputTel → ChangePW
		ActivityPersonalForgetPwInputTel tel = Robolectric.buildActivity(ActivityPersonalForgetPwInputTel.class).setup().get();
		((EditText) tel.findViewById(R.id.et_username)).setText("吃货小张");
		((EditText) tel.findViewById(R.id.et_mobile)).setText("1380000");
		tap(tel, "下一步");
		assertEquals("手机号码必须为11位！", ShadowToast.getTextOfLatestToast());
		((EditText) tel.findViewById(R.id.et_mobile)).setText("13800000004");
		drainStarted();
		tap(tel, "下一步");
		ActivityPersonalForgetPwChangePW change = waitStarted(ActivityPersonalForgetPwChangePW.class);
		// a code is sent on entry, another once its 60 s count-down is over
		waitFor(() -> "验证码已发送！".equals(ShadowToast.getTextOfLatestToast()));
		// Clearing toasts makes the second "验证码已发送！" a new toast, not the first one read again.
		ShadowToast.reset();
		// Zeroing the static count-down lets "get again" send a second code at once.
		ActivityPersonalForgetPwChangePW.seconds = 0;
		change.findViewById(R.id.tv_get_again).performClick();
		waitFor(() -> "验证码已发送！".equals(ShadowToast.getTextOfLatestToast()));
		((EditText) change.findViewById(R.id.et_verify_code)).setText(server.lastSmsCode("13800000004"));
		((EditText) change.findViewById(R.id.editext_passwd)).setText("444444");
		((EditText) change.findViewById(R.id.editext_passwd_again)).setText("444444");
		tap(change, "确定");
		waitFor(change::isFinishing);
		assertEquals(MyMD5.md5("444444"), member("4").get("password"));
	}

	@Test
	public void job55_resetPayPassword() throws Exception {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActivityPersonalResetPayPW.class)
				.putExtra("UserName", "吃货小张").putExtra("Mobile", "13800000004");
		ActivityPersonalResetPayPW reset = start(intent);
		tap(reset, "确定");
		assertEquals("手机验证码不能为空！", ShadowToast.getTextOfLatestToast());
		((EditText) reset.findViewById(R.id.et_verify_code)).setText("1234");
		((EditText) reset.findViewById(R.id.editext_passwd)).setText("12345");
		tap(reset, "确定");
		assertEquals("对不起，密码位数要大于6位！", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void job56_signUpWithWeChat() throws Exception {
		WXUser wx = new WXUser();
		wx.setOpenid("o-wx-new");
		wx.setUnionid("u-wx-new");
		wx.setNickname("微信新人");
		wx.setJson("{\"openid\":\"o-wx-new\",\"nickname\":\"微信新人\"}");
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActivityRegisterCombine.class).putExtra("DATA", wx);
		ActivityController<ActivityRegisterCombine> opened = Robolectric.buildActivity(ActivityRegisterCombine.class, intent).setup();
		ActivityRegisterCombine signUp = opened.get();
		((EditText) signUp.findViewById(R.id.edittext_mobile)).setText("13800000010");
		tap(signUp, "获取验证码");
		waitFor(() -> "验证码已发送！".equals(ShadowToast.getTextOfLatestToast()));
		((EditText) signUp.findViewById(R.id.editext_code)).setText(server.lastSmsCode("13800000010"));
		((EditText) signUp.findViewById(R.id.editext_passwd)).setText("abc123");
		((EditText) signUp.findViewById(R.id.editext_passwd2)).setText("abc123");
		tap(signUp, "注册");
		waitFor(() -> "13800000010".equals(UserInstance.user_name));
		Map<String, Object> m = table("members", "mobile", "13800000010").get(0);
		assertEquals("o-wx-new", m.get("openid"));
		assertEquals("微信新人", m.get("nick"));
		assertTrue(signUp.isFinishing());
		opened.destroy();
	}

	// ---- helpers

	/** The app's start, the Mine tab chosen: its page (the host runs tab pages as activities). */
	static ActivityController<ActivityPersonal> mineTab() {
		// Builds the main tabs and drops whatever they started, then builds the Mine page from the
		// tab's Intent.
		MainTabActivity main = Robolectric.buildActivity(MainTabActivity.class).setup().get();
		drainStarted();
		return Robolectric.buildActivity(ActivityPersonal.class, tabPage(main, "mine")).setup();
	}

	/** Taps the entry with the label and returns the screen it opens. */
	static <T extends Activity> T open(Activity from, String label, Class<T> screen) throws Exception {
		// Draining first keeps waitStarted from matching an older Intent for the same screen.
		drainStarted();
		tap(from, label);
		return waitStarted(screen);
	}

	/** Runs the activity's inner Runnable (a background call nothing in the app starts). */
	static void runInner(Activity a, String name) throws Exception {
		// A non-static inner class takes its outer instance as the only constructor argument and
		// is named Outer$Inner. setAccessible opens a private constructor, and the Runnable runs
		// on its own thread.
		Constructor<?> c = Class.forName(a.getClass().getName() + "$" + name).getDeclaredConstructor(a.getClass());
		c.setAccessible(true);
		new Thread((Runnable) c.newInstance(a)).start();
	}

	static File jpeg(File f) throws Exception {
		// Writes a 20×20 blank bitmap as a JPEG at quality 90, creating parent directories first.
		f.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(f);
		Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		out.close();
		return f;
	}

	static View root(Activity a) {
		return a.getWindow().getDecorView();
	}

	/** Clicks the view below the activity's root whose text is the label (as a user taps it). */
	static void tap(Activity a, String label) {
		View v = find(root(a), label);
		// Fails with the label as its message when no clickable view carries that text.
		assertNotNull(label, v);
		v.performClick();
	}

	static View find(View v, String label) {
		// Depth-first in child order, so the first match wins; a TextView with the same text but
		// no click listener is passed over.
		if (v instanceof TextView && v.hasOnClickListeners() && label.equals(((TextView) v).getText().toString())) {
			return v;
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View f = find(((ViewGroup) v).getChildAt(i), label);
				if (f != null) {
					return f;
				}
			}
		}
		return null;
	}

	static void drainStarted() {
		// Each call removes one started Intent, so the empty body loops until the queue is empty.
		while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
		}
	}

	/** Waits until the app starts the screen (others are skipped), then starts it. */
	static <T extends Activity> T waitStarted(Class<T> screen) throws ClassNotFoundException {
		// Only the activity is returned; its controller is not kept, so its later lifecycle steps
		// can't be driven.
		return waitOpened(screen).get();
	}

	@SuppressWarnings("unchecked")
	static <T extends Activity> ActivityController<T> waitOpened(Class<T> screen) {
		// A one-slot array so the lambda can store the Intent it finds.
		final Intent[] got = new Intent[1];
		waitFor(() -> {
			Intent i;
			// Reads the whole queue on each poll; the last Intent for the screen is kept and the
			// others are dropped.
			while ((i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
				if (screen.getName().equals(i.getComponent().getClassName())) {
					got[0] = i;
				}
			}
			return got[0] != null;
		});
		// setup runs create, start and resume with the captured Intent, so its extras reach the
		// screen.
		return Robolectric.buildActivity(screen, got[0]).setup();
	}

	static Map<String, Object> member(String id) {
		List<Map<String, Object>> l = table("members", "id", id);
		// Null when no member has that id.
		return l.isEmpty() ? null : l.get(0);
	}
}
