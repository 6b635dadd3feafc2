/*
 * Second step of the password reset, reached from ActivityPersonalForgetPwInputTel with "UserName"
 * and "Mobile" extras. On first entry it requests an SMS code from findpassword.php and starts a
 * TimingSeconds thread. The static seconds value decides whether a new code may be requested.
 * Submitting sends the mobile, the entered code and the MD5 of the new password to the same
 * endpoint. Each network call runs on its own thread and posts its result to one of two Handlers,
 * which update the UI and dismiss the loading dialog.
 */
package com.zc.tanchi1.view;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.zc.tanchi1.R;
import com.zc.tanchi1.common.CommonResponse;
import com.zc.tanchi1.tools.ChangeActivityFunc;
import com.zc.tanchi1.tools.DeviceUuidFactory;
import com.zc.tanchi1.tools.LoadDialog;
import com.zc.tanchi1.tools.MyMD5;

import java.util.LinkedHashMap;

public class ActivityPersonalForgetPwChangePW extends MyBaseActivity {
    ActivityPersonalForgetPwChangePW mycontext;
    EditText et_verify_code;
    EditText editext_passwd;
    EditText editext_passwd_again;
    String user_name;
    String mobile;
    Object detail;
    String receive_dish_detail;
    String verify_code;
    TextView textview_title;
    TextView tv_get_again;
    /**
     * Static, so the countdown value is shared by every instance of this screen and survives
     * leaving and re-entering it. A successful code request resets it to 60.
     */
    public static int seconds = 60;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        mycontext = this;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_personal_forget_pw_change);
        findview();
        initview();
    }

    private void findview() {
        et_verify_code = (EditText) this.findViewById(R.id.et_verify_code);
        editext_passwd = (EditText) this.findViewById(R.id.editext_passwd);
        editext_passwd_again = (EditText) this.findViewById(R.id.editext_passwd_again);
        tv_get_again = (TextView) this.findViewById(R.id.tv_get_again);
        textview_title = (TextView) this.findViewById(R.id.textview_title);
        textview_title.setText("重置密码");
    }

    private void initview() {
        // Assumes extras exist; ActivityPersonalForgetPwInputTel.handle_next always supplies both
        // keys.
        Bundle bu = this.getIntent().getExtras();
        user_name = bu.getString("UserName");
        mobile = bu.getString("Mobile");
        // Points TimingSeconds' static nowconnext at this instance before a timer thread may be
        // started below.
        TimingSeconds.nowconnext = mycontext;
        if (seconds > 0) {
            tv_get_again.setText(seconds + "秒");
        }
        // The static timingThread is created at class load but not started, so isAlive() is false
        // on the first entry and both a code request and a fresh timer start. Re-entering while a
        // timer thread is still running skips both, so no second code is requested.
        if (!timingThread.isAlive()) {
            new Thread(new SendMessageThread()).start();
            timingThread = new Thread(new TimingSeconds());
            timingThread.start();
        }
    }

    /**
     * A click is ignored until seconds has reached zero or below. This path resends the code but
     * starts no new timer; sendMessageResultHandler resets seconds to 60 on success.
     */
    public void handle_get_verify(View v) {
        if (seconds <= 0) {
            new Thread(new SendMessageThread()).start();
        }
    }

    /**
     * Checks run in order and only the first failure is shown. The password length test rejects
     * "12345" and accepts "123456".
     */
    public void handle_forget(View v) {
        // 检测验证码
        if (et_verify_code.getText().toString().length() <= 0) {
            this.toast("手机验证码不能为空！");
        } else if (editext_passwd.length() < 6) {
            this.toast("对不起，密码位数要大于6位！");
        } else if (!editext_passwd_again.getText().toString().equals(editext_passwd.getText().toString())) {
            this.toast("对不起，两次密码不一样！");
        } else {
            // The dialog is dismissed in forgetResultHandler on both the success and the failure
            // path.
            LoadDialog.show(mycontext);
            new Thread(new ChangePasswdThread()).start();
        }
    }

    static Thread timingThread = new Thread(new TimingSeconds());

    class ChangePasswdThread implements Runnable {
        @Override
        public void run() {
            // Assigns the inherited get_uuid; the uuid is not added to this request's params.
            get_uuid = new DeviceUuidFactory(mycontext);
            try {
                String verify_code = et_verify_code.getText().toString();
                String new_passwd = editext_passwd.getText().toString();

                String method = "findpassword.php";
                LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
                params.put("mobile", mobile);
                params.put("valcode", verify_code);
                // Only the MD5 hash from MyMD5 goes into the params, never the raw password.
                params.put("newpwd", MyMD5.md5(new_passwd));

                // Any exception from the call, or from building the request, lands in the catch
                // and is reported as FORGET_INTERNET_FAULT carrying the internet_fault string.
                String ret = api.CallApi(method, params);

                // The result goes through forgetResultHandler because this runs off the UI thread
                // and toasts must happen on the handler's thread.
                Message message = new Message();
                // 指定消息类型
                message.what = FORGET_SUCCESS;
                // 设置消息内容
                Bundle bu = new Bundle();
                bu.putString("MESSAGE_DATA", ret);
                message.setData(bu);
                // 向Handler发送消息
                mycontext.forgetResultHandler.sendMessage(message);
            } catch (Exception e) {
                Message message = new Message();
                // 指定消息类型
                message.what = FORGET_INTERNET_FAULT;
                // 设置消息内容
                Bundle bu = new Bundle();
                bu.putString("MESSAGE_DATA", getString(R.string.internet_fault));
                message.setData(bu);
                // 向Handler发送消息
                mycontext.forgetResultHandler.sendMessage(message);
            }
        }
    }
    /**
     * Requests the SMS code from the same endpoint as ChangePasswdThread but sends only the mobile
     * number.
     */
    class SendMessageThread implements Runnable {
        @Override
        public void run() {
            get_uuid = new DeviceUuidFactory(mycontext);
            // Handle Send Message
            try {
                String method = "findpassword.php";
                LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
                params.put("mobile", mobile);

                String ret = api.CallApi(method, params);

                Message message = new Message();
                // 指定消息类型
                message.what = SENDMESSAGE_SUCCESS;
                // 设置消息内容
                Bundle bu = new Bundle();
                bu.putString("MESSAGE_DATA", ret);
                message.setData(bu);
                // 向Handler发送消息
                mycontext.sendMessageResultHandler.sendMessage(message);
            } catch (Exception e) {
                Message message = new Message();
                // 指定消息类型
                message.what = SENDMESSAGE_INTERNET_FAULT;
                // 设置消息内容
                Bundle bu = new Bundle();
                bu.putString("MESSAGE_DATA", getString(R.string.internet_fault));
                message.setData(bu);
                // 向Handler发送消息
                mycontext.sendMessageResultHandler.sendMessage(message);
            }
        }
    }
    /**
     * SENDMESSAGE_* below reuses the same numeric values; there is no clash because each group is
     * posted to its own Handler.
     */
    private final int FORGET_SUCCESS = 0x1001;
    private final int FORGET_ERROR = 0x1002;
    private final int FORGET_INTERNET_FAULT = 0x1003;
    /**
     * Created in a field initializer on the thread that builds the activity, so handleMessage runs
     * there. A null or unparseable response throws inside the try and is only printed.
     */
    Handler forgetResultHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            try {
                LoadDialog.dismiss();
                if (msg.what == FORGET_INTERNET_FAULT) {
                    toast(msg.getData().getString("MESSAGE_DATA"));
                } else {
                    String getdata = msg.getData().getString("MESSAGE_DATA");
                    CommonResponse cr = CommonResponse.getResponseFromJson(getdata);
                    // Exact, case-sensitive match on the string "true". On success the screen
                    // closes through exit_activity_slide.
                    if (cr.getSuccess().equals("true")) {
                        toast("修改密码成功，请重新登录！");
                        ChangeActivityFunc.exit_activity_slide(mycontext);
                    } else {
                        toast(cr.getMessage());
                    }
                    super.handleMessage(msg);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    private final int SENDMESSAGE_SUCCESS = 0x1001;
    private final int SENDMESSAGE_ERROR = 0x1002;
    private final int SENDMESSAGE_INTERNET_FAULT = 0x1003;
    /**
     * Resets the countdown only when the server reports success; a failed request leaves seconds
     * at zero, so the user can retry at once.
     */
    Handler sendMessageResultHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            try {
                LoadDialog.dismiss();
                if (msg.what == SENDMESSAGE_INTERNET_FAULT) {
                    toast(msg.getData().getString("MESSAGE_DATA"));
                } else {
                    String getdata = msg.getData().getString("MESSAGE_DATA");
                    CommonResponse cr = CommonResponse.getResponseFromJson(getdata);
                    if (cr.getSuccess().equals("true")) {
                        toast("验证码已发送！");
                        seconds=60;
                        tv_get_again.setText(seconds+"秒");

                    } else {
                        toast(cr.getMessage());
                    }
                    super.handleMessage(msg);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };
}
