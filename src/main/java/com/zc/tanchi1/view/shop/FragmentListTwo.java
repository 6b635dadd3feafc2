/*
 * Shows a kitchen's reviews in a list under a placeholder header. onCreateView uses the review
 * list cached in DataCenter when it holds entries. Otherwise it starts RevThread, which requests
 * reviews for the id in the shared kitchen map and posts the raw reply to RevResultHandler. That
 * handler parses the reply and binds a new ReviewAdapter on success, or shows a toast on failure.
 * Scroll positions, and touches when the activity needs a proxy, go to the tab holder with this
 * page's position.
 */
package com.zc.tanchi1.view.shop;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;
import com.zc.tanchi1.DataCenter.DataCenter;
import com.zc.tanchi1.R;
import com.zc.tanchi1.common.CommonResponse;
import com.zc.tanchi1.tools.LoadDialog;
import com.zc.tanchi1.view.api;
import com.zc.tanchi1.widgets.ScrollviewListviewFagment.ScrollTabHolderFragment;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class FragmentListTwo extends ScrollTabHolderFragment {

	private static final String ARG_POSITION = "position";

	private int mPosition;

	private ListView list;
	private ImageLoader imageLoader;

	private Context mContext;

	/**
	 * Null until reviews arrive, either from the cache or from RevResultHandler.
	 */
	private ReviewAdapter adapter;

	private View mainView;

	/**
	 * Message codes sent by RevThread to RevResultHandler.
	 */
	private final int REV_SUCCESS = 1;
	private final int REV_INTERNET_FAULT = 2;

	public static Fragment newInstance(int position) {
		FragmentListTwo f = new FragmentListTwo();
		Bundle b = new Bundle();
		b.putInt(ARG_POSITION, position);
		f.setArguments(b);

		return f;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mContext = activity.getApplicationContext();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Needs the arguments set by newInstance; a fragment built through the constructor has
		// none and this line throws.
		mPosition = getArguments().getInt(ARG_POSITION);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		mainView = inflater.inflate(R.layout.fragment_one_new, container, false);

		list = (ListView) mainView.findViewById(R.id.list);

		View placeHolderView = inflater.inflate(R.layout.view_header_placeholder1, list, false);
		placeHolderView.setBackgroundColor(Color.WHITE);
		// The placeholder cannot be selected and takes position 0, so the first review sits at
		// position 1, which adjustScroll targets.
		list.addHeaderView(placeHolderView, null, false);

		// A null or empty cache starts a fetch, and the list shows only the placeholder until the
		// reply arrives.
		if (DataCenter.getInstance().getRevmap() == null || DataCenter.getInstance().getRevmap().size() <= 0) {
			new Thread(new RevThread()).start();
		} else {
			List<Map<String, Object>> reviewlist = DataCenter.getInstance().getRevmap();
			if (reviewlist.size() > 0) {
				adapter = new ReviewAdapter(mContext, reviewlist);

				list.setAdapter(adapter);
			}
		}

		// Assigned before OnScroll is built, since OnScroll's PauseOnScrollListener takes it at
		// construction.
		imageLoader = ImageLoader.getInstance();

		list.setOnScrollListener(new OnScroll());
		return mainView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		if (KitchenActivity.NEEDS_PROXY) {
			list.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					// When the activity asks for a proxy, every touch reports a zero scroll;
					// returning false lets the list still scroll.
					if (null != mScrollTabHolder)
						mScrollTabHolder.onScroll(list, 0, 0, 0, mPosition);
					return false;
				}
			});
		}
	}

	/**
	 * Dismisses the dialog first. Any exception while parsing is logged and shown as the
	 * network-fault toast, and the list stays as it was.
	 */
	Handler RevResultHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {

			try {
				LoadDialog.dismiss();
				// Any code other than REV_INTERNET_FAULT is parsed as a reply.
				if (msg.what == REV_INTERNET_FAULT) {

					Toast.makeText(mContext, msg.getData().getString("MESSAGE_DATA"), 1000).show();

				} else {

					String getdata = msg.getData().getString("MESSAGE_DATA");
					CommonResponse cr = CommonResponse.getResponseFromJson(getdata);
					// A success value other than "true" leaves the list unchanged and shows
					// nothing.
					if (cr.getSuccess().equals("true")) {
						List<Map<String, Object>> revMap = (List<Map<String, Object>>) cr.getData();
						adapter = new ReviewAdapter(mContext, revMap);

						list.setAdapter(adapter);
						adapter.notifyDataSetChanged();
					}
				}

			} catch (Exception e) {
				Log.e("FragmentListTwo", "Failed to handle review reply", e);
				Toast.makeText(mContext, mContext.getString(R.string.internet_fault), Toast.LENGTH_SHORT).show();
			}
		}
	};

	@Override
	public void onResume() {

		super.onResume();
	}

	@Override
	public void adjustScroll(final int scrollHeight) {
		// With height 0 and the placeholder already off-screen the list keeps its place; otherwise
		// position 1 is placed scrollHeight pixels from the top, e.g. 150 puts the first review
		// 150 pixels down.
		if (scrollHeight == 0 && list.getFirstVisiblePosition() >= 1)
			return;

		list.setSelectionFromTop(1, scrollHeight);
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount, int pagePosition) {
	}

	public class OnScroll implements AbsListView.OnScrollListener {

		private final PauseOnScrollListener pauseListener = new PauseOnScrollListener(imageLoader, true, true);

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			pauseListener.onScrollStateChanged(view, scrollState);
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

			pauseListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);

			if (null != mScrollTabHolder)
				mScrollTabHolder.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount, mPosition);

		}
	}

	class RevThread implements Runnable

	{
		/**
		 * Runs on its own thread and sends one message: the raw JSON on success, or the localized
		 * fault text when the call throws or returns an empty string.
		 */
		public void run() {
			try {
				LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
				String method = "review.php";
				// The shop id comes from the shared kitchen map; if that map is null the call
				// throws and the fault message is sent instead.
				params.put("shopid", api.formatId(String.valueOf(DataCenter.getInstance().getKitmap().get("id"))));
				String result = api.CallApi(method, params);

				if ("".equals(result)) {
					throw new Exception();

				} else {
					Message message = new Message();
					message.what = REV_SUCCESS;
					Bundle bu = new Bundle();
					bu.putString("MESSAGE_DATA", result);// json字符串信息
					message.setData(bu);

					RevResultHandler.sendMessage(message);
				}
			} catch (Exception e) {

				Message message = new Message();
				message.what = REV_INTERNET_FAULT;
				Bundle bu = new Bundle();
				bu.putString("MESSAGE_DATA", mContext.getString(R.string.internet_fault));
				message.setData(bu);

				RevResultHandler.sendMessage(message);
			}
		}
	}

	/**
	 * Nothing is deferred, since loading starts in onCreateView.
	 */
	@Override
	protected void lazyLoad() {

	}

}
