/*
 * Loads one list of the seller's food items from shop_food.php with typeid 1 and shows it in a
 * grid. onCreateView inflates the shared layout, hides its add bar and calls dataChange.
 * dataChange constructs an AllFoodThread on the calling thread and runs it on a new thread. The
 * runnable carries its own Handler, so the network reply is posted back to the thread that called
 * dataChange and installed there as a new AllFoodGridViewAdapter. The static ffs field exposes the
 * fragment whose view was built last.
 */
package com.zc.tanchi1.view.seller.food;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;
import com.zc.tanchi1.DataCenter.DataCenter;
import com.zc.tanchi1.R;
import com.zc.tanchi1.common.CommonResponse;
import com.zc.tanchi1.tools.LoadDialog;
import com.zc.tanchi1.tools.UserInstance;
import com.zc.tanchi1.view.api;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class FragmentFoodStateOn extends Fragment implements View.OnClickListener
{

	protected Context mContext;

	/**
	 * Filled lazily by getInstance and overwritten in onCreateView, so it ends up as the instance
	 * whose grid was inflated.
	 */
	public static FragmentFoodStateOn ffs = null;

	protected View mMainView;

	private GridView gd;

	private RelativeLayout rel;
	private List<Map<String, Object>> allfoodlist;
	List<Map<String, Object>> allfoodList;
	private AllFoodGridViewAdapter adapter;
	private ImageLoader imageLoader;

	private Button btnadd;

	public static FragmentFoodStateOn getInstance()
	{
		if (ffs == null)
		{
			ffs = new FragmentFoodStateOn();
		}
		return ffs;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		// Makes getInstance return this instance, so outside calls to dataChange refresh the
		// visible grid.
		ffs = this;
		imageLoader = ImageLoader.getInstance();
		mMainView = inflater.inflate(R.layout.seller_food_manager, container, false);

		rel = (RelativeLayout) mMainView.findViewById(R.id.reladd);
		rel.setVisibility(View.GONE);
		// The grid must be assigned before dataChange, because the handler sets its adapter once
		// the reply arrives.
		gd = (GridView) mMainView.findViewById(R.id.gridView1);

		dataChange();
		// Pauses image loads during scroll and fling, so rows that only pass by do not start
		// downloads.
		gd.setOnScrollListener(new PauseOnScrollListener(imageLoader, true, true));
		return mMainView;
	}

	/**
	 * Each call creates a runnable, and with it a Handler, on the caller's thread. That thread
	 * needs a Looper, normally the main thread, or constructing the Handler throws.
	 */
	public void dataChange()
	{

		new Thread(new AllFoodThread()).start();

	}

	@Override
	public void onAttach(Activity activity)
	{
		super.onAttach(activity);
		// The application context is used for toasts, the fault string and the adapter.
		mContext = activity.getApplicationContext();
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{

		// Sets the DataCenter add flag and opens AddandExitFoodActivity from the manager activity.
		// The case then falls into default, which only breaks.
		case R.id.btn_add:
		{
			DataCenter.getInstance().setIswhereadd(true);
			Intent in = new Intent(ActivitySellerFoodManagerMain.getInstance(),
					AddandExitFoodActivity.class);
			ActivitySellerFoodManagerMain.getInstance().startActivity(
					in);

		}

		default:
			break;
		}

	}

	class AllFoodThread implements Runnable
	{

		public AllFoodThread()
		{

		}

		@Override
		public void run()
		{
			try
			{
				LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
				String method = "shop_food.php";

				params.put("session_mid", UserInstance.session_mid);
				params.put("session_mtoken", UserInstance.session_mtoken);
				params.put("shopid", UserInstance.shopid);
				// This is the only value that differs from FragmentFoodStateOff's request, which
				// sends 2.
				params.put("typeid", "1");

				String ret = api.CallApi(method, params);

				Message message = new Message();
				message.what = ALLFOOD_SUCCESS;
				Bundle bu = new Bundle();
				bu.putString("MESSAGE_DATA", ret);
				message.setData(bu);
				StoreresultHandler.sendMessage(message);

			} catch (Exception e)
			{
				e.printStackTrace();

				Message message = new Message();
				message.what = INTERNET_FAULT;
				Bundle bu = new Bundle();
				bu.putString("MESSAGE_DATA", mContext.getString(R.string.internet_fault));
				message.setData(bu);
				StoreresultHandler.sendMessage(message);
			}
		}

		/**
		 * Created as the runnable's field when dataChange constructs it, so it belongs to the
		 * caller's Looper rather than to the worker thread that sends to it.
		 */
		Handler StoreresultHandler = new Handler()
		{
			public void handleMessage(Message msg)
			{
				switch (msg.what)
				{
				case ALLFOOD_SUCCESS:
				{
					try
					{
						String getdata = msg.getData().getString("MESSAGE_DATA");
						CommonResponse cr = CommonResponse.getResponseFromJson(getdata);
						// If success is true, the loading dialog is dismissed and the list is
						// shown. If the code is 40007, the list is shown but the dialog is left as
						// is. Other replies, and exceptions such as a bad cast, leave the grid
						// unchanged.
						if (cr.getSuccess().equals("true"))
						{
							LoadDialog.dismiss();
							allfoodList = (List<Map<String, Object>>) cr.getData();
							adapter = new AllFoodGridViewAdapter(mContext,
									allfoodList);

							gd.setAdapter(adapter);

						}
						else if(cr.getCode().equals("40007"))
						{
							allfoodList = (List<Map<String, Object>>) cr.getData();
							adapter = new AllFoodGridViewAdapter(mContext,
									allfoodList);

							gd.setAdapter(adapter);
						}
					} catch (Exception e)
					{
						e.printStackTrace();
					}

				}
					break;
				case INTERNET_FAULT:
				{
					// Displays the fault string that run() put into the bundle.
					Toast.makeText(mContext, msg.getData().getString("MESSAGE_DATA"), 1000)
							.show();
				}
					break;
				}
			}
		};
	}

	/**
	 * These codes only need to be distinct from each other; the handler is private to this
	 * fragment.
	 */
	private final int ALLFOOD_SUCCESS = 1049345;
	private final int INTERNET_FAULT = 1049346;
	@Override
	public void onResume() {
		super.onResume();
		// Hides a loading dialog left open, for example when a 40007 reply skipped the dismiss.
		LoadDialog.dismiss();	
	}
}
