/*
 * Backs a list of order lines held in a shared list of Pricemodel entries, where each row shows a
 * name, a cover image, a quantity and a line total, with plus and minus buttons that edit the
 * entry in place. After each accepted click the adapter sums allprive and number over the whole
 * list, stores the total in DataCenter and pushes it to KitchenActivity, OrderAvtivity and
 * FragmentListOne through their static accessors. Entries whose quantity reaches zero are removed
 * from the list, and the order screen is finished once the list is empty. The list is the
 * reference passed in, so those removals are seen by whoever shares it.
 */
package com.zc.tanchi1.view.shop;

import android.content.Context;
import android.graphics.Bitmap;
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

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.zc.tanchi1.DataCenter.DataCenter;
import com.zc.tanchi1.R;
import com.zc.tanchi1.emtity.Pricemodel;

import java.lang.ref.WeakReference;
import java.math.BigDecimal;
import java.util.List;

public class OrderAdapter extends BaseAdapter{
	private Context context;
	private List<Pricemodel> list;
	/**
	 * Totals shared by both click listeners; each click resets them to zero before re-summing, so
	 * they only hold the result of the latest click.
	 */
	double allprivce = 0.00;
	int allnum = 0;
	/**
	 * KitchenActivity.getInstance() is read once, when the adapter is built; the listeners below
	 * call getInstance() again instead of using this value.
	 */
	private WeakReference<KitchenActivity> weak = new WeakReference<KitchenActivity>(KitchenActivity.getInstance());

	private KitchenActivity kactivity = weak.get();

	DisplayImageOptions options;

	public OrderAdapter(Context context, List<Pricemodel> list) {
		this.context = context;
		this.list = list;

		// The caip drawable is shown while an image loads and when loading fails; images are
		// cached in memory and on disk and decoded as RGB_565, two bytes per pixel.
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.caip)
				.showImageOnFail(R.drawable.caip)
				.cacheInMemory(true).cacheOnDisk(true)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.build();
	}
	@Override
	public int getCount() {
		// A null list counts as zero rows, so the list view shows nothing instead of failing.
		return list==null || list.size()==0 ? 0 : list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0.
		return 0;
	}

	@Override
	public View getView(final int position, View contentview, ViewGroup parent) {
		final Holder holder;
		// Views are inflated once and their child lookups kept in the tag; recycled rows reuse
		// that holder, so the listeners and texts are set again on every call.
		if(contentview == null){
			holder = new Holder();
			contentview = LayoutInflater.from(context).inflate(R.layout.order_datil_item,null);
			
			holder.name = (TextView)contentview.findViewById(R.id.tv_dish_name);
			holder.tvprice = (TextView)contentview.findViewById(R.id.tv_dish_allprice);
			holder.num = (TextView)contentview.findViewById(R.id.tv_num);
			
			holder.tvcouname = (TextView)contentview.findViewById(R.id.couname);
			holder.tvcounum = (TextView)contentview.findViewById(R.id.counum);
			holder.tvsprice = (TextView)contentview.findViewById(R.id.tv_spprice);
			holder.ivjia = (ImageView)contentview.findViewById(R.id.btn_jia);
			holder.ivpic = (ImageView)contentview.findViewById(R.id.foodpic);
			holder.ivjian = (ImageView)contentview.findViewById(R.id.btn_jian);
			holder.recou = (RelativeLayout) contentview.findViewById(R.id.rel_cou);
			
			holder.llsprice = (LinearLayout) contentview.findViewById(R.id.ll_sprice);
			contentview.setTag(holder);
		}else{
			holder = (Holder)contentview.getTag();
		}
		final Pricemodel pricemodel = list.get(position);
		// Items whose quantity dropped to zero are removed; an empty order closes the screen
		if (pricemodel.getNumber() == 0) {
			list.remove(pricemodel);
			notifyDataSetChanged();
			OrderAvtivity.getInstance_2().getheight();
			if (list.size() == 0) {
				Toast.makeText(context, "请重新下单", 1000).show();
				OrderAvtivity.getInstance_2().finish();			
			}
		}
		
		holder.name.setText(pricemodel.getName());
		
		String merurl = pricemodel.getCover();

		ImageLoader.getInstance().displayImage(merurl, holder.ivpic, options);
		
		holder.ivjian.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				allprivce = 0.00;
				allnum = 0;
				// The quantity is read from the row's text, not from the model, so that text must
				// hold a plain integer or parseInt throws.
				int num = Integer.parseInt(holder.num.getText().toString());
				if (num > 0) {
					holder.num.setText(String.valueOf(num-1));
					// Building BigDecimals from Double.toString keeps the product exact, e.g. 3
					// times 2.1 gives 6.3 rather than the 6.300000000000001 of plain double math.
					holder.tvprice.setText(new BigDecimal(Double.toString(num-1)).multiply(new BigDecimal(Double.toString(pricemodel.getSunprice()))).doubleValue()+"");
					
					pricemodel.setNumber(num-1);			
					pricemodel.setAllprive(new BigDecimal(Double.toString(num-1)).multiply(new BigDecimal(Double.toString(pricemodel.getSunprice()))).doubleValue());
					pricemodel.setAllweight(new BigDecimal(Double.toString(num-1)).multiply(new BigDecimal(Double.toString(pricemodel.getWeight()))).doubleValue());

				    // Totals cover every entry, e.g. lines with allprive 6.3 and 4.0 and numbers 3
				    // and 2 give 10.3 and 5.
				    for (int i = 0; i < list.size(); i++) {
				    	allprivce += list.get(i).getAllprive();
				    	allnum += list.get(i).getNumber();
					}
				    DataCenter.getInstance().setAllprice(allprivce);
				    Log.d("price", allprivce+"");
				    DataCenter.getInstance().setIsp(true);
					
					OrderAvtivity.getInstance_2().setPriveText2(list.get(position).getSunprice());
					KitchenActivity.getInstance().setText(allprivce, allnum);
				}
			     // This check also runs when the shown quantity was already zero, so a stale zero
			     // entry is still removed; otherwise the popfalg flag is cleared before the
			     // fragment is refreshed.
			     if (pricemodel.getNumber() == 0) {
			    	 FragmentListOne.getInstance().init2();
					list.remove(pricemodel);
					notifyDataSetChanged();
					OrderAvtivity.getInstance_2().getheight();
						if (list.size() == 0) {
							Toast.makeText(context, "请重新下单", 1000).show();
							OrderAvtivity.getInstance_2().finish();			
						}
					}else {
						DataCenter.getInstance().setPopfalg(false);
						FragmentListOne.getInstance().init2();
					}
			}
	   });
		
     holder.ivjia.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				allprivce = 0.00;
				allnum = 0;
				int num = Integer.parseInt(holder.num.getText().toString());
				// getOverqty caps the quantity; with a cap of 5 and 5 shown, 6 exceeds it and only
				// the toast appears.
				if ((num+1) <= Integer.parseInt(pricemodel.getOverqty()+"")) {
					holder.num.setText(String.valueOf(num+1));
					holder.tvprice.setText(new BigDecimal(Double.toString(num+1)).multiply(new BigDecimal(Double.toString(pricemodel.getSunprice()))).doubleValue()+"");
					
					pricemodel.setNumber(num+1);
					pricemodel.setAllprive(new BigDecimal(Double.toString(num+1)).multiply(new BigDecimal(Double.toString(pricemodel.getSunprice()))).doubleValue());
					pricemodel.setAllweight(new BigDecimal(Double.toString(num+1)).multiply(new BigDecimal(Double.toString(pricemodel.getWeight()))).doubleValue());
				    for (int i = 0; i < list.size(); i++) {
				    	allprivce += list.get(i).getAllprive();
				    	allnum += list.get(i).getNumber();
					}
					DataCenter.getInstance().setAllprice(allprivce);
					DataCenter.getInstance().setIsp(true);
					OrderAvtivity.getInstance_2().setPriveText(list.get(position).getSunprice());
					KitchenActivity.getInstance().setText(allprivce, allnum);
					FragmentListOne.getInstance().init();
				} else {
					Toast.makeText(context, "没有足够数量", 1000).show();
				}
			}
		});
		
		// The texts are written from the model after the listeners are attached, so a recycled row
		// always shows the current entry, not the previous one.
		holder.num.setText(pricemodel.getNumber()+"");
		holder.tvprice.setText(new BigDecimal(Double.toString(pricemodel.getNumber())).multiply(new BigDecimal(Double.toString(pricemodel.getSunprice()))).doubleValue()+"");
		return contentview;
	}
	/**
	 * Holds the child views of one row, stored as the row view's tag.
	 */
	static class Holder{ 		
		TextView name;
		TextView tvprice;
		TextView tvcouname;
		TextView tvcounum;
		TextView tvsprice;
		TextView num;
		ImageView ivjia;
		ImageView ivpic;
		ImageView ivjian;
		LinearLayout llsprice;
		
		RelativeLayout recou;
	}
}
