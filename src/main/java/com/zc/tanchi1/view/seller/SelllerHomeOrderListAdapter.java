/*
 * Binds seller orders to list rows that show the buyer's face, order number, meal time, name,
 * mobile and address, and turns a row tap into an order-detail request. Network calls run on
 * worker threads (the Runnable inner classes). Each posts a Message to its matching Handler: what
 * 1 carries the raw reply and what 0 carries the internet_fault text. Handlers parse the reply and
 * then navigate, toast or refresh. The threads and handlers share the orderid, shopid, refid and
 * initThreadSellerOrderDetail fields. The order-detail flow may chain a second fetch of the main
 * class data before it opens the to-be-shipped screen.
 */
package com.zc.tanchi1.view.seller;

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
import com.zc.tanchi1.common.SellerHomeOrder;
import com.zc.tanchi1.common.SellerOrderDetail;
import com.zc.tanchi1.tools.ChangeActivityFunc;
import com.zc.tanchi1.tools.LoadDialog;
import com.zc.tanchi1.tools.UserInstance;
import com.zc.tanchi1.uitls.Utils;
import com.zc.tanchi1.view.api;
import com.zc.tanchi1.view.seller.order.ActivityOrderComplete;
import com.zc.tanchi1.view.seller.order.ActivityOrderRefund;
import com.zc.tanchi1.view.seller.order.ActivityOrderRunning;
import com.zc.tanchi1.view.seller.order.ActivityOrderTobeShip;
import com.zc.tanchi1.view.seller.order.FragmentOrderAll;
import com.zc.tanchi1.view.seller.order.FragmentRefund;
import com.zc.tanchi1.view.seller.order.FragmentRunning;

import java.lang.reflect.Type;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 卖家首页 订单列表
 */
public class SelllerHomeOrderListAdapter extends BaseAdapter {
	// 记录商铺ID，订单ID,退款流水号
	String shopid, orderid, refid;
	// 更新退款请求
	boolean refundapply = false;
	// 记录订单类型，位置
	String orderType;
	int pos;
	
	/**
	 * Holds the parsed order detail while MainClassThread fetches the main class data, so
	 * MainResultHandler can still pass it to ActivityOrderTobeShip after that second round trip.
	 */
	SellerOrderDetail initThreadSellerOrderDetail;
	
	
	/**
	 * Used for dialogs, the loading dialog, string resources and launching the order screens,
	 * unlike mContext, which only backs the toasts.
	 */
	Activity activityContext;
	
	
	class Holder {
		RelativeLayout relativeLayout;
	}

	/**
	 * Shared by getView, SetData, AddData and DeleteHandler; neither SetData nor AddData calls
	 * notifyDataSetChanged, so the caller must do so for the list to redraw.
	 */
	private List<SellerHomeOrder> mList;
	private LayoutInflater inflater;
	private Context mContext;

	/** 图片加载 */
	private DisplayImageOptions options;

	public SelllerHomeOrderListAdapter(Context context, List<SellerHomeOrder> items, Activity activity) {
		mList = items;
		mContext = context;
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		activityContext = activity;
		// The default_user drawable shows while a face loads and when it fails; RGB_565 stores two
		// bytes per pixel instead of four, and both caches let a recycled row show the same face
		// without refetching it.
		options = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.default_user) // 正在加载显示的图片
				.showImageOnFail(R.drawable.default_user) // 加载失败显示的图片
				.cacheInMemory(true).cacheOnDisk(true).bitmapConfig(Bitmap.Config.RGB_565).build();
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public Object getItem(int arg0) {
		return mList.get(arg0);
	}

	@Override
	public long getItemId(int arg0) {
		// The id is just the position, so it shifts when DeleteHandler removes an earlier item.
		return arg0;
	}

	/**
	 * 设置 数据
	 */
	public void SetData(List<SellerHomeOrder> orders) {
		// Replaces the reference, so a later AddData or delete changes the caller's own list
		// object.
		mList = orders;
	}

	/**
	 * 添加 数据
	 */
	public void AddData(List<SellerHomeOrder> orders) {
		mList.addAll(orders);
	}

	@Override
	public View getView(int position, View view, ViewGroup viewGroup) {

		ViewHolder holder = null;

		// A row is inflated only when no recycled view is offered; the holder is stored in the tag
		// so later binds skip every findViewById lookup.
		if (view == null) {
			view = inflater.inflate(R.layout.seller_order_item_address, null);

			holder = new ViewHolder();

			holder.iv_logo = (ImageView) view.findViewById(R.id.iv_logo);
			holder.iv_location = (ImageView) view.findViewById(R.id.iv_location);

			holder.tv_order_id = (TextView) view.findViewById(R.id.tv_order_id);
			holder.tv_time = (TextView) view.findViewById(R.id.tv_time);

			holder.tv_name = (TextView) view.findViewById(R.id.tv_name);
			holder.tv_mobile = (TextView) view.findViewById(R.id.tv_mobile);
			holder.tv_address = (TextView) view.findViewById(R.id.tv_address);

			holder.rl_content = (RelativeLayout) view.findViewById(R.id.rl_item);

			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}
		
		// Final so the click listener below captures this row's order; each bind installs a new
		// listener, so a recycled row never acts on its old order.
		final SellerHomeOrder sho = mList.get(position);

		
		// An empty face sets the default image directly, which also clears any face left on a
		// recycled ImageView; otherwise the small variant of the face is loaded asynchronously.
		if (sho.getFace().equals(""))
			holder.iv_logo.setImageResource(R.drawable.default_user);
		else
			ImageLoader.getInstance().displayImage(api.getSmall(sho.getFace()), holder.iv_logo, options);
		
		holder.tv_order_id.setText(sho.getOrderno());
		holder.tv_time.setText("就餐时间：" + Utils.getOrderDay(sho.getOrderdate()) + " " + sho.getOrderhour());
		
		holder.tv_name.setText(sho.getNick());
		holder.tv_mobile.setText(sho.getMobile());
		holder.tv_address.setText(sho.getAddress());
		// Delivery way 3 overrides the address just set with the self-pickup text, so this order
		// of the two setText calls matters.
		if (api.formatId(sho.getDeliveryway()).equals("3"))
			holder.tv_address.setText("自取");
		holder.rl_content.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View arg0) {
				// orderid is a shared field read later by InitThread; a second tap before the
				// first request finishes overwrites it, so the later request wins.
				orderid = api.formatId(sho.getId());
				// The order detail is always requested first; its handler loads the main class
				// data when it is not yet cached.
				LoadDialog.show(activityContext);
				new Thread(new InitThread()).start();
				
			}
			
		});

		return view;
	}

	/**
	 * 删除订单
	 */
	private void DeleteOrder() {
		final AlertDialog myDialog = new AlertDialog.Builder(activityContext).create();
		myDialog.show();
		// The custom layout is set after show() because AlertDialog installs its own content when
		// first shown, which would replace a layout set earlier.
		myDialog.getWindow().setContentView(R.layout.dialog_prompt_two_button);
		myDialog.getWindow().findViewById(R.id.textview_two_prompt_ok).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The dialog closes at once; the outcome of the delete is reported later by
				// DeleteHandler.
				new Thread(new DeleteThread()).start();
				myDialog.dismiss();
			}
		});
		myDialog.getWindow().findViewById(R.id.textview_two_prompt_cancel).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				myDialog.dismiss();
			}
		});
		TextView textView_prompt = (TextView) myDialog.getWindow().findViewById(R.id.textView_two_prompt_text);
		textView_prompt.setText("确认删除该订单");
	}
	
	/**
	 * 同意退款
	 */
	private void AgreeRefundOrder() {
		final AlertDialog myDialog = new AlertDialog.Builder(activityContext).create();
		myDialog.show();
		myDialog.getWindow().setContentView(R.layout.dialog_prompt_two_button);
		myDialog.getWindow().findViewById(R.id.textview_two_prompt_ok).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Same confirm pattern as DeleteOrder; the refund result arrives through
				// AgreeHandler.
				new Thread(new AgreeThread()).start();
				myDialog.dismiss();
			}
		});
		myDialog.getWindow().findViewById(R.id.textview_two_prompt_cancel).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				myDialog.dismiss();
			}
		});
		TextView textView_prompt = (TextView) myDialog.getWindow().findViewById(R.id.textView_two_prompt_text);
		textView_prompt.setText("同意退款该订单");
	}
	
	/**
	 * getView looks up only the logo, location, order id, time, name, mobile, address and content
	 * views; the other fields stay null, so any code that uses them must look them up first.
	 */
	public static class ViewHolder {

		public ImageView iv_logo;
		public ImageView iv_location;

		public TextView tv_order_id;
		public TextView tv_time;

		public TextView tv_name;
		public TextView tv_mobile;
		public TextView tv_address;

		public TextView tv_status;
		public TextView tv_refund;
		public TextView tv_comment;

		public RelativeLayout rl_content;
		public RelativeLayout rl_comment;
		public RelativeLayout rl_1;

		public LinearLayout ll_list;
	}

	/**
	 * 初始化订单详情
	 */
	Handler InitHandler = new Handler() {
		// Runs on the looper of the thread that built the adapter and receives both outcomes of
		// InitThread.
		@Override
		public void handleMessage(Message msg) {
			try {
				// Dismissed first so the loading dialog closes on every path, including returns
				// and exceptions below.
				LoadDialog.dismiss();
				String getdata = msg.getData().getString("MESSAGE_DATA");
				// On failure the message text is toasted here; if parsing that text then throws,
				// the catch skips its own toast because what is 0, so the user sees one message.
				if (msg.what == 0) {
					toast(msg.getData().getString("MESSAGE_DATA"));
				}
				CommonResponse cr = CommonResponse.getResponseFromJson(getdata);
				// A reply with code 40007 ends handling with no toast and no navigation.
				if (cr.getCode().equals("40007")) {
					return;
				}
				if (cr.getSuccess().equals("true")) {

					Type type = new TypeToken<SellerOrderDetail>() {
					}.getType();
					SellerOrderDetail sellerOrderDetail = (SellerOrderDetail) cr.getDataFromJson(type);
					Bundle bu = new Bundle();
					bu.putSerializable("DATA", sellerOrderDetail);
					// The formatted oastate picks the screen: 1 to-be-shipped, 2 running, 3
					// refund, 4 complete; any other value opens nothing.
					orderType = api.formatId(sellerOrderDetail.getOastate());
					if (orderType.equals("1")) {
						// With refundapply set, only Step 1 is added to the bundle and no screen
						// is opened.
						if (refundapply) {
							bu.putInt("Step", 1);
						} else { // 进入订单详情页面
							// Without cached main class data, the detail is parked in the field
							// and MainClassThread is started; MainResultHandler rebuilds the
							// bundle and opens the screen.
							if (DataCenter.getInstance().getMainclass() == null) {
								initThreadSellerOrderDetail = sellerOrderDetail;
								LoadDialog.show(activityContext);
								new Thread(new MainClassThread()).start();
							} else {
								ChangeActivityFunc.enter_activity_slide(activityContext, ActivityOrderTobeShip.class, bu);
							}

						}
					} else if (orderType.equals("2")) {
						ChangeActivityFunc.enter_activity_slide(activityContext, ActivityOrderRunning.class, bu);
					} else if (orderType.equals("3")) {
						ChangeActivityFunc.enter_activity_slide(activityContext, ActivityOrderRefund.class, bu);
					} else if (orderType.equals("4")) {
						ChangeActivityFunc.enter_activity_slide(activityContext, ActivityOrderComplete.class, bu);
					}
				} else {
					toast(cr.getMessage());
				}
			} catch (Exception e) {
				if (e != null) {
					Log.e("debug", getClass().getName(), e);
				}
				if (msg.what != 0) {
					toast(activityContext.getResources().getString(R.string.internet_fault));
				}
			}
		}
	};

	/**
	 * 初始化订单详情
	 */
	class InitThread implements Runnable {

		@Override
		public void run() {
			try {
				// The shopid sent comes from UserInstance, not the shopid field used by the delete
				// and agree calls.
				String method = "shop_orderinfo.php";
				LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
				params.put("session_mid", UserInstance.session_mid);
				params.put("session_mtoken", UserInstance.session_mtoken);
				params.put("shopid", api.formatId(UserInstance.shopid));
				params.put("orderid", orderid);

				String ret = api.CallApi(method, params);
				Log.d("debug", getClass().getName() + "\t" + method + "\t" + ret);
				Message message = new Message();
				// Any reply, even an error reply, goes out as what 1; only an exception yields
				// what 0 with the internet_fault text.
				message.what = 1;
				Bundle bu = new Bundle();
				bu.putString("MESSAGE_DATA", ret);
				message.setData(bu);
				InitHandler.sendMessage(message);
			} catch (Exception e) {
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
	 * 删除订单
	 */
	Handler DeleteHandler = new Handler() {
		// Unlike InitHandler, exceptions here end silently with no log and no toast.
		@Override
		public void handleMessage(Message msg) {
			try {
				LoadDialog.dismiss();
				String getdata = msg.getData().getString("MESSAGE_DATA");
				if (msg.what == 0) {
					toast(msg.getData().getString("MESSAGE_DATA"));
				}
				CommonResponse cr = CommonResponse.getResponseFromJson(getdata);
				if (cr.getCode().equals("40007")) {
					return;
				}
				if (cr.getSuccess().equals("true")) {
					// Removes the first item whose formatted id equals orderid; for example ids 5,
					// 7, 9 with orderid 7 remove index 1, leaving two rows, and a duplicate 7
					// would stay.
					for (int i = 0; i<mList.size(); i++) {
						String id = api.formatId(mList.get(i).getId());
						if (id.equals(orderid)) {
							mList.remove(i);
							break;
						}
					}
					// 重新刷新数据
					notifyDataSetChanged();
					toast(cr.getMessage());
				} else {
					toast(cr.getMessage());
				}
			} catch (Exception e) {
				if (e != null) {
					e.getMessage();
				}
			}
		}
	};

	/**
	 * 删除订单
	 */
	class DeleteThread implements Runnable {

		@Override
		public void run() {
			try {
				String method = "memberop.php";
				LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
				params.put("session_mid", UserInstance.session_mid);
				params.put("session_mtoken", UserInstance.session_mtoken);
				params.put("action", "del_order");
				// The shopid field is sent here, and the order id goes under the delid key.
				params.put("shopid", shopid);
				params.put("delid", orderid);

				String ret = api.CallApi(method, params);
				Message message = new Message();
				message.what = 1;
				Bundle bu = new Bundle();
				bu.putString("MESSAGE_DATA", ret);
				message.setData(bu);
				DeleteHandler.sendMessage(message);
			} catch (Exception e) {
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
	 * 同意
	 */
	Handler AgreeHandler = new Handler() {
		// Has no 40007 check; any reply that is not successful is shown as a toast with its
		// message.
		@Override
		public void handleMessage(Message msg) {
			try {
				LoadDialog.dismiss();
				String getdata = msg.getData().getString("MESSAGE_DATA");
				if (msg.what == 0) {
					toast(msg.getData().getString("MESSAGE_DATA"));
				}
				CommonResponse cr = CommonResponse.getResponseFromJson(getdata);
				if (cr.getSuccess().equals("true")) {
					// A successful refund reloads the shared refund, all-orders and running
					// fragment instances so each list reflects the new state.
					FragmentRefund.getInstance().reload();
					FragmentOrderAll.getInstance().reload();
					FragmentRunning.getInstance().reload();

					toast(cr.getMessage());
				} else {
					toast(cr.getMessage());
				}
			} catch (Exception e) {
				if (e != null) {
					e.getMessage();
				}
			}
		}
	};

	/**
	 * 同意
	 */
	class AgreeThread implements Runnable {

		@Override
		public void run() {
			try {
				String method = "shop_op.php";
				LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
				params.put("session_mid", UserInstance.session_mid);
				params.put("session_mtoken", UserInstance.session_mtoken);
				params.put("shopid", shopid);
				params.put("action", "agree");
				params.put("orderid", orderid);
				// The refund serial number is sent alongside orderid.
				params.put("refid", refid);

				String ret = api.CallApi(method, params);
				// Logged only when debug is on, whereas InitThread logs its reply every time.
				if (ConstantGloble.isdebug) {
					Log.d("debug", getClass().getName() + "\t" + method + "\t" + ret);
				}
				Message message = new Message();
				message.what = 1;
				Bundle bu = new Bundle();
				bu.putString("MESSAGE_DATA", ret);
				message.setData(bu);
				AgreeHandler.sendMessage(message);
			} catch (Exception e) {
				Message message = new Message();
				message.what = 0;
				Bundle bu = new Bundle();
				bu.putString("MESSAGE_DATA", activityContext.getResources().getString(R.string.internet_fault));
				message.setData(bu);
				AgreeHandler.sendMessage(message);
			}
		}
	}
	
	Handler MainResultHandler = new Handler() {
		// Opens ActivityOrderTobeShip only after the main class data is cached in DataCenter, so
		// later taps take the direct path in InitHandler.
		@Override
		public void handleMessage(Message msg) {
			try {
				// On failure the network text is toasted; the parse that follows is expected to
				// throw, and the catch then skips a second toast because what is 0.
				if (msg.what == 0) {
					toast(msg.getData().getString("MESSAGE_DATA"));
				}
				String getdata = msg.getData().getString("MESSAGE_DATA");
				CommonResponse cr = CommonResponse.getResponseFromJson(getdata);
				// The reply data is cached as the main class map; later order details find it
				// non-null and open the to-be-shipped screen directly.
				Map<String, Object> mainclass = (Map<String, Object>) cr.getData();
				DataCenter.getInstance().setMainclass(mainclass);
				Bundle bu = new Bundle();
				// Uses the detail parked by InitHandler, because this message carries only the
				// main class reply.
				bu.putSerializable("DATA", initThreadSellerOrderDetail);
				ChangeActivityFunc.enter_activity_slide(activityContext, ActivityOrderTobeShip.class, bu);
			} catch (Exception e) {
				Log.e("debug", getClass().getName(), e);
				if (msg.what != 0) {
					toast(activityContext.getResources().getString(R.string.internet_fault));
				}
			}
		}
	};
	
	class MainClassThread implements Runnable {

		@Override
		public void run() {
			try {
				// The loading dialog shown by InitHandler is closed before the request instead of
				// in MainResultHandler.
				LoadDialog.dismiss();
				LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
				String method = "mainclass.php";
				String result = api.CallApi(method, params);
				// An empty reply is treated like a network failure by throwing into the what 0
				// branch.
				if ("".equals(result)) {
					throw (new Exception());
				}
				Message message = new Message();
				message.what = 1;
				Bundle bu = new Bundle();
				bu.putString("MESSAGE_DATA", result);
				message.setData(bu);
				MainResultHandler.sendMessage(message);
			} catch (Exception e) {
				Message message = new Message();
				message.what = 0;
				Bundle bu = new Bundle();
				bu.putString("MESSAGE_DATA", activityContext.getResources().getString(R.string.internet_fault));
				message.setData(bu);
				MainResultHandler.sendMessage(message);
			}
		}
	}

	/** 显示提示信息 */
	private boolean toast(String prompt_content) {
		// tt starts as null on each call, so a fresh long Toast is always made; null text shows
		// nothing and returns false.
		Toast tt = null;
		if (prompt_content != null) {
			if (tt == null) {
				tt = Toast.makeText(mContext, prompt_content, Toast.LENGTH_LONG);
			} else {
				tt.setText(prompt_content);
				tt.setDuration(Toast.LENGTH_SHORT);
			}
			tt.show();
			return true;
		}
		return false;
	}
}
