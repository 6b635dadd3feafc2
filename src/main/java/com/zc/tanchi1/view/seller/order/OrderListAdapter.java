/*
 * Binds seller orders into list rows and lets the seller act on them. getView fills each row with
 * the customer's nick, an optional remark, one inflated sub-row per food item with its thumbnail,
 * and a status line chosen by the order's state code ("1" to "4"). Tapping a row starts
 * InitThread, which fetches the order detail off the UI thread; InitHandler then opens the screen
 * that matches the tapped row's state, first loading category data through MainClassThread when it
 * is missing. The refund button asks for confirmation, then AgreeThread posts the agree action and
 * AgreeHandler reloads the order fragments. The worker threads and handlers pass request values
 * and results through shared fields such as orderid, shopid, refid and initThreadOrderDetail.
 */
package com.zc.tanchi1.view.seller.order;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.zc.tanchi1.DataCenter.ConstantGloble;
import com.zc.tanchi1.DataCenter.DataCenter;
import com.zc.tanchi1.R;
import com.zc.tanchi1.common.CommonResponse;
import com.zc.tanchi1.common.SellerOrder;
import com.zc.tanchi1.common.SellerOrderDetail;
import com.zc.tanchi1.common.SellerOrderFood;
import com.zc.tanchi1.tools.ChangeActivityFunc;
import com.zc.tanchi1.tools.LoadDialog;
import com.zc.tanchi1.tools.UserInstance;
import com.zc.tanchi1.uitls.Utils;
import com.zc.tanchi1.view.api;

import java.lang.reflect.Type;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class OrderListAdapter extends BaseAdapter {
	private List<SellerOrder> mList; // 订单对象集合
	private Context mContext; // 运行上下文
	private LayoutInflater inflater; // 界面生成器
	private DisplayImageOptions options;	//ImageLoader的参数
	/**
	 * orderType, orderid and shopid hold whichever row was bound or clicked last, because getView
	 * overwrites them for every row it draws. The click handlers set them again from their own row,
	 * and InitHandler takes the clicked row's type from clickedOrderType, which only a click sets.
	 */
	String orderType;
	String orderid;
	String shopid;
	Activity activityContext;
	String refid;
	SellerOrderDetail initThreadOrderDetail;
	boolean refundapply = false;
	int pos;
	String clickedOrderType;

	/**
	 * Keeps the caller's list by reference, so later changes through AddData affect that same list
	 * object. The image options show the caip drawable while loading and on failure, cache in
	 * memory and on disk, and decode as RGB_565, which uses 2 bytes per pixel instead of 4 for
	 * ARGB_8888.
	 */
	public OrderListAdapter(Context context, List<SellerOrder> items, Activity activity) {
		mList = items;
		mContext = context;
		inflater = (LayoutInflater)
				context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		activityContext=activity;
		options = new DisplayImageOptions.Builder()
		.showImageOnLoading(R.drawable.caip)
		.showImageOnFail(R.drawable.caip)
		.cacheInMemory(true)
		.cacheOnDisk(true)
		.bitmapConfig(Bitmap.Config.RGB_565)
		.build();
	}

	public int getCount() {
		return mList.size();
	} // 获取项目个数

	public Object getItem(int position) {
		return mList.get(position);
	} // 获取选项内容

	/**
	 * The row position is the id, so ids are not stable when the list is replaced or items are
	 * removed.
	 */
	public long getItemId(int position) {
		return position;
	} // 获取选项id
	
	/**
	 * Only swaps the backing reference; it does not call notifyDataSetChanged, so the caller must
	 * refresh the list view itself.
	 */
	public void SetData(List<SellerOrder> orders){
		mList=orders;
	}

	/**
	 * Appends in place to the current list, which is either the list passed to the constructor or
	 * the one passed to SetData.
	 */
	public void AddData(List<SellerOrder> orders){
		mList.addAll(orders);
	}

	/**
	 * A recycled row view keeps its ViewHolder in its tag, so each findViewById call runs once per
	 * inflated view rather than once per bind.
	 */
	public View getView(int position, View view, ViewGroup viewGroup) {
		ViewHolder holder;
		// 没有可复用的布局时生成新的item布局对象
		if (view == null) { 
			view = inflater.inflate(R.layout.seller_order_item_food, null);
			holder = new ViewHolder();
			holder.rl_1= (RelativeLayout) view.findViewById(R.id.rl_1);
			holder.tv_status = (TextView) view.findViewById(R.id.tv_status);
			holder.tv_refund = (TextView) view.findViewById(R.id.tv_refund);
			holder.tv_name = (TextView) view.findViewById(R.id.tv_name);
			holder.tv_comment = (TextView) view.findViewById(R.id.tv_comment);
			holder.rl_comment = (RelativeLayout) view.findViewById(R.id.rl_comment);
			holder.ll_list = (LinearLayout) view.findViewById(R.id.ll_list);
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}
		final SellerOrder mo = mList.get(position);
		// These fields are overwritten for every row drawn, so after a scroll they hold the last
		// bound row. The click handlers below load their own row's values again before using them.
		orderType = api.formatId(mo.getOastate());
		orderid = api.formatId(mo.getId());
		shopid = api.formatId(mo.getShopid());
		
		holder.tv_name.setText(mo.getNick());
		if(mo.getRemark().length()>0)
		{
			holder.tv_comment.setText("留言："+mo.getRemark());
			holder.rl_comment.setVisibility(View.VISIBLE);
		}else{
			holder.rl_comment.setVisibility(View.GONE);
		}
		
		// A recycled view still holds the previous order's food rows, so without clearing them the
		// food rows would pile up across binds.
		holder.ll_list.removeAllViews();
		for(int i=0;i<mo.getList().size();i++){
			final SellerOrderFood sof = mo.getList().get(i);
			final RelativeLayout rl_item = (RelativeLayout)inflater.inflate(R.layout.order_food_detail_item, null);
			
			TextView tv_food_name = (TextView)rl_item.findViewById(R.id.tv_food_name);
			TextView tv_price = (TextView)rl_item.findViewById(R.id.tv_price);
			TextView tv_count = (TextView)rl_item.findViewById(R.id.tv_count);
			ImageView iv_cover = (ImageView)rl_item.findViewById(R.id.iv_cover);
			// Loads the thumbnail URL that api.getThumb builds from the food logo. Until it loads,
			// or if it fails, the caip placeholder set in the constructor is shown.
			ImageLoader.getInstance().displayImage(api.getThumb(sof.getLogo()), iv_cover, options);
			
			tv_food_name.setText(sof.getFoodname());
			tv_price.setText(sof.getPrice());
			// Quantity is shown as "x" followed by the formatted count, e.g. a quantity of 3
			// displays "x3".
			tv_count.setText("x" + api.formatId(sof.getQty()));

			holder.ll_list.addView(rl_item);
		}
		
		// 设置状态
		String refstate = api.formatId(mo.getRefstate());
		// The refund button starts hidden on every bind so that a recycled state-3 row does not
		// keep it. Only state "3" with a refund state other than "1" shows it again. A state code
		// outside "1" to "4" leaves tv_status with the text and visibility the recycled view last
		// had.
		holder.tv_refund.setVisibility(View.GONE);
		if(orderType.equals("1"))
		{
			holder.tv_status.setText("就餐时间："+ Utils.getOrderDay(mo.getOrderdate())+" "+mo.getOrderhour());
			holder.tv_status.setVisibility(View.VISIBLE);
		}
		else if(orderType.equals("2"))
		{
			// For orders in state "2", delivery way "2" shows the express text, and any other way
			// shows the runner text.
			if(api.formatId(mo.getDeliveryway()).equals("2")){
				holder.tv_status.setText("快递中");
			}
			else{
				holder.tv_status.setText("跑腿中");
			}
			holder.tv_status.setVisibility(View.VISIBLE);
		}
		else if(orderType.equals("3"))
		{
			
			// Refund state "1" shows the refund-succeeded text. Any other refund state hides the
			// status and offers the refund button instead.
			if(refstate.equals("1")){
				holder.tv_status.setVisibility(View.VISIBLE);
				holder.tv_refund.setVisibility(View.GONE);

				holder.tv_status.setText("退款已成功");
			}
			else
			{
				holder.tv_status.setVisibility(View.GONE);
				
				holder.tv_refund.setVisibility(View.VISIBLE);
					
			}
		}
		else if(orderType.equals("4"))
		{
			holder.tv_status.setVisibility(View.VISIBLE);
			String isreview = api.formatId(mo.getIsreview());
			String isresponse = api.formatId(mo.getIsresponse());

			// For completed orders, reviewed and responded gives "已完成", reviewed but not responded
			// gives "待回复", and not reviewed gives "待评价".
			if(isreview.equals("1")){
				if(isresponse.equals("1")){
					holder.tv_status.setText("已完成");
				}
				else
				{
					holder.tv_status.setText("待回复");						
				}						
			}
			else
			{
				holder.tv_status.setText("待评价");						
			}
		}

		// A new listener is set on every bind so that the recycled button acts on this row's order
		// rather than the one it showed before.
		holder.tv_refund.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{	
				//退款
				if(api.formatId(mo.getOastate()).equals("3"))
				{
					orderType = api.formatId(mo.getOastate());
    				orderid = api.formatId(mo.getId());
    				shopid = api.formatId(mo.getShopid());
    				// refid is assigned only here, and AgreeThread sends it with the agree
    				// request.
    				refid = api.formatId(mo.getRefid());
    				
    				AgreeRefundOrder();
				}
			}
		});
		
		holder.rl_1.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{	
				// The shared fields are reloaded from this row before the thread starts, since
				// InitThread reads orderid after getView may have moved on to other rows;
				// clickedOrderType keeps this row's type for InitHandler.
				orderType = api.formatId(mo.getOastate());
				clickedOrderType = orderType;
				orderid = api.formatId(mo.getId());
				shopid = api.formatId(mo.getShopid());
				LoadDialog.show(activityContext); 
				new Thread(new InitThread()).start();
			}
		});
		
		return view;
	}

	class Holder {
		RelativeLayout relativeLayout;
	}

	/**
	 * Holds one row's child views so getView can rebind a recycled view without searching its
	 * layout again.
	 */
	public static class ViewHolder {
		public RelativeLayout rl_1;
		public TextView tv_status;
		public TextView tv_refund;
		public TextView tv_name;
		public TextView tv_comment;
		public RelativeLayout rl_comment;
		public LinearLayout ll_list;
	}
	
	private void DeleteOrder() {
        final AlertDialog myDialog = new AlertDialog.Builder(activityContext).create();
        myDialog.show();
        myDialog.getWindow().setContentView(R.layout.dialog_prompt_two_button);
        (myDialog.getWindow().findViewById(R.id.textview_two_prompt_ok)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	new Thread(new DeleteThread()).start();
                myDialog.dismiss();
            }
        });
        (myDialog.getWindow().findViewById(R.id.textview_two_prompt_cancel)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                myDialog.dismiss();
            }
        });
        TextView text = (TextView) myDialog.getWindow().findViewById(R.id.textView_two_prompt_text);
        text.setText("确认删除该订单");
    }
	
	/**
	 * The dialog is shown before its content is set, so the window exists when the two-button
	 * layout is placed into it. OK starts AgreeThread and closes the dialog, and Cancel only
	 * closes it.
	 */
	private void AgreeRefundOrder() {
        final AlertDialog myDialog = new AlertDialog.Builder(activityContext).create();
        myDialog.show();
        myDialog.getWindow().setContentView(R.layout.dialog_prompt_two_button);
        (myDialog.getWindow().findViewById(R.id.textview_two_prompt_ok)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	new Thread(new AgreeThread()).start();
                myDialog.dismiss();
            }
        });
        (myDialog.getWindow().findViewById(R.id.textview_two_prompt_cancel)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                myDialog.dismiss();
            }
        });
        TextView text = (TextView) myDialog.getWindow().findViewById(R.id.textView_two_prompt_text);
        text.setText("同意退款该订单");
    }
	
	/**
	 * Shows the prompt as a long toast and returns true. A null prompt shows nothing and returns
	 * false.
	 */
	private boolean toast(String prompt_content)
	{
        boolean bool = false;
        if (prompt_content != null)
        {
        	Toast tt = null;
        		if (tt == null)
        			tt = Toast.makeText(mContext, prompt_content, Toast.LENGTH_LONG);
	            else
	            {
	            	tt.setText(prompt_content);
	            	tt.setDuration(Toast.LENGTH_SHORT);
	            }
            tt.show();
            
            bool = true;
        }
        return bool;
    }
	
	/**
	 * Runs off the UI thread. It sends what=1 with the raw response on success, or what=0 with the
	 * internet-fault text if the call throws. The shop id sent comes from UserInstance, not from
	 * the row's shopid field.
	 */
	class InitThread implements Runnable
	{
		@Override
		public void run()
		{
			try
			{
		    	String method="shop_orderinfo.php";
		    	LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
		        params.put("session_mid", UserInstance.session_mid);
		        params.put("session_mtoken", UserInstance.session_mtoken);
		        params.put("shopid", api.formatId(UserInstance.shopid));
		        params.put("orderid", orderid);
		        
		        String ret=api.CallApi(method, params);
		        Log.d("debug", getClass().getName()+"\t"+method+"\t"+ret);
		        
				Message message = new Message();
				message.what = 1;
				Bundle bu = new Bundle();
				bu.putString("MESSAGE_DATA",ret);
				message.setData(bu);
				InitHandler.sendMessage(message);
						
			}
			catch (Exception e)
			{
				Message message = new Message();
				message.what = 0;
				Bundle bu = new Bundle();
				bu.putString("MESSAGE_DATA", activityContext.getResources().getString(R.string.internet_fault));
				message.setData(bu);
				InitHandler.sendMessage(message);
			}
		}
	}
	
	/**
	 * Runs on the thread that built the adapter, because the no-argument Handler constructor binds
	 * to the looper of the constructing thread.
	 */
	Handler InitHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			try
			{
				LoadDialog.dismiss();
				String getdata = msg.getData().getString(
						"MESSAGE_DATA");
				// On what=0 the data is the fault text, not JSON. If parsing it then throws, the
				// catch block toasts only when what is not 0, so the user sees the fault message
				// just once.
				if (msg.what == 0)
					toast(msg.getData().getString("MESSAGE_DATA"));
				
				CommonResponse cr = CommonResponse.getResponseFromJson(getdata);
				
				// A response with code 40007 ends handling here, with no toast and no navigation.
				if(cr.getCode().equals("40007"))
					return;
				if (cr.getSuccess().equals("true"))
				{
					Type type=new TypeToken<SellerOrderDetail>(){}.getType();
		    		// Saved in a field rather than a local because MainResultHandler needs this
		    		// detail later to open the to-be-shipped screen.
		    		initThreadOrderDetail = (SellerOrderDetail ) cr.getDataFromJson(type);
					
					Bundle bu = new Bundle(); 
					bu.putSerializable("DATA", initThreadOrderDetail);
					
					orderType = clickedOrderType;
					if(orderType.equals("1"))
					{
						if(refundapply){
							bu.putInt("Step", 1);
						}
						else{
							// 分类数据未加载时先加载，再进入待发货页面
							if(DataCenter.getInstance().getMainclass()==null)
							{
								// The loading dialog stays open until MainClassThread finishes. In
								// that case navigation happens in MainResultHandler, not here.
								LoadDialog.show(activityContext);
								new Thread(new MainClassThread()).start();
							}
							else{
								ChangeActivityFunc.enter_activity_slide(activityContext,
			                            ActivityOrderTobeShip.class, bu) ;
							}
						}
					}
					else if(orderType.equals("2"))
					{
						ChangeActivityFunc.enter_activity_slide(activityContext,
                                ActivityOrderRunning.class, bu) ;
					}
					else if(orderType.equals("3"))
					{
						ChangeActivityFunc.enter_activity_slide(activityContext,
                                ActivityOrderRefund.class, bu) ;
					}
					else if(orderType.equals("4"))
					{
						ChangeActivityFunc.enter_activity_slide(activityContext,
                                ActivityOrderComplete.class, bu) ;
					}
				}				
				else{
					toast(cr.getMessage());
				}
			}
			catch (Exception e)
			{
				if (msg.what != 0)
					toast(activityContext.getResources().getString(R.string.internet_fault));
				if(e!=null)
					 e.getMessage();	
			}
		}
	};
	
	/**
	 * Sends mainclass.php with no parameters. An empty result is turned into an exception, so it
	 * reaches the handler as what=0 with the fault text.
	 */
	class MainClassThread implements Runnable
	{
		@Override
		public void run()
		{
			try
			{
				LoadDialog.dismiss();
		    	LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();

		    	String method="mainclass.php";
		    	String result=api.CallApi(method, params);
		    	if("".equals(result))
		    		throw new Exception();
		    	
			    Message message = new Message();
			    message.what = 1;
		    	Bundle bu = new Bundle();
		    	bu.putString("MESSAGE_DATA",result);
		    	message.setData(bu);
		    	MainResultHandler.sendMessage(message);
			}
			catch (Exception e)
			{
				Message message = new Message();
				message.what = 0;
				Bundle bu = new Bundle();
				bu.putString("MESSAGE_DATA", activityContext.getResources().getString(R.string.internet_fault));
				message.setData(bu);
				MainResultHandler.sendMessage(message);
			}
		}
	}
	
	/**
	 * Stores the category map in DataCenter so that later taps on state-1 orders open the screen
	 * directly. It then opens ActivityOrderTobeShip with the detail that InitHandler saved, so it
	 * depends on that handler having run first.
	 */
	Handler MainResultHandler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
        	try
            {
        		if (msg.what == 0)
                    toast(msg.getData().getString("MESSAGE_DATA"));	        		
        		String getdata = msg.getData().getString("MESSAGE_DATA");
        	    CommonResponse cr = CommonResponse.getResponseFromJson(getdata);
        	    @SuppressWarnings("unchecked")
				Map<String, Object> mainclass = 
        	    (Map<String, Object>) cr.getData();
        	    DataCenter.getInstance().setMainclass(mainclass);	  
        	    
        	    Bundle bu = new Bundle(); 
				bu.putSerializable("DATA", initThreadOrderDetail);
				{
   					ChangeActivityFunc.enter_activity_slide(activityContext,
                                ActivityOrderTobeShip.class, bu) ;
   				}
            }
        	catch(Exception e)
        	 {
        		if (msg.what != 0)
        			toast(activityContext.getResources().getString(R.string.internet_fault));
        	 }
       }
	};
	
	
	/**
	 * Sends the agree action for the shop, order and refund ids held in the shared fields when the
	 * thread runs. The response is logged only when the debug flag is on.
	 */
	class AgreeThread implements Runnable
	{
		@Override
		public void run()
		{
			try
			{
		    	String method="shop_op.php";
		    	LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
		        params.put("session_mid", UserInstance.session_mid);
		        params.put("session_mtoken", UserInstance.session_mtoken);
		        params.put("shopid", shopid);
		        params.put("action", "agree");
		        params.put("orderid", orderid);
		        params.put("refid", refid);
		        
		        String ret=api.CallApi(method, params);
		        if(ConstantGloble.isdebug)
		        {
			        Log.d("debug", getClass().getName()+"\t"+method+"\t"+ret);
		        }
		        
				Message message = new Message();
				message.what = 1;
				Bundle bu = new Bundle();
				bu.putString("MESSAGE_DATA",ret);
				message.setData(bu);
				AgreeHandler.sendMessage(message);
						
			}
			catch (Exception e)
			{
				Message message = new Message();
				message.what = 0;
				Bundle bu = new Bundle();
				bu.putString("MESSAGE_DATA", activityContext.getResources().getString(R.string.internet_fault));
				message.setData(bu);
				AgreeHandler.sendMessage(message);
			}
		}
	}
	
	/**
	 * On success, reloads the refund, all-orders and running fragments through their singletons so
	 * the refunded order leaves and enters the right lists. The server's message is toasted
	 * whether or not the call succeeds.
	 */
	Handler AgreeHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			try
			{
				LoadDialog.dismiss();
				String getdata = msg.getData().getString(
						"MESSAGE_DATA");
				if (msg.what == 0)
					toast(msg.getData().getString("MESSAGE_DATA"));
				
				CommonResponse cr = CommonResponse.getResponseFromJson(getdata);
				
				if (cr.getSuccess().equals("true"))
				{
					FragmentRefund.getInstance().reload();
					FragmentOrderAll.getInstance().reload();
					FragmentRunning.getInstance().reload();
					toast(cr.getMessage());
				}
				else
				{
					toast(cr.getMessage());	
				}

			}
			catch (Exception e)
			{
				if (msg.what != 0)
					toast(activityContext.getResources().getString(R.string.internet_fault));
				if(e!=null)
					 e.getMessage();	
			}
		}
	};
	
	
	/**
	 * Deletes the order held in orderid through memberop.php with the del_order action, sending it
	 * as delid.
	 */
	class DeleteThread implements Runnable
	{
		@Override
		public void run()
		{
			try
			{
		    	String method="memberop.php";
		    	LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
		        params.put("session_mid", UserInstance.session_mid);
		        params.put("session_mtoken", UserInstance.session_mtoken);
		        params.put("action", "del_order");
		        params.put("shopid", shopid);
		        params.put("delid", orderid);

		        String ret=api.CallApi(method, params);
		        
				Message message = new Message();
				message.what = 1;
				Bundle bu = new Bundle();
				bu.putString("MESSAGE_DATA",ret);
				message.setData(bu);
				DeleteHandler.sendMessage(message);
						
			}
			catch (Exception e)
			{
				Message message = new Message();
				message.what = 0;
				Bundle bu = new Bundle();
				bu.putString("MESSAGE_DATA", activityContext.getResources().getString(R.string.internet_fault));
				message.setData(bu);
				DeleteHandler.sendMessage(message);
			}
		}
	}
	
	/**
	 * On success, removes the first list entry whose formatted id equals orderid, stops at that
	 * match, and refreshes the list. If no entry matches, the list is left as it was.
	 */
	Handler DeleteHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			try
			{
				LoadDialog.dismiss();
				String getdata = msg.getData().getString(
						"MESSAGE_DATA");
				if (msg.what == 0)
					toast(msg.getData().getString("MESSAGE_DATA"));
				
				CommonResponse cr = CommonResponse.getResponseFromJson(getdata);
				
				if(cr.getCode().equals("40007"))
					return;                                                               
				
				if (cr.getSuccess().equals("true"))
				{
					//删除当前项,并刷新
					for (int i = 0; i < mList.size(); i++)
					{
						SellerOrder order = mList.get(i);
			    		String oid = api.formatId(order.getId());
			    		if(oid.equals(orderid))
			    		{
			    			mList.remove(i);
			    			break;
			    		}
					}
					
					notifyDataSetChanged();
					
					toast(cr.getMessage());
				}
				else
				{
					toast(cr.getMessage());	
				}

			}
			catch (Exception e)
			{
				// Every exception is swallowed here, so a failure in this handler shows no message
				// to the user.
				if(e!=null)
					 e.getMessage();	
			}
		}
	};
}
