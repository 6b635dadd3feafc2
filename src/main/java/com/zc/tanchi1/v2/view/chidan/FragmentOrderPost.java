/*
 * Shows the user's favourited posts as a two-column staggered grid that pages in more rows when
 * scrolled to the end, opens a post's detail screen when tapped, and toggles a like on it. The
 * first rows come from DataCenter's cached list, and each later load runs a background thread that
 * calls an API script through api.CallApi. Each thread hands its JSON or an error text to a
 * main-thread Handler in a Message, where what is 1 on success and 0 on failure. The Handler then
 * updates items and the LabelAdapter together. A like or unlike is followed by a detail fetch, and
 * that result patches only the liked row's like fields.
 */
package com.zc.tanchi1.v2.view.chidan;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.reflect.TypeToken;
import com.zc.tanchi1.DataCenter.ConstantGloble;
import com.zc.tanchi1.DataCenter.DataCenter;
import com.zc.tanchi1.R;
import com.zc.tanchi1.common.CommonResponse;
import com.zc.tanchi1.common.MyFav;
import com.zc.tanchi1.tools.ChangeActivityFunc;
import com.zc.tanchi1.tools.LoadDialog;
import com.zc.tanchi1.tools.UserInstance;
import com.zc.tanchi1.v2.view.post.LabelAdapter;
import com.zc.tanchi1.v2.view.post.PostDetailV2Activity;
import com.zc.tanchi1.view.ActivityLogin;
import com.zc.tanchi1.view.api;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class FragmentOrderPost extends Fragment {
	/**
	 * Lets the worker Runnables reach the fragment's Handler fields.
	 */
	FragmentOrderPost mycontext = this;
	/**
	 * Static handle to the latest fragment; getInstance creates one lazily, onCreateView points it
	 * at whichever fragment built a view, and onDestroy clears it.
	 */
	public static FragmentOrderPost instance;
	protected View mMainView;// 当前主布局view
	/**
	 * Set in onAttach to the application context; used for toasts and resource strings.
	 */
	protected Context mContext;// 当前上下文
	private EditText search_view;
	/**
	 * The hosting Activity, needed for the loading dialog and for starting other screens.
	 */
	Activity activityContext;
	RecyclerView lv_post;
	/**
	 * 1-based page number sent with each list request; it is raised before a load-more and lowered
	 * again if that load fails.
	 */
	int page = 1;
	int pagesize = 20;
	/**
	 * Size of the most recently received page; another page is requested only while this is at
	 * least pagesize, so a short or empty page stops paging.
	 */
	int itemcount = 0;
	String labelid = "美食标签";
	String labelname = "0";
	/**
	 * When true, a list response replaces all rows; isListviewAdd instead makes a response append
	 * to them.
	 */
	boolean isListviewNew;
	boolean isListviewAdd;
	LabelAdapter adapter;
	private TextView tv_title;
	List<Map<String, Object>> items;
	/**
	 * True only until the first onResume, so that resume does not reload rows onCreateView already
	 * showed.
	 */
	boolean isinit = true;
	/**
	 * Set when a load-more is scheduled and cleared by InitHandler, so repeated idle scroll events
	 * cannot queue a second request for the same page.
	 */
	boolean isLoading = false;
	/**
	 * Gap in pixels used by SpacesItemDecoration; static, so every instance shares the last value
	 * read.
	 */
	static int space = 0;
	/**
	 * Ids of the post being opened or liked; each request Runnable copies them when it is
	 * constructed.
	 */
	String itemid, typeid, itemmid;

	public static FragmentOrderPost getInstance() {
		if (instance == null) {
			instance = new FragmentOrderPost();
		}
		return instance;
	}

	// -------------------------------------------------------生命周期--------------------------------------------------
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Re-registers this fragment as the shared instance even when it was not made by
		// getInstance.
		instance = this;
		mMainView = inflater.inflate(R.layout.order_fragment_chidan, container,false);
		lv_post = (RecyclerView) mMainView.findViewById(R.id.lv_post);
		// Starts from the cached list; a cached list of 20 rows allows paging right away, while 15
		// rows leaves itemcount below pagesize so no load-more happens.
		items = DataCenter.getInstance().getChiDanPostList();
		if(items==null){
			items = new ArrayList<Map<String, Object>>();
		}else{
			itemcount = items.size();
		}
		// Must be read before initView, which passes it to the item decoration.
		space = getResources().getDimensionPixelSize(R.dimen.pt10);
		isListviewNew = true;
		initView();
		return mMainView;
	}

	/**
	 * Keeps both the application context and the Activity, because some calls need one and some
	 * the other.
	 */
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mContext = activity.getApplicationContext();
		activityContext = activity;

	}

	/**
	 * Clears the static handle only if it still refers to this fragment, so a newer fragment's
	 * registration survives.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		if (instance == this) {
			instance = null;
		}
	}

	// --------------------------------------------------------公共部分-----------------------------------------------
	private boolean toast(String prompt_content) {
		// Shows the prompt as a long toast and returns true; a null prompt shows nothing and
		// returns false.
		boolean result = false;
		if (prompt_content != null) {
			result = true;
			Toast tt = null;
			if (tt == null) {
				tt = Toast.makeText(mContext, prompt_content, Toast.LENGTH_LONG);
			} else {
				tt.setText(prompt_content);
				tt.setDuration(Toast.LENGTH_SHORT);
			}
			tt.show();
		}
		return result;
	}

	/**
	 * Wires the adapter, the two-column vertical layout, spacing, click handling and scroll-driven
	 * paging onto the RecyclerView.
	 */
	private void initView() {
		adapter = new LabelAdapter(items);
		// 采用流水显示
		// StaggeredGridLayoutManager的第一个参数指的是一共多少列 第二个参数指的是布局开启比较方向。(StaggeredGridLayoutManager.VERTICAL 垂直，StaggeredGridLayoutManager.HORIZONTAL 水平)
		final StaggeredGridLayoutManager layoutManager = new StaggeredGridLayoutManager(2,StaggeredGridLayoutManager.VERTICAL);
		adapter.setOnItemClickLitener(new LabelAdapter.OnItemClickLitener() {

			@Override
			public void onItemLongClick(View view, int position) {
								
			}

			// Shows the loading dialog, which PostDetailHandler dismisses once the detail request
			// ends.
			@Override
			public void onItemClick(View view, int position) {
				LoadDialog.show(activityContext);
				Map<String, Object> item = items.get(position);
				// itemid and typeid are copied by PostDetailThread when it is built, so a later tap
				// cannot change the post this request asks for.
				itemid = api.formatId(item.get("itemid") + "");
				typeid = api.formatId(item.get("typeid") + "");
				new Thread(new PostDetailThread()).start();
				
			}

			// A missing login opens the login screen instead of sending anything; otherwise the
			// row's islove value decides the action, "0" sending a like and any other value an
			// unlike.
			@Override
			public void onZanCLick(View view, int position) { // 点赞
				// 提交点赞
				Map<String, Object> item = items.get(position);
				if (UserInstance.user_id.length() <= 0) {// 未登录...
					ChangeActivityFunc.enter_activity_slide(activityContext,ActivityLogin.class);
				} else {
					// 点赞
					String islove = api.formatId(item.get("islove") + "");
					// These are set before the Runnable below is built, because its field
					// initialisers copy them at construction.
					typeid = api.formatId(item.get("typeid") + "");
					itemid = api.formatId(item.get("itemid") + "");
					itemmid = api.formatId(item.get("mid") + "");
					if (islove.equals("0")) {// 未点赞 提交动作
						new Thread(new ZanThread()).start();
					} else {
						new Thread(new CancelZanThread()).start();
					}
				}
			}
		});
		
		
		
		lv_post.setAdapter(adapter);
		lv_post.setLayoutManager(layoutManager);
		SpacesItemDecoration decoration = new SpacesItemDecoration(space);
		lv_post.addItemDecoration(decoration);
		// 设置item动画
		lv_post.setItemAnimator(new DefaultItemAnimator());
		// Implements load-more: onScrolled tracks the furthest visible row, and
		// onScrollStateChanged requests the next page once scrolling stops on the last row.
		lv_post.setOnScrollListener(new RecyclerView.OnScrollListener() {

			// Largest adapter position visible in either column, refreshed on every scroll.
			int lastVisibleItem = 0;

			@Override
			public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
				super.onScrollStateChanged(recyclerView, newState);
				// Fires only when scrolling has stopped on the final row, the last page was full
				// and no load is pending; with 19 rows and last visible positions {17, 18}, 18 + 1
				// == 19 so a load starts.
				if (newState == RecyclerView.SCROLL_STATE_IDLE && lastVisibleItem + 1 == adapter.getItemCount() && itemcount >= pagesize && !isLoading) {
					isLoading = true;
					// isLoading is set first so that idle events arriving during the 500 ms delay
					// are ignored; the delayed task switches to append mode and asks for the next
					// page.
					new Handler().postDelayed(new Runnable() {
						public void run() {
							// 显示更多
							isListviewNew = false;
							isListviewAdd = true;
							page = page + 1;
							refreshData();
						}
					}, 500);
				}

			}

			@Override
			public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
				super.onScrolled(recyclerView, dx, dy);

				int[] positions = new int[layoutManager.getSpanCount()];
				layoutManager.findLastVisibleItemPositions(positions);
				lastVisibleItem = getMaxPosition(positions);
			}

			// Takes the maximum across the per-span results because in a staggered grid either
			// column may hold the last row; with two spans the result is never Integer.MIN_VALUE.
			private int getMaxPosition(int[] positions) {
				int size = positions.length;
				int maxPosition = Integer.MIN_VALUE;
				for (int i = 0; i < size; i++) {
					maxPosition = Math.max(maxPosition, positions[i]);
				}
				return maxPosition;
			}

		});

	}

	// 刷新首页
	private void refreshData() {
		// Every list load goes through InitThread, and whether it replaces or appends depends on
		// the isListviewNew/isListviewAdd flags set by the caller.
		new Thread(new InitThread()).start();

	}

	// -------------------------发送车---------------------------------------------------------------------------------

	// 初始化
	class InitThread implements Runnable {
		/**
		 * Runs off the main thread; on any exception it sends what = 0 with the network-error
		 * string, so InitHandler still runs and clears isLoading.
		 */
		public void run() {
			try {
				String method = "myfav.php";
				// 1.构造map
				LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
				params.put("session_mid", UserInstance.session_mid);
				params.put("session_mtoken", UserInstance.session_mtoken);
				params.put("typeid", "5");
				// Sent as a literal 20, matching pagesize so that the full-page check on itemcount
				// stays consistent.
				params.put("pagesize", "20");
				params.put("page", page+"");
				// 2.调用接口 得到返回json
				String ret = api.CallApi(method, params);
				// 3.发送消息更新UI
				Message message = new Message();
				message.what = 1;
				Bundle bu = new Bundle();
				bu.putString("MESSAGE_DATA", ret);
				message.setData(bu);
				mycontext.InitHandler.sendMessage(message);
			} catch (Exception e) {
				Message message = new Message();
				message.what = 0;
				Bundle bu = new Bundle();
				bu.putString("MESSAGE_DATA", mContext.getString(R.string.internet_fault));
				message.setData(bu);
				mycontext.InitHandler.sendMessage(message);
			}
		}
	}

	// 按标签搜索
	class HomeThread implements Runnable {
		/**
		 * Searches by keyword labelid with the current page and pagesize and reports to
		 * HomeHandler with the same what = 1/0 convention.
		 */
		public void run() {
			try {
				String method = "friendzone_search.php";
				// 1.构造map
				LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
				params.put("session_mid", UserInstance.session_mid);
				params.put("session_mtoken", UserInstance.session_mtoken);
				params.put("keyword", labelid);
				params.put("page", page + "");
				params.put("pagesize", pagesize + "");
				// 2.调用接口 得到返回json
				String ret = api.CallApi(method, params);
				if (ConstantGloble.isdebug) {
					Log.d("debug", getClass().getName() + "\t" + method + "\t" + ret);
				}
				// 3.发送消息更新UI
				Message message = new Message();
				message.what = 1;
				Bundle bu = new Bundle();
				bu.putString("MESSAGE_DATA", ret);
				message.setData(bu);
				mycontext.HomeHandler.sendMessage(message);
			} catch (Exception e) {
				Message message = new Message();
				message.what = 0;
				Bundle bu = new Bundle();
				bu.putString("MESSAGE_DATA", getString(R.string.internet_fault));
				message.setData(bu);
				mycontext.HomeHandler.sendMessage(message);
			}
		}
	}

	/**
	 * Same replace-or-append handling as InitHandler but for search results; codes 40008 and 40007
	 * zero itemcount so paging stops.
	 */
	Handler HomeHandler = new Handler() {
		public void handleMessage(Message msg) {
			try {
				LoadDialog.dismiss();
				String getdata = msg.getData().getString("MESSAGE_DATA");
				if (msg.what == 0) {
					toast(msg.getData().getString("MESSAGE_DATA"));
				}

				CommonResponse cr = CommonResponse.getResponseFromJson(getdata);
				if (cr.getCode().equals("40008")) {// 还未登录
					itemcount = 0;
					toast(cr.getMessage());
				} else if (cr.getCode().equals("40007")) {// 暂无更多
					itemcount = 0;
				} else {
					if (cr.getSuccess().equals("true")) {
						// Records the page size before the rows are merged, for the load-more
						// check.
						itemcount = ((List<Map<String, Object>>) cr.getData()).size();
						if (isListviewNew) {
							adapter.setItem((List<Map<String, Object>>) cr.getData());
							items = (List<Map<String, Object>>) cr.getData();
							// 有数据
							adapter.notifyDataSetChanged();
						} else if (isListviewAdd) {
							adapter.addItem((List<Map<String, Object>>) cr.getData());
							items.addAll((List<Map<String, Object>>) cr.getData());
							adapter.notifyDataSetChanged();
						}
					} else {
						toast(cr.getMessage());
					}

				}

			} catch (Exception e) {
				if (e != null) {
					e.getMessage();
				}
			}
		};
	};

	// 点赞
	class ZanThread implements Runnable {
		/**
		 * Copies the outer ids at construction so a later tap cannot change which post this
		 * request targets.
		 */
		String itemid = FragmentOrderPost.this.itemid, typeid = FragmentOrderPost.this.typeid, itemmid = FragmentOrderPost.this.itemmid;
		public void run() {
			try {
				// Sends action flove for itemid and itemmid; the ids are also put into the reply
				// bundle so the handler can refresh that same post.
				String method = "friendzone_op.php";// 朋友圈
				// 1.构造map
				LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
				params.put("session_mid", UserInstance.session_mid);
				params.put("session_mtoken", UserInstance.session_mtoken);
				params.put("action", "flove");
				params.put("itemid", itemid);
				params.put("itemmid", itemmid);
				// 2.调用接口 得到返回json
				String ret = api.CallApi(method, params);
				if (ConstantGloble.isdebug) {
					Log.d("debug", getClass().getName() + "\t" + method + "\t" + ret);
				}
				// 3.发送消息更新UI
				Message message = new Message();
				message.what = 1;
				Bundle bu = new Bundle();
				bu.putString("MESSAGE_DATA", ret);
				bu.putString("ITEMID", itemid);
				bu.putString("TYPEID", typeid);
				message.setData(bu);
				mycontext.ZanHandler.sendMessage(message);
			} catch (Exception e) {
				Message message = new Message();
				message.what = 0;
				Bundle bu = new Bundle();
				bu.putString("MESSAGE_DATA", activityContext.getResources().getString(R.string.internet_fault));
				message.setData(bu);
				mycontext.ZanHandler.sendMessage(message);
			}
		}
	}

	/**
	 * On success it restores itemid and typeid from the message before building RefreshPostThread,
	 * which copies them; code 30011 opens the login screen.
	 */
	Handler ZanHandler = new Handler() {
		public void handleMessage(Message msg) {
			try {
				LoadDialog.dismiss();
				String getdata = msg.getData().getString("MESSAGE_DATA");
				if (msg.what == 0) {
					toast(msg.getData().getString("MESSAGE_DATA"));
				}

				CommonResponse cr = CommonResponse.getResponseFromJson(getdata);
				if (cr.getSuccess().equals("true")) {
					itemid = msg.getData().getString("ITEMID");
					typeid = msg.getData().getString("TYPEID");
					new Thread(new RefreshPostThread()).start();
										
				} else {
					if (cr.getCode().equals("30011")) {
						ChangeActivityFunc.enter_activity_slide(activityContext, ActivityLogin.class);
					} else {
						toast(cr.getMessage());
					}
				}

			} catch (Exception e) {
				if (e != null) {
					e.getMessage();
				}
			}
		};
	};

	// 取消点赞
	class CancelZanThread implements Runnable {
		/**
		 * Same construction-time copy as in ZanThread; the request differs only in sending
		 * cancel_flove.
		 */
		String itemid = FragmentOrderPost.this.itemid, typeid = FragmentOrderPost.this.typeid, itemmid = FragmentOrderPost.this.itemmid;
		public void run() {
			try {
				String method = "friendzone_op.php";// 朋友圈
				// 1.构造map
				LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
				params.put("session_mid", UserInstance.session_mid);
				params.put("session_mtoken", UserInstance.session_mtoken);
				params.put("action", "cancel_flove");
				params.put("itemid", itemid);
				params.put("itemmid", itemmid);
				// 2.调用接口 得到返回json
				String ret = api.CallApi(method, params);
				// 3.发送消息更新UI
				Message message = new Message();
				message.what = 1;
				Bundle bu = new Bundle();
				bu.putString("MESSAGE_DATA", ret);
				bu.putString("ITEMID", itemid);
				bu.putString("TYPEID", typeid);
				message.setData(bu);
				mycontext.CancelZanHandler.sendMessage(message);
			} catch (Exception e) {
				Message message = new Message();
				message.what = 0;
				Bundle bu = new Bundle();
				bu.putString("MESSAGE_DATA", activityContext.getResources().getString(R.string.internet_fault));
				message.setData(bu);
				mycontext.CancelZanHandler.sendMessage(message);
			}
		}
	}

	/**
	 * Mirrors ZanHandler: success refreshes the post named in the message, 30011 opens the login
	 * screen, and any other failure shows the server message.
	 */
	Handler CancelZanHandler = new Handler() {
		public void handleMessage(Message msg) {
			try {
				LoadDialog.dismiss();
				String getdata = msg.getData().getString("MESSAGE_DATA");
				if (msg.what == 0) {
					toast(msg.getData().getString("MESSAGE_DATA"));
				}

				CommonResponse cr = CommonResponse.getResponseFromJson(getdata);
				if (cr.getSuccess().equals("true")) {
					// 调取刷新接口
					itemid = msg.getData().getString("ITEMID");
					typeid = msg.getData().getString("TYPEID");
					new Thread(new RefreshPostThread()).start();										
				} else {
					if (cr.getCode().equals("30011")) {
						ChangeActivityFunc.enter_activity_slide(activityContext, ActivityLogin.class);
					} else {
						toast(cr.getMessage());
					}
				}

			} catch (Exception e) {
				if (e != null) {
					e.getMessage();
				}
			}
		};
	};

	// 刷新帖子
	class RefreshPostThread implements Runnable {
		/**
		 * Fetches one post's current detail so the row's like state reflects what the server
		 * holds.
		 */
		String itemid = FragmentOrderPost.this.itemid, typeid = FragmentOrderPost.this.typeid;
		public void run() {
			try {
				String method = "friendzone_detail.php";// 朋友圈
				// 1.构造map
				LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
				params.put("session_mid", UserInstance.session_mid);
				params.put("session_mtoken", UserInstance.session_mtoken);
				params.put("typeid", typeid);
				params.put("itemid", itemid);
				// 2.调用接口 得到返回json
				String ret = api.CallApi(method, params);
				if (ConstantGloble.isdebug) {
					Log.d("debug", getClass().getName() + "\t" + method + "\t" + ret);
				}
				// 3.发送消息更新UI
				Message message = new Message();
				message.what = 1;
				Bundle bu = new Bundle();
				bu.putString("MESSAGE_DATA", ret);
				bu.putString("ITEMID", itemid);
				message.setData(bu);
				mycontext.RefreshPostHandler.sendMessage(message);
			} catch (Exception e) {
				Message message = new Message();
				message.what = 0;
				Bundle bu = new Bundle();
				bu.putString("MESSAGE_DATA", "服务器连接不可用，请稍后重试!");
				message.setData(bu);
				mycontext.RefreshPostHandler.sendMessage(message);
			}
		}
	}

	/**
	 * Applies a refreshed post to the grid; exceptions are caught and dropped, so a bad reply
	 * changes nothing visible.
	 */
	Handler RefreshPostHandler = new Handler() {
		public void handleMessage(Message msg) {
			try {
				LoadDialog.dismiss();
				String getdata = msg.getData().getString("MESSAGE_DATA");
				if (msg.what == 0) {
					toast(msg.getData().getString("MESSAGE_DATA"));
				}

				CommonResponse cr = CommonResponse.getResponseFromJson(getdata);
				if (cr.getSuccess().equals("true")) {

					Map<String, Object> friendMap = (Map<String, Object>) cr.getData();
					String itemid = msg.getData().getString("ITEMID");
					// Stores the requested id in the map under itemid; motifyItem then locates the
					// row by that id.
					friendMap.put("itemid", itemid);
					motifyItem(itemid, friendMap);

				} else {
					toast(cr.getMessage());
				}
			} catch (Exception e) {
				if (e != null) {
					e.getMessage();
				}
			}
		};
	};

	/**
	 * Receives every list page; exceptions are caught and dropped with nothing shown.
	 */
	Handler InitHandler = new Handler() {
		public void handleMessage(Message msg) {
			try {
				LoadDialog.dismiss();
				// Cleared first so that a later scroll can request again whatever this response
				// contains.
				isLoading = false;
				String getdata = msg.getData().getString("MESSAGE_DATA");
				if (msg.what == 0) {
					// Rolls back a failed load-more: page 2 failing returns page to 1, so the next
					// scroll asks for page 2 again.
					if (isListviewAdd) {
						page--;
					}
					toast(msg.getData().getString("MESSAGE_DATA"));
				}

				CommonResponse cr = CommonResponse.getResponseFromJson(getdata);
				// Not logged in: zeroing itemcount stops further paging.
				if (cr.getCode().equals("40008")) {// 还未登录
					itemcount = 0;
					toast(cr.getMessage());
				}
				// No more data: paging stops, and a fresh load also empties the grid; an append
				// keeps the rows already shown.
				if (cr.getCode().equals("40007")) {
					itemcount = 0;
					if (isListviewNew) {
						items = new ArrayList<Map<String, Object>>();
						adapter.setItem(items);
					}
					adapter.notifyDataSetChanged();
				} else {
					if (cr.getSuccess().equals("true")) {
						new TypeToken<List<MyFav>>() {
						}.getType();
						// A full page of 20 keeps load-more enabled; 13 rows ends it.
						itemcount = ((List<Map<String, Object>>) cr.getData()).size();
						// Replace mode swaps both items and the adapter's list for the new page;
						// otherwise the page is appended to both.
						if (isListviewNew) {
							items = (List<Map<String, Object>>) cr.getData();
							adapter.setItem((List<Map<String, Object>>) cr.getData());
							adapter.notifyDataSetChanged();
						} else {
							items.addAll((List<Map<String, Object>>) cr.getData());
							adapter.addItem((List<Map<String, Object>>) cr.getData());
							adapter.notifyDataSetChanged();
						}
					} else {
						toast(cr.getMessage());
					}
				}

			} catch (Exception e) {

			}
		};
	};

	// 跳转详情
	class PostDetailThread implements Runnable {
		/**
		 * Ids are copied here at construction, after onItemClick has set them.
		 */
		String itemid = FragmentOrderPost.this.itemid, typeid = FragmentOrderPost.this.typeid;

		@Override
		public void run() {
			try {
				String method = "friendzone_detail.php";
				// 1.构造map
				LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
				params.put("session_mid", UserInstance.session_mid);
				params.put("session_mtoken", UserInstance.session_mtoken);
				params.put("typeid", typeid);
				params.put("itemid", itemid);
				// 2.调用接口 得到返回json
				String ret = api.CallApi(method, params);
				if (ConstantGloble.isdebug) {
					Log.d("debug", getClass().getName() + "\t" + method + "\t" + ret);
				}
				// 3.发送消息更新UI
				Message message = new Message();
				message.what = 1;
				Bundle bu = new Bundle();
				bu.putString("MESSAGE_DATA", ret);
				message.setData(bu);
				mycontext.PostDetailHandler.sendMessage(message);
			} catch (Exception e) {
				Message message = new Message();
				message.what = 0;
				Bundle bu = new Bundle();
				bu.putString("MESSAGE_DATA", "服务器连接不可用，请稍后重试!");
				message.setData(bu);
				mycontext.PostDetailHandler.sendMessage(message);
			}

		}

	}

	/**
	 * Passes the fetched post to the detail screen through DataCenter and starts
	 * PostDetailV2Activity; a failure only shows the server message.
	 */
	Handler PostDetailHandler = new Handler() {
		public void handleMessage(Message msg) {
			try {
				LoadDialog.dismiss();
				String getdata = msg.getData().getString("MESSAGE_DATA");
				if (msg.what == 0) {
					toast(msg.getData().getString("MESSAGE_DATA"));
				}

				CommonResponse cr = CommonResponse.getResponseFromJson(getdata);
				if (cr.getSuccess().equals("true")) {
					// 推送过去
					Map<String, Object> friendMap = (Map<String, Object>) cr.getData();
					// Stored before the activity is started so the map is already in place when
					// the next screen starts.
					DataCenter.getInstance().setPostMap(friendMap);
					ChangeActivityFunc.enter_activity_slide(activityContext, PostDetailV2Activity.class);
				} else {
					toast(cr.getMessage());
				}
			} catch (Exception e) {
				if (e != null) {
					e.getMessage();
				}
			}
		};
	};

	@Override
	public void onResume() {
		super.onResume();
		// The first resume keeps the cached rows from onCreateView; every later resume reloads
		// page 1 in replace mode.
		if (isinit) {
			isinit = false;
		} else {
			isListviewNew = true;
			isListviewAdd = false;
			page = 1;
			refreshData();
		}
	}

	/**
	 * targetId is compared with each row's "itemid". On a match the
	 * itemid and typeid fields are reset from that row, and only islove and love are copied from
	 * mm. If no row matches, nothing changes and the adapter is not notified.
	 */
	public void motifyItem(String targetId, Map<String, Object> mm) {
		// pos is read only when isid is true, so its initial 0 never selects a row by itself.
		boolean isid = false;
		int pos = 0;
		for (int t = 0; t < items.size(); t++) {
			Map<String, Object> item = items.get(t);
			String tid = api.formatId(item.get("itemid") + "");
			if (targetId.equals(tid)) {
				isid = true;
				itemid = tid;
				this.typeid = api.formatId(item.get("typeid") + "");
				pos = t;
				break;
			}
		}
		if (isid) {
			items.get(pos).put("islove", mm.get("islove"));
			items.get(pos).put("love", mm.get("love"));
			adapter.notifyDataSetChanged();
		}
	}

	/**
	 * Gives each cell right and top padding of space pixels, and adds bottom padding only to the
	 * final adapter position.
	 */
	public class SpacesItemDecoration extends RecyclerView.ItemDecoration {
		private int space;

		public SpacesItemDecoration(int space) {
			this.space = space;
		}

		@Override
		public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
			
			outRect.right = space;
			outRect.top = space;
			
			// With 20 rows, only position 19 gets the bottom gap.
			if (parent.getAdapter().getItemCount()-1 == parent.getChildPosition(view)) {// 最后才需要底部
				outRect.bottom = space;
			}

		}
	}
}
