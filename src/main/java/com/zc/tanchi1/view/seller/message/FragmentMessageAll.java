/*
 * Shows a paged list of messages from the shop_msg.php endpoint in a pull-to-refresh list, and
 * exposes edit, check and delete operations on it through MessageInterface. A pull in either
 * direction runs GetDataTask, which waits a second and then sets page and the replace/append flags
 * before starting InitThread. InitThread calls the API on a new thread and posts the raw reply to
 * InitHandler, which parses it and either replaces or appends the adapter data. The fields page,
 * isListviewNew and isListviewAdd are shared between these steps, so they must be set before each
 * fetch starts. The first onResume triggers the initial load.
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
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Toast;

import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.zc.tanchi1.R;
import com.zc.tanchi1.common.CommonResponse;
import com.zc.tanchi1.common.MyMessage;
import com.zc.tanchi1.tools.LoadDialog;
import com.zc.tanchi1.tools.UserInstance;
import com.zc.tanchi1.view.api;
import com.zc.tanchi1.view.message.ActivityMessageMain;
import com.zc.tanchi1.view.message.MessageListAdapter;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 所有消息
 */

public class FragmentMessageAll extends Fragment implements MessageInterface {
	protected Context mContext;
	private PullToRefreshListView lv_list;
	private MessageListAdapter ma;
	protected View mMainView;
	/**
	 * True when the next reply should be appended to the adapter; every assignment sets
	 * isListviewNew to the opposite value.
	 */
	boolean isListviewAdd;
	boolean isListviewNew;
	FragmentMessageAll mycontext = this;
	/**
	 * Holds the list last handed to or read from the adapter; after a load-more it holds only the
	 * newly fetched page, so the edit methods re-read it from ma.getData() first.
	 */
	List<MyMessage> mymsgList;
	boolean isEdit=false;
	/**
	 * Makes onResume start a fetch only once per fragment instance.
	 */
	private boolean isFirstRun = true;
  Activity activity;
  /**
   * 1-based page sent to the API: reset to 1 on refresh, incremented on load-more, and stepped
   * back by InitHandler when a load-more fetch fails.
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

            refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
            // A pull that is not scrolling up is treated as a refresh, and any other pull as
            // load-more; both branches only change labels and start the same GetDataTask, whose
            // onPostExecute checks the direction again to pick page and mode.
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
		// BOTH allows pulling from the top and the bottom, which the listener tells apart with
		// isScrollingUp().
		lv_list.setMode(PullToRefreshBase.Mode.BOTH);
		mymsgList = new ArrayList<MyMessage>();
		// mContext and activity were stored by onAttach, which runs before onCreateView.
		ma = new MessageListAdapter(mContext, mymsgList, activity);
		lv_list.setAdapter(ma);

		return mMainView;
	}
	private class GetDataTask extends
			AsyncTask<Void, Void, List<Map<String, Object>>> {
		@Override
		protected List<Map<String, Object>> doInBackground(Void... arg0) {
			// The sleep only delays the fetch by a second; the null result is passed on but never
			// read.
			try {
				Thread.sleep(1000);
			} catch (InterruptedException e) {
			}
			return null;
		}

		@Override
		protected void onPostExecute(List<Map<String, Object>> list) {
			
			// Example: a load-more pull from page 3 requests page 4 in append mode, while a
			// refresh pull goes back to page 1 in replace mode.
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
	 * Uses a plain thread because the API call blocks; the reply comes back through InitHandler.
	 */
	private void refreshData() {
		new Thread(new InitThread()).start();
	}
  @Override
  public void onAttach(Activity activity) {
    super.onAttach(activity);
    // Keeps the application context for toasts and adapters, and the activity separately for the
    // adapter.
    mContext = activity.getApplicationContext();
    this.activity = activity;
  }

  /**
   * Shows a long toast and returns true for non-null text; null text shows nothing and returns
   * false.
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
	  // Every resume resets to page 1 in replace mode, so a later reload() refetches from the
	  // start, while the fetch itself only runs on the first resume.
	  isListviewNew = true;
			isListviewAdd = false;
			page=1;
    // On the first resume the list is still the empty one from onCreateView, so the edit control
    // starts hidden.
    if(mymsgList.size()>0)
    {
      ActivityMessageMain.getInstance().SetEditVisible(View.VISIBLE,pageIndex);
    } else{
      ActivityMessageMain.getInstance().SetEditVisible(View.GONE,pageIndex);
    }
    super.onResume();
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
    // isEdit flips before the loops, so the mode follows every toggle even with an empty list.
    // Leaving edit mode also clears every checkbox.
    if (isEdit){
      isEdit=false;
      for(int i=0;i<mymsgList.size();i++){
        mymsgList.get(i).setEdit(isEdit);
        mymsgList.get(i).setChecked(false);
        // A fresh adapter is built and set for each row; with an empty list neither loop runs and
        // the adapter stays as it was.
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
	  // Reads the adapter's list, which may hold several appended pages, and returns the checked
	  // rows in order; with none checked the result is empty.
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
      for(int j=0;j<mymsgList.size();j++)
      {
      // Rows are matched by id equality and removed from the adapter's own list.
      if(  list.get(i).getId().equals(mymsgList.get(j).getId()))
      {
        mymsgList.remove(j);
      }
      }
    }
    // The adapter is rebuilt and set again so that the view shows the shortened list.
    ma =
            new MessageListAdapter(mContext, mymsgList, activity);
    ma.notifyDataSetChanged();
    lv_list.setAdapter(ma);
  }

  @Override
  public void reload() {
    // Refetches with whatever page and mode are current, which after any onResume is page 1 in
    // replace mode.
    new Thread(new InitThread()).start();
  }

  @Override
  public List<MyMessage> getMessageList() {
    // Returns the field as is, not ma.getData(); see the note on mymsgList.
    return mymsgList;
  }

  /**
   * Built by the no-argument constructor during field initialisation, so it is tied to the looper
   * of the thread that creates the fragment, and the list updates run there instead of on
   * InitThread.
   */
  Handler InitHandler = new Handler(){
	    public void handleMessage(Message msg)
	    {	
	    	try{
	    	// Stops the pull animation and closes the loading dialog first, whatever the reply is.
	    	lv_list.onRefreshComplete();
	    	  LoadDialog.dismiss();  
	        String getdata = msg.getData().getString(
	                "MESSAGE_DATA");
	        
	        // what 0 means InitThread failed; a failed load-more steps page back so the next pull
	        // asks for the same page again, e.g. 4 back to 3, but never below 1.
	        if (msg.what == 0) {
	            toast(msg.getData().getString(
	                    "MESSAGE_DATA"));
	            if (isListviewAdd && page > 1) page--;
	        }

	        // For a failure the data is the error text rather than the reply; any exception thrown
	        // while parsing or reading the response ends in the empty catch below.
	        CommonResponse cr = CommonResponse.getResponseFromJson(getdata);
	        // Code 40008 only shows the server message and then continues to the checks below.
	        if(cr.getCode().equals("40008")){
	        	toast(cr.getMessage());
	        }
	        // Code 40007 empties both the field and the adapter and hides the edit control.
	        if(cr.getCode().equals("40007")){
        		mymsgList =  new ArrayList<MyMessage>();
        		ma.setData(mymsgList);
        		ma.notifyDataSetChanged();
        		com.zc.tanchi1.view.message.ActivityMessageMain.getInstance().SetEditVisible(View.GONE, pageIndex);
	        }else
	        if(cr.getSuccess().equals("true")){
	        	   // Gson needs the TypeToken to keep the generic element type when it
	        	   // deserialises the data as List<MyMessage>.
	        	   Type  type=new TypeToken<List<MyMessage>>(){}.getType();
	        	mymsgList	= (List<MyMessage>) cr.getDataFromJson(type);
	        com.zc.tanchi1.view.message.ActivityMessageMain.getInstance().SetEditVisible(View.VISIBLE, pageIndex);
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
	    		
		    	}
	    }
  };
	/**
	 * Posts exactly one message per run: what 1 with the raw reply, or what 0 with the
	 * internet_fault text if anything throws.
	 */
	class InitThread implements Runnable {
	    public void run() {
	      try {
	        String method = "shop_msg.php";
	        LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();

	        params.put("session_mid", UserInstance.session_mid);
	        params.put("session_mtoken", UserInstance.session_mtoken);
	        params.put("pagesize", "20");
	        // page is read here on the worker thread after the main thread has set it; each page
	        // holds 20 items.
	        params.put("page", page+"");
	        String ret = api.CallApi(method, params);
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
	        bu.putString("MESSAGE_DATA", getString(R.string.internet_fault));
	        message.setData(bu);
	        InitHandler.sendMessage(message);
	      }
	    }

  }
	  
}
