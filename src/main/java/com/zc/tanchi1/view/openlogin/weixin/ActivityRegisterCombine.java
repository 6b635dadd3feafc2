/*
 * Completes a WeChat sign-in by registering a phone-number account tied to the WeChat identity
 * passed in through the launching intent. The user requests an SMS code, which a worker thread
 * fetches while a shared static countdown disables the request button for 60 seconds. A second
 * worker thread submits the mobile number, the code, the hashed password, an optional inviter and
 * device details. Each worker posts the raw server reply, or a network-fault text, to a
 * main-thread Handler that parses it, shows a toast and, after a successful registration, stores
 * the returned user and leaves the screen. A ticking thread started in onResume decrements the
 * countdown each second and asks a third Handler to redraw the button.
 */
package com.zc.tanchi1.view.openlogin.weixin;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;
import com.amap.api.maps2d.model.LatLng;
import com.google.gson.reflect.TypeToken;
import com.umeng.message.PushAgent;
import com.umeng.message.UmengRegistrar;
import com.zc.tanchi1.R;
import com.zc.tanchi1.common.CommonResponse;
import com.zc.tanchi1.common.User;
import com.zc.tanchi1.common.WXUser;
import com.zc.tanchi1.emtity.ToastUtil;
import com.zc.tanchi1.tools.ChangeActivityFunc;
import com.zc.tanchi1.tools.DeviceUuidFactory;
import com.zc.tanchi1.tools.LoadDialog;
import com.zc.tanchi1.tools.MyMD5;
import com.zc.tanchi1.tools.UserInstance;
import com.zc.tanchi1.uitls.Utils;
import com.zc.tanchi1.view.ActivityLogin;
import com.zc.tanchi1.view.MyBaseActivity;
import com.zc.tanchi1.view.api;
import com.zc.tanchi1.view.seller.help.WebViewActivity;

import java.lang.reflect.Type;
import java.util.LinkedHashMap;

/**
 * Implements AMapLocationListener and Runnable so the activity itself receives location fixes and
 * serves as the location-timeout task.
 */
public class ActivityRegisterCombine extends MyBaseActivity implements AMapLocationListener, Runnable {
    EditText editext_passwd, editext_passwd_again;
    String verify_code;
    private EditText et_verify_code;
    private EditText et_invite;
    Thread timmerThread;
    TextView tv_user;
    /**
     * Static, so the countdown survives when the screen is closed and reopened; 0 means a code may
     * be requested. The ticking thread decrements it, and the main thread sets it.
     */
    public static int seconds = 0;//倒计时
    TextView et_mobile;
    ActivityRegisterCombine mycontext;    //用于子线程内部跳转
    private TextView tv_get_again;
    String mobile;
    private ImageView iv_back;
    private String device_token;
    private AMapLocation aMapLocation;// 用于判断定位超时
    LatLng latlng;
    private LocationManagerProxy aMapLocManager = null;
    private Handler handler = new Handler();
    private static Boolean isExit = false;
    boolean isFirstPage = false;//是否第一页
    Object detail;
    /**
     * Loop condition for the ticking thread; cleared in onDestroy, so the thread ends after its
     * current one-second sleep.
     */
    boolean isRunning = true;
    boolean start_register = false;
    /**
     * Counts the non-null fixes received, so the first two can be ignored.
     */
    int location_count = 0;
    String receive_dish_detail;
    private PushAgent mPushAgent;
    //第三方登陆
    private WXUser wxUser;
    /**
     * Carries the typed mobile number across instances: onDestroy saves it and initview copies it
     * back into the field.
     */
    public static String phonenumber = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Stored before anything else so that worker threads can reach this instance's handlers
        // and views.
        mycontext = this;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_register_combine);
        // Starts as an empty user; when the intent has extras, it is replaced by whatever is
        // stored under DATA.
        wxUser = new WXUser();
        Bundle bu = getIntent().getExtras();

        if (bu != null) {
            wxUser = (WXUser) bu.getSerializable("DATA");
        }

        // Enables push and reads the registration id, which RegisterThread later sends as the
        // device token.
        mPushAgent = PushAgent.getInstance(this);
        mPushAgent.enable();
        device_token = UmengRegistrar.getRegistrationId(this);
        findview();
        initview();
    }

    @Override
    public void onResume() {
        if (timmerThread == null)                //如果是第一次启动，保证只启动一个
        {
            timmerThread = new Thread(new TimingSeconds());
            timmerThread.start();
        }

        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Saves the number so that a new instance can show it again.
        phonenumber = et_mobile.getText().toString();
        isRunning = false;
    }

    private void findview() {
        et_verify_code = (EditText) ActivityRegisterCombine.this.findViewById(R.id.editext_code);
        et_invite = (EditText) ActivityRegisterCombine.this.findViewById(R.id.et_invite);
        editext_passwd = (EditText) ActivityRegisterCombine.this.findViewById(R.id.editext_passwd);
        editext_passwd_again = (EditText) ActivityRegisterCombine.this.findViewById(R.id.editext_passwd2);
        tv_get_again = (TextView) ActivityRegisterCombine.this.findViewById(R.id.buttonverify);
        et_mobile = (TextView) ActivityRegisterCombine.this.findViewById(R.id.edittext_mobile);
        iv_back = (ImageView) ActivityRegisterCombine.this.findViewById(R.id.iv_back);
    }

    private void initview() {
        // Restores the button from the static countdown so that a screen reopened within 60
        // seconds stays locked; for example, seconds = 42 shows the 42-second label and blocks
        // clicks.
        if (seconds > 0) {
            tv_get_again.setText(seconds + "秒");
        }
        if (phonenumber.length() > 0) {
            et_mobile.setText(phonenumber);
        }
        if (seconds > 0) {
            tv_get_again.setText("　  " + seconds + "秒");
            tv_get_again.setBackgroundResource(R.color.disable);

            tv_get_again.setClickable(false);
        } else {
            tv_get_again.setText("获取验证码");
            tv_get_again.setBackgroundResource(R.color.title_color);
            tv_get_again.setClickable(true);
        }

        if (isFirstPage) {        //如果是启动后的第一个页面
            iv_back.setVisibility(View.INVISIBLE);   //将返回按钮隐藏掉
        }
    }

    /**
     * Click handler for the verify button: it validates the number first, then acts only when no
     * countdown is running.
     */
    public void handle_get_verify(View v) {
        if (et_mobile.getText().toString().length() <= 0) {
            toast("手机号不能为空！");
            return;
        }
        if (!Utils.isMobileNO(et_mobile.getText().toString())) {
            toast("请输入正确的手机号！");
            return;
        }

        if (seconds <= 0) {
            // Set before the request so the button locks on the next tick while the call is still
            // pending. On success the handler sets it to 60 again; on failure the countdown still
            // runs out.
            seconds = 60;
            LoadDialog.show(mycontext);
            new Thread(new GetVerifyCode()).start();
        }
    }

    /**
     * Opens an in-app web page whose URL is built from newsview.php with id 14.
     */
    public void handle_right(View v)
    {
        String method = "newsview.php";
        LinkedHashMap<String, Object> params = new LinkedHashMap<String, Object>();
        params.put("id", "14");
        String ret = api.getApiUrl(method, params);
        Intent intent = new Intent(mycontext, WebViewActivity.class);
        intent.putExtra("url", ret);
        mycontext.startActivity(intent);
    }

    public void handle_goto_login(View v) {
    }

    /**
     * Checks the fields in order and stops with a toast at the first failure; only after all of
     * them pass is the dialog shown and the registration thread started.
     */
    public void handle_register(View v) {
        if (et_mobile.getText().toString().length() <= 0) {
            toast("手机号不能为空！");
            return;
        }
        if (!Utils.isMobileNO(et_mobile.getText().toString())) {
            toast("请输入正确的手机号！");
            return;
        }
        if (et_verify_code.getText().toString().length() <= 0) {
            toast("手机验证码不能为空！");
            return;
        }
        // Counts the characters of the text: a 6-character password passes, and 5 characters are
        // rejected.
        if (editext_passwd.length() < 6) {
            toast("对不起，密码位数要大于6位！");
            return;
        }
        if (!editext_passwd.getText().toString().equals(editext_passwd_again.getText().toString())) {
            toast("两次输入的密码不一致！");
            return;
        }
        //填了推荐人才检查格式
        if (et_invite.getText().length() > 0 && !Utils.isMobileNO(et_invite.getText().toString())) {
            toast("请输入正确的邀请人手机号手机号！");
            return;
        }

        LoadDialog.show(mycontext);
        new Thread(new RegisterThread()).start();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Releases location updates whenever the screen leaves the foreground.
        stopLocation();
    }

    /**
     * Works even when no manager exists; the field is set to null either way, so later calls skip
     * the release.
     */
    private void stopLocation() {
        if (aMapLocManager != null) {
            aMapLocManager.removeUpdates(this);
            aMapLocManager.destory();
        }
        aMapLocManager = null;
    }

    @Override
    public void onLocationChanged(Location location) {
    }

    @Override
    public void onLocationChanged(AMapLocation location) {
        // Trace: with location_count at 0 and then 1, the fix is dropped; from 2 on, each fix
        // updates aMapLocation and latlng.
        if (location != null) {
            if (location_count >= 2)//从第3次定位起才使用结果
            {
                aMapLocation = location;//用于超时判断
                Double geoLat = location.getLatitude();
                Double geoLng = location.getLongitude();
                latlng = new LatLng(geoLat, geoLng);
                if (start_register) {
                    new Thread(new RegisterThread()).start();
                }
            }
            location_count++;
        }
    }

    @Override
    public void onProviderDisabled(String provider) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    /**
     * Location-timeout check: if no fix has been stored by the time this runs, it tells the user
     * and stops locating.
     */
    @Override
    public void run() {
        if (aMapLocation == null) {
            ToastUtil.show(this, "12秒内还没有定位成功，停止定位");
            stopLocation();// 销毁掉定位
        }
    }

    /**
     * Double-press exit: the first press sets the static flag and schedules mHandler to clear it
     * after 2000 ms; a second press before then finishes the activity and ends the process.
     */
    private void exit() {
        if (!isExit) {
            isExit = true;
            Toast.makeText(getApplicationContext(), "再按一次退出程序",
                    Toast.LENGTH_SHORT).show();
            //利用handler延迟发送更改状态信息
            mHandler.sendEmptyMessageDelayed(0, 2000);
        } else {
            finish();
            System.exit(0);
        }
    }

    /**
     * Receives the delayed message from exit and re-arms the first-press state.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            isExit = false;
        }
    };

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        boolean r;
        // Only the key-down of back is intercepted, so the matching key-up does not trigger a
        // second exit call.
        if (isFirstPage && event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            exit();
            r = false;
        } else {
            r = super.dispatchKeyEvent(event);
        }

        return r;
    }

    /**
     * Requests an SMS code for the current number off the main thread. Any exception becomes a
     * network-fault message, so the handler dismisses the loading dialog either way.
     */
    class GetVerifyCode implements Runnable {
        public void run() {
            try {
                String mobile = et_mobile.getText().toString();
                String method = "regmobile.php";
                LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
                params.put("mobile", mobile);
                String ret = api.CallApi(method, params);
                Message message = new Message();
                message.what = FORGET_SUCCESS;
                Bundle bu = new Bundle();
                bu.putString("MESSAGE_DATA", ret);
                message.setData(bu);
                mycontext.GetVerifyCodeHandler.sendMessage(message);
            } catch (Exception e) {
                Message message = new Message();
                message.what = FORGET_INTERNET_FAULT;
                Bundle bu = new Bundle();
                bu.putString("MESSAGE_DATA", getString(R.string.internet_fault));
                message.setData(bu);
                mycontext.GetVerifyCodeHandler.sendMessage(message);
            }
        }
    }

    /**
     * The FORGET and LOGIN codes share values, so GetVerifyCodeHandler's check against
     * LOGIN_INTERNET_FAULT matches the FORGET_INTERNET_FAULT (0x1003) sent here.
     */
    private final int FORGET_SUCCESS = 0x1001;
    private final int FORGET_ERROR = 0x1002;
    private final int FORGET_INTERNET_FAULT = 0x1003;

    //定义接收消息的handler
    @SuppressLint("HandlerLeak")
    Handler registerHandler = new Handler() {
        public void handleMessage(Message msg) {
            try {
                LoadDialog.dismiss();
                String getdata = msg.getData().getString("MESSAGE_DATA");
                CommonResponse cr = CommonResponse.getResponseFromJson(getdata);

                // A fault message carries the localized error text rather than JSON, so it is
                // shown directly.
                if (msg.what == LOGIN_INTERNET_FAULT) {
                    toast(msg.getData().getString("MESSAGE_DATA"));
                    return;
                }
                if (cr.getSuccess().equals("true")) {
                    //使用Gson进行反序列化
                    Type type = new TypeToken<User>() {
                    }.getType();
                    // Deserializes the data part of the reply into a User through Gson.
                    User user = cr.getDataFromJson(type);
                    ActivityLogin.getInstance_2().SetUserIndance(user);//设置好登录用户属性

                    // The flag ends up true, so saveUser persists the session.
                    UserInstance.saveUser = false;
                    UserInstance.saveUser = true;//注册成功后，默认要保持登录状态
                    UserInstance.saveUser(mycontext);
                    toast("微信登录成功");
                    ChangeActivityFunc.exit_activity_slide(mycontext, 3);
                } else {
                    toast(cr.getMessage());
                }

                super.handleMessage(msg);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };
    private final int LOGIN_SUCCESS = 0x1001;
    private final int LOGIN_ERROR = 0x1002;
    private final int LOGIN_INTERNET_FAULT = 0x1003;
    //定义接收消息的handler
    @SuppressLint("HandlerLeak")
    Handler GetVerifyCodeHandler = new Handler() {
        public void handleMessage(Message msg) {
            try {
                LoadDialog.dismiss();
                String getdata = msg.getData().getString("MESSAGE_DATA");
                CommonResponse cr = CommonResponse.getResponseFromJson(getdata);

                if (msg.what == LOGIN_INTERNET_FAULT) {
                    toast(msg.getData().getString("MESSAGE_DATA"));
                    return;
                }
                if (cr.getSuccess().equals("true")) {
                    toast("验证码已发送！");
                    seconds = 60;
                } else {
                    toast(cr.getMessage());
                }

                super.handleMessage(msg);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };
    //定时修改textview的显示内容
    @SuppressLint("HandlerLeak")
    Handler TimingSecondsHandler = new Handler() {
        @SuppressLint("ResourceAsColor")
        public void handleMessage(Message msg) {
            if (seconds > 0) {
                tv_get_again.setText("　  " + seconds + "秒");
                tv_get_again.setBackgroundResource(R.color.disable);
                tv_get_again.setClickable(false);
            } else {
                tv_get_again.setText("获取验证码");
                tv_get_again.setBackgroundResource(R.color.title_color);
                tv_get_again.setClickable(true);
            }
        }
    };

    /**
     * 注册处理类
     */
    class RegisterThread implements Runnable {
        public void run() {
            try {
                verify_code = et_verify_code.getText().toString();
                String new_passwd = editext_passwd.getText().toString();
                String method = "tp_openlogin.php";
                LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
                params.put("type", "weixin");
                params.put("openid", wxUser.getOpenid());
                params.put("unionid", wxUser.getUnionid());
                params.put("action", "register");
                params.put("info", wxUser.getJson());
                params.put("username", et_mobile.getText().toString());
                // Only the MD5 hash of the password is sent.
                params.put("password", MyMD5.md5(new_passwd));

                // The inviter key is added only when a number was entered.
                if (et_invite.getText().toString().length() > 0) {
                    params.put("inviter", et_invite.getText().toString());
                }

                params.put("valcode", verify_code);
                params.put("token", device_token);
                params.put("srcfrom", "android");
                // Device and app details go with the request.
                params.put("model", Build.MODEL);
                params.put("sdkver", Build.VERSION.SDK);
                params.put("osver", Build.VERSION.RELEASE);
                params.put("uuid", new DeviceUuidFactory(mycontext).getTZSMKDeviceUuidString());
                params.put("appver", getPackageManager().getPackageInfo(getPackageName(), 0).versionName + "");

                String ret = api.CallApi(method, params);
                Log.d("debug", getClass().getName() + "\t" + method + "\t" + ret);
                Message message = new Message();
                message.what = LOGIN_SUCCESS;
                Bundle bu = new Bundle();
                bu.putString("MESSAGE_DATA", ret);
                message.setData(bu);
                // Every reply that arrives is tagged LOGIN_SUCCESS, even when the server reports
                // failure; registerHandler decides by the response's success field.
                mycontext.registerHandler.sendMessage(message);
            } catch (Exception e) {
                Message message = new Message();
                message.what = LOGIN_INTERNET_FAULT;
                Bundle bu = new Bundle();
                bu.putString("MESSAGE_DATA", getString(R.string.internet_fault));
                message.setData(bu);
                mycontext.registerHandler.sendMessage(message);
            }
        }
    }

    /**
     * Per-instance ticker: it wakes every second, decrements the shared countdown down to 0, and
     * posts a redraw message even once it is already 0.
     */
    class TimingSeconds implements Runnable {
        public void run() {
            try {
                while (isRunning) {
                    Thread.sleep(1000);
                    if (seconds > 0) {
                        seconds--;
                    }
                    Message message = new Message();
                    mycontext.TimingSecondsHandler.sendMessage(message);
                }
            } catch (Exception e) {

                Log.d("reg", e.getMessage());
                e.printStackTrace();
            }
        }
    }

}
