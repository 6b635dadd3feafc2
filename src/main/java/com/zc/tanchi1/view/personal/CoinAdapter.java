/*
 * Backs a list of CoinDetail rows, each drawn from coin_item as content, update time and coin
 * value. It also holds three runnables that call memberop.php, shop.php and foodinfo.php using the
 * session id and token from UserInstance and the shopid, itemid, typeid and delid fields. Each
 * runnable posts its result to its own Handler as a Message: what 1 carries the raw reply and what
 * 0 carries the internet_fault text. Each handler dismisses LoadDialog and parses a
 * CommonResponse, then removes a row, opens KitchenActivity or opens DishesDetialActivity. The
 * request fields, and index for deletion, must be set before a runnable runs.
 */
package com.zc.tanchi1.view.personal;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.zc.tanchi1.DataCenter.DataCenter;
import com.zc.tanchi1.R;
import com.zc.tanchi1.common.CoinDetail;
import com.zc.tanchi1.common.CommonResponse;
import com.zc.tanchi1.tools.LoadDialog;
import com.zc.tanchi1.tools.UserInstance;
import com.zc.tanchi1.view.api;
import com.zc.tanchi1.view.shop.DishesDetialActivity;
import com.zc.tanchi1.view.shop.KitchenActivity;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class CoinAdapter extends BaseAdapter {
	private List<CoinDetail> mList;
	private Context ActivityContext;
	private DisplayImageOptions options;
	private LayoutInflater inflater;
	/**
	 * The runnables read these request fields when they run, not when they are created, so callers
	 * must assign them first. A null typeid throws inside InitThread's try, and that reports
	 * internet_fault.
	 */
	String	shopid;
	String	itemid;
	String	typeid;
	String	delid;
	Activity activity;
	public CoinAdapter(Context context, List<CoinDetail> items,Activity a){
		this.mList=items;
		this.ActivityContext=context;
		this.activity=a;
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		// The same caip drawable shows while loading and on failure. Images are cached in memory
		// and on disk and decoded as RGB_565, which takes 2 bytes per pixel instead of the 4 of
		// ARGB_8888.
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.caip)
				.showImageOnFail(R.drawable.caip)
				.cacheInMemory(true).cacheOnDisk(true)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.build();
	}
	@Override
	public int getCount() {
		//返回mList条数 
		return mList.size();
	}
	@Override
	public Object getItem(int arg0) {
		//返回对应行位置上的mList元素 
		return mList.get(arg0);
	}
	@Override
	public long getItemId(int arg0) {
		//返回当前位置 
		return arg0;
	}

	@Override
	public View getView(final int pos, View view, ViewGroup arg2) {
		//实例化相应的布局文件 
		ViewHolder holder = null;
		// A recycled row already holds its ViewHolder as its tag, so findViewById runs only when a
		// row is first inflated.
		if(view == null){
			view= LayoutInflater.from(ActivityContext).inflate(R.layout.coin_item, null);
			holder = new ViewHolder();
			//实例化各控件对象 
			holder.tv_title = (TextView)view.findViewById(R.id.tv_title);
			holder.tv_time=(TextView) view.findViewById(R.id.tv_time);
			holder.tv_momey = (TextView)view.findViewById(R.id.tv_money);

			view.setTag(holder);
		}else{
			holder =(ViewHolder)view.getTag();
		}

		//为holder中的各控件赋值 
		final CoinDetail coinDetail = mList.get(pos);

		holder.tv_title.setText(coinDetail.getContent());
		holder.tv_time.setText(coinDetail.getUpdatetime());

		holder.tv_momey.setText(coinDetail.getCoinval());
		
		//将当前自定义的View实例返回 
		return view;
	}

	/** 
	 * 用于更新整个用户数据 
	 */  
	public void setData(List<CoinDetail> list){
		// Only the reference is replaced, so the caller must call notifyDataSetChanged for the
		// list to redraw.
		mList=list;
	}


	/** 
	 * item中各控件的容器 
	 * 内部类 
	 */ 
	public static class ViewHolder {
		TextView tv_title;
		TextView tv_time;
		TextView tv_momey;
	}
	/**
	 * A null prompt shows nothing and returns false. Otherwise a long toast is shown on
	 * ActivityContext and the method returns true.
	 */
	private boolean toast(String prompt_content)
	{
		boolean result = false;
		Toast tt = null;
		if(prompt_content != null)
		{
			if(tt == null)
			{
				tt = Toast.makeText(ActivityContext, prompt_content, Toast.LENGTH_LONG);
			}
			else
			{
				tt.setText(prompt_content);
				tt.setDuration(Toast.LENGTH_SHORT);
			}
			tt.show();

			result = true;
		}
		return result;
	}
	public void  AddData(List<CoinDetail> list){
		// Appends to the current list in place, so that list must be mutable, and the caller must
		// refresh the view.
		mList.addAll(list);
	}
	/**
	 * A Handler built with no Looper argument binds to the Looper of the thread that creates the
	 * adapter, so handleMessage runs there. This one takes InitThread's delete reply and, on
	 * success, removes the row at index.
	 */
	Handler InitHandler = new Handler()
	{
		public void handleMessage(Message msg) {
			try
			{   
				LoadDialog.dismiss();
				String getdata = msg.getData().getString("MESSAGE_DATA");
				if(msg.what == 0)
				{
					toast(msg.getData().getString("MESSAGE_DATA"));
					return;
				}

				CommonResponse cr=CommonResponse.getResponseFromJson(getdata);
				if(cr.getSuccess().equals("true"))
				{

					mList.remove(index);
					notifyDataSetChanged();
					toast(cr.getMessage());
				}
				else
				{
					toast(cr.getMessage());
				}
			}
			catch(Exception e)
			{
				// Any exception from parsing or handling is caught here, so it never reaches the
				// Looper.
				if(e != null)
				{
					e.getMessage();
				}
			}
		}
	};
	/**
	 * On success, the reply's data map is stored in DataCenter as the kitchen map, and
	 * KitchenActivity is started from activity only when DataCenter.isNameIn() is true.
	 */
	Handler ShopHandler = new Handler()
	{
		public void handleMessage(Message msg) {
			try
			{   
				LoadDialog.dismiss();
				String getdata = msg.getData().getString("MESSAGE_DATA");
				if(msg.what == 0)
				{
					toast(msg.getData().getString("MESSAGE_DATA"));
					return;
				}

				CommonResponse cr=CommonResponse.getResponseFromJson(getdata);
				if(cr.getSuccess().equals("true"))
				{

					getdata=msg.getData().getString("MESSAGE_DATA");

					Map<String, Object> kitMap=(Map<String, Object>)cr.getData();
					DataCenter.getInstance().setKitmap(kitMap);
					if(DataCenter.getInstance().isNameIn()){
						Intent it=new Intent();
						it.setClass(activity,KitchenActivity.class);
						activity.startActivity(it);

					}


				}
				else
				{
					toast(cr.getMessage());
				}
			}
			catch(Exception e)
			{
				if(e != null)
				{
					e.getMessage();
				}
			}
		}
	};
	/**
	 * On success, the reply's data map is stored as the dish map, and DishesDetialActivity is
	 * started from ActivityContext.
	 */
	Handler FoodHandler = new Handler()
	{
		public void handleMessage(Message msg) {
			try
			{   
				LoadDialog.dismiss();
				String getdata = msg.getData().getString("MESSAGE_DATA");
				if(msg.what == 0)
				{
					toast(msg.getData().getString("MESSAGE_DATA"));
					return;
				}

				CommonResponse cr=CommonResponse.getResponseFromJson(getdata);
				if(cr.getSuccess().equals("true"))
				{
					DataCenter.getInstance().setDishmap((Map<String, Object>)cr.getData());
					Intent intent = new Intent(ActivityContext, DishesDetialActivity.class);
					ActivityContext.startActivity(intent);

				}
				else
				{
					toast(cr.getMessage());
				}
			}
			catch(Exception e)
			{
				if(e != null)
				{
					e.getMessage();
				}
			}
		}
	};
	/**
	 * Row position that InitHandler removes once a delete succeeds. It is read when the reply
	 * arrives, so it must still point at the intended row then.
	 */
	int index;


	/**
	 * 删除菜品
	 * @param id
	 */
	public void removefood(String id)
	{
		CoinDetail m;
		for (int i = 0; i < mList.size(); i++) {
			m = mList.get(i);
			if (api.formatId(m.getId()).equals(id)) {
				mList.remove(i);
				break;
			}
		}
		notifyDataSetChanged();
	}

	/**
	 * 删除餐厅
	 * @param id
	 */
	public void removeshop(String id)
	{
		// Same first-match scan and refresh as removefood, with identical logic.
		CoinDetail m;
		for (int i = 0; i < mList.size(); i++) {
			m = mList.get(i);
			if (api.formatId(m.getId()).equals(id)) {
				mList.remove(i);
				break;
			}
		}
		notifyDataSetChanged();
	}

	/**
	 * api.CallApi returns the server reply synchronously, and the result reaches the UI only
	 * through InitHandler. A typeid of "1" sends del_favshop with shopid and delid; any other
	 * value sends del_favfood, which also adds itemid.
	 */
	class InitThread implements Runnable
	{
		@Override
		public void run()
		{
			try
			{

				String method = "memberop.php";
				LinkedHashMap<String,String> params = new LinkedHashMap<String,String>();
				params.put("session_mid", UserInstance.session_mid);
				params.put("session_mtoken", UserInstance.session_mtoken);
				if(typeid.equals("1"))
				{
					params.put("action", "del_favshop");
					params.put("shopid", shopid);
					params.put("delid", delid);
				}else
				{
					params.put("action", "del_favfood");
					params.put("shopid", shopid);
					params.put("itemid", itemid);
					params.put("delid", delid);
				}

				String ret = api.CallApi(method,params);
				Message message = new Message();
				message.what = 1;
				Bundle bu = new Bundle();
				bu.putString("MESSAGE_DATA", ret);
				message.setData(bu);
				InitHandler.sendMessage(message);
			}
			catch(Exception e)
			{
				Message message = new Message();
				message.what = 0;
				Bundle bu = new Bundle();
				// Any failure, including a bad request field, is reported as the localized
				// internet_fault text rather than the exception's message.
				bu.putString("MESSAGE_DATA", ActivityContext.getResources().getString(R.string.internet_fault));
				message.setData(bu);
				InitHandler.sendMessage(message);
			}
		}
	}


	/**
	 * Fetches one shop's details by shopid and passes the reply to ShopHandler.
	 */
	class ShopThread implements Runnable
	{
		@Override
		public void run()
		{
			try
			{

				String method = "shop.php";
				LinkedHashMap<String,String> params = new LinkedHashMap<String,String>();
				params.put("session_mid", UserInstance.session_mid);
				params.put("session_mtoken", UserInstance.session_mtoken);
				params.put("shopid", shopid);

				String ret = api.CallApi(method, params);
				Message message = new Message();
				message.what = 1;
				Bundle bu = new Bundle();
				bu.putString("MESSAGE_DATA", ret);
				message.setData(bu);
				ShopHandler.sendMessage(message);
			}
			catch(Exception e)
			{
				Message message = new Message();
				message.what = 0;
				Bundle bu = new Bundle();
				bu.putString("MESSAGE_DATA", ActivityContext.getResources().getString(R.string.internet_fault));
				message.setData(bu);
				ShopHandler.sendMessage(message);
			}
		}
	}

	/**
	 * Fetches one dish's details, sending itemid as foodid, and passes the reply to FoodHandler.
	 */
	class FoodThread implements Runnable
	{
		@Override
		public void run()
		{
			try
			{

				String method = "foodinfo.php";
				LinkedHashMap<String,String> params = new LinkedHashMap<String,String>();
				params.put("session_mid", UserInstance.session_mid);
				params.put("session_mtoken", UserInstance.session_mtoken);
				params.put("foodid", itemid);

				String ret = api.CallApi(method, params);
				Message message = new Message();
				message.what = 1;
				Bundle bu = new Bundle();
				bu.putString("MESSAGE_DATA", ret);
				message.setData(bu);
				FoodHandler.sendMessage(message);
			}
			catch(Exception e)
			{
				Message message = new Message();
				message.what = 0;
				Bundle bu = new Bundle();
				bu.putString("MESSAGE_DATA", ActivityContext.getResources().getString(R.string.internet_fault));
				message.setData(bu);
				FoodHandler.sendMessage(message);
			}
		}
	}



}
