/*
 * Renders each Pricemodel as a dish row with picture, name, description, price, bought and
 * remaining counts, plus and minus buttons, and a marker. Each button click changes the row's own
 * model and copies the change into the dish list held by the DataCenter singleton. It then
 * recomputes the total price and item count from that whole list and hands them to DataCenter and
 * to KitchenActivity. The dish list is shared state, so other code reading DataCenter sees every
 * change made here, and the totals cover every dish in it, not only this adapter's rows.
 */
package com.zc.tanchi1.view.shop;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.zc.tanchi1.DataCenter.DataCenter;
import com.zc.tanchi1.R;
import com.zc.tanchi1.emtity.CarEmtiry;
import com.zc.tanchi1.emtity.Pricemodel;

import java.lang.ref.WeakReference;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class EatAdapter extends BaseAdapter {

	protected int allnum;
	
	private Context context;
	private List<Pricemodel> list;
	DisplayImageOptions options;
	int number;
	LinkedList<CarEmtiry> carlist;	
	/**
	 * Together with allnum, this is reset at the start of each click and rebuilt by summing every
	 * entry of the shared dish list, so the totals always match that list.
	 */
	double allprivce;
	private WeakReference<KitchenActivity> weak = new WeakReference<KitchenActivity>(KitchenActivity.getInstance());
	private KitchenActivity kactivity = weak.get();
	/**
	 * Captured once in the constructor; when DataCenter already holds a dish list this is that
	 * same list, so the membership check in the plus handler sees entries added elsewhere.
	 */
	List<Pricemodel> disinserList;

	
	public EatAdapter(Context context, List<Pricemodel> list) {
		this.context=context;
		this.list = list;
		// With no list yet, an empty one is used, and it only becomes shared once the first plus
		// click passes it to setDishList.
		if (DataCenter.getInstance().getDishList()!= null) {
			disinserList = DataCenter.getInstance().getDishList();
		}else {
			disinserList = new ArrayList<Pricemodel>();
		}
		carlist = new LinkedList<CarEmtiry>();
		this.options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.caip) // resource or drawable
				.showImageOnFail(R.drawable.caip) // resource or drawable
				.cacheInMemory(true)
				.cacheOnDisk(true)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.build();
	}
	
	@Override
	public int getCount() {
		return list != null && list.size() != 0 ? list.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final Holder holder;
		// Child views are looked up only for a newly inflated row; recycled rows reuse the Holder
		// kept in the tag, so every value below must be set again on each bind.
		if(convertView==null){
			holder = new Holder();
			convertView = LayoutInflater.from(context).inflate(R.layout.eat_item, null);
			holder.merlogo = (ImageView)convertView.findViewById(R.id.mer_logo);
			holder.ding = (ImageView)convertView.findViewById(R.id.ding);
			holder.merlogo = (ImageView)convertView.findViewById(R.id.mer_logo);
			holder.insercar = (ImageView)convertView.findViewById(R.id.inser_car);
			holder.tvprice = (TextView)convertView.findViewById(R.id.tv_price);
			holder.name = (TextView)convertView.findViewById(R.id.tv_sname);
			holder.discontent = (TextView)convertView.findViewById(R.id.dis_content);
			holder.tvbuy = (TextView)convertView.findViewById(R.id.tv_buyqty);
			holder.tvover = (TextView)convertView.findViewById(R.id.tv_overqty);
			holder.num = (TextView)convertView.findViewById(R.id.tv_num);
			holder.ivjia = (ImageView)convertView.findViewById(R.id.btn_jia);
			holder.ivjian = (ImageView)convertView.findViewById(R.id.btn_jian);
			convertView.setTag(holder);
		}else {
			holder = (Holder) convertView.getTag();
		}
		
		final Pricemodel pricemodel =list.get(position);
		String merurl = pricemodel.getCover();
		Log.d("merurl", merurl);
		holder.name.setText(pricemodel.getName());
		holder.discontent.setText(pricemodel.getContent());
		holder.tvprice.setText("¥"+pricemodel.getSunprice());
		holder.tvbuy.setText("已购买"+pricemodel.getBuyqty()+"份");
		holder.tvover.setText("剩余"+pricemodel.getOverqty() +"份");

		ImageLoader.getInstance().displayImage(merurl, holder.merlogo, this.options);
		// A count of 0 hides the count and the minus button, so a dish can only be reduced once
		// chosen; the text is still reset so a recycled row does not keep an old number.
		if (pricemodel.getNumber()==0) {
			holder.num.setVisibility(View.GONE); 
			holder.ivjian.setVisibility(View.GONE);
            holder.num.setText(String.valueOf(0));   
		}else {
			holder.num.setVisibility(View.VISIBLE); 
			holder.ivjian.setVisibility(View.VISIBLE);
			holder.num.setText(String.valueOf(pricemodel.getNumber())); 
		}
	
		Log.d("result", pricemodel.getIsstaple());
		//0代表否
		if (pricemodel.getIsstaple().equals("1")) {
			// Only the exact string "1" shows the ding marker; any other value hides it, which
			// also clears it on recycled rows.
			holder.ding.setVisibility(View.VISIBLE);
		}else {
			holder.ding.setVisibility(View.GONE);
		}
		holder.ivjian.setOnClickListener(new View.OnClickListener() {
	
			@Override
			public void onClick(View v) {
				allprivce = 0;
				allnum = 0;
				
				int num = Integer.parseInt(pricemodel.getNumber()+"");
				if (num>0) {
					holder.num.setText(String.valueOf(num-1));
					pricemodel.setNumber(num-1);
					
					// For example, count 3 at price 12.5 becomes count 2 with allprive 2 × 12.5 =
					// 25.0.
					pricemodel.setAllprive(Double.valueOf(String.valueOf((num-1)*(Double.parseDouble(String.valueOf(pricemodel.getSunprice()))))));
					for (int i = 0; i < DataCenter.getInstance().getDishList().size(); i++) {
						if (pricemodel.getId().equals(DataCenter.getInstance().getDishList().get(i).getId())) {
							Pricemodel pr = DataCenter.getInstance().getDishList().get(i);
							// Reaching 0 removes the entry, so dishes with no count never stay in
							// the shared list or in the totals.
							if (num-1 == 0) {
								DataCenter.getInstance().getDishList().remove(pr);
							}else {
								pr.setNumber(num -1);  //使得加减操作能够影响通用类的list
								pr.setAllprive(pr.getNumber()*pr.getSunprice());
								// Multiplying BigDecimals built from the decimal strings gives 3 ×
								// 0.1 = 0.3, where the plain double product would be
								// 0.30000000000000004.
								pr.setAllweight(new BigDecimal(Double.toString(pr.getNumber())).multiply(new BigDecimal(Double.toString(pr.getWeight()))).doubleValue());
							}
							break;
						}
					}
			        for (int i = 0; i < DataCenter.getInstance().getDishList().size(); i++) {
			        	allprivce += DataCenter.getInstance().getDishList().get(i).getAllprive();
			        	allnum += DataCenter.getInstance().getDishList().get(i).getNumber();
					}
					DataCenter.getInstance().setAllprice(allprivce);
					KitchenActivity.getInstance().setText(allprivce,allnum);		
				}
				// Also runs when the count was already 0, so the count and minus button are hidden
				// in that case too.
				if (pricemodel.getNumber()==0) {
					holder.num.setVisibility(View.GONE); 
					holder.ivjian.setVisibility(View.GONE);
				} 			
			}
		});
		
		holder.ivjia.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				allprivce = 0;
				allnum = 0;
				holder.num.setVisibility(View.VISIBLE); 
				holder.ivjian.setVisibility(View.VISIBLE);
				int num = Integer.parseInt(pricemodel.getNumber()+"");
				// The new count may not exceed overqty: with overqty 5 and count 5, 6 > 5, so only
				// the toast is shown and nothing changes.
				if (num+1 <= Integer.parseInt(pricemodel.getOverqty()+"")) {
					holder.num.setText(String.valueOf(num+1));
					pricemodel.setNumber(num+1);
					pricemodel.setAllprive(Double.valueOf(String.valueOf((num+1)*(Double.parseDouble(String.valueOf(pricemodel.getSunprice()))))));
					pricemodel.setAllweight(new BigDecimal(Double.toString(num +1)).multiply(new BigDecimal(Double.toString(pricemodel.getWeight()))).doubleValue());
					//需要加入购物车暂存
					boolean isordered = false; //跟判断订单短暂存储有关
					// Membership is decided by id in the list captured at construction, not by
					// object identity.
					for (int i2 = 0; i2 < disinserList.size(); i2++) {
						if (pricemodel.getId().equals(disinserList.get(i2).getId())) {
							isordered = true;
							break;
						}
					}
					// The stored entry may be a different object from this row's model, so its
					// number, price and weight are set on it separately.
					if (isordered) {//查询
						for (int i = 0; i < DataCenter.getInstance().getDishList().size(); i++) {
							if (pricemodel.getId().equals(DataCenter.getInstance().getDishList().get(i).getId())) {
								Pricemodel pr = DataCenter.getInstance().getDishList().get(i);//找到同类
								pr.setNumber(num+1);
								pr.setAllprive(pr.getNumber()*pr.getSunprice());
								pr.setAllweight(new BigDecimal(Double.toString(pr.getNumber())).multiply(new BigDecimal(Double.toString(pr.getWeight()))).doubleValue()); 
								break;
							}
						}	
					}else {
						// On first pick the row's own model is stored, so later clicks on this row
						// change the shared entry directly.
						disinserList.add(pricemodel);
						DataCenter.getInstance().setDishList(disinserList);
					}
			        for (int i = 0; i < DataCenter.getInstance().getDishList().size(); i++) {
			        	allprivce += DataCenter.getInstance().getDishList().get(i).getAllprive();
			        	allnum += DataCenter.getInstance().getDishList().get(i).getNumber();
					}
			        DataCenter.getInstance().setAllprice(allprivce);
			        Log.d("price", allprivce+"");
			        KitchenActivity.getInstance().setText(allprivce,allnum);
			        
				} else {
					Toast.makeText(context, "没有足够数量", Toast.LENGTH_SHORT).show();
				}			
			}
		});
		
		return convertView;
	}
	
	static class Holder
	{
		TextView tvprice,name,discontent,tvbuy,tvover,num,tvdistance;
		ImageView merlogo,ivjia,ivjian,ding,head,insercar;
		GridView gd;
	}


}
