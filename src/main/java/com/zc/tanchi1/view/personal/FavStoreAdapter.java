/*
 * Backs a favourites list. Each MyFav is bound to a recycled row according to its formatted type
 * id ("1", "2", "5" or "6"). Tapping the cancel label starts a worker that sends a delete action
 * to memberop.php, and tapping the row starts a worker that fetches shop, food or post details.
 * Each worker puts the raw response under "MESSAGE_DATA" in a Message, with what set to 1 when the
 * call returned and 0 when it threw, and posts it to a matching Handler. That Handler dismisses
 * the LoadDialog, parses a CommonResponse and then removes the row, stores data in DataCenter and
 * opens a screen, or shows a toast. The clicked row's ids travel from the UI thread to the worker
 * through the shared fields typeid, shopid, itemid, delid and index, which are written just before
 * each thread starts.
 */
package com.zc.tanchi1.view.personal;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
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
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.zc.tanchi1.DataCenter.ConstantGloble;
import com.zc.tanchi1.DataCenter.DataCenter;
import com.zc.tanchi1.R;
import com.zc.tanchi1.common.CommonResponse;
import com.zc.tanchi1.common.MyFav;
import com.zc.tanchi1.tools.ChangeActivityFunc;
import com.zc.tanchi1.tools.LoadDialog;
import com.zc.tanchi1.tools.UserInstance;
import com.zc.tanchi1.v2.view.post.PostDetailV2Activity;
import com.zc.tanchi1.view.api;
import com.zc.tanchi1.view.shop.DishesDetialActivity;
import com.zc.tanchi1.view.shop.KitchenActivity;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class FavStoreAdapter extends BaseAdapter {
	
		private List<MyFav> mList;
		/**
		 * Ids of the most recently clicked row, already run through api.formatId. A later click
		 * overwrites them, and workers read them only when they run.
		 */
		String typeid,shopid,itemid,delid;
		private Context ActivityContext;
		Activity activity;
		private LayoutInflater inflater;
		private DisplayImageOptions options;
		/**
		 * Adapter position of the row whose cancel label was tapped. On a successful delete,
		 * InitHandler removes the mList element at this position.
		 */
		int index;
		
		/**
		 * The list is stored by reference, not copied. context is used to inflate rows, show
		 * toasts, read resources and start the dish screen. activity is used for the LoadDialog
		 * and to start the kitchen and post screens. The image options show the caip drawable
		 * while loading and on failure, cache in memory and on disk, and decode as RGB_565 to save
		 * memory.
		 */
		public FavStoreAdapter(Context context, List<MyFav> items, Activity activity) {
			this.mList = items;
			this.ActivityContext = context; 
			this.activity = activity;
		    inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		    options = new DisplayImageOptions.Builder()
			.showImageOnLoading(R.drawable.caip)
			.showImageOnFail(R.drawable.caip)
			.cacheInMemory(true)
			.cacheOnDisk(true)
			.bitmapConfig(Bitmap.Config.RGB_565)
			.build();
		}

		//返回items数量
		@Override
		public int getCount() {
			return mList.size();
		}

		@Override
		public Object getItem(int position) {
			return mList.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Row ids are just positions, so they change when rows are removed.
			return position;
		}
		

		//设置显示效果
		@Override
		public View getView(final int pos, View view, ViewGroup parent) {
			  final ViewHolder holder;
			  // Holder pattern: child views are looked up once per inflated row, then reused
			  // through the view's tag.
			  if (view == null) 
			  {
				   view = inflater.inflate(R.layout.personal_fav_item, null);
				   holder = new ViewHolder();
				   
				   holder.tv_store_name = (TextView) view.findViewById(R.id.tv_store_name);
				   holder.tv_desc = (TextView) view.findViewById(R.id.tv_desc);
				   holder.tv_cancel = (TextView) view.findViewById(R.id.tv_cancel);
				   // Keeps the layout's own cancel label in its tag, because type 6 overwrites the
				   // text and a recycled row must get the original back.
				   holder.tv_cancel.setTag(holder.tv_cancel.getText());
				   holder.iv_photo = (ImageView) view.findViewById(R.id.iv_photo);
				   holder.rl_main = (RelativeLayout) view.findViewById(R.id.relativelayout_account_back);
				   view.setTag(holder);
			  }
			  else
			  {
				   holder = (ViewHolder) view.getTag();
			  }
			  
			  final MyFav mf = mList.get(pos); 
				String rowTypeid = api.formatId (mf.getTypeid());
			  // Restores the default label first, so a view last used for a type 6 row doesn't
			  // keep that row's text.
			  holder.tv_cancel.setText((CharSequence) holder.tv_cancel.getTag());
			  // Cancels any image load still pending for this reused ImageView and shows the
			  // placeholder. Without this, a picture requested for an earlier row could land here
			  // later.
			  ImageLoader.getInstance().cancelDisplayTask(holder.iv_photo);
			  holder.iv_photo.setImageResource(R.drawable.caip);
			  // Types 1 and 2 show name, content and logo. For any other type id than the four
			  // handled here, the texts are not set in this pass.
			  if( rowTypeid.equals("1") )
			  {
				  
				  holder.tv_store_name.setText(mf.getName());
				  holder.tv_desc.setText(mf.getContent());
				  // An empty logo skips the load, so the default picture set above stays.
				  if(! mf.getLogo().equals("") )
				  {
					  ImageLoader.getInstance().displayImage(mf.getLogo(), holder.iv_photo,options);
				  }
			  } else if( rowTypeid.equals("2") )
			  {
				  holder.tv_store_name.setText(mf.getName());
				  holder.tv_desc.setText(mf.getContent());
				  if(! mf.getLogo().equals("") )
				  {
					  ImageLoader.getInstance().displayImage(mf.getLogo(), holder.iv_photo,options);
				  }			
			  }  else if( rowTypeid.equals("5") )
			  {
				  // Types 5 and 6 use the member fields instead: nick and face. Type 6 shows
				  // signname rather than content.
				  holder.tv_store_name.setText(mf.getNick());
				  holder.tv_desc.setText(mf.getContent());
				  if(! mf.getFace().equals("") )
				  {
					  ImageLoader.getInstance().displayImage(mf.getFace(), holder.iv_photo,options);
				  }				  
			  }   else if( rowTypeid.equals("6") )
			  {
				  holder.tv_store_name.setText(mf.getNick());
				  holder.tv_desc.setText(mf.getSignname());
				  holder.tv_cancel.setText("取消关注");
				  if(! mf.getFace().equals("") )
				  {
					  ImageLoader.getInstance().displayImage(mf.getFace(), holder.iv_photo,options);
				  }				  
			  }  
			  
			  // A new listener is attached on every bind and captures this binding's pos and mf.
			  // It replaces the listener left by whatever row the view showed before.
			  holder.tv_cancel.setOnClickListener(new View.OnClickListener()
				{	
					public void onClick(View v) {
						// The ids must be copied into the fields before the thread starts, because
						// InitThread reads them from there. delid is set only on this path.
						index = pos;
						typeid = api.formatId( mf.getTypeid() );
						shopid = api.formatId( mf.getShopid() );
						itemid = api.formatId( mf.getItemid() );
						delid = api.formatId( mf.getId() );
						 LoadDialog.show(activity);
							new Thread(new InitThread()).start();
					}
			    
				});		
			  
			  
			  // Row tap: type 1 fetches the shop, 2 fetches the dish, and 5 fetches the post
			  // detail. Type 6 does nothing.
			  holder.rl_main.setOnClickListener(new View.OnClickListener()
				{	
					public void onClick(View v) {
						typeid = api.formatId( mf.getTypeid() );
						shopid = api.formatId( mf.getShopid() );
						itemid = api.formatId( mf.getItemid() );
						if( typeid.equals("1") )
						{    
							 // ShopHandler opens KitchenActivity only when isNameIn is true, so
							 // that flag is set here before the fetch starts.
							 DataCenter.getInstance().setFavshopid("");
							 LoadDialog.show(activity);
							 DataCenter.getInstance().setFooddetialIn(false);
							 DataCenter.getInstance().setNameIn(true);
							 new Thread(new ShopThread()).start();
						} else if( typeid.equals("2"))
						{ 
							DataCenter.getInstance().setFavfoodid("");
							LoadDialog.show(activity);
							new Thread(new FoodThread()).start();
						} else if(typeid.equals("5"))
						{
							 LoadDialog.show(activity);
							 new Thread(new PostDetailThread()).start();							
						} else if(typeid.equals("6"))
						{
							
						}
					}
			    
				});						  
			return view;
		}

		
		/**
		 * Swaps the list reference without notifying; the caller must call notifyDataSetChanged
		 * afterwards.
		 */
		public void setData(List<MyFav> list) {
		      this.mList = list;
	    }
		
		  /**
		   * Returns false and shows nothing when prompt_content is null. tt is a fresh local on
		   * each call, so every call builds a new LENGTH_LONG toast.
		   */
		  private boolean toast(String prompt_content) 
		  {  
			  if(prompt_content == null)  
			  {  
				  return false;  
			  }     
			  Toast tt = null;
			  if(tt == null)  
			  {    
				  tt = Toast.makeText(ActivityContext, prompt_content, Toast.LENGTH_LONG);       
			  }else{      
				  tt.setText(prompt_content);         
				  tt.setDuration(Toast.LENGTH_SHORT);    
			  }   
			  tt.show();
			  return true;
		  }

			/**
			 * Appends to the current list in place and does not notify.
			 */
			public void AddData(List<MyFav> list) {
				  mList.addAll(list);	
			  }
			
			/**
			 * Removes only the first row whose formatted item id equals id, then notifies even
			 * when nothing matched. Example: with item ids ["3","7","7"] and id "7", only the row
			 * at index 1 goes.
			 */
			public void removefood(String id)
			{
				  for(int i=0;i<mList.size();i++)
				  {
					  MyFav m = mList.get(i);
					  if( api.formatId(m.getItemid()).equals(id) )
					  {
						  mList.remove(i);
						  break;
					  }
				  }
				  this.notifyDataSetChanged();
			}
			
			/**
			 * Same as removefood, but matches on the formatted shop id.
			 */
			public void removeshop(String id)
			{
				  for(int i=0;i<mList.size();i++)
				  {
					  MyFav m = mList.get(i);
					  if( api.formatId(m.getShopid()).equals(id) )
					  {
						  mList.remove(i);
						  break;
					  }
				  }
				  this.notifyDataSetChanged();
			}			  
		  

		  
			/**
			 * Built with the no-argument Handler constructor, so it runs on the looper of the
			 * thread that creates the adapter. That is the thread allowed to touch the views and
			 * the list.
			 */
			Handler InitHandler = new Handler()
			 {
					@Override
	                 public void handleMessage(Message msg)
	                 {
	                     try 
	                     {
	                    	 LoadDialog.dismiss();
	                    	 String getdata = msg.getData().getString("MESSAGE_DATA");
	                    	 // For what 0, the payload is the error text and is shown directly.
	                    	 if( msg.what == 0 )
	                    	 {
	                    		 toast(  msg.getData().getString("MESSAGE_DATA") );  
	                    	 }			 
	                    	 // For what 0, the string parsed here is that error text. If parsing
	                    	 // throws, the catch below adds no second toast, because it toasts
	                    	 // only when what is not 0.
	                    	 CommonResponse cr = CommonResponse.getResponseFromJson(getdata);	                    			                    	                    	 
	                    	 if(cr.getSuccess().equals("true"))
	                    	 {		 
	         					  // Removes by the position saved at click time rather than by id.
	         					  mList.remove(index);
	         					  FavStoreAdapter.this.notifyDataSetChanged();		        					  
	                    		  toast( cr.getMessage() );
	                    		  
	                    	 } else {
	                    		  toast( cr.getMessage() );
	                    	 }

	                     } catch (Exception e) {
	                    	 if(e!=null) {
	                    		e.getMessage();
	                    	 }
	                    	 // A what 1 message reaches this point only when parsing or handling
	                    	 // the server reply threw, so the generic network-fault text is shown.
	                    	 if( msg.what != 0 ) toast( ActivityContext.getResources().getString(R.string.internet_fault) );
	                     }

	                 }
			 };
			 			
		  
		  /**
		   * Cached child views of one row, kept in the row's tag.
		   */
		  public static class ViewHolder {
			    public ImageView iv_photo; //头像
			    public TextView tv_store_name;
			    public TextView tv_desc;
			    public TextView tv_cancel;
			    public RelativeLayout rl_main;
		  }
		  
			/**
			 * Parameters go into a LinkedHashMap, so they keep insertion order: session
			 * credentials first, then the fields for the action. The action depends on typeid.
			 * Types 1 and 2 also send shopid and delid, and type 2 adds itemid. Types 5 and 6 send
			 * only itemid. Any other typeid sends no action.
			 */
			class InitThread implements Runnable{
				public void run(){
					try{
						String method = "memberop.php";
						LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
						params.put("session_mid", UserInstance.session_mid);
		                params.put("session_mtoken", UserInstance.session_mtoken);	
		                
		                if(typeid.equals("1"))
		                {
			                params.put("action","del_favshop");	
			                params.put("shopid", shopid);	
			                params.put("delid", delid);
	
		                } else if (typeid.equals("2"))
		                {
			                params.put("action","del_favfood");	
			                params.put("shopid", shopid);	
			                params.put("itemid",itemid);	
			                params.put("delid", delid);
		                } else if (typeid.equals("5"))
		                {
			                params.put("action","del_favpost");	
			                params.put("itemid", itemid);		                	
		                } else if (typeid.equals("6"))
		                {
			                params.put("action","del_followmember");	
			                params.put("itemid", itemid);		                	
		                }             
		                
						// A blocking call, so it must stay off the UI thread. The debug log prints
						// the raw reply when ConstantGloble.isdebug is set.
						String ret = api.CallApi(method, params);
						if( ConstantGloble.isdebug == true ) Log.d("debug",(this.getClass().getName() + "\t" + method + "\t" + ret ) );
		                Message message = new Message();
		                // what 1 means only that the call returned. Whether the server reports
		                // success is decided by the handler from the parsed response.
		                message.what = 1;
		                Bundle bu = new Bundle();
		                bu.putString("MESSAGE_DATA", ret);
		                message.setData(bu);
		                InitHandler.sendMessage(message);
	                  
					}catch(Exception e) {
	                   Message message = new Message();
	                   message.what = 0;
	                   Bundle bu = new Bundle();
	                   bu.putString("MESSAGE_DATA",  ActivityContext.getResources().getString(R.string.internet_fault) );
	                   message.setData(bu);
	                   InitHandler.sendMessage(message);
					}
				 }	
			}		  
			
		

			/**
			 * On success it stores the response data as the kitchen map in DataCenter. It starts
			 * KitchenActivity only when isNameIn is true, which the row tap sets before this
			 * fetch.
			 */
			Handler ShopHandler = new Handler()
			 {
					@Override
	                 public void handleMessage(Message msg)
	                 {
	                     try 
	                     {
	                    	 LoadDialog.dismiss();
	                    	 String getdata = msg.getData().getString("MESSAGE_DATA");
	                    	 if( msg.what == 0 )
	                    	 {
	                    		 toast(  msg.getData().getString("MESSAGE_DATA") );  
	                    	 }			 
	                    	 CommonResponse cr = CommonResponse.getResponseFromJson(getdata);	                    			                    	                    	 
	                    	 if(cr.getSuccess().equals("true"))
	                    	 {		          
	                    		 msg.getData().getString("MESSAGE_DATA");
	                    		 // Unchecked cast. If the data is not a map, the
	                    		 // ClassCastException lands in the catch and the network-fault
	                    		 // toast is shown.
	                    		 Map<String, Object> kitMap = (Map<String, Object>) cr.getData();
	                    		 DataCenter.getInstance().setKitmap(kitMap);
	                    		 if( DataCenter.getInstance().isNameIn() == true )
	                    		 {
			     	              	Intent it = new  Intent();
					            	it.setClass(activity, KitchenActivity.class);
					            	activity.startActivity(it);               	                      			 	                    			 
	                    		 }
	                    		  
	                    	 } else {
	                    		  toast( cr.getMessage() );
	                    	 }

	                     } catch (Exception e) {
	                    	 if(e!=null) {
	                    		e.getMessage();
	                    	 }
	                    	 if( msg.what != 0 ) toast( ActivityContext.getResources().getString(R.string.internet_fault) );
	                     }

	                 }
			 };
			 			 
				/**
				 * Fetches shop.php using only the shopid captured from the tapped row.
				 */
				class ShopThread implements Runnable{
					public void run(){
						try{
							String method = "shop.php";
							LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
							params.put("session_mid", UserInstance.session_mid);
			                params.put("session_mtoken", UserInstance.session_mtoken);	
			                params.put("shopid", shopid );			               
							String ret = api.CallApi(method, params);
							
			                Message message = new Message();
			                message.what = 1;
			                Bundle bu = new Bundle();
			                bu.putString("MESSAGE_DATA", ret);
			                message.setData(bu);
			                ShopHandler.sendMessage(message);
		                  
						}catch(Exception e) {
		                   Message message = new Message();
		                   message.what = 0;
		                   Bundle bu = new Bundle();
		                   bu.putString("MESSAGE_DATA",  ActivityContext.getResources().getString(R.string.internet_fault) );
		                   message.setData(bu);
		                   ShopHandler.sendMessage(message);
						}
					 }	
				}		  					
				

				/**
				 * On success it stores the data as the dish map and starts DishesDetialActivity
				 * from ActivityContext, not from activity.
				 */
				Handler FoodHandler = new Handler()
				 {
						@Override
		                 public void handleMessage(Message msg)
		                 {
		                     try 
		                     {
		                    	 LoadDialog.dismiss();
		                    	 String getdata = msg.getData().getString("MESSAGE_DATA");
		                    	 if( msg.what == 0 )
		                    	 {
		                    		 toast(  msg.getData().getString("MESSAGE_DATA") );  
		                    	 }			 
		                    	 CommonResponse cr = CommonResponse.getResponseFromJson(getdata);	                    			                    	                    	 
		                    	 if(cr.getSuccess().equals("true"))
		                    	 {		          
		                    		  Map<String,Object> dishmap = (Map<String, Object>) cr.getData();
		                    		  DataCenter.getInstance().setDishmap(dishmap);
		                    		  Intent intent = new Intent(ActivityContext, DishesDetialActivity.class);   // 第一个参数是出发点，第二个参数是目的地
		            				  ActivityContext.startActivity(intent);		                    			                    		                    			 
		                    		  
		                    	 } else {
		                    		  toast( cr.getMessage() );
		                    	 }

		                     } catch (Exception e) {
		                    	 if(e!=null) {
		                    		e.getMessage();
		                    	 }
		                    	 if( msg.what != 0 ) toast( ActivityContext.getResources().getString(R.string.internet_fault) );
		                     }

		                 }
				 };
				 			 
					/**
					 * Sends the captured itemid under the parameter name foodid.
					 */
					class FoodThread implements Runnable{
						public void run(){
							try{
								String method = "foodinfo.php";
								LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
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
			                  
							}catch(Exception e) {
			                   Message message = new Message();
			                   message.what = 0;
			                   Bundle bu = new Bundle();
			                   bu.putString("MESSAGE_DATA",  ActivityContext.getResources().getString(R.string.internet_fault) );
			                   message.setData(bu);
			                   FoodHandler.sendMessage(message);
							}
						 }	
					}				 					
		
		
  	/**
  	 * On success it stores the data as the post map in DataCenter, then opens PostDetailV2Activity
  	 * through ChangeActivityFunc.enter_activity_slide.
  	 */
  	Handler PostDetailHandler = new Handler()
  							 {
  									@Override
  					                 public void handleMessage(Message msg)
  					                 {
  					                     try 
  					                     {
  					                    	LoadDialog.dismiss();
  				                    		 String getdata = msg.getData().getString("MESSAGE_DATA");
  				                    		 if( msg.what == 0 )
	                    	 				{
  				                    			toast(  msg.getData().getString("MESSAGE_DATA") );  
	                    	 				}			 
  				                    		 CommonResponse cr = CommonResponse.getResponseFromJson(getdata);	                    			                    	                    	 
  				                    		 if(cr.getSuccess().equals("true"))
  				                    		 {		          
  				                    			Map<String, Object> friendMap = (Map<String, Object>) cr.getData();
  				                    			DataCenter.getInstance().setPostMap(friendMap);
  				                    			ChangeActivityFunc.enter_activity_slide(activity, PostDetailV2Activity.class); 
  				                    		 } else {
  				                    			toast( cr.getMessage() );
  				                    		 }

  					                     } catch (Exception e) {
  					                    	 if(e!=null) {
  					                    		e.getMessage();
  					                    	 }
  					                    	 if( msg.what != 0 ) toast( ActivityContext.getResources().getString(R.string.internet_fault) );
  					                     }

					                 }
  							 };
		
		
		  /**
		   * Sends both typeid and itemid. On failure it posts a fixed literal message instead of
		   * the internet_fault resource used by the other workers.
		   */
		  class PostDetailThread implements Runnable{
				public void run(){
				  	try {
				  		  String method = "friendzone_detail.php";
				  		  LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
				  		  params.put("session_mid",UserInstance.session_mid);
				  		  params.put("session_mtoken",UserInstance.session_mtoken);
				  		  params.put("typeid",typeid);						  		 
				  		  params.put("itemid", itemid );
															  
				  		  String ret = api.CallApi(method, params);		
				  		  if(ConstantGloble.isdebug == true) Log.d("debug",(this.getClass().getName() + "\t" + method + "\t" + ret));
				  		  
				  		  Message message = new Message();
				  		  message.what = 1;
				  		  Bundle bu = new Bundle();
				  		  bu.putString("MESSAGE_DATA",ret);
				  		  message.setData(bu);
				  		  PostDetailHandler.sendMessage(message); 
					
				  	}catch(Exception e) {
				  			Message message = new Message();
				  			message.what = 0;
				  			Bundle bu = new Bundle();
				  			bu.putString("MESSAGE_DATA", "服务器连接不可用，请稍后重试!");				
				  			message.setData(bu);
				             PostDetailHandler.sendMessage(message); 
				  	}		
				}			
		  }  
		
}
