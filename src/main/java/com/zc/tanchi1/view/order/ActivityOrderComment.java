/*
 * Lets the user review a finished order by listing its dishes and collecting a star rating, text
 * and optional photos, then posting them to the server. Photos come from the camera or an album
 * picker through startActivityForResult. onActivityResult then updates microBmList (thumbnails
 * followed by an add-picture placeholder) and photoList (one Item per real photo), keeping their
 * indexes aligned. Each network call runs in a Runnable on a new thread and sends a Message to its
 * own main-thread Handler, with what=1 carrying the server reply and what=0 carrying the
 * network-fault text. A successful submit reloads the order detail, whose handler opens the
 * completed-order screen. Tapping the shop name or a dish name fetches that shop or dish and opens
 * its page.
 */
package com.zc.tanchi1.view.order;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.photo.choosephotos.adapter.AddImageGridAdapter;
import com.photo.choosephotos.controller.SelectPicPopupWindow;
import com.photo.choosephotos.photo.Item;
import com.photo.choosephotos.photo.PhotoAlbumActivity;
import com.photo.choosephotos.photoviewer.photoviewerinterface.ViewPagerDeleteActivity;
import com.photo.choosephotos.util.PictureManageUtil;
import com.umeng.socialize.utils.BitmapUtils;
import com.zc.tanchi1.DataCenter.ConstantGloble;
import com.zc.tanchi1.DataCenter.DataCenter;
import com.zc.tanchi1.R;
import com.zc.tanchi1.common.CommonResponse;
import com.zc.tanchi1.common.MyOrderDetail;
import com.zc.tanchi1.common.MyOrderDetailItem;
import com.zc.tanchi1.tools.ChangeActivityFunc;
import com.zc.tanchi1.tools.LoadDialog;
import com.zc.tanchi1.tools.UserInstance;
import com.zc.tanchi1.view.MyBaseActivity;
import com.zc.tanchi1.view.api;
import com.zc.tanchi1.view.shop.DishesDetialActivity;
import com.zc.tanchi1.view.shop.KitchenActivity;

import java.io.File;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

public class ActivityOrderComment extends MyBaseActivity{
	
	private EditText et_content;
	private LinearLayout ll_list;
    
    private GridView gridView;
	private RatingBar ratingbar_kitchen;
	private TextView tv_store_name,tv_total_price,tv_order_id,tv_order_time,tv_complete_time,tv_name,tv_mobile,tv_address,tv_paycode,tv_playtype,tv_eat_time;
	/**
	 * Order passed in under the "DATA" extra; initview and the request threads read its ids, name
	 * and items.
	 */
	MyOrderDetail mod;
	/**
	 * Toggled between 1 and 0 by handle_check, which picks the checkbox icon from it.
	 */
	int checked=1;
	private ImageView iv_check;
	/**
	 * foodid is set just before FoodThread starts, so it holds the id of the dish name tapped
	 * last.
	 */
	String orderid,foodid;
	String shopid;
	ActivityOrderComment mycontext=this;
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Restores the camera output path saved by onSaveInstanceState, so a camera result that
        // arrives after the activity was recreated can still find the file.
        if (savedInstanceState != null && savedInstanceState.getString("currentPhotoFile") != null) {
        	mCurrentPhotoFile = new File(savedInstanceState.getString("currentPhotoFile"));
        }
        setContentView(R.layout.layout_order_comment);
        
        // Image options for the dish covers: the same drawable is shown while loading and on
        // failure, and RGB_565 uses less memory per pixel than ARGB_8888.
        options = new DisplayImageOptions.Builder()
        .showImageOnLoading(R.drawable.caip) // resource or drawable
        .showImageOnFail(R.drawable.caip) // resource or drawable
        .cacheInMemory(true)
        .cacheOnDisk(true)
        .bitmapConfig(Bitmap.Config.RGB_565)
        .build();
        
        Bundle bu=getIntent().getExtras();
        if(bu!=null)
        {
        	mod=(MyOrderDetail)bu.getSerializable("DATA");
        	// Both ids go through api.formatId before being stored; the request threads send them
        	// in this form.
        	orderid=api.formatId(mod.getId());
        	shopid=api.formatId(mod.getShopid());
        }
        // findview must run before initview, since initview writes into the views that findview
        // looks up.
        findview();
        initview();
    }
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		if (mCurrentPhotoFile != null) {
			outState.putString("currentPhotoFile", mCurrentPhotoFile.getAbsolutePath());
		}
	}
	
	ImageView iv_personal_portrait;
	DisplayImageOptions options;
	
	private AddImageGridAdapter imgAdapter;
	private BitmapUtils bitmapUtils;
	/**
	 * Set by doTakePhoto to the file the camera writes into, and read back when CAMERA_WITH_DATA
	 * returns.
	 */
	private File mCurrentPhotoFile;// 照相机拍照得到的图片
	/**
	 * Shown by the photo grid: one thumbnail per picked photo, with addNewPic always kept as the
	 * last element so the add cell stays at the end.
	 */
	private ArrayList<Bitmap> microBmList = new ArrayList<Bitmap>();
	/**
	 * Index-aligned with microBmList minus its last element: entry i is the source of thumbnail i,
	 * so deletions must hit both lists at the same index.
	 */
	private ArrayList<Item> photoList = new ArrayList<Item>();
	private Bitmap addNewPic;	
	/**
	 * Request codes that onActivityResult uses to tell the camera, the album picker and the photo
	 * viewer apart.
	 */
	private final int CAMERA_WITH_DATA = 3023;
	private final int PHOTO_PICKED_WITH_DATA = 3021;
	private final int PIC_VIEW_CODE = 2016;
	private final File PHOTO_DIR = new File(
			Environment.getExternalStorageDirectory()
					+ "/Android/data/com.zc.tanchi1");
	
	private void findview()
    {
		tv_store_name=(TextView) findViewById(R.id.tv_store_name);
		et_content=(EditText) findViewById(R.id.et_content);
		ll_list=(LinearLayout) findViewById(R.id.ll_list);
		ll_list.removeAllViews();
		iv_check=(ImageView) findViewById(R.id.iv_check);
		ratingbar_kitchen=(RatingBar) findViewById(R.id.ratingbar_kitchen);
		
		// Creates the app folder for camera output on first use; mkdirs also makes any missing
		// parent directories.
		if (!PHOTO_DIR.exists() || !PHOTO_DIR.isDirectory()) {
			PHOTO_DIR.mkdirs();
		}
		
		gridView = (GridView) findViewById(R.id.allPic);
		addNewPic = BitmapFactory.decodeResource(this.getResources(),
				R.drawable.photo_add);
		// At this point the grid holds only the placeholder, so a tap at position 0 opens the
		// picker menu.
		microBmList.add(addNewPic);
		imgAdapter = new AddImageGridAdapter(this, microBmList);
		gridView.setAdapter(imgAdapter);

		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View v, int position,
					long id) {
				// The placeholder sits right after the last real photo, so its position equals
				// photoList.size(). For example, with two photos the cells are 0, 1 and the add
				// cell at 2.
				if (position == photoList.size()) {
					menuWindow = new SelectPicPopupWindow(mycontext, itemsOnClick,
							null);
					// The popup's buttons are handled by itemsOnClick, which reads menuWindow to
					// dismiss it.
					menuWindow.showAtLocation(
							(View) mycontext.findViewById(R.id.ll_list),
							Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
				} else {
					Intent intent = new Intent(
							mycontext,
							ViewPagerDeleteActivity.class);
					// The viewer gets the whole list plus the tapped index and returns the indexes
					// to delete under "deleteIndexs" (see PIC_VIEW_CODE below).
					intent.putParcelableArrayListExtra("files", photoList);
					intent.putExtra("currentIndex", position);
					startActivityForResult(intent, PIC_VIEW_CODE);
				}
			}
		});
    }
	/**
	 * 调用照相机功能
	 */
	protected void doTakePhoto() {
		try {
			// A new random file name per capture, so an earlier photo is never overwritten.
			mCurrentPhotoFile = new File(PHOTO_DIR, getPhotoFileName());
			Intent intent = getTakePickIntent(mCurrentPhotoFile);
			startActivityForResult(intent, CAMERA_WITH_DATA);
		} catch (android.content.ActivityNotFoundException e) {
			Toast.makeText(this, "找不到相机", Toast.LENGTH_LONG).show();
		}
	}

	public String getPhotoFileName() {
		// A random UUID plus ".jpg" gives a file name that is practically unique within PHOTO_DIR.
		UUID uuid = UUID.randomUUID();
		return uuid + ".jpg";
	}
	public static Intent getTakePickIntent(File f) {
	    Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE, null);
	    // With EXTRA_OUTPUT set, the camera writes the full-size image to this file, which is why
	    // the result handler reads mCurrentPhotoFile instead of the returned Intent.
	    intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(f));
	    return intent;
	}

	/**
	 * 从相册中选取照片
	 */
	protected void doPickPhotoFromGallery() {
		try {
	        // A spinner shown while the album screen starts; the delayed Runnable closes it after
	        // 1000 ms regardless of whether the album has appeared.
	        final ProgressDialog dialog = new ProgressDialog(this);
	        dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
	        dialog.setMessage("数据加载中...");
	        dialog.setIndeterminate(false);
	        dialog.show();
	        Window window = dialog.getWindow();
	        View v = window.getDecorView();
	        new Handler().postDelayed(new Runnable() {
	            @Override
	            public void run() {
	                dialog.dismiss();
	            }
	        }, 1000);
			Intent intent = new Intent(mycontext, PhotoAlbumActivity.class);
			startActivityForResult(intent, PHOTO_PICKED_WITH_DATA);
		} catch (android.content.ActivityNotFoundException e) {
			Toast.makeText(this, "图库中找不到照片", Toast.LENGTH_LONG).show();
		}
	}
	private void initview()
	{
		tv_store_name.setText(mod.getShopname());
		// shopid is recomputed here from the same source as in onCreate, so ShopThread and
		// SubmitCommentThread both send this value.
		shopid=api.formatId(mod.getShopid());
		tv_store_name.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
					// The name-in flag set here is what makes ShopHandler actually open the
					// kitchen page once the shop data arrives.
					DataCenter.getInstance().setFooddetialIn(false);
					DataCenter.getInstance().setNameIn(true);
					new Thread(new ShopThread()).start();
			}
		});
		
		// Cleared first so the dish rows are not stacked on top of rows already in the container.
		ll_list.removeAllViews();
		if(mod.getItems()!=null)
		{
			for(int i=0;i<mod.getItems().size();i++)
			{
				final MyOrderDetailItem mdi=mod.getItems().get(i);
				RelativeLayout rl_item=(RelativeLayout) getLayoutInflater().inflate(R.layout.order_food_detail_item, null);
				ImageView iv_cover=(ImageView) rl_item.findViewById(R.id.iv_cover);
				TextView tv_food_name=(TextView) rl_item.findViewById(R.id.tv_food_name);
				TextView tv_price=(TextView) rl_item.findViewById(R.id.tv_price);
				TextView tv_count=(TextView) rl_item.findViewById(R.id.tv_count);
				// An empty cover URL gets a bundled drawable; any other value is loaded
				// asynchronously by ImageLoader with the options built in onCreate.
				if(mdi.getCover().equals(""))
					iv_cover.setImageResource(R.drawable.chi);
				else
					ImageLoader.getInstance().displayImage(mdi.getCover(), iv_cover, options);
				tv_food_name.setText(mdi.getFoodname());
				tv_price.setText(mdi.getPrice());
				tv_count.setText("x"+mdi.getQty());
				tv_food_name.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View arg0) {
						// mdi is final and captured per row, so each name opens its own dish even
						// though all rows share the foodid field.
						foodid=api.formatId(mdi.getFoodid());
						new Thread(new FoodThread()).start();
					}
				});
				
				ll_list.addView(rl_item);
			}
		}
	}
	

	public void handle_submit_comment(View v)
	{
		// Empty text is rejected with a toast and nothing is sent; whitespace-only text passes
		// this check.
		if(et_content.getText().toString().equals(""))
			toast("请留下你宝贵的评论，谢谢~");
        else
        {
        	// The loading dialog stays up until SubmitCommentHandler dismisses it, and it is shown
        	// again there for the follow-up detail request.
        	LoadDialog.show(mycontext);
        	new Thread(new SubmitCommentThread()).start();
        }
	}
	
	public void handle_check(View v)
	{
		// Flips checked between 1 and 0 and swaps the icon to match; other values of checked are
		// left unchanged.
		if(checked==1)
		{
			checked=0;
			iv_check.setImageDrawable(mycontext.getResources().getDrawable(R.drawable.my_refund_unchecked));
		}
		else if(checked==0)
		{
			checked=1;
			iv_check.setImageDrawable(mycontext.getResources().getDrawable(R.drawable.my_refund_checked));
		}
	}

	private SelectPicPopupWindow menuWindow;
	private View.OnClickListener itemsOnClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// The menu is closed before either action so it is not left on screen behind the
			// camera or album activity.
			menuWindow.dismiss();
			if (v.getId() == take_photo_btn) {
				// The camera writes into external storage (PHOTO_DIR), so it is offered only when
				// that storage is mounted.
				if (Environment.getExternalStorageState().equals(
						Environment.MEDIA_MOUNTED)) {
					doTakePhoto();
				} else {
					Toast.makeText(mycontext, "没有SD卡", Toast.LENGTH_LONG).show();
				}
			} else if (v.getId() == pick_photo_btn) {
				doPickPhotoFromGallery();
			}
		}
	};
	/**
	 * View ids of the two popup buttons, compared against the clicked view in itemsOnClick.
	 */
	final int take_photo_btn = R.id.btn_take_photo;
	final int pick_photo_btn = R.id.btn_pick_photo;
	
	/**
	 * Posted to by the camera result Runnable; message 1 refreshes the photo grid after
	 * microBmList has changed.
	 */
	Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				imgAdapter.notifyDataSetChanged();
				break;
			default:
				break;
			}
		}
	};
    
	/**
	 * Handles the detail reload that follows a successful submit. On success it opens
	 * ActivityOrderComplete with the fresh detail, sets the order screen's selected tab to 2 and
	 * reloads the four order-list fragments.
	 */
	Handler InitHandler=new Handler()
	    {
		    public void handleMessage(Message msg)
		    {
		    	try
		    	{
					LoadDialog.dismiss();
					String getdata = msg.getData().getString("MESSAGE_DATA");
					// A what=0 message carries the network-fault text rather than JSON; it is
					// toasted here before parsing is tried.
					if (msg.what == 0) {
						toast(msg.getData().getString("MESSAGE_DATA"));
					}
					CommonResponse cr = CommonResponse.getResponseFromJson(getdata);
					// A reply with code 40007 is deliberately handled as a no-op and skips both
					// the success and failure branches.
					if(cr.getCode().equals("40007"))
				 	{
				        
				 	}
					//请求成功
					else if ((cr.getSuccess()).equals("true")) 
					{
						//如果成功
						Type type = new TypeToken<MyOrderDetail>() {}.getType();
						MyOrderDetail mod=cr.getDataFromJson(type);
						Bundle bu=new Bundle();
						bu.putSerializable("DATA", mod);
						ActivityOrderMain.SelectedTab=2;
						ChangeActivityFunc.enter_activity_slide(mycontext, ActivityOrderComplete.class,bu,1);
						FragmentOrderUnfinished.getInstance().reload();
						FragmentOrderAll.getInstance().reload();
						FragmentOrderNotComment.getInstance().reload();
						FragmentOrderFinished.getInstance().reload();
					}
					//请求失败
					else
					{
						//如果失败
						toast(cr.getMessage());
					}
		    	}
				catch(Exception e)
				{
					if(e!=null)
					{
					    String error=e.getMessage();
					}
					// Shows the generic fault only when it was not already shown above for a
					// what=0 message, so the user does not see it twice.
					if (msg.what != 0) {
						toast(getString(R.string.internet_fault));
					}
					return;
				}
		    }
	    };

	/**
	 * Handles the reply to the review post. Success does not leave the screen directly; it starts
	 * InitThread to fetch the updated order detail and relies on InitHandler to navigate.
	 */
	Handler SubmitCommentHandler=new Handler()
    {
	    public void handleMessage(Message msg)
	    {
	    	try
	    	{
				LoadDialog.dismiss();
				String getdata = msg.getData().getString("MESSAGE_DATA");
				if (msg.what == 0) {
					toast(msg.getData().getString("MESSAGE_DATA"));
				}
				CommonResponse cr = CommonResponse.getResponseFromJson(getdata);
				if(cr.getCode().equals("40007"))
			 	{
			        
			 	}
				//请求成功
				else if ((cr.getSuccess()).equals("true")) 
				{
					//如果成功
					LoadDialog.show(mycontext);
					new Thread(new InitThread()).start();
				}
				//请求失败
				else
				{
					//如果失败
					toast(cr.getMessage());
				}
	    	}
			catch(Exception e)
			{
				if(e!=null)
				{
				    String error=e.getMessage();
				}
				return;
			}
	    }
    };
    
    /**
     * Stores the shop data in DataCenter for KitchenActivity to read, then opens that screen only
     * when the shop-name flag set in initview is still true.
     */
    Handler ShopHandler = new Handler() {
		public void handleMessage(Message msg) {
			try {
				LoadDialog.dismiss();
				String getdata = msg.getData().getString("MESSAGE_DATA");
				if (msg.what == 0) {
					toast(msg.getData().getString("MESSAGE_DATA"));
				}
				CommonResponse cr = CommonResponse
						.getResponseFromJson(getdata);
				if (cr.getSuccess().equals("true")) 
				{
					getdata = msg.getData().getString("MESSAGE_DATA");
					// The reply's data is cast straight to a map; a different shape throws and
					// ends up in the catch below, silently.
					Map<String,Object> kitMap=(Map<String, Object>) cr.getData();
					DataCenter.getInstance().setKitmap(kitMap);
					if(DataCenter.getInstance().isNameIn()==true)
					{
						Intent it=new Intent();
						it.setClass(mycontext, KitchenActivity.class);
						startActivity(it);
					}
				} 
				else
				{
					toast(cr.getMessage());
				}
			} catch (Exception e)
			{
				if (e != null) {
					String error = e.getMessage();
				}
			}
		}
	};
    
	/**
	 * Fetches the order detail with the session credentials and the order id, and hands the raw
	 * reply to InitHandler. Any exception becomes a what=0 message carrying the fault text
	 * instead.
	 */
	class InitThread implements Runnable
	{
	 	@Override
		public void run()
		{
	 		try
	 		{
			final String method="myorder_detail.php";
			LinkedHashMap<String,String>params=new LinkedHashMap<String,String>();
			params.put("session_mid",UserInstance.session_mid);
			params.put("session_mtoken",UserInstance.session_mtoken);
			params.put("orderid",orderid);
			final String ret=api.CallApi(method, params);
			Message message = new Message();
            message.what = 1;
            Bundle bu=new Bundle();
            bu.putString("MESSAGE_DATA", ret);
            message.setData(bu);
            mycontext.InitHandler.sendMessage(message); 
	 		}
		    catch(Exception e)
		    {
		    	Message message = new Message();
                message.what = 0;
                Bundle bu=new Bundle();
                bu.putString("MESSAGE_DATA", getString(R.string.internet_fault));
                message.setData(bu);
                mycontext.InitHandler.sendMessage(message); 
			    return;
		    }
		}
	}
	
	class SubmitCommentThread implements Runnable
	{
	 	@Override
		public void run()
		{
	 		try
	 		{
				final String method="reviewpost.php";
				LinkedHashMap<String,String>params=new LinkedHashMap<String,String>();
				params.put("session_mid",UserInstance.session_mid);
				params.put("session_mtoken",UserInstance.session_mtoken);
				params.put("typeid", "2");
				params.put("shopid", shopid);
				params.put("orderid",orderid);
				// The cast binds to getRating() before the multiply, so the rating is truncated to
				// whole stars first. For example, 3.5 stars gives 3 * 20 = 60 and 5 stars gives
				// 100.
				int effect=(int) ratingbar_kitchen.getRating()*20;
				params.put("effect", effect+"");
				params.put("content",et_content.getText().toString());
				// Location and address are sent only when DataCenter holds a non-empty value;
				// otherwise the keys are left out entirely.
				if(!DataCenter.getInstance().getLongitude().equals("")){
					params.put("lng", DataCenter.getInstance().getLongitude());
				}
				if(!DataCenter.getInstance().getLatitude().equals(""))
					params.put("lat", DataCenter.getInstance().getLatitude());
				if(!DataCenter.getInstance().getAddress().equals(""))
					params.put("address", DataCenter.getInstance().getAddress());
				
				// every bitmap except the trailing "add picture" placeholder
				LinkedHashMap<String, ArrayList<Bitmap>> photoParams = new LinkedHashMap<String, ArrayList<Bitmap>>();
				ArrayList<Bitmap> bitmaps = new ArrayList<Bitmap>();
				// Stops one short of the end to leave out the placeholder. For example, a list [a,
				// b, add] of size 3 iterates i = 0 and 1 and sends a and b; an empty grid sends an
				// empty list.
				for (int i = 0; i < microBmList.size()-1; i++) {
					bitmaps.add(microBmList.get(i));
				}
				photoParams.put("photo[]", bitmaps);
				// All text parameters and the bitmaps under "photo[]" go out in one multipart
				// request.
				final String ret=api.CallApiMutiBitmap(method, params, photoParams);
				if (ConstantGloble.isdebug) {
					Log.d("debug", this.getClass().getName() + "\t" + method
							+ "\t" + ret);
				}
				Message message = new Message();
	            message.what = 1;
	            Bundle bu=new Bundle();
	            bu.putString("MESSAGE_DATA", ret);
	            message.setData(bu);
	            mycontext.SubmitCommentHandler.sendMessage(message); 
	 		}
		    catch(Exception e)
		    {
		    	Message message = new Message();
	            message.what = 0;
	            Bundle bu=new Bundle();
	            bu.putString("MESSAGE_DATA", getString(R.string.internet_fault));
	            message.setData(bu);
	            mycontext.SubmitCommentHandler.sendMessage(message); 
			    return;
		    }
		}
	}
	
	/**
	 * Loads the shop for shopid off the main thread and passes the reply, or the fault text as a
	 * what=0 message, to ShopHandler.
	 */
	class ShopThread implements Runnable {

		@Override
		public void run() {
			try {
				final String method = "shop.php";
				LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
				params.put("session_mid", UserInstance.session_mid);
				params.put("session_mtoken", UserInstance.session_mtoken);
				params.put("shopid", shopid);

				final String ret = api.CallApi(method, params);
				Message message = new Message();
				message.what = 1;
				Bundle bu = new Bundle();
				bu.putString("MESSAGE_DATA", ret);
				message.setData(bu);
				mycontext.ShopHandler.sendMessage(message);

			} catch (Exception e) {
				Message message = new Message();
				message.what = 0;
				Bundle bu = new Bundle();
				bu.putString("MESSAGE_DATA", getString(R.string.internet_fault));
				message.setData(bu);
				mycontext.ShopHandler.sendMessage(message);
				return;
			}

		}
	
	}
	
    /**
     * Stores the dish data in DataCenter as the dish map and opens DishesDetialActivity, which
     * reads it from there.
     */
    Handler FoodHandler = new Handler() {
		public void handleMessage(Message msg) {
			try {
				LoadDialog.dismiss();
				String getdata = msg.getData().getString("MESSAGE_DATA");
				if (msg.what == 0) {
					toast(msg.getData().getString("MESSAGE_DATA"));
				}
				CommonResponse cr = CommonResponse.getResponseFromJson(getdata);
				if(cr.getSuccess().equals("true"))
				{	
					Map<String,Object> map=(Map<String, Object>) cr.getData();
					DataCenter.getInstance().setDishmap(map);
					
					Intent intent =new Intent(mycontext, DishesDetialActivity.class);
					mycontext.startActivity(intent);
					
				}
				else
				{
					toast(cr.getMessage());
				}
			} catch (Exception e) {
				if (e != null) {
					String error = e.getMessage();
				}
			}
		};
	};

	/**
	 * Loads the dish for the current foodid and posts the reply to FoodHandler, or posts a what=0
	 * message with the fault text if the call throws.
	 */
	class FoodThread implements Runnable {

		@Override
		public void run() {
			try {
				final String method = "foodinfo.php";
				LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
				params.put("session_mid", UserInstance.session_mid);
				params.put("session_mtoken", UserInstance.session_mtoken);
				params.put("foodid", foodid);

				final String ret = api.CallApi(method, params);
				Message message = new Message();
				message.what = 1;
				Bundle bu = new Bundle();
				bu.putString("MESSAGE_DATA", ret);
				message.setData(bu);
				mycontext.FoodHandler.sendMessage(message);

			} catch (Exception e) {
				Message message = new Message();
				message.what = 0;
				Bundle bu = new Bundle();
				bu.putString("MESSAGE_DATA", getString(R.string.internet_fault));
				message.setData(bu);
				mycontext.FoodHandler.sendMessage(message);
				return;
			}

		}
	}
	
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Cancelled or failed results are ignored, so the photo lists stay as they were.
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
			case PIC_VIEW_CODE:
				ArrayList<Integer> deleteIndex = data
						.getIntegerArrayListExtra("deleteIndexs");
				if (deleteIndex.size() > 0) {
					// Removes from the end of the returned list, so when the indexes are ascending
					// a later removal never shifts an earlier index. For example, [1, 3] removes 3
					// and then 1. intValue() picks remove(int) rather than remove(Object), and the
					// same index is taken from both lists to keep them aligned.
					for (int i = deleteIndex.size() - 1; i >= 0; i--) {
						microBmList.remove(deleteIndex.get(i).intValue());
						photoList.remove(deleteIndex.get(i).intValue());
					}
				}
				imgAdapter.notifyDataSetChanged();
				break;
			case CAMERA_WITH_DATA:
				Long delayMillis = 0l;
				// If the activity was recreated and mCurrentPhotoFile is still null, the work is
				// pushed back 500 ms; otherwise it runs on the next pass of the main loop.
				if (mCurrentPhotoFile == null) {
					delayMillis = 500l;
				}
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						// 将拍摄的照片显示出来
						microBmList.remove(addNewPic);
						Item item = new Item();
						item.setPhotoPath(mCurrentPhotoFile.getAbsolutePath());
						photoList.add(item);
						Bitmap bitmap = PictureManageUtil
								.getCompressBm(mCurrentPhotoFile
										.getAbsolutePath());
						// Camera files can carry an orientation tag, so the compressed thumbnail
						// is rotated by that angle before display and upload.
						int rotate = PictureManageUtil.getCameraPhotoOrientation(mCurrentPhotoFile
										.getAbsolutePath());
						bitmap = PictureManageUtil.rotateBitmap(bitmap, rotate);
						microBmList.add(bitmap);
						microBmList.add(addNewPic);
						Message msg = handler.obtainMessage(1);
						msg.sendToTarget();
					}
				}, delayMillis);
				break;
			case PHOTO_PICKED_WITH_DATA:
				
				ArrayList<Item> tempFiles = new ArrayList<Item>();
				if (data != null) {
					tempFiles = data.getParcelableArrayListExtra("fileNames");
					Log.e("test","被选中的照片"+tempFiles);
					if (tempFiles != null) {
						// Same order of steps as the camera case: remove the placeholder, append
						// each picked photo's rotated thumbnail with a matching Item, then put the
						// placeholder back at the end.
						microBmList.remove(addNewPic);
						for (int i = 0; i < tempFiles.size(); i++) {
							Bitmap bitmap = PictureManageUtil
									.getCompressBm(tempFiles.get(i)
											.getPhotoPath());
							int rotate = PictureManageUtil
									.getCameraPhotoOrientation(tempFiles.get(i)
											.getPhotoPath());
							bitmap = PictureManageUtil.rotateBitmap(bitmap,
									rotate);
							microBmList.add(bitmap);
							photoList.add(tempFiles.get(i));
						}
						microBmList.add(addNewPic);
						imgAdapter.notifyDataSetChanged();
					}
				}
				break;
			}
		}
	}
}
