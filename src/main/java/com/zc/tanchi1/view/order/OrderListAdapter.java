/*
 * Binds a list of MyOrder records to order_item rows, choosing each row's status text and the
 * labels of its two action buttons from the order state, refund state, shipping state and delivery
 * way. A tap on a row or on a button copies the tapped order's ids and states into adapter fields.
 * It then either opens a confirm dialog or starts a worker thread that calls a server script
 * through api.CallApi. Each worker posts the raw reply to a matching Handler, or the
 * internet_fault text with what 0 if anything throws; the Handler dismisses the loading dialog,
 * parses a CommonResponse, and then opens the next activity, removes the row or reloads the order
 * screens. Workers and handlers read whatever the most recent click stored, so a click must set
 * every field its request uses before it starts the thread.
 */
package com.zc.tanchi1.view.order;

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
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.socialize.utils.BitmapUtils;
import com.zc.tanchi1.DataCenter.ConstantGloble;
import com.zc.tanchi1.R;
import com.zc.tanchi1.common.CommonResponse;
import com.zc.tanchi1.common.MyOrder;
import com.zc.tanchi1.common.MyOrderDetail;
import com.zc.tanchi1.tools.ChangeActivityFunc;
import com.zc.tanchi1.tools.LoadDialog;
import com.zc.tanchi1.tools.UserInstance;
import com.zc.tanchi1.view.api;

import java.lang.reflect.Type;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class OrderListAdapter extends BaseAdapter {
	private List<MyOrder> mList;
	private Context mContext;
	private LayoutInflater inflater;
	private DisplayImageOptions options;
	private BitmapUtils bitmapUtils;
	Activity activityContext;
	int pos;
	/**
	 * orderType, orderid, refid and shopid, with refstate below, hold values of the last tapped
	 * order. The click listeners write them on the main thread, and both the worker threads and
	 * the result handlers read them.
	 */
	String orderType;
	String orderid;
	String refid;
	String shopid;
	/**
	 * The value "sqtk" makes InitHandler open ActivityOrderRefundApply instead of
	 * ActivityOrderDetail for a type "3" order with refund state "2". Only the whole-row tap
	 * resets it to "".
	 */
	String op = "";
	private String refstate;
	/**
	 * When true, a type "1" detail reply opens ActivityOrderRefundApply with Step 1 instead of
	 * ActivityOrderDetail. The refund taps set it; the whole-row tap and a successful receipt
	 * confirmation clear it.
	 */
	boolean refundapply = false;

	public OrderListAdapter(Context context, List<MyOrder> items,
			Activity activity) {
		this.mList = items;
		this.mContext = context;
		this.inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		activityContext = activity;

		// RGB_565 stores 2 bytes per pixel instead of the 4 used by ARGB_8888, halving bitmap
		// memory but dropping alpha.
		options = new DisplayImageOptions.Builder()

				.showImageOnLoading(R.drawable.caip) // 设置图片下载期间显示的图片
				.showImageOnFail(R.drawable.caip) // 设置图片加载或解码过程中发生错误显示的图片
				.cacheInMemory(true) // 设置下载的图片是否缓存在内存中

				.cacheOnDisk(true) // 设置下载的图片是否缓存在SD卡中
				.bitmapConfig(Bitmap.Config.RGB_565).build();
	}

	public int getCount() {
		return this.mList.size();
	}

	public Object getItem(int arg0) {
		return this.mList.get(arg0);
	}

	/**
	 * The id is just the position, so it shifts whenever rows are added or removed.
	 */
	public long getItemId(int arg0) {
		return arg0;
	}

	/**
	 * Only swaps the list reference; it does not call notifyDataSetChanged, so the caller must
	 * trigger the refresh.
	 */
	public void SetData(List<MyOrder> list) {
		mList = list;

	}

	public View getView(int position, View view, ViewGroup viewGroup) {
		HolderView holder;
		// A recycled row keeps its HolderView in the view tag, so findViewById runs once per
		// inflated row and not on every bind.
		if (view == null) {
			holder = new OrderListAdapter.HolderView();
			view = this.inflater.inflate(R.layout.order_item, null);

			holder.tv_status = (TextView) view.findViewById(R.id.tv_status);
			holder.tv_order_time = (TextView) view
					.findViewById(R.id.tv_order_time);
			holder.tv_store_name = (TextView) view
					.findViewById(R.id.tv_store_name);
			holder.tv_price = (TextView) view.findViewById(R.id.tv_price);
			holder.tv_comment = (TextView) view.findViewById(R.id.tv_comment);
			holder.iv_logo = (ImageView) view.findViewById(R.id.iv_logo);
			holder.tv_order_btn1 = (TextView) view.findViewById(R.id.tv_order1);
			holder.tv_order_btn2 = (TextView) view.findViewById(R.id.tv_order2);
			holder.rl_order1 = (RelativeLayout) view
					.findViewById(R.id.rl_order1);
			holder.rl_order2 = (RelativeLayout) view
					.findViewById(R.id.rl_order2);
			holder.rl_item = (RelativeLayout) view.findViewById(R.id.rl_item);
			holder.rl_comment = (RelativeLayout) view
					.findViewById(R.id.rl_comment);

			view.setTag(holder);
		} else {
			holder = (OrderListAdapter.HolderView) view.getTag();
		}

		MyOrder mo = this.mList.get(position);
		holder.tv_status.setText(mo.getOastate_statename());
		holder.tv_store_name.setText(mo.getName());
		holder.tv_price.setText(mo.getTamount());
		holder.tv_order_time.setText(mo.getAddtime());
		// A non-empty thumbnail URL is loaded asynchronously. Otherwise any pending load on this
		// recycled ImageView is cancelled, so an earlier row's image cannot replace the
		// placeholder set next.
		if (!mo.getThumb_logo().equals(""))
			ImageLoader.getInstance().displayImage(mo.getThumb_logo(),
					holder.iv_logo, options);
		else {
			ImageLoader.getInstance().cancelDisplayTask(holder.iv_logo);
			holder.iv_logo.setImageResource(R.drawable.caip);
		}
		// These locals hold this row's values; the shared fields are set only by the click
		// handlers, from their own row.
		String rowType = api.formatId(mo.getOastate());
		String rowRefstate = api.formatId(mo.getRefstate());
		if (rowType.equals("3")) {

			holder.rl_comment.setVisibility(View.VISIBLE);
			// Both branches show the refund state name. The refusal reason appears only when the
			// refund state is neither "0" nor "1" and the refusal text is non-empty.
			if (!rowRefstate.equals("0") && !rowRefstate.equals("1")) {
				holder.tv_status.setText(mo.getRefstate_name());
				if (!mo.getRefusertxt().equals("")) {
					holder.tv_comment.setText("拒绝理由：" + mo.getRefusertxt());
					holder.rl_comment.setVisibility(View.VISIBLE);
				} else {
					holder.rl_comment.setVisibility(View.GONE);
				}

			} else {
				holder.tv_status.setText(mo.getRefstate_name());
				holder.rl_comment.setVisibility(View.GONE);

			}

		} else {
			holder.rl_comment.setVisibility(View.GONE);

		}
		// Button 2 is reset to the detail label and made visible on every bind, because a recycled
		// row may have been hidden or relabeled by a type "2" or "4" order.
		holder.tv_order_btn2.setText("查看详情");
		holder.rl_order2.setVisibility(View.VISIBLE);
		// Example: state "1", shipping "1" and delivery way "2" gives status 待收货 with button 确认收货.
		// Shipping "1" with any other way gives 跑腿中 and 跑腿位置, and any other shipping state gives
		// 待发货 and 申请退款.
		if (rowType.equals("1")) {
			String shippingState = api.formatId(mo.getShippingstate());
			String deliverway = api.formatId(mo.getDeliveryway());
			if (shippingState.equals("1")) {
				holder.tv_status.setText("跑腿中");
				holder.tv_order_btn1.setText("跑腿位置");

				if (deliverway.equals("2")) {
					holder.tv_status.setText("待收货");
					holder.tv_order_btn1.setText("确认收货");

				}
			} else {
				holder.tv_status.setText("待发货");
				holder.tv_order_btn1.setText("申请退款");

			}
		} else if (rowType.equals("2")) {
			holder.tv_order_btn1.setText("删除订单");
			// INVISIBLE rather than GONE keeps button 2's space, so button 1 stays where it sits
			// in other rows.
			holder.rl_order2.setVisibility(View.INVISIBLE);

		} else if (rowType.equals("3")) {
			// This is the default label for a refund order. Refund state "2" replaces it with 申请退款
			// and "1" with 删除订单, matching the three branches of the button 1 click.
			holder.tv_order_btn1.setText("取消退款");
			if (rowRefstate.equals("2")) {
				holder.tv_order_btn1.setText("申请退款");

			} else if (rowRefstate.equals("1")) {
				holder.tv_order_btn1.setText("删除订单");

			}
		} else if (rowType.equals("4")) {
			holder.tv_order_btn1.setText("评价订单");
			holder.tv_order_btn2.setText("删除订单");
			holder.rl_order2.setVisibility(View.VISIBLE);

		}
		// Listeners are replaced on every bind because views are recycled. Each one rereads
		// mList.get(position) at click time, so it acts on whatever order sits at that position
		// when tapped.
		holder.rl_order1.setOnClickListener(new View.OnClickListener() { // 待发货
					// 待收货 申请退款 确认收货

					@Override
					public void onClick(View view) {
						MyOrder mo = mList.get(position);
						Bundle bu = new Bundle();
						bu.putSerializable("DATA", mo);
						orderType = api.formatId(mo.getOastate());
						orderid = api.formatId(mo.getId());
						shopid = api.formatId(mo.getShopid());
						refstate = api.formatId(mo.getRefstate());
						refid = api.formatId(mo.getRefid());
						String shippingState = api
								.formatId(mo.getShippingstate());
						String deliverway = api.formatId(mo.getDeliveryway());
						// The routing repeats the label choice in getView. Type "1" starts the
						// receipt confirmation, the runner location request or the refund detail
						// fetch; types "2" and "3"/"1" ask to delete; "3"/"2" fetches details for
						// refund apply; other refund states ask to cancel the refund; type "4"
						// fetches details for the comment screen.
						if (orderType.equals("1")) {
							if (shippingState.equals("1")) {
								if (deliverway.equals("2")) {
									LoadDialog.show(activityContext);
									new Thread(new ReceivingThread()).start();
								} else {
									LoadDialog.show(activityContext);
									new Thread(new RunnerThread()).start();
								}
							} else {
								refundapply = true;
								LoadDialog.show(activityContext);
								new Thread(new InitThread()).start();
							}

						} else if (orderType.equals("2")) {

							DeleteOrder();

						} else if (orderType.equals("3")) {

							if (refstate.equals("2")) {
								op = "sqtk";
								LoadDialog.show(activityContext);
								new Thread(new InitThread()).start();
							} else if (refstate.equals("1")) {
								DeleteOrder();

							} else {
								cancelRefund();
							}
						} else if (orderType.equals("4")) {
							LoadDialog.show(activityContext);

							new Thread(new InitThread()).start();

						}

					}
				});

		holder.rl_order2.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						MyOrder mo = mList.get(position);
						Bundle bu = new Bundle();
						bu.putSerializable("DATA", mo);
						orderType = api.formatId(mo.getOastate());
						orderid = api.formatId(mo.getId());
						shopid = api.formatId(mo.getShopid());
						// Button 2 fetches details for refund apply on type "1", opens the
						// complete or refund screen directly with the list's MyOrder on types "2"
						// and "3", and deletes on type "4".
						if (orderType.equals("1")) {
							refundapply = true;
							LoadDialog.show(activityContext);
							new Thread(new InitThread()).start();
						} else if (orderType.equals("2")) {
							ChangeActivityFunc
									.enter_activity_slide(activityContext,
											ActivityOrderComplete.class, bu);

						} else if (orderType.equals("3")) {
							ChangeActivityFunc.enter_activity_slide(
									activityContext, ActivityOrderRefund.class,
									bu);
						} else if (orderType.equals("4")) {
							DeleteOrder();

						}

					}
				});

		// A whole-row tap clears op and refundapply, so InitHandler routes by the order and refund
		// state alone, such as ActivityOrderDetail for type "1".
		holder.rl_item.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View view) {
						MyOrder mo = mList.get(position);
						Bundle bu = new Bundle();
						bu.putSerializable("DATA", mo);
						orderType = api.formatId(mo.getOastate());
						orderid = api.formatId(mo.getId());
						refstate = api.formatId(mo.getRefstate());
						op = "";
						refundapply = false;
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
	 * Sends the "receiving" action for the current orderid; ReceivingHandler handles the reply.
	 */
	class ReceivingThread implements Runnable {

		public void run() {
			try {

				String method = "myorder_op.php";

				LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
				params.put("session_mid", UserInstance.session_mid);
				params.put("session_mtoken", UserInstance.session_mtoken);
				params.put("action", "receiving");
				params.put("orderid", orderid);
				// api.CallApi runs here on the worker thread, and its reply string is forwarded to
				// the handler unchanged inside the message bundle.
				String ret = api.CallApi(method, params);

				if (ConstantGloble.isdebug) {
					Log.d("debug", getClass().getName() + "\t" + method + "\t"
							+ ret);
				}
				Message message = new Message();
				message.what = 1;
				Bundle bu = new Bundle();
				bu.putString("MESSAGE_DATA", ret);
				message.setData(bu);
				ReceivingHandler.sendMessage(message);
			} catch (Exception e) {
				// Any exception in the request, including one from CallApi, becomes a what 0
				// message carrying the internet_fault string.
				Message message = new Message();
				message.what = 0;
				Bundle bu = new Bundle();
				bu.putString(
						"MESSAGE_DATA",
						activityContext.getResources().getString(
								R.string.internet_fault));
				message.setData(bu);
				ReceivingHandler.sendMessage(message);
			}

		}
	}

	/**
	 * Created with no Looper argument during construction, so messages are handled on the
	 * constructing thread's Looper, where the UI work below runs.
	 */
	Handler ReceivingHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			try {
				LoadDialog.dismiss();
				String getdata = msg.getData().getString("MESSAGE_DATA");
				if (msg.what == 0) {
					toast(msg.getData().getString("MESSAGE_DATA"));
				}

				// After a what 0 toast the same fault text is still passed to the JSON parser, and
				// any exception from it ends in the catch below.
				CommonResponse cr = CommonResponse
						.getResponseFromJson(getdata);

				if (cr.getSuccess().equals("true")) {

					// A successful receipt clears refundapply and refetches details, so
					// InitHandler opens ActivityOrderDetail while orderType is still "1".
					refundapply = false;
					new Thread(new InitThread()).start();
				} else {
					toast(cr.getMessage());
				}
			} catch (Exception e) {
				if (e != null)
					e.getMessage();
			}
		}
	};

	class RunnerThread implements Runnable {

		public void run() {
			try {

				String method = "appuid_get_experloc.php";

				LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
				params.put("session_mid", UserInstance.session_mid);
				params.put("session_mtoken", UserInstance.session_mtoken);
				params.put("orderid", orderid);
				String ret = api.CallApi(method, params);
				Message message = new Message();
				message.what = 1;
				Bundle bu = new Bundle();
				bu.putString("MESSAGE_DATA", ret);
				message.setData(bu);
				RunnerHandler.sendMessage(message);
			} catch (Exception e) {
				Message message = new Message();
				message.what = 0;
				Bundle bu = new Bundle();
				bu.putString(
						"MESSAGE_DATA",
						activityContext.getResources().getString(
								R.string.internet_fault));
				message.setData(bu);
				RunnerHandler.sendMessage(message);
			}

		}
	}

	Handler RunnerHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			try {
				LoadDialog.dismiss();
				String getdata = msg.getData().getString("MESSAGE_DATA");
				if (msg.what == 0) {
					toast(msg.getData().getString("MESSAGE_DATA"));
				}
				CommonResponse cr = CommonResponse
						.getResponseFromJson(getdata);
				if (cr.getSuccess().equals("true")) {
					// The reply data is read as a Map; lat goes into the bundle as "x" and lng as
					// "y", and both are parsed as doubles.
					String lat = ((Map) cr.getData()).get("lat").toString();
					String lng = ((Map) cr.getData()).get("lng").toString();
					// If either coordinate is an empty string, only a toast appears and no
					// location screen opens.
					if (lat.equals("") || lng.equals("")) {
						toast("获取不到跑腿位置");
					} else {
						Bundle bu = new Bundle();
						bu.putDouble("x", Double.parseDouble(lat));
						bu.putDouble("y", Double.parseDouble(lng));
						ChangeActivityFunc
								.enter_activity_slide(activityContext,
										ActivityOrderRunnerLocation.class, bu);
					}

				} else {
					toast(cr.getMessage());
				}
			} catch (Exception e) {
				if (e != null)
					e.getMessage();
			}
		}
	};

	class InitThread implements Runnable {

		public void run() {
			try {

				// Fetches details for the current orderid. Every button and row path that needs a
				// screen with full order data goes through here.
				String method = "myorder_detail.php";

				LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
				params.put("session_mid", UserInstance.session_mid);
				params.put("session_mtoken", UserInstance.session_mtoken);
				params.put("orderid", orderid);
				String ret = api.CallApi(method, params);
				if (ConstantGloble.isdebug) {// 调试模式

				}
				Log.d("debug", ret);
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
				bu.putString(
						"MESSAGE_DATA",
						activityContext.getResources().getString(
								R.string.internet_fault));
				message.setData(bu);
				InitHandler.sendMessage(message);
			}

		}
	}

	Handler InitHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			try {
				LoadDialog.dismiss();
				String getdata = msg.getData().getString("MESSAGE_DATA");

				if (msg.what == 0) {
					toast(msg.getData().getString("MESSAGE_DATA"));
				}
				CommonResponse cr = CommonResponse
						.getResponseFromJson(getdata);
				// A reply with code 40007 is dropped with no toast and no navigation.
				if (!cr.getCode().equals("40007")) {
					if (cr.getSuccess().equals("true")) {

						Type type = new TypeToken<MyOrderDetail>() {
						}.getType();
						MyOrderDetail mod = cr
								.getDataFromJson(type);

						Bundle bu = new Bundle();
						bu.putSerializable("DATA", mod);
						// Example: orderType "3", refstate "2" and op "sqtk" opens
						// ActivityOrderRefundApply. The same order with op "" opens
						// ActivityOrderDetail, and any other refund state opens
						// ActivityOrderRefund. Only the type "1" refund path adds Step 1 to the
						// bundle.
						if (orderType.equals("1")) {// 待发货 待收货
							if (refundapply) {
								bu.putInt("Step", 1);
								ChangeActivityFunc.enter_activity_slide(
										activityContext,
										ActivityOrderRefundApply.class, bu);
							} else {
								ChangeActivityFunc.enter_activity_slide(
										activityContext,
										ActivityOrderDetail.class, bu);
							}

						} else if (orderType.equals("2")) {// 已完成
							ChangeActivityFunc.enter_activity_slide(
									activityContext,
									ActivityOrderComplete.class, bu);

						} else if (orderType.equals("3")) {// 退款

							if (refstate.equals("2")) {
								if (op.equals("sqtk")) {
									ChangeActivityFunc.enter_activity_slide(
											activityContext,
											ActivityOrderRefundApply.class, bu);
								} else
									ChangeActivityFunc.enter_activity_slide(
											activityContext,
											ActivityOrderDetail.class, bu);
							} else
								ChangeActivityFunc.enter_activity_slide(
										activityContext,
										ActivityOrderRefund.class, bu);

						} else if (orderType.equals("4")) {
							ChangeActivityFunc.enter_activity_slide(
									activityContext, ActivityOrderComment.class,
									bu);
						}
					} else {
						toast(cr.getMessage());
					}
				}
			} catch (Exception e) {
				if (e != null)
					e.getMessage();
			}
		}
	};

	/**
	 * Caches one row's child views so rebinding does not search the layout again.
	 */
	public static class HolderView {

		public TextView tv_status;
		public TextView tv_order_time;
		public TextView tv_store_name;
		public TextView tv_price;
		public TextView tv_comment;
		public ImageView iv_logo;
		public TextView tv_order_btn1;
		public TextView tv_order_btn2;
		public RelativeLayout rl_order1;
		public RelativeLayout rl_order2;
		public RelativeLayout rl_item;
		public RelativeLayout rl_comment;
	}

	/**
	 * Shows a two-button confirm dialog; only the OK button starts DeleteThread, which uses the
	 * orderid and shopid stored by the click.
	 */
	private void DeleteOrder() {
		final AlertDialog myDialog;
		myDialog = new AlertDialog.Builder(activityContext).create();
		myDialog.show();
		myDialog.getWindow().setContentView(R.layout.dialog_prompt_two_button);
		myDialog.getWindow().findViewById(R.id.textview_two_prompt_ok)
				.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						// The dialog closes right after the thread starts, and DeleteHandler then
						// reports the result.
						new Thread(new DeleteThread()).start();

						myDialog.dismiss();
					}
				});
		myDialog.getWindow().findViewById(R.id.textview_two_prompt_cancel)
				.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						myDialog.dismiss();
					}
				});
		TextView tv = (TextView) myDialog.getWindow().findViewById(
				R.id.textView_two_prompt_text);
		tv.setText("确认删除该订单");

	}

	class DeleteThread implements Runnable {

		public void run() {
			try {

				String method = "memberop.php";

				LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
				params.put("session_mid", UserInstance.session_mid);
				params.put("session_mtoken", UserInstance.session_mtoken);
				params.put("action", "del_order");
				// Deletion sends both the shop id and the order id, the latter as "delid".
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
				bu.putString(
						"MESSAGE_DATA",
						activityContext.getResources().getString(
								R.string.internet_fault));
				message.setData(bu);
				DeleteHandler.sendMessage(message);
			}

		}
	}

	Handler DeleteHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			try {
				LoadDialog.dismiss();
				String getdata = msg.getData().getString("MESSAGE_DATA");
				if (msg.what == 0) {
					toast(msg.getData().getString("MESSAGE_DATA"));
				}
				CommonResponse cr = CommonResponse
						.getResponseFromJson(getdata);
				if (!cr.getCode().equals("40007")) {
					if (cr.getSuccess().equals("true")) {

						// Removes only the first row whose id matches orderid, then refreshes the
						// list. Because mList is the list object passed in, this also changes the
						// caller's list.
						for (int i = 0; i < mList.size(); i++) {
							String id = api.formatId(mList.get(i).getId());
							if (id.equals(orderid)) {
								mList.remove(i);
								break;
							}
						}

						notifyDataSetChanged();
						toast(cr.getMessage());

					} else {
						toast(cr.getMessage());
					}
				}
			} catch (Exception e) {
				if (e != null)
					e.getMessage();
			}
		}
	};

	/**
	 * Same confirm dialog as DeleteOrder, but OK starts CancelRefundThread for the stored orderid
	 * and refid.
	 */
	private void cancelRefund() {
		final AlertDialog myDialog;
		myDialog = new AlertDialog.Builder(activityContext).create();
		myDialog.show();
		myDialog.getWindow().setContentView(R.layout.dialog_prompt_two_button);
		myDialog.getWindow().findViewById(R.id.textview_two_prompt_ok)
				.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						new Thread(new CancelRefundThread()).start();

						myDialog.dismiss();
					}
				});
		myDialog.getWindow().findViewById(R.id.textview_two_prompt_cancel)
				.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						myDialog.dismiss();
					}
				});
		TextView tv = (TextView) myDialog.getWindow().findViewById(
				R.id.textView_two_prompt_text);
		tv.setText("确认取消退款");

	}

	class CancelRefundThread implements Runnable {

		public void run() {
			try {

				String method = "myorder_op.php";

				LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
				params.put("session_mid", UserInstance.session_mid);
				params.put("session_mtoken", UserInstance.session_mtoken);
				params.put("action", "cancel");
				params.put("orderid", orderid);
				// refid is set only by the button 1 click, which is the only path that reaches
				// cancelRefund.
				params.put("refid", refid);
				String ret = api.CallApi(method, params);
				Message message = new Message();
				message.what = 1;
				Bundle bu = new Bundle();
				bu.putString("MESSAGE_DATA", ret);
				message.setData(bu);
				CancelRefundHandler.sendMessage(message);
			} catch (Exception e) {
				Message message = new Message();
				message.what = 0;
				Bundle bu = new Bundle();
				bu.putString(
						"MESSAGE_DATA",
						activityContext.getResources().getString(
								R.string.internet_fault));
				message.setData(bu);
				CancelRefundHandler.sendMessage(message);
			}

		}
	}

	Handler CancelRefundHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			try {
				LoadDialog.dismiss();
				String getdata = msg.getData().getString("MESSAGE_DATA");
				if (msg.what == 0) {
					toast(msg.getData().getString("MESSAGE_DATA"));
				}
				CommonResponse cr = CommonResponse
						.getResponseFromJson(getdata);
				if (cr.getSuccess().equals("true")) {
					// After a successful cancel, the order screen switches to tab 1 and all three
					// order fragments reload through their static instances, instead of this
					// adapter editing its own rows.
					ActivityOrderMain.getInstance().navigate(1);
					FragmentOrderUnfinished.getInstance().reload();
					FragmentOrderAll.getInstance().reload();
					FragmentOrderRefund.getInstance().reload();

				} else {
					toast(cr.getMessage());
				}
			} catch (Exception e) {
				if (e != null)
					e.getMessage();
			}
		}
	};

	/**
	 * Returns false and shows nothing when the text is null. Otherwise it makes and shows a new
	 * LENGTH_LONG toast on each call.
	 */
	private boolean toast(String prompt_content) {
		boolean canshow = false;
		Toast tt = null;
		if (prompt_content != null) {
			if (tt == null) {

				tt = Toast.makeText(mContext, prompt_content, Toast.LENGTH_LONG);
			} else {
				tt.setText(prompt_content);
				tt.setDuration(Toast.LENGTH_SHORT);
			}
			tt.show();
			canshow = true;
		}
		return canshow;
	}

	/**
	 * Appends to the same list object without notifying, so the caller must call
	 * notifyDataSetChanged afterwards.
	 */
	public void AddData(List<MyOrder> orders) {
		mList.addAll(orders);
	}
}
