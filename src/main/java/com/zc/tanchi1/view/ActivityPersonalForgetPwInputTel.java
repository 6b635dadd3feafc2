/*
 * First step of the password reset: collects an account name and a mobile number, prefilled from
 * static fields. When input is valid it passes both values to ActivityPersonalForgetPwChangePW as
 * "UserName" and "Mobile", the keys that screen reads in initview. The class also holds a
 * ChangePasswdThread and LoginResultHandler pair: the thread builds an XML request string and
 * posts a success message with empty data to the handler.
 */
package com.zc.tanchi1.view;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.zc.tanchi1.R;
import com.zc.tanchi1.tools.ChangeActivityFunc;
import com.zc.tanchi1.tools.DeviceUuidFactory;
import com.zc.tanchi1.tools.LoadDialog;

public class ActivityPersonalForgetPwInputTel extends MyBaseActivity {
    ActivityPersonalForgetPwInputTel mycontext;
    EditText et_username;
    EditText et_mobile;
    Object detail;
    String receive_dish_detail;
    TextView textview_user_name;
    /**
     * Static, so the values are shared across instances; initview copies them into the fields.
     */
    static String old_username = "";
    static String old_mobile = "";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        mycontext=this;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_personal_forget_passwd);
        findview();
        initview();
    }

    private void findview() {

        et_username=(EditText)this.findViewById(R.id.et_username);
        et_mobile=(EditText)this.findViewById(R.id.et_mobile);
    }
    private void initview(){
        et_username.setText(old_username);
        et_mobile.setText(old_mobile);
    }

    /**
     * Only the account's emptiness and the mobile's length are checked. A 10-character number is
     * rejected, and any 11-character text is accepted, since the digits themselves are not
     * checked.
     */
    public void handle_next(View v){
        if(et_username.getText().toString().length()<=0){
            this.toast("帐户不能为空！");
        }else if(et_mobile.length()!=11){
            this.toast("手机号码必须为11位！");
        }else{
            Bundle bu=new Bundle();
            bu.putString("UserName",et_username.getText().toString());
            bu.putString("Mobile",et_mobile.getText().toString());
            // The bundle keys must match what ActivityPersonalForgetPwChangePW.initview reads, or
            // that screen gets null values.
            ChangeActivityFunc.enter_activity_slide(mycontext, ActivityPersonalForgetPwChangePW.class, bu);
        }
    }

    class ChangePasswdThread implements Runnable{
        @Override
        public void run() {
            get_uuid=new DeviceUuidFactory(mycontext);
            try {
                String user_name= et_username.getText().toString();
                String mobile = et_mobile.getText().toString();

                // Built from the raw field values by string concatenation with no escaping; the
                // message posted below carries an empty MESSAGE_DATA instead.
                String request = "<RequestBean>" +
                        "<action>F1</action>" +
                        "<mobile>"+mobile+"</mobile>" +
                        "<user_name>"+user_name+"</user_name></RequestBean>";

                Message message = new Message();
                //指定消息类型
                message.what= LOGIN_SUCCESS;
                //设置消息内容
                Bundle bu=new Bundle();
                bu.putString("MESSAGE_DATA", "");
                message.setData(bu);
                //向Handler发送消息
                mycontext.LoginResultHandler.sendMessage(message);

            } catch (Exception e) {
                Message message = new Message();
                //指定消息类型
                message.what= LOGIN_INTERNET_FAULT;
                //设置消息内容
                Bundle bu=new Bundle();
                bu.putString("MESSAGE_DATA", getString(R.string.internet_fault));
                message.setData(bu);
                //向Handler发送消息
                mycontext.LoginResultHandler.sendMessage(message);
            }
        }
    }
    // 登录返回结果
    private final int LOGIN_SUCCESS = 0x1001;
    private final int LOGIN_ERROR = 0x1002;
    private final int LOGIN_INTERNET_FAULT= 0x1003;
    /**
     * On success it does not parse MESSAGE_DATA; it toasts and opens the change screen with an
     * empty Bundle, so neither "UserName" nor "Mobile" is passed along.
     */
    Handler LoginResultHandler=new Handler(){
        @Override
        public void handleMessage(Message msg){
            try {
                // Dismissed on both outcomes, matching a LoadDialog shown before the thread
                // starts.
                LoadDialog.dismiss();
                if (msg.what==LOGIN_INTERNET_FAULT){
                    toast(msg.getData().getString("MESSAGE_DATA"));
                }else{
                    toast("验证码已发送！");
                    Bundle bu=new Bundle();
                    ChangeActivityFunc.enter_activity_slide(mycontext, ActivityPersonalForgetPwChangePW.class, bu);

                    super.handleMessage(msg);
                }
            }catch(Exception e){
                e.printStackTrace();
            }
        }
    };

}
