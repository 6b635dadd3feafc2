/*
 * Screen where the seller answers a single review. onCreate builds the image options, finds the
 * views, then fills them from the intent extras set by CommentListAdapter and wires the send and
 * back buttons. A non-blank reply starts a ReplyThread. That thread posts the session and shop
 * credentials, the formatted reviewid and id (sent as orderid), an action value and the
 * URL-encoded trimmed text to shop_reviewpost.php, then hands the reply to ReplyResultHandler.
 * When the handler sees success it shows a toast and finishes, which sends the seller back to the
 * review list; that list reloads in onResume.
 */
package com.zc.tanchi1.view.seller.comment;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.zc.tanchi1.R;
import com.zc.tanchi1.common.CommonResponse;
import com.zc.tanchi1.tools.LoadDialog;
import com.zc.tanchi1.tools.UserInstance;
import com.zc.tanchi1.view.MyBaseActivity;
import com.zc.tanchi1.view.api;

import java.net.URLEncoder;
import java.util.LinkedHashMap;

public class ReplyActivity extends MyBaseActivity {

    private DisplayImageOptions options;
    private TextView tvtime, tvname, tvcontent;
    private ImageView ivlogo;
    private Button btnreply;
    private EditText etcontent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.seller_reply);
        options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.caip)
                .showImageOnFail(R.drawable.caip).cacheInMemory(true)
                .cacheOnDisk(true).bitmapConfig(Bitmap.Config.RGB_565).build();
        // initview must run first, because initddata writes into the view fields it assigns.
        initview();
        initddata();
    }

    private void initddata() {
        // All extras are read back as strings, matching the string values the adapter put in with
        // "" + value.
        tvtime.setText(getIntent().getExtras().getString("time"));
        tvname.setText(getIntent().getExtras().getString("name"));
        tvcontent.setText(getIntent().getExtras().getString("content"));
        String url = getIntent().getExtras().getString("url");
        ImageLoader.getInstance().displayImage(url, ivlogo, options);
        btnreply.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Empty or whitespace-only input only shows a toast.
                if (etcontent.getText().toString().trim().equals("")
                        || etcontent.getText().toString().length() < 0) {
                    Toast.makeText(ReplyActivity.this, "请输入评价内容", 1000).show();
                } else {
                    // Each tap that passes the check starts its own request thread.
                    new Thread(new ReplyThread()).start();
                }
            }
        });
        // The back arrow closes the screen without sending anything.
        findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });

    }

    private void initview() {
        tvtime = (TextView) findViewById(R.id.tv_reply_time);
        tvname = (TextView) findViewById(R.id.tv_name);
        tvcontent = (TextView) findViewById(R.id.tv_content);
        ivlogo = (ImageView) findViewById(R.id.iv_logo);
        btnreply = (Button) findViewById(R.id.btn_reply);
        etcontent = (EditText) findViewById(R.id.et_content);

    }

    /**
     * Message codes the worker thread uses to tell the handler which outcome happened; the two
     * values only need to differ.
     */
    private final int INTERNET_FAULT = 21115474;
    private final int REPLY_SUCCESS = 21071633;

    class ReplyThread implements Runnable {
        @Override
        public void run() {
            try {
                LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
                String method = "shop_reviewpost.php";

                params.put("session_mid", UserInstance.session_mid);
                params.put("session_mtoken", UserInstance.session_mtoken);
                params.put("shopid", UserInstance.shopid);
                // Both ids taken from the extras pass through api.formatId before they are sent.
                params.put("reviewid",
                        api.formatId(getIntent().getExtras().getString(
                                "reviewid")));
                params.put("orderid",
                        api.formatId(getIntent().getExtras().getString("id")));
                params.put("action", "replay");
                // Leading and trailing spaces are dropped before encoding, and the one-argument
                // URLEncoder.encode turns spaces into '+', so "hi there" is sent as "hi+there".
                params.put("recontent",
                        URLEncoder.encode(etcontent.getText().toString()
                                .trim()));
                String ret = api.CallApi(method, params);
                Message message = new Message();
                message.what = REPLY_SUCCESS;
                Bundle bu = new Bundle();
                bu.putString("MESSAGE_DATA", ret);
                message.setData(bu);
                ReplyResultHandler.sendMessage(message);
            } catch (Exception e) {
                e.printStackTrace();
                Message message = new Message();
                message.what = INTERNET_FAULT;
                Bundle bu = new Bundle();
                bu.putString("MESSAGE_DATA",
                        getString(R.string.internet_fault));
                message.setData(bu);
                ReplyResultHandler.sendMessage(message);
            }
        }
    }

    Handler ReplyResultHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case REPLY_SUCCESS:
                    try {

                        String getdata = msg.getData().getString("MESSAGE_DATA");

                        CommonResponse cr = CommonResponse
                                .getResponseFromJson(getdata);
                        // If success is not "true", nothing is shown and the screen stays open
                        // with the typed text, so the seller can send again.
                        if (cr.getSuccess().equals("true")) {
                            LoadDialog.dismiss();

                            Toast.makeText(ReplyActivity.this, "回复成功", 1000).show();
                            // Finishing resumes the review list, whose onResume fetches the
                            // reviews again and so shows this reply.
                            finish();
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;

                case INTERNET_FAULT:
                    // On a network fault only the toast appears; the screen and the typed text
                    // stay as they were.
                    Toast.makeText(ReplyActivity.this,
                            msg.getData().getString("MESSAGE_DATA"), 1000)
                            .show();
                    break;
            }
        }
    };
}
