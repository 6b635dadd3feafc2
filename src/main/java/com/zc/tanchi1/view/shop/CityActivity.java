/*
 * Shows a three-level picker of regions: a first list from DataCenter's city list, a second list
 * of cities for the tapped entry (looked up by its "pid"), and a third list of counties for the
 * tapped city (looked up by its "cid"). An image indicator slides beside the first list to the
 * tapped row. onCreate must call findViewById before initView, because initView fills the second
 * and third lists from the first entry and its first city. Tapping the first list rebuilds the
 * second list into citylist and then moves the indicator. Tapping the second list rebuilds the
 * third. mFromY carries the indicator's last target from one slide to the next.
 */
package com.zc.tanchi1.view.shop;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.zc.tanchi1.DataCenter.DataCenter;
import com.zc.tanchi1.R;
import com.zc.tanchi1.common.DistrictFactory;
import com.zc.tanchi1.view.MyBaseActivity;
import com.zc.tanchi1.view.api;

import java.util.List;
import java.util.Map;

public class CityActivity extends MyBaseActivity implements AdapterView.OnItemClickListener,View.OnClickListener{
	
    /**
     * Caches a row's title view in the row's tag, so getView skips findViewById when a row is
     * reused.
     */
    public static class ViewHolder {
        TextView title;
    }

	/**
	 * The indicator's previous target Y, where the next slide starts; 0 until the first
	 * doAnimation call.
	 */
	private int mFromY = 0;
	private ListView mCateListView;
	private ImageView mCateIndicatorImg;
	private List<Map<String, Object>> mCategories ;
	private CityListAdapter mCateListAdapter ;
	private Context context;
	
	private LinearLayout secondelistviewLayout;
	private ListView catergory_seconde_listview;
	private ListView catergory_three_listview;
	private LayoutInflater layoutInflater;
    private ImageButton mImageBtn;
    
    /**
     * Cities for the last tapped first-list entry; null until the first tap, which the second
     * list's click handler checks for.
     */
    List<Map<String, Object>> citylist;
    private List<Map<String, Object>> plist;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_city_category);
        context = this;
        findViewById();
		initView();

        mCategories = DataCenter.getInstance().getCitylist();
        mCateListAdapter = new CityListAdapter(context, mCategories);
        mCateListView.setAdapter(mCateListAdapter);
        // Replaces the listener that initView set to this activity; it refills the second list
        // first and then forwards to onItemClick to move the indicator. The third list is not
        // refreshed here.
        mCateListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int possion,
					long arg3) {
				citylist = DistrictFactory.getCityName(DataCenter.getInstance().getDistrict(), api.formatId("" + mCategories.get(possion).get("pid")));
				catergory_seconde_listview.setAdapter(new CatergorAdapter(citylist));
				CityActivity.this.onItemClick(arg0, arg1, possion, arg3);
			}
		});

        int itemHeight = calculateListViewItemHeight();
        // UNSPECIFIED specs let the indicator report its natural height before layout has run.
        int w = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        int h = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        mCateIndicatorImg.measure(w, h);
        
        // The first target is half the average row height minus the indicator height; for example,
        // rows of 60 and a 20-high image give 30 - 20 = 10.
        doAnimation(itemHeight/2 - mCateIndicatorImg.getMeasuredHeight());
    }

	protected void findViewById() {
		mCateListView = (ListView) findViewById(R.id.catergory_listview);
        mCateIndicatorImg = (ImageView) findViewById(R.id.cate_indicator_img);
		secondelistviewLayout = (LinearLayout) findViewById(R.id.seconde_listview);
		catergory_seconde_listview = (ListView) findViewById(R.id.catergory_seconde_listview);
		catergory_three_listview = (ListView) findViewById(R.id.catergory_three_listview);
	}

	protected void initView() {
		// The initial lists show the cities of the first province and the counties of the first of
		// those cities. get(0) throws if that city list is empty.
		final List<Map<String, Object>> list = DistrictFactory.getCityName(DataCenter.getInstance().getDistrict(), api.formatId("" + DataCenter.getInstance().getCitylist().get(0).get("pid")));
		final List<Map<String, Object>> ctidlist = DistrictFactory.getCountyName(DataCenter.getInstance().getDistrict(), api.formatId("" + list.get(0).get("cid")));
		
		mCateListView.setOnItemClickListener(this);
		catergory_seconde_listview.setAdapter(new CatergorAdapter(list));
		catergory_three_listview.setAdapter(new CatergorAdapter(ctidlist));

		catergory_seconde_listview
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> arg0, View arg1,
							int arg2, long arg3) {
						// Until a category is picked, the second list still shows the initial cities
						List<Map<String, Object>> shown = citylist != null ? citylist : list;
						// The tapped position indexes the list on screen, so the county lookup
						// uses that row's "cid".
						final List<Map<String, Object>> countrylist = DistrictFactory.getCountyName(DataCenter.getInstance().getDistrict(), api.formatId("" + shown.get(arg2).get("cid")));
						catergory_three_listview.setAdapter(new CatergorAdapter(countrylist));
					}
				});
	}
	
	/**
	 * Lists rows by their "name" value. getItem and getItemId return 0, so the click handlers
	 * index their own lists instead.
	 */
	private class CatergorAdapter extends BaseAdapter {
		private List<Map<String, Object>> list;
		public CatergorAdapter(List<Map<String, Object>> list) {
			this.list = list;
		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return 0;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = new ViewHolder();
			layoutInflater = LayoutInflater.from(CityActivity.this);
			if (convertView == null) {
				convertView = layoutInflater.inflate(
						R.layout.activity_category_item, null);
				holder.title = (TextView) convertView
						.findViewById(R.id.catergoryitem_title);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// Appending "" turns a missing name into the text "null".
			holder.title.setText(list.get(position).get("name") + "");
			return convertView;
		}
	}
    

    /**
     * Averages the row heights by inflating every row from the adapter, and returns 0 with no
     * adapter or no rows. For example, rows measuring 40, 50 and 60 give 150 / 3 = 50; integer
     * division drops any remainder.
     */
    private int calculateListViewItemHeight() {
        int itemHeight = 0;
        ListAdapter listAdapter = mCateListView.getAdapter();
        if (listAdapter != null) {
            int totalHeight = 0;
            int count = listAdapter.getCount();
            for (int index = 0; index < count; index++) {
                View listItem = listAdapter.getView(index, null, mCateListView);
                // measure(0, 0) passes two UNSPECIFIED specs, so each row reports its own
                // preferred height.
                listItem.measure(0, 0);
                totalHeight += listItem.getMeasuredHeight();
            }

            if (count > 0) {
                itemHeight = totalHeight / count;
            }
        }

        return itemHeight;
    }

    private void doAnimation(int toY) {
        // The indicator's current centre. Both offsets are taken from it because
        // TranslateAnimation moves relative to the view's laid-out place.
        int cateIndicatorY = mCateIndicatorImg.getTop() + mCateIndicatorImg.getMeasuredHeight() / 2 ;
        // For example, a centre of 10, mFromY 0 and toY 25 slide the indicator from -10 to 15.
        TranslateAnimation translateAnimation = new TranslateAnimation(0, 0, mFromY - cateIndicatorY,
                toY - cateIndicatorY);

        translateAnimation.setInterpolator(new AccelerateDecelerateInterpolator());
        // Keeps the indicator drawn at its end offset after the 400 ms run, since the view's real
        // position does not change.
        translateAnimation.setFillAfter(true);
        translateAnimation.setDuration(400);
        mCateIndicatorImg.startAnimation(translateAnimation);

        // The next call starts from here, so repeated taps slide from one row to the next.
        mFromY = toY;
    }

    //分类的点击事件
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
        if (mCateListAdapter != null) {
            mCateListAdapter.setSelectedPos(position);
        }

        // Targets the tapped row's vertical centre within the list; for example, top 120 and
        // height 60 give 150.
        int toY = view.getTop() + view.getHeight() / 2;
        doAnimation(toY);
	}
	
	@Override
	public void onClick(View v) {
	}

   
}
