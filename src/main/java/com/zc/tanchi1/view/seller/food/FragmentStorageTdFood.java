/*
 * Shows the shop's stored food from shop_foodstorage.php, requested with isfix set to 0, in a grid
 * built by StorageFoodGridViewAdapter. onCreateView sets the DataCenter flag to true, inflates the
 * layout and calls requestStorageTdFood. requestStorageTdFood shows a loading dialog, sets isfix
 * and starts a StorageEdFoodThread. The thread posts the reply or a fault to
 * StorageFoodresultHandler, which dismisses the dialog and installs a new adapter.
 */
package com.zc.tanchi1.view.seller.food;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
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

public class FragmentStorageTdFood extends Fragment implements View.OnClickListener
{

	protected Context mContext;
	/**
	 * Created lazily by getInstance and then replaced in onCreateView by the instance that owns
	 * the grid.
	 */
	public static FragmentStorageTdFood fsf = null;
	protected View mMainView;
	private List<Map<String, Object>> storagefoodlist;
	private StorageFoodGridViewAdapter adapter;
	private GridView gd;
	private ImageLoader imageLoader;
	/**
	 * Written before the worker thread starts and read inside it. It is always 0 in this fragment.
	 */
	private String isfix;

	
	public static FragmentStorageTdFood getInstance()
	{
		if (fsf == null)
		{
			fsf = new FragmentStorageTdFood();
		}
		return fsf;
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		fsf = this;
		// FragmentStorageEdFood writes false to the same flag, so the value reflects the fragment
		// whose view was created most recently.
		DataCenter.getInstance().setTodayorother(true);
		mMainView = inflater.inflate(R.layout.fragment_store_food, container, false);
		gd = (GridView) mMainView.findViewById(R.id.gridView1);
		requestStorageTdFood();
		imageLoader = ImageLoader.getInstance();
		gd.setOnScrollListener(new PauseOnScrollListener(imageLoader, true, true));
		return mMainView;
	}

	public void requestStorageTdFood()
	{
		// The loading dialog is anchored to the storage manager activity. A reply whose success is
		// not true leaves it open until onResume.
		LoadDialog.show(ActivityStorageFoodManager.getInstance());
		isfix = "0";
		new Thread(new StorageEdFoodThread()).start();
	}
	
	@Override
	public void onAttach(Activity activity)
	{
		super.onAttach(activity);
		mContext = activity.getApplicationContext();
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{

		
		default:
			break;
		}

	}

	/**
	 * Takes the network call off the main thread and hands the result to the handler as a string
	 * in a Bundle.
	 */
	class StorageEdFoodThread implements Runnable
	{

		public StorageEdFoodThread()
		{

		}

		@Override
		public void run()
		{
			try
			{
				LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
				String method = "shop_foodstorage.php";

				params.put("session_mid", UserInstance.session_mid);
				params.put("session_mtoken", UserInstance.session_mtoken);
				params.put("shopid", UserInstance.shopid);
				params.put("isfix", isfix);

				String ret = api.CallApi(method, params);

				Message message = new Message();
				message.what = STORAGEE_FOOD_SUCCESS;
				Bundle bu = new Bundle();
				bu.putString("MESSAGE_DATA", ret);
				message.setData(bu);
				StorageFoodresultHandler.sendMessage(message);

			} catch (Exception e)
			{
				e.printStackTrace();

				Message message = new Message();
				message.what = INTERNET_FAULT;
				Bundle bu = new Bundle();
				bu.putString("MESSAGE_DATA", mContext.getString(R.string.internet_fault));
				message.setData(bu);
				StorageFoodresultHandler.sendMessage(message);
			}
		}

	}
	private final int STORAGEE_FOOD_SUCCESS = 141;
	private final int INTERNET_FAULT = 142;
	/**
	 * The no-argument constructor ties this handler to the Looper of the thread that built the
	 * fragment, so updates to the grid happen there.
	 */
	Handler StorageFoodresultHandler = new Handler()
	{
		public void handleMessage(Message msg)
		{
			switch (msg.what)
			{
			case STORAGEE_FOOD_SUCCESS:
			{
				try
				{
					String getdata = msg.getData().getString("MESSAGE_DATA");
					CommonResponse cr = CommonResponse.getResponseFromJson(getdata);
					if (cr.getSuccess().equals("true"))
					{
						LoadDialog.dismiss();
						
						// The cast is unchecked but sits inside the try, so malformed data is
						// printed and the grid keeps its old adapter.
						List<Map<String, Object>> storagefoodList = (List<Map<String, Object>>) cr.getData();

						adapter = new StorageFoodGridViewAdapter(mContext,
								storagefoodList);

						gd.setAdapter(adapter);
						// Redundant with the setAdapter call just before; it only triggers one
						// more redraw of the same rows.
						adapter.notifyDataSetChanged();

					}
				} catch (Exception e)
				{
					e.printStackTrace();
				}

			}
				break;
			case INTERNET_FAULT:
			{
				LoadDialog.dismiss();
				Toast.makeText(mContext, msg.getData().getString("MESSAGE_DATA"), 1000).show();
			}
				break;
			}
		}
	};
	@Override
	public void onResume() {
		super.onResume();
		// Closes any loading dialog still showing when the fragment resumes.
		LoadDialog.dismiss();	
	}
}
