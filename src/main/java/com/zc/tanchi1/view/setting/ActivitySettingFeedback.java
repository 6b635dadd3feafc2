/*
 * Collects a feedback text and a problem category, then posts them to the feedback.php API.
 * Tapping a child of ll_tag stores its position in selectTag and restyles the tags, while a
 * TextWatcher keeps the field at 500 characters and updates a live counter. handle_submit_comment
 * checks both inputs, shows the loading dialog and starts SubmitCommentThread. That thread calls
 * the API off the main thread and hands the raw reply, or an error text, to SubmitCommentHandler.
 * The handler closes the dialog, shows the server message and closes the screen on success.
 */
package com.zc.tanchi1.view.setting;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zc.tanchi1.R;
import com.zc.tanchi1.common.CommonResponse;
import com.zc.tanchi1.tools.LoadDialog;
import com.zc.tanchi1.tools.UserInstance;
import com.zc.tanchi1.view.MyBaseActivity;
import com.zc.tanchi1.view.api;

import java.net.URLEncoder;
import java.util.LinkedHashMap;

public class ActivitySettingFeedback extends MyBaseActivity{
	ActivitySettingFeedback mycontext = this;
	
	private EditText et_content;
	private TextView tv_content_count;
	
	private TextView tv_type;
	private ImageView iv_check;
	
	private LinearLayout ll_tag;
	
	/**
	 * handle_check toggles this between 1 and 0 and swaps the check icon to match; it starts as 1,
	 * which shows as checked.
	 */
	private int checked = 1;
	
	/**
	 * Holds the server type values by tag position, since tags[selectTag] is what gets sent; for
	 * example, the fourth child of ll_tag sends "99". ll_tag must have no more children than this
	 * array has entries.
	 */
	private String[] tags = new String[]{"1","2","3","99"};
	
	
    @Override
    protected void onCreate(Bundle savedInstanceState) 
    {
    	super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_setting_feedback);
        findview();
        initview();
    }
    /**
     * Position of the chosen tag in ll_tag; -1 means none is chosen, and handle_submit_comment
     * refuses that.
     */
    int selectTag = -1;
    private void findview()
    {
    	et_content = (EditText)findViewById(R.id.et_content);
    	tv_content_count = (TextView)findViewById(R.id.tv_content_count);
    	tv_type = (TextView)findViewById(R.id.tv_type);
    	
    	iv_check = (ImageView)findViewById(R.id.iv_check);
    	
    	ll_tag = (LinearLayout)findViewById(R.id.ll_tag);
    }
    
    private void initview()
    {
    	for(int i=0;i<ll_tag.getChildCount();i++)
    	{
    		// Every child of ll_tag is cast to TextView, so the layout must hold only TextViews
    		// there. The loop index is copied to a final local so that each listener keeps its own
    		// position.
    		final TextView t = (TextView)ll_tag.getChildAt(i);
    		final int index = i;
    		t.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) 
				{
					selectTag = index;
					tv_type.setText("问题类别："+t.getText());

    				// Repaints every tag so that only the tapped one is red with white text, and
    				// every other one reverts to white with black text.
    				for(int j=0;j<ll_tag.getChildCount();j++)
    				{
    					TextView tt = (TextView)ll_tag.getChildAt(j);
    					if(j==selectTag)
    					{
    						tt.setBackgroundResource(R.drawable.xml_red_round);
        					tt.setTextColor(getResources().getColor(R.color.white));
    					}
    					else
    					{
    						tt.setTextColor(getResources().getColor(R.color.myblack));
    						tt.setBackgroundResource(R.drawable.xml_white_round);
    					}
    				}
				}
			});
    	}
    	
    	et_content.addTextChangedListener(mTextWatcher);
    }
    
    /**
     * Called from the layout's click handler. The two checks run in order, so an empty text is
     * reported before a missing category.
     */
    public void handle_submit_comment(View v)
    {
	   	// An empty or whitespace-only field is rejected here; the text is trimmed when it is
	   	// sent.
	   	if(et_content.getText().toString().trim().equals(""))
	   	{
	   		toast("请留下你宝贵的意见，谢谢~");
	   	}
	   	else if(selectTag == -1)
	   	{
	   		toast("请选择问题类别，谢谢~");
	   	}
	   	else
	   	{
			// The dialog stays up until SubmitCommentHandler dismisses it, which it does first on
			// both the success and the failure path.
			LoadDialog.show(mycontext);
	   		new Thread(new SubmitCommentThread()).start();
	   	}   	
    }
	
	 
	public void handle_check(View v)
	{
		if(checked == 1)
		{
			checked = 0;
			iv_check.setImageDrawable(mycontext.getResources().getDrawable(R.drawable.my_refund_unchecked));
		}
		else if(checked == 0)
		{
			checked = 1;
			iv_check.setImageDrawable(mycontext.getResources().getDrawable(R.drawable.my_refund_checked));
		}					
	}
	
	
	
	 /** 监听记录输入字符数目变量 */  
    TextWatcher mTextWatcher = new TextWatcher()
    {  
        // onTextChanged sets this to the current text, and afterTextChanged reads it for the
        // counter and the limit check.
        private CharSequence text;  
        private int editStart;  
        private int editEnd;  
        @Override  
        public void beforeTextChanged(CharSequence s, int start, int count, int after)
        {  

        }  

        @Override  
        public void onTextChanged(CharSequence s, int start, int before, int count)
        {  
            text = s;  
        }  

        @Override  
        public void afterTextChanged(Editable s)
        {  
            editStart = et_content.getSelectionStart();  
            editEnd = et_content.getSelectionEnd(); 
            
            // The counter shows the length before any trimming, so an overflow briefly reads
            // "501/500". The setText call below fires this watcher again, which rewrites the
            // counter as "500/500".
            tv_content_count.setText(text.length()+"/500");
            
            // Over the limit, this removes the excess characters just before the cursor together
            // with any selection (or from the end if too few precede the cursor), then puts the
            // cursor back. For example, with 501 characters and the cursor at 501, index 500 is
            // deleted and 500 characters remain.
            if (text.length() > 500)
            {  
                Toast.makeText(ActivitySettingFeedback.this, "你输入的字数已经超过了限制！", Toast.LENGTH_SHORT).show();  
                int over = s.length() - 500;
                int deleteStart = editStart >= over ? editStart - over : 500;
                s.delete(deleteStart, editStart >= over ? editEnd : s.length());  
                et_content.setText(s);  
                et_content.setSelection(deleteStart);  
            }  
        }  
    };
    
    class SubmitCommentThread implements Runnable
	{
		@Override
		public void run() 
		{
			try
			{
				String method = "feedback.php";
				LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
				params.put("session_mid", UserInstance.session_mid);
				params.put("session_mtoken", UserInstance.session_mtoken);
				// The text is read from the EditText on this worker thread and URL-encoded before
				// it is passed to api.CallApi.
				params.put("content", URLEncoder.encode(et_content.getText().toString().trim()));
				params.put("type", tags[selectTag]);
				params.put("srcfrom", "android");
								
				String ret = api.CallApi(method, params);
				
				// what is 1 when a server reply arrived. The catch branch sends what 0, with the
				// internet_fault text in MESSAGE_DATA instead of JSON.
				Message message =new Message();
				message.what= 1;
				Bundle bu = new Bundle();
				bu.putString("MESSAGE_DATA", ret);
				message.setData(bu);
				mycontext.SubmitCommentHandler.sendMessage(message);
			}
		    catch(Exception e)
			{
		    	Message message =new Message();
				message.what= 0;
				Bundle bu = new Bundle();
				bu.putString("MESSAGE_DATA", getString(R.string.internet_fault));
				message.setData(bu);
				mycontext.SubmitCommentHandler.sendMessage(message);
			}		
		}		
	}
    
    
    
    /**
     * Created while the activity is built on the main thread, so handleMessage runs there and may
     * touch views and show toasts.
     */
    Handler SubmitCommentHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg) 
		{
			try 
			{
				LoadDialog.dismiss();
				
				String getdata = msg.getData().getString("MESSAGE_DATA");				
				
				// For what 0 the error text is shown here. If parsing that text then fails, the
				// catch block skips a second toast because what is 0.
				if(msg.what==0)toast(msg.getData().getString("MESSAGE_DATA"));
				
				CommonResponse cr = CommonResponse.getResponseFromJson(getdata);
				// Replies with code "40007" produce no toast. Any other code shows the server
				// message, and a success also closes the screen through handle_back.
				if(!cr.getCode().equals("40007"))
				{
					if(cr.getSuccess().equals("true"))
					{						
						toast(cr.getMessage());
						handle_back(null);
					}
					else toast(cr.getMessage());
				}				
			} 
			catch (Exception e) 
			{
				
				if(e!=null)e.getMessage();
				if(msg.what!=0)toast(getString(R.string.internet_fault));
			}			
		}
	};
    
}
