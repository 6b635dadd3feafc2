/*
 * Shows a kitchen's dishes in a grid and opens a dish's detail screen when one is tapped.
 * onCreateView turns the "food" entries of the shared DataCenter kitchen map into Pricemodel
 * items. It then copies cart counts into them through init and binds them to EatAdapter1 under a
 * non-selectable placeholder header. A tap stores the dish id in the id field, shows the loading
 * dialog and starts DishDetials on a new thread. Its reply comes back as a Message to
 * ResultHandler, which stores the dish data in DataCenter and starts DishesDetialActivity, while
 * scroll positions go to the tab holder with this page's position.
 */
package com.zc.tanchi1.view.shop;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;
import com.zc.tanchi1.DataCenter.ConstantGloble;
import com.zc.tanchi1.DataCenter.DataCenter;
import com.zc.tanchi1.R;
import com.zc.tanchi1.common.CommonResponse;
import com.zc.tanchi1.emtity.Pricemodel;
import com.zc.tanchi1.tools.LoadDialog;
import com.zc.tanchi1.tools.UserInstance;
import com.zc.tanchi1.view.api;
import com.zc.tanchi1.widgets.GridViewWithHeaderAndFooter;
import com.zc.tanchi1.widgets.ScrollviewListviewFagment.ScrollTabHolderFragment;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class FragmentListOne extends ScrollTabHolderFragment {
	private static final String ARG_POSITION = "position";

	private ImageLoader imageLoader;
	private int mPosition;

	private GridViewWithHeaderAndFooter slist;

	private Context mContext;

	private EatAdapter1 adapter;

	/**
	 * Last instance whose view was created; onCreateView overwrites it, so getInstance hands back
	 * that fragment while one exists.
	 */
	public static FragmentListOne fo;

	private View mainListOne;

	List<Pricemodel> plis;
	List<Map<String, Object>> foodlist;

	private String id;

	private final int FOOD_SUCCESS = 342;
	private final int FOOD_INTERNET_FAULT = 4234;

	public FragmentListOne() {
	}


	/**
	 * Builds a fragment only when none is recorded; a fragment made here has no arguments, while
	 * onCreate reads the position from them.
	 */
	public static FragmentListOne getInstance() {
		if (fo == null) {
			fo = new FragmentListOne();
		}
		return fo;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Application context, used later for toasts and string lookups, including from the
		// DishDetials thread.
		mContext = activity.getApplicationContext();
	}

	public static Fragment newInstance(int position) {
		FragmentListOne f = new FragmentListOne();
		Bundle b = new Bundle();
		b.putInt(ARG_POSITION, position);
		f.setArguments(b);
		return f;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Precondition: the arguments set by newInstance; getArguments() is null for a fragment
		// built through the constructor, and this line then throws.
		mPosition = getArguments().getInt(ARG_POSITION);

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		fo = this;
		mainListOne = inflater.inflate(R.layout.fragment_one_recy, container, false);

		slist = (GridViewWithHeaderAndFooter) mainListOne.findViewById(R.id.list);

		View placeHolderView = inflater.inflate(R.layout.view_header_placeholder1, slist, false);
		placeHolderView.setBackgroundColor(getResources().getColor(R.color.allbg));
		// Added before setAdapter, the placeholder takes position 0 and cannot be selected, so the
		// first dish sits at position 1, which adjustScroll targets.
		slist.addHeaderView(placeHolderView, null, false);

		imageLoader = ImageLoader.getInstance();

		// Unchecked cast of the kitchen map's "food" entry; when it is missing, foodlist is null
		// and the grid stays empty.
		foodlist = (List<Map<String, Object>>) DataCenter.getInstance().getKitmap().get("food");

		plis = new ArrayList<Pricemodel>();

		if (null != foodlist) {
			for (int i = 0; i < foodlist.size(); i++) {
				Pricemodel p = new Pricemodel();

				p.setIsstaple(api.formatId(String.valueOf(foodlist.get(i).get("isspec"))));
				p.setName(String.valueOf(foodlist.get(i).get("name")));
				p.setContent(String.valueOf(foodlist.get(i).get("content")));
				p.setCover(String.valueOf(foodlist.get(i).get("cover")));
				// Concatenating with "" turns a missing value into the text "null", which makes
				// Double.valueOf throw, so weight and price must be present and numeric.
				p.setWeight(Double.valueOf(("" + foodlist.get(i).get("weight"))));
				p.setBuyqty(api.formatId(String.valueOf(foodlist.get(i).get("buyqty"))));
				p.setOverqty(api.formatId(String.valueOf(foodlist.get(i).get("overqty"))));
				// Every dish starts out of the cart with a count of 0; init may then copy a count
				// from the cart list.
				p.setIncar(false);
				p.setNumber(0);
				p.setId(api.formatId(String.valueOf(foodlist.get(i).get("id"))));

				// Both sunprice and allprive start at the raw price, e.g. 12.5 each for a price of
				// "12.5".
				p.setSunprice(Double.valueOf(("" + foodlist.get(i).get("price"))));
				p.setAllprive(Double.valueOf(("" + foodlist.get(i).get("price"))));

				plis.add(p);
			}
		}

		init();
		slist.setOnScrollListener(new PauseOnScrollListener(imageLoader, true, true));
		// OnScroll wraps its own PauseOnScrollListener, so image loading still pauses during
		// scrolls, and it also reports each scroll to the tab holder.
		slist.setOnScrollListener(new OnScroll());
		slist.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				DataCenter.getInstance().setKitopen(true);
				// The id is read from the raw food list at the clicked position and kept in the
				// field for DishDetials to read on its thread.
				id = api.formatId(String.valueOf(foodlist.get(arg2).get("id")));
				LoadDialog.show(KitchenActivity.getInstance());
				new Thread(new DishDetials()).start();

			}
		});

		return mainListOne;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		if (KitchenActivity.NEEDS_PROXY) {
			slist.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					// When the activity asks for a proxy, every touch reports a zero scroll to the
					// holder; returning false leaves the touch to the grid's own scrolling.
					if (null != mScrollTabHolder)
						mScrollTabHolder.onScroll(slist, 0, 0, 0, mPosition);
					return false;
				}
			});
		}
	}

	/**
	 * Created in a field initializer, this Handler is bound to the looper of the thread that
	 * constructs the fragment, so DishDetials replies are handled there; the dialog is dismissed
	 * first for either result.
	 */
	Handler ResultHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			LoadDialog.dismiss();
			switch (msg.what) {

			case FOOD_SUCCESS:
				try {
					String getdata = msg.getData().getString("MESSAGE_DATA");
					CommonResponse cr = CommonResponse.getResponseFromJson(getdata);
					// Only a success of "true" opens the detail screen; any other value just
					// closes the dialog with no message, and a null or unparsable reply falls to
					// the catch and shows the network-fault toast.
					if (cr.getSuccess().equals("true")) {
						LoadDialog.dismiss();
						// The reply data is stored in DataCenter before DishesDetialActivity
						// starts; the intent itself carries no extras.
						DataCenter.getInstance().setDishmap((Map<String, Object>) cr.getData());
						Intent intent = new Intent(KitchenActivity.getInstance(), DishesDetialActivity.class);
						KitchenActivity.getInstance().startActivity(intent);
					} else {
						LoadDialog.dismiss();
					}

				} catch (Exception e) {
					Toast.makeText(mContext, mContext.getString(R.string.internet_fault), Toast.LENGTH_SHORT).show();
				}

				break;

			case FOOD_INTERNET_FAULT:
				Toast.makeText(mContext, msg.getData().getString("MESSAGE_DATA"), 1000).show();
				break;
			}
		}
	};

	class DishDetials implements Runnable

	{
		/**
		 * Runs off the calling thread and sends one message: FOOD_SUCCESS with the raw JSON, or
		 * FOOD_INTERNET_FAULT with the localized fault text.
		 */
		public void run() {

			try {
				LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
				String method = "foodinfo.php";
				params.put("session_mid", UserInstance.session_mid);
				params.put("session_mtoken", UserInstance.session_mtoken);
				params.put("foodid", String.valueOf(id));
				String result = api.CallApi(method, params);

				if (ConstantGloble.isdebug) {
					Log.d("result", result);
				}

				// An empty reply counts as a failure and takes the same catch path as a thrown
				// network error.
				if ("".equals(result)) {
					throw new Exception();
				} else {

					Message message = new Message();
					message.what = FOOD_SUCCESS;
					Bundle bu = new Bundle();
					bu.putString("MESSAGE_DATA", result);// json字符串信息
					message.setData(bu);

					ResultHandler.sendMessage(message);

				}

			} catch (Exception e) {

				Message message = new Message();
				message.what = FOOD_INTERNET_FAULT;
				Bundle bu = new Bundle();
				bu.putString("MESSAGE_DATA", mContext.getString(R.string.internet_fault));
				message.setData(bu);

				ResultHandler.sendMessage(message);

			}
		}
	}

	public void init() {

		// When the flag is set, each cart entry gives its count to every grid item with an equal
		// id, e.g. a cart entry with id "7" and number 2 sets number 2 on item "7"; unmatched
		// items keep 0, and among duplicate cart ids the later entry wins.
		if (DataCenter.getInstance().isFooddetialIn()) {

			for (int i = 0; i < DataCenter.getInstance().getDishList().size(); i++) {
				for (int j = 0; j < plis.size(); j++) {
					if (DataCenter.getInstance().getDishList().get(i).getId().equals(plis.get(j).getId())) {
						plis.get(j).setNumber(DataCenter.getInstance().getDishList().get(i).getNumber());

					}
				}
			}
		}

		adapter = new EatAdapter1(mContext, plis);
		slist.setAdapter(adapter);

		datachange();
	}

	/**
	 * Same count copy and adapter rebuild as init, but it notifies the new adapter directly rather
	 * than through datachange.
	 */
	public void init2() {

		if (DataCenter.getInstance().isFooddetialIn()) {

			for (int i = 0; i < DataCenter.getInstance().getDishList().size(); i++) {
				for (int j = 0; j < plis.size(); j++) {
					if (DataCenter.getInstance().getDishList().get(i).getId().equals(plis.get(j).getId())) {
						plis.get(j).setNumber(DataCenter.getInstance().getDishList().get(i).getNumber());

					}
				}
			}
		}

		adapter = new EatAdapter1(mContext, plis);
		slist.setAdapter(adapter);

		adapter.notifyDataSetChanged();
	}

	public void datachange() {

		adapter.notifyDataSetChanged();
	}

	@Override
	@SuppressLint("NewApi")
	public void adjustScroll(final int scrollHeight) {
		// With a zero height and the placeholder already scrolled off (first visible position 1 or
		// more) the grid keeps its place; otherwise the first dish is placed scrollHeight pixels
		// from the top, e.g. 200 puts it 200 pixels down.
		if (scrollHeight == 0 && slist.getFirstVisiblePosition() >= 1)
			return;

		slist.setSelectionFromTop(1, scrollHeight);
	}

	/**
	 * Scroll callbacks arriving through the holder interface do nothing on this page.
	 */
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount, int pagePosition) {
	}

	public class OnScroll implements AbsListView.OnScrollListener {

		/**
		 * Built together with OnScroll, so imageLoader must already be set; onCreateView assigns
		 * it before creating OnScroll.
		 */
		private final PauseOnScrollListener pauseListener = new PauseOnScrollListener(imageLoader, true, true);

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			pauseListener.onScrollStateChanged(view, scrollState);
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

			pauseListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);

			// The holder may be unset; the page position tells it which tab scrolled.
			if (null != mScrollTabHolder)
				mScrollTabHolder.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount, mPosition);
		}

	}

	/**
	 * Nothing is deferred, since all data is read in onCreateView.
	 */
	@Override
	protected void lazyLoad() {

	}

}
