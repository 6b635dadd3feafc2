/*
 * Shows the user's favorited food entries (myfav.php, typeid 2) as a two-column staggered grid,
 * starting from the list cached in DataCenter and loading 20 more per page as the user scrolls to
 * the end. Each network call runs in a Runnable on a new Thread and posts the raw reply (what 1)
 * or an error text (what 0) under MESSAGE_DATA to its own Handler, which parses it with
 * CommonResponse. Workers and handlers share fields rather than arguments: page and the two list
 * flags steer InitHandler, and itemid/typeid must be set before any item thread starts.
 */
package com.zc.tanchi1.v2.view.chidan;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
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
import com.zc.tanchi1.v2.view.post.PostDetailV2Activity;
import com.zc.tanchi1.v2.view.post.PostMainActivity;
import com.zc.tanchi1.view.ActivityLogin;
import com.zc.tanchi1.view.api;
import com.zc.tanchi1.view.shop.DishesDetialActivity;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class FragmentOrderFood extends Fragment {
	/**
	 * Most recently created view of this fragment; onCreateView overwrites it and onDestroy clears
	 * it, so a framework-created instance also becomes the one returned here.
	 */
	public static FragmentOrderFood instance;

	/**
	 * Lazily creates an instance on first call; it only becomes a visible screen once it is
	 * attached and onCreateView runs.
	 */
	public static FragmentOrderFood getInstance() {
		if (instance == null) {
			instance = new FragmentOrderFood();
		}
		return instance;
	}

	/**
	 * Used by the worker Runnables to reach this fragment's handlers.
	 */
	FragmentOrderFood mycontext = this;
	FoodAdapter adapter;
	Activity activityContext;
	/**
	 * Backing list that onItemClick and motifyItem index by adapter position, so it must stay in
	 * the same order as the adapter's data.
	 */
	List<Map<String, Object>> items;

	protected View mMainView;
	/**
	 * Application context set in onAttach; toast and InitThread's error path use it, so they need
	 * the fragment to have been attached first.
	 */
	protected Context mContext;
	
	/**
	 * itemcount holds the size of the last page received, not the total; the scroll listener loads
	 * more only while it is at least pagesize. For example, a page of 20 allows another load,
	 * while a page of 7 stops paging.
	 */
	int page = 1, pagesize = 20, itemcount = 0;
	String itemid,typeid,itemmid, labelid = "美食标签", labelname = "0";
	/**
	 * isListviewNew makes a successful result replace the list and isListviewAdd makes it append;
	 * isinit skips the reload on the first onResume.
	 */
	boolean isListviewNew = false, isListviewAdd = false,isinit=true;
	/**
	 * Set when a paged load is scheduled and cleared in InitHandler, so repeated idle scroll
	 * events start only one load at a time.
	 */
	boolean isLoading = false;

	RecyclerView lv_post;
	/**
	 * Static, so every instance shares it; it is set in onCreateView before initView builds the
	 * item decoration that reads it.
	 */
	static int space = 0;
	private TextView tv_title;
	private EditText search_view;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		instance = this;
		mMainView = inflater.inflate(R.layout.order_fragment_chidan, container,false);
		lv_post = (RecyclerView) mMainView.findViewById(R.id.lv_post);
		// Shows the list DataCenter already holds at once, without a network round trip; a null
		// list becomes an empty one so later addAll and size calls work.
		items = DataCenter.getInstance().getChiDanFoodList();
		if (items == null) {
			items = new ArrayList<Map<String, Object>>();
		} else {
			// Seeds the paging gate from the cached list: 20 cached items allow the first scroll
			// to the end to load page 2.
			itemcount = items.size();
		}

		space = getResources().getDimensionPixelSize(R.dimen.pt10);

		isListviewNew = true;
		initView();
		return mMainView;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The application context outlives the activity for toasts, while activityContext is kept
		// for the loading dialog and for starting activities.
		mContext = activity.getApplicationContext();
		activityContext = activity;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Only clears the static reference when it still points here, so a newer instance that
		// already replaced it keeps its reference.
		if (instance == this) {
			instance = null;
		}
	}

	/**
	 * Returns true when a message was shown and false for null text, in which case nothing is
	 * displayed.
	 */
	private boolean toast(String prompt_content) {
		boolean result = false;
		if (prompt_content != null) {
			Toast tt = null;
			if (tt == null) {
				tt = Toast.makeText(mContext, prompt_content,
						Toast.LENGTH_LONG);
			} else {
				tt.setText(prompt_content);
				tt.setDuration(Toast.LENGTH_SHORT);
			}
			tt.show();
			result = true;
		}
		return result;
	}
	
	/**
	 * Wires the adapter, tap handling, the two-column layout, item spacing and the scroll-to-end
	 * pager; items must already be set.
	 */
	private void initView() {
		adapter = new FoodAdapter(items);
		adapter.setOnItemClickLitener(new FoodAdapter.OnItemClickLitener() {
			@Override
			public void onZanCLick(View view, int position) {

			}

			@Override
			public void onItemLongClick(View view, int position) {

			}

			@Override
			public void onItemClick(View view, int position) {
				// Clears the DataCenter kit flag and shows the loading dialog, which FoodHandler
				// dismisses when the reply arrives.
				DataCenter.getInstance().setKitopen(false);
				LoadDialog.show(activityContext);
				Map<String, Object> item = items.get(position);
				// The ids go into fields that FoodThread reads later; a second tap before the
				// reply overwrites them. A missing key becomes the text null through string
				// concatenation before formatId sees it.
				itemid = api.formatId(item.get("itemid") + "");
				typeid = api.formatId(item.get("typeid") + "");
				// Fetches the dish by itemid; FoodHandler then opens the detail screen.
				new Thread(new FoodThread()).start();
			}
		});
		
		lv_post.setAdapter(adapter);
		// Two vertical columns, so an item's position does not by itself tell which column is
		// lowest.
		final StaggeredGridLayoutManager staggeredLayoutManager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
		lv_post.setLayoutManager(staggeredLayoutManager);
		SpacesItemDecoration decoration = new SpacesItemDecoration(space);
		lv_post.addItemDecoration(decoration);
		lv_post.setItemAnimator(new DefaultItemAnimator());
		
		// Loads the next page once scrolling stops at the last item of a full page
		lv_post.setOnScrollListener(new RecyclerView.OnScrollListener() {  
            // Highest adapter position currently on screen, refreshed on every scroll.
            int lastVisibleItem = 0;  
  
            @Override  
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {  
                super.onScrollStateChanged(recyclerView, newState);  
                // Loads more only when scrolling has stopped, the last item is visible, the last
                // page was full and no load is pending. For example, with 20 items and spans
                // reporting 18 and 19, lastVisibleItem is 19 and 19 + 1 == 20, so a load is
                // scheduled.
                if (newState == RecyclerView.SCROLL_STATE_IDLE && lastVisibleItem + 1 == adapter.getItemCount() && itemcount >= pagesize && !isLoading) {  
						// Set before the delayed post so that idle events arriving during the 500
						// ms wait do not schedule more loads.
						isLoading = true;
						new Handler().postDelayed(new Runnable() {  
	                    public void run() {  
	                        // Switches InitHandler to append mode and requests the next page;
	                        // InitHandler steps page back by one if the request fails.
	                        isListviewNew = false;
	                        isListviewAdd = true;
	                        page++;
	                        refreshData();
	                    }  
                }, 500);
                }
            }  
  
            @Override  
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {  
                super.onScrolled(recyclerView, dx, dy);  
                // Each column reports its own last visible position; taking the largest finds the
                // bottom-most item in either column.
                int[] lastPositions = staggeredLayoutManager.findLastVisibleItemPositions(new int[staggeredLayoutManager.getSpanCount()]);  
                lastVisibleItem = getMaxPosition(lastPositions);
            }
            
            // Returns the largest entry; an empty array would yield Integer.MIN_VALUE, which never
            // matches the item count.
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

	/**
	 * Adds space pixels to the right and top of every tile, and to the bottom of the final adapter
	 * position only, so the grid ends with a margin. With space 10 and 20 items, item 5 gets right
	 * 10, top 10, bottom 0 and item 19 also gets bottom 10.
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
			if (parent.getAdapter().getItemCount() - 1 == parent.getChildPosition(view)) {
				outRect.bottom = space;
			}
		}
	}

	/**
	 * Applies friendzone_search.php results from HomeThread: codes 40008 and 40007 set itemcount
	 * to 0 (40008 also shows its message), and success replaces or appends according to the two
	 * list flags. It changes neither isLoading nor page.
	 */
	Handler HomeHandler = new Handler() {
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
				// A what 0 message carries plain error text rather than JSON; the parse above is
				// inside the try, so any exception it raises is caught and dropped.
				if (cr.getCode().equals("40008")) {
					itemcount = 0 ;
					toast(cr.getMessage());
				} else if (cr.getCode().equals("40007")) {
					itemcount = 0 ;
				} else if (cr.getSuccess().equals("true")) {
					itemcount = ((List<Map<String, Object>>) cr.getData()).size();
					
					if (isListviewNew) { 
						adapter.setItem((List<Map<String, Object>>) cr.getData());
						items = (List<Map<String, Object>>) cr.getData();
						adapter.notifyDataSetChanged();
					} else if (isListviewAdd) {
						adapter.addItem((List<Map<String, Object>>) cr.getData());
						items.addAll((List<Map<String, Object>>) cr.getData());
						adapter.notifyDataSetChanged();
					} 
					
				} else {
					toast(cr.getMessage());
				}

			} catch (Exception e) {
				if (e != null) {
					String error = e.getMessage();
				}
			}

		}
	};
	
	/**
	 * On success stores the post detail in DataCenter and opens PostDetailV2Activity, which reads
	 * it from there; otherwise shows the server message.
	 */
	Handler PostDetailHandler = new Handler() {
		@SuppressWarnings("unchecked")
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
					Map<String, Object> friendMap = (Map<String, Object>) cr.getData();
					DataCenter.getInstance().setPostMap(friendMap);
					ChangeActivityFunc.enter_activity_slide(activityContext, PostDetailV2Activity.class);
				} else {
					toast(cr.getMessage());
				}
				
			} catch (Exception e) {
				if (e != null) {
					String error = e.getMessage();
				}
			}
		}
	};
	
	/**
	 * Replaces the entry whose formatted itemid equals targetId with map and redraws the grid; the
	 * first match wins, and with no match nothing changes. On a match it also resets the itemid
	 * and typeid fields from that entry. targetId must not be null, because equals is called on
	 * it.
	 */
	public void motifyItem(String targetId, Map<String, Object> map) {
		int index = 0;
		boolean hastarget = false;
		for (int i = 0; i < items.size(); i++) {
			Map<String, Object> item = items.get(i);
			String tempitemid = api.formatId(item.get("itemid")+"");
			if (targetId.equals(tempitemid)) {
				hastarget = true;
				itemid = tempitemid;
				typeid = api.formatId(item.get("typeid")+"");
				index = i;
				break;
			}
		}

		if (hastarget) {
			items.set(index, map);
			adapter.notifyDataSetChanged();
		}
	}

	
	
	/**
	 * Result of the like call: success reloads the post through RefreshPostThread, code 30011
	 * opens the login screen, and any other failure shows the server message.
	 */
	Handler ZanHandler = new Handler() {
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
					new Thread(new RefreshPostThread()).start();
				} else if(cr.getCode().equals("30011")){
					ChangeActivityFunc.enter_activity_slide(activityContext, ActivityLogin.class);
				}else {
					toast(cr.getMessage());
				}
				
			} catch (Exception e) {
				if (e != null) {
					String error = e.getMessage();
				}
			}
		}
	};

	
	Handler CancelZanHandler = new Handler() {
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
					new Thread(new RefreshPostThread()).start();
				} else if(cr.getCode().equals("30011")){
					ChangeActivityFunc.enter_activity_slide(activityContext, ActivityLogin.class);
				}else {
					toast(cr.getMessage());
				}
				
			} catch (Exception e) {
				if (e != null) {
					String error = e.getMessage();
				}
			}
		}
	};
	
	/**
	 * Applies a reloaded post: stores it in DataCenter, then replaces the entry keyed by the
	 * itemid field both in PostMainActivity's list and in this grid.
	 */
	Handler RefreshPostHandler = new Handler() {
		@SuppressWarnings("unchecked")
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
					Map<String, Object> friendMap = (Map<String, Object>) cr.getData();
					DataCenter.getInstance().setPostMap(friendMap);
					
					// Both updates key on itemid, which must still hold the id that
					// RefreshPostThread requested.
					PostMainActivity.motifyItem(itemid,friendMap);
					motifyItem(itemid,friendMap);
				} else {
					toast(cr.getMessage());
				}
				
			} catch (Exception e) {
				if (e != null) {
					String error = e.getMessage();
				}
			}
		}
	};
	
	
	/**
	 * On success stores the dish map in DataCenter and starts DishesDetialActivity from the host
	 * activity, which reads it from there; otherwise shows the server message.
	 */
	Handler FoodHandler = new Handler() {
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
					DataCenter.getInstance().setDishmap(
							(Map<String, Object>) cr.getData());
					Intent intent = new Intent(activityContext,
							DishesDetialActivity.class);
					activityContext.startActivity(intent);

				} else {
					toast(cr.getMessage());
				}

			} catch (Exception e) {
				if (e != null) {
					String error = e.getMessage();
				}
			}
		}
	};

	
	/**
	 * Applies myfav.php pages from InitThread, whether from onResume or from the scroll pager.
	 */
	Handler InitHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			try {
				LoadDialog.dismiss();
				// Cleared first so that a failed or unparsable reply still lets the next scroll
				// trigger another load.
				isLoading = false;
				String getdata = msg.getData().getString("MESSAGE_DATA");
				if (msg.what == 0) {
					// A failed append undoes the page++ from the scroll listener, so the next
					// attempt asks for the same page again (page 2 fails, page returns to 1, the
					// next scroll requests 2).
					if (isListviewAdd) {
						page--;
					}
					toast(msg.getData().getString("MESSAGE_DATA"));
				}
				CommonResponse cr = CommonResponse
						.getResponseFromJson(getdata);
				
				// Not chained to the checks below, so a 40008 reply also goes through the
				// 40007/success/else chain.
				if (cr.getCode().equals("40008")) {
					itemcount = 0;
					toast(cr.getMessage());
				} 
				// On 40007 paging stops; a fresh load also empties the grid, while an append keeps
				// what is shown.
				if (cr.getCode().equals("40007")) {
					itemcount = 0;
					if (isListviewNew) {
						items = new ArrayList<Map<String, Object>>();
						adapter.setItem(new ArrayList<Map<String, Object>>());
					}
					adapter.notifyDataSetChanged();
				} else if (cr.getSuccess().equals("true")) {
		
					new TypeToken<List<MyFav>>() {
					}.getType(); 

					// Records the size of this page for the scroll gate; the request asks for 20
					// while the gate compares against the pagesize field, both currently 20.
					itemcount = ((List<Map<String, Object>>) cr.getData()).size();
					// A fresh load makes the reply list the backing list; otherwise the page is
					// appended to both items and the adapter.
					if(isListviewNew){
						items = (List<Map<String, Object>>) cr.getData();
						adapter.setItem((List<Map<String, Object>>)cr.getData());
						adapter.notifyDataSetChanged();						
					}else{
						items.addAll((List<Map<String, Object>>) cr.getData());
						adapter.addItem((List<Map<String, Object>>)cr.getData());
						adapter.notifyDataSetChanged();
					}
				} else {
					toast(cr.getMessage());
				}

			} catch (Exception e) {

			}
		}
	};
	
	/**
	 * Starts InitThread on a new thread; page and the list flags are read when it runs, so set
	 * them before calling.
	 */
	private void refreshData() {
		new Thread(new InitThread()).start();
	}

	@Override
	public void onResume() {
		super.onResume();
		// The first resume after creation keeps the cached list from onCreateView; later resumes
		// reload page 1 and replace the grid.
		if (isinit) {
			isinit = false;
		}else{
			isListviewNew = true;isListviewAdd = false;
			page = 1;
			refreshData();
		}
	}
	
	
	/**
	 * Requests one page of favorites (typeid 2) from myfav.php and posts the reply to InitHandler,
	 * or a network error text with what 0 if the call throws.
	 */
	class InitThread implements Runnable { 
		public void run() {
			String resp = "";
			try { 
				String method = "myfav.php";
							
				// LinkedHashMap keeps the parameters in insertion order.
				LinkedHashMap<String, String> outerparams = new LinkedHashMap<String, String>();
				outerparams.put("session_mid", UserInstance.session_mid);
				outerparams.put("session_mtoken", UserInstance.session_mtoken);
				
				outerparams.put("typeid","2");
				outerparams.put("pagesize", "20");
				outerparams.put("page",page+""); 
 
				resp = api.CallApi(method, outerparams);
				
				Message message = new Message();
				message.what = 1;
				Bundle bundle = new Bundle();
				bundle.putString("MESSAGE_DATA", resp);
				message.setData(bundle);
				mycontext.InitHandler.sendMessage(message); 
			} catch (Exception e) {
				Message message = new Message();
				message.what = 0;
				Bundle bundle = new Bundle();
				bundle.putString("MESSAGE_DATA", mContext.getString(R.string.internet_fault));
				message.setData(bundle);
				mycontext.InitHandler.sendMessage(message);
			}
		}
	}

	
	/**
	 * Loads friendzone_detail.php for the current typeid and itemid fields and posts the reply to
	 * PostDetailHandler, or a fixed error text on failure.
	 */
	class PostDetailThread implements Runnable { 
		public void run() {
			String resp = "";
			try { 
				String method = "friendzone_detail.php";
				
				LinkedHashMap<String, String> outerparams = new LinkedHashMap<String, String>();
				outerparams.put("session_mid", UserInstance.session_mid);
				outerparams.put("session_mtoken", UserInstance.session_mtoken);
				outerparams.put("typeid", typeid);
				outerparams.put("itemid", itemid);
				resp = api.CallApi(method, outerparams);
				if (ConstantGloble.isdebug) {
					Log.d("debug", getClass().getName() + "\t" + method + "\t" + resp);
				}
				
				Message message = new Message();
				message.what = 1;
				Bundle bundle = new Bundle();
				bundle.putString("MESSAGE_DATA", resp);
				message.setData(bundle);
				mycontext.PostDetailHandler.sendMessage(message); 
			} catch (Exception e) {
				Message message = new Message();
				message.what = 0;
				Bundle bundle = new Bundle();
				bundle.putString("MESSAGE_DATA", "服务器连接不可用，请稍后重试!");
				message.setData(bundle); 
				mycontext.PostDetailHandler.sendMessage(message);
			}
		}
	}

	/**
	 * Sends the flove action of friendzone_op.php for the itemid and itemmid fields; ZanHandler
	 * handles the reply.
	 */
	class ZanThread implements Runnable { 
		public void run() {
			String resp = "";
			try { 
				String method = "friendzone_op.php";
				
				LinkedHashMap<String, String> outerparams = new LinkedHashMap<String, String>();
				outerparams.put("session_mid", UserInstance.session_mid);
				outerparams.put("session_mtoken", UserInstance.session_mtoken);
				
				outerparams.put("action","flove" );  
				outerparams.put("itemid", itemid);
				outerparams.put("itemmid", itemmid);
				resp = api.CallApi(method, outerparams);
				if (ConstantGloble.isdebug) {
					Log.d("debug", getClass().getName() + "\t" + method + "\t" + resp);
				}
				
				Message message = new Message();
				message.what = 1;
				Bundle bundle = new Bundle();
				bundle.putString("MESSAGE_DATA", resp);
				message.setData(bundle);
				mycontext.ZanHandler.sendMessage(message); 
			} catch (Exception e) {
				Message message = new Message();
				message.what = 0;
				Bundle bundle = new Bundle();
				bundle.putString("MESSAGE_DATA", activityContext.getResources()
						.getString(R.string.internet_fault));
				message.setData(bundle);
				mycontext.ZanHandler.sendMessage(message);
			}
		}
	}
	
	/**
	 * Same request as ZanThread with the cancel_flove action; CancelZanHandler handles the reply.
	 */
	class CancelZanThread implements Runnable { 
		public void run() {
			String resp = "";
			try { 
				String method = "friendzone_op.php";
				
				LinkedHashMap<String, String> outerparams = new LinkedHashMap<String, String>();
				outerparams.put("session_mid", UserInstance.session_mid);
				outerparams.put("session_mtoken", UserInstance.session_mtoken);
				
				outerparams.put("action","cancel_flove" );  
				outerparams.put("itemid", itemid);
				outerparams.put("itemmid", itemmid);
				resp = api.CallApi(method, outerparams);
				
				Message message = new Message();
				message.what = 1;
				Bundle bundle = new Bundle();
				bundle.putString("MESSAGE_DATA", resp);
				message.setData(bundle);
				mycontext.CancelZanHandler.sendMessage(message); 
			} catch (Exception e) {
				Message message = new Message();
				message.what = 0;
				Bundle bundle = new Bundle();
				bundle.putString("MESSAGE_DATA", activityContext.getResources()
						.getString(R.string.internet_fault));
				message.setData(bundle);
				mycontext.CancelZanHandler.sendMessage(message);
			}
		}
	}

	
	/**
	 * Fetches the same detail as PostDetailThread, but its reply goes to RefreshPostHandler, which
	 * patches the lists in place instead of opening a screen.
	 */
	class RefreshPostThread implements Runnable { 
		public void run() {
			String resp = "";
			try { 
				String method = "friendzone_detail.php";
				
				LinkedHashMap<String, String> outerparams = new LinkedHashMap<String, String>();
				outerparams.put("session_mid", UserInstance.session_mid);
				outerparams.put("session_mtoken", UserInstance.session_mtoken);
				outerparams.put("typeid", typeid);
				outerparams.put("itemid", itemid);
				resp = api.CallApi(method, outerparams);
				if (ConstantGloble.isdebug) {
					Log.d("debug", getClass().getName() + "\t" + method + "\t" + resp);
				}
				
				Message message = new Message();
				message.what = 1;
				Bundle bundle = new Bundle();
				bundle.putString("MESSAGE_DATA", resp);
				message.setData(bundle);
				mycontext.RefreshPostHandler.sendMessage(message); 
			} catch (Exception e) {
				Message message = new Message();
				message.what = 0;
				Bundle bundle = new Bundle();
				bundle.putString("MESSAGE_DATA", "服务器连接不可用，请稍后重试!");
				message.setData(bundle);
				mycontext.RefreshPostHandler.sendMessage(message);
			}
		}
	}
	
	/**
	 * Searches friendzone_search.php by keyword with the current page and pagesize, and posts to
	 * HomeHandler.
	 */
	class HomeThread implements Runnable { 
		public void run() {
			String resp = "";
			try { 
				String method = "friendzone_search.php";
				
				LinkedHashMap<String, String> outerparams = new LinkedHashMap<String, String>();
				outerparams.put("session_mid", UserInstance.session_mid);
				outerparams.put("session_mtoken", UserInstance.session_mtoken);
				
				// labelid is assigned only in its declaration, so the keyword is always that fixed
				// default.
				outerparams.put("keyword", labelid);
				outerparams.put("page",page+"");
				outerparams.put("pagesize", pagesize+"");
				
				resp = api.CallApi(method, outerparams);
				if (ConstantGloble.isdebug) {
					Log.d("debug", getClass().getName() + "\t" + method + "\t" + resp);
				}
				
				Message message = new Message();
				message.what = 1;
				Bundle bundle = new Bundle();
				bundle.putString("MESSAGE_DATA", resp);
				message.setData(bundle);
				mycontext.HomeHandler.sendMessage(message); 
			} catch (Exception e) {
				Message message = new Message();
				message.what = 0;
				Bundle bundle = new Bundle();
				bundle.putString("MESSAGE_DATA", getString(R.string.internet_fault));
				message.setData(bundle); 
				mycontext.HomeHandler.sendMessage(message);
			}
		}
	}
	/**
	 * Loads the dish tapped in the grid from foodinfo.php using the itemid field as foodid, and
	 * posts the reply to FoodHandler.
	 */
	class FoodThread implements Runnable { 
		public void run() {
			String resp = "";
			try { 
				String method = "foodinfo.php";
				
				LinkedHashMap<String, String> outerparams = new LinkedHashMap<String, String>();
				outerparams.put("session_mid", UserInstance.session_mid);
				outerparams.put("session_mtoken", UserInstance.session_mtoken);
				
				outerparams.put("foodid", itemid);   
				resp = api.CallApi(method, outerparams);
				
				Message message = new Message();
				message.what = 1;
				Bundle bundle = new Bundle();
				bundle.putString("MESSAGE_DATA", resp);
				message.setData(bundle);
				mycontext.FoodHandler.sendMessage(message); 
			} catch (Exception e) {
				Message message = new Message();
				message.what = 0;
				Bundle bundle = new Bundle();
				bundle.putString("MESSAGE_DATA", activityContext.getResources()
						.getString(R.string.internet_fault));
				message.setData(bundle);
				mycontext.FoodHandler.sendMessage(message);
			}
		}
	}
}
