/*
 * Shows a paged list of messages from the shop_msg.php endpoint, filtered by the current shop id
 * and a fixed typeid, in a pull-to-refresh list, and exposes edit, check and delete operations
 * through MessageInterface. Pulling runs GetDataTask, which after a one-second wait sets page and
 * the replace/append flags and then starts InitThread. InitThread calls the API and posts the raw
 * reply to InitHandler, which parses it and replaces or appends the adapter data. page,
 * isListviewNew and isListviewAdd are shared across these steps. Only the first onResume resets
 * the page and starts a load.
 */
package com.zc.tanchi1.view.seller.message;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Toast;

import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.zc.tanchi1.DataCenter.ConstantGloble;
import com.zc.tanchi1.R;
import com.zc.tanchi1.common.CommonResponse;
import com.zc.tanchi1.common.MyMessage;
import com.zc.tanchi1.tools.LoadDialog;
import com.zc.tanchi1.tools.UserInstance;
import com.zc.tanchi1.view.api;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 订单消息
 */
public class FragmentMessageOrder extends Fragment implements MessageInterface {
	protected Context mContext;
	private PullToRefreshListView lv_list;
	protected View mMainView;
	/**
	 * True when the next reply should be appended; every assignment sets isListviewNew to the
	 * opposite value, though both stay false until the first onResume.
	 */
	boolean isListviewAdd;
	boolean isListviewNew;
	FragmentMessageOrder mycontext = this;
	/**
	 * After a load-more this field holds only the newly fetched page while the adapter holds the
	 * whole list, so the edit methods re-read it from ma.getData().
	 */
	List<MyMessage> mymsgList;
	boolean isEdit=false;
	private boolean isFirstRun = true;
  Activity activity;

  private MessageListAdapter ma;
  /**
   * 1-based page sent to the API: reset on refresh, incremented on load-more, and decremented by
   * InitHandler when a load-more fetch fails.
   */
  int page = 1;

  /**
   * Passed unchanged to SetEditVisible and never modified here.
   */
  private int pageIndex=0;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mMainView = inflater.inflate(R.layout.fragment_one_pull, container,
        false);

    lv_list = (PullToRefreshListView) mMainView.findViewById(R.id.list);
    lv_list
        .setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
          public void onRefresh(PullToRefreshBase<ListView> refreshView) {
            String label = DateUtils.formatDateTime(mContext,
                System.currentTimeMillis(),
                DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE
                    | DateUtils.FORMAT_ABBREV_ALL);

            // Update the LastUpdatedLabel
            refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
            // Not scrolling up counts as a refresh, and anything else as load-more; both branches
            // start the same GetDataTask, which checks the direction again in onPostExecute.
            if (!lv_list.isScrollingUp()) {

              // 点击刷新逻辑
              lv_list.getLoadingLayoutProxy().setRefreshingLabel("正在刷新");
              lv_list.getLoadingLayoutProxy().setPullLabel("拉动刷新");
              lv_list.getLoadingLayoutProxy().setReleaseLabel("释放开始刷新");
              refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(
              "最后更新时间:" + label);

              new GetDataTask().execute();
            } else {
              // 加载更多逻辑
              lv_list.getLoadingLayoutProxy().setRefreshingLabel("正在刷新");
              lv_list.getLoadingLayoutProxy().setPullLabel("拉动刷新");
              lv_list.getLoadingLayoutProxy().setReleaseLabel("释放开始刷新");
              refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(
              "最后加载时间:" + label);
              new GetDataTask().execute();
            }
          }
        });
		// BOTH allows pulls from the top and the bottom.
		lv_list.setMode(PullToRefreshBase.Mode.BOTH);
        mymsgList=new ArrayList<MyMessage>();
		// Relies on onAttach having stored mContext and activity before onCreateView runs.
		ma = new MessageListAdapter(mContext, mymsgList, activity);
		lv_list.setAdapter(ma);
		return mMainView;
	}
	private class GetDataTask extends
			AsyncTask<Void, Void, List<Map<String, Object>>> {
		@Override
		protected List<Map<String, Object>> doInBackground(Void... arg0) {
			try {
				// The wait only delays the fetch; the null result is never read.
				Thread.sleep(1000);
			} catch (InterruptedException e) {
			}
			return null;
		}

		@Override
		protected void onPostExecute(List<Map<String, Object>> list) {
			
			// Example: a load-more pull from page 2 requests page 3 in append mode; a refresh pull
			// resets to page 1 and replaces the list.
			if (!lv_list.isScrollingUp()) {
				isListviewNew = true;
				isListviewAdd = false;
				page=1;
			} else {
				isListviewAdd = true;
				isListviewNew = false;
				page++;
			}
			refreshData();
			super.onPostExecute(list);
		}
	}
	/**
	 * The API call blocks, so it runs on a new thread and reports back through InitHandler.
	 */
	private void refreshData() {
		new Thread(new InitThread()).start();
	}
  @Override
  public void onAttach(Activity activity) {
    super.onAttach(activity);
    // The application context serves toasts and error text, and the activity is kept for the
    // adapter.
    mContext = activity.getApplicationContext();
    this.activity = activity;
  }

  /**
   * Shows a long toast for non-null text and returns true; null text returns false and shows
   * nothing.
   */
  private boolean toast(String prompt_content) {
    Toast tt = null;
    boolean r = false;
    if (prompt_content != null) {
      if (tt == null) {
        tt = Toast.makeText(mContext, prompt_content, Toast.LENGTH_LONG);
      } else {
        tt.setText(prompt_content);
        tt.setDuration(Toast.LENGTH_SHORT);
      }
      tt.show();
      r = true;
    }
    return r;
  }
  @Override
  public void onResume() {
    super.onResume();
		// The first resume starts at page 1 in replace mode and fetches.
		if (isFirstRun) {
		isListviewNew = true;
	    isListviewAdd = false;
	    page=1;
		}
		
		// Unlike a refresh, later resumes keep page and mode unchanged, so reload() repeats the
		// last page requested.
		if(mymsgList.size()>0)
		{
			ActivityMessageMain.getInstance().SetEditVisible(View.VISIBLE,pageIndex);
		}else{
			ActivityMessageMain.getInstance().SetEditVisible(View.GONE,pageIndex);
		}
    if (isFirstRun) {
      new Thread(new InitThread()).start();
      isFirstRun = false;
    }
  }

  @Override
  public void changeEditMode() {
	  mymsgList=ma.getData();
	  if(mymsgList!=null)
{
    // The flag flips before the loops, so the mode follows every toggle even with an empty list.
    // Turning edit mode off also unchecks every row.
    if (isEdit){
      isEdit=false;
      for(int i=0;i<mymsgList.size();i++){
        mymsgList.get(i).setEdit(isEdit);
        mymsgList.get(i).setChecked(false);
        // A fresh adapter is built and set for every row; with an empty list the adapter is left
        // untouched.
        ma =
                new MessageListAdapter(mContext, mymsgList, activity);
        ma.notifyDataSetChanged();
        lv_list.setAdapter(ma);
      }
    }else{
      isEdit=true;
      for(int i=0;i<mymsgList.size();i++){
        mymsgList.get(i).setEdit(isEdit);
        ma =
                new MessageListAdapter(mContext, mymsgList, activity);
        ma.notifyDataSetChanged();
        lv_list.setAdapter(ma);
      }
    }
}
  }

  @Override
  public List<MyMessage> getCheckItems() {
	  // Returns the checked rows from the adapter's full list in order; if none are checked the
	  // result is empty.
	  mymsgList=ma.getData();
    List<MyMessage> list = new ArrayList<MyMessage>();
    for(int i=0;i<mymsgList.size();i++){
      if(mymsgList.get(i).isChecked()){
        list.add(mymsgList.get(i));
      }
    }
    return list;
  }

  @Override
  public void removeCheckItems(List<MyMessage> list) {
	  mymsgList=ma.getData();
    for(int i=0;i<list.size();i++)
    {
  	// Ids on both sides go through api.formatId, so rows match when their formatted ids are equal
  	// even if the raw values differ.
  	String removedId = api.formatId(list.get(i).getId());
      for(int j=0;j<mymsgList.size();j++)
      {
      String iid = api.formatId(mymsgList.get(j).getId());
	  if(removedId.equals(iid))
      {
        mymsgList.remove(j);
      }
      }
    }
    
    // Rebuilding the adapter makes the view show the shortened list.
    ma =
            new MessageListAdapter(mContext, mymsgList, activity);
    ma.notifyDataSetChanged();
    lv_list.setAdapter(ma);
  }

  @Override
  public void reload() {
    // Uses the current page and mode, which after a load-more is still the last page appended.
    new Thread(new InitThread()).start();
  }

  @Override
  public List<MyMessage> getMessageList() {
    // Returns the field, not the adapter's data; see the note on mymsgList.
    return mymsgList;
  }

  /**
   * Created during field initialisation, so it runs on the looper of the thread that built the
   * fragment, and the list updates happen there.
   */
  Handler InitHandler = new Handler(){
	    public void handleMessage(Message msg)
	    {	
	    	try{
	    	// The pull animation and the loading dialog end before the reply is inspected.
	    	lv_list.onRefreshComplete();
	    	  LoadDialog.dismiss();  
	        String getdata = msg.getData().getString(
	                "MESSAGE_DATA");
	        
	        // A failed load-more steps page back with no lower bound, e.g. from 4 to 3, so the
	        // next pull retries the same page.
	        if (msg.what == 0) {
	            if (isListviewAdd) {
	                page--;
	            }
	            toast(msg.getData().getString(
	                    "MESSAGE_DATA"));
	        }

	        // On failure getdata is the error text, so parsing can throw into the catch below.
	        CommonResponse cr = CommonResponse.getResponseFromJson(getdata);
	        if(cr.getCode().equals("40008")){
	        	toast(cr.getMessage());
	        }
	        // Code 40007 clears both the field and the adapter and hides the edit control; code
	        // 40008 above only shows its message and falls through.
	        if(cr.getCode().equals("40007")){
        		mymsgList =  new ArrayList<MyMessage>();
        		ma.setData(mymsgList);
        		ma.notifyDataSetChanged();
        		ActivityMessageMain.getInstance().SetEditVisible(View.GONE, pageIndex);
	        }else
	        if(cr.getSuccess().equals("true")){
	        	   Type  type=new TypeToken<List<MyMessage>>(){}.getType();
	        	   mymsgList	= (List<MyMessage>) cr.getDataFromJson(type);
	        	  ActivityMessageMain.getInstance().SetEditVisible(View.VISIBLE,pageIndex);
		        	if (isListviewNew) {
		                ma.setData(mymsgList);
		                ma.notifyDataSetChanged();
		             } else {
		                // 加载更多需要再调整适配器中的数据
		                ma.AddData(mymsgList);
		                ma.notifyDataSetChanged();
		             }
	        }else{
	        	// Any other unsuccessful reply shows its server message.
	        	toast(cr.getMessage());
	        }
	        
	    	}catch(Exception ex){
	    		// A what 0 message was already toasted above, so the network error is shown here
	    		// only when a normal reply failed to parse or apply.
	    		if (msg.what != 0) {
	    			toast(mContext.getString(R.string.internet_fault));
	    		}
	    	}
	    }
  };
	/**
	 * Sends one message per run: what 1 with the raw reply, or what 0 with the internet_fault text
	 * when anything throws.
	 */
	class InitThread implements Runnable {
	    public void run() {
	      try {
	        String method = "shop_msg.php";
	        LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();

	        params.put("session_mid", UserInstance.session_mid);
	        params.put("session_mtoken", UserInstance.session_mtoken);
	        // Unlike the unfiltered list, the request adds the shop id and a typeid of 5.
	        params.put("shopid", UserInstance.shopid);
	        params.put("typeid", "5");
	        params.put("pagesize", "20");
	        params.put("page", page+"");
	        String ret = api.CallApi(method, params);
	        
	        // The raw reply is logged only when the debug flag is on.
	        if (ConstantGloble.isdebug) {
				Log.d("debug", getClass().getName() + "\t" + method + "\t"
						+ ret);
			}
	        
	        Message message = new Message();
	        message.what = 1;
	        Bundle bu = new Bundle();
	        bu.putString("MESSAGE_DATA", ret);
	        message.setData(bu);
	        InitHandler.sendMessage(message);
	      } catch (Exception e) {
	        Message message = new Message();
	        message.what = 0;
	        Bundle bu = new Bundle();
	        // mContext is the application context from onAttach, used here to look up the error
	        // text.
	        bu.putString("MESSAGE_DATA", mContext.getString(R.string.internet_fault));
	        message.setData(bu);
	        InitHandler.sendMessage(message);
	      }
	    }

  }
}
