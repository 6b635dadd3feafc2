/*
 * Binds a list of Pricemodel dishes to rows where the user picks portions with plus and minus
 * buttons, limited by each dish's remaining stock. A click updates the row's model and the
 * matching entry in the DataCenter dish list, adding the dish on first pick and removing it when
 * its count falls to 0. Afterwards the price and count totals are summed over the whole shared
 * list, stored through DataCenter.setAllprice and shown through KitchenActivity.setText. Because
 * the list lives in the DataCenter singleton, changes made here are visible to any other code
 * using it.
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

public class EatAdapter1 extends BaseAdapter {

	protected int allnum;
	
	private Context context;
	private List<Pricemodel> list;
	DisplayImageOptions options;
	int number;
	LinkedList<CarEmtiry> carlist;	
	/**
	 * Reset to 0 at the start of each click, then rebuilt with allnum from every entry of the
	 * shared list rather than adjusted step by step.
	 */
	double allprivce;
	private WeakReference<KitchenActivity> weak = new WeakReference<KitchenActivity>(KitchenActivity.getInstance());
	private KitchenActivity kactivity = weak.get();
	/**
	 * Aliases the DataCenter dish list when one exists at construction time; otherwise it is a
	 * private empty list until the plus handler publishes it.
	 */
	List<Pricemodel> disinserList;

	
	public EatAdapter1(Context context, List<Pricemodel> list) {
		this.context=context;
		this.list = list;
		if (DataCenter.getInstance().getDishList()!= null) {
			disinserList = DataCenter.getInstance().getDishList();
		}else {
			disinserList = new ArrayList<Pricemodel>();
		}
		carlist = new LinkedList<CarEmtiry>();
		// The placeholder image covers both loading and failure; RGB_565 uses 2 bytes per pixel
		// instead of 4 by dropping alpha.
		this.options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.caipin) // resource or drawable
				.showImageOnFail(R.drawable.caipin) // resource or drawable
				.cacheInMemory(true)
				.cacheOnDisk(true)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.build();
	}
	
	@Override
	public int getCount() {
		// A null list is treated as empty, so the view shows no rows.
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
		// New rows are inflated and their children cached in a Holder on the tag; recycled rows
		// take the Holder back, so each bind must overwrite all shown values.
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
		
		final Pricemodel pricemodel = list.get(position);
		String merurl = pricemodel.getCover();
		Log.d("merurl", merurl);
		holder.name.setText(pricemodel.getName());
		holder.discontent.setText(pricemodel.getContent());
		holder.tvprice.setText("¥"+pricemodel.getSunprice());
		holder.tvbuy.setText("已购买"+pricemodel.getBuyqty()+"份");
		holder.tvover.setText("剩余"+pricemodel.getOverqty() +"份");

		ImageLoader.getInstance().displayImage(merurl, holder.merlogo, this.options);
		// Hiding the count and minus button at 0 means a dish cannot be reduced below zero from
		// the screen; the text is reset as well so a recycled row shows no stale number.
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
			// The marker shows only for isstaple exactly "1" and is hidden otherwise, clearing it
			// on reused rows.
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
					
					// Worked case: count 4 at price 8.0 drops to 3, giving allprive 3 × 8.0 =
					// 24.0.
					pricemodel.setAllprive(Double.valueOf(String.valueOf((num-1)*(Double.parseDouble(String.valueOf(pricemodel.getSunprice()))))));
					for (int i = 0; i < DataCenter.getInstance().getDishList().size(); i++) {
						if (pricemodel.getId().equals(DataCenter.getInstance().getDishList().get(i).getId())) {
							Pricemodel pr = DataCenter.getInstance().getDishList().get(i);
							// At 0 the entry leaves the shared list, so it no longer adds to the
							// totals.
							if (num-1 == 0) {
								DataCenter.getInstance().getDishList().remove(pr);
							}else {
								pr.setNumber(num -1);  //使得加减操作能够影响通用类的list
								pr.setAllprive(pr.getNumber()*pr.getSunprice());
								// BigDecimal is built from Double.toString values so that a
								// product such as 3 × 0.1 comes out as 0.3 rather than carrying a
								// binary rounding tail.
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
				// Stock cap: the new count must be at most overqty, so with overqty 2 and count 2
				// the request for 3 is refused and a toast is shown.
				if (num+1 <= Integer.parseInt(pricemodel.getOverqty()+"")) {
					holder.num.setText(String.valueOf(num+1));
					pricemodel.setNumber(num+1);
					pricemodel.setAllprive(Double.valueOf(String.valueOf((num+1)*(Double.parseDouble(String.valueOf(pricemodel.getSunprice()))))));
					pricemodel.setAllweight(new BigDecimal(Double.toString(num +1)).multiply(new BigDecimal(Double.toString(pricemodel.getWeight()))).doubleValue());
					//需要加入购物车暂存
					boolean isordered = false; //跟判断订单短暂存储有关
					// Matches by id against the list captured in the constructor, not by object
					// identity.
					for (int i2 = 0; i2 < disinserList.size(); i2++) {
						if (pricemodel.getId().equals(disinserList.get(i2).getId())) {
							isordered = true;
							break;
						}
					}
					// An entry already in the shared list can be a separate object from this row's
					// model, so its own number, price and weight are rewritten.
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
						// First pick stores this row's model object itself and publishes the list
						// to DataCenter, so later clicks on this row change the shared entry
						// directly.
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
					Toast.makeText(context, "没有足够数量", 1000).show();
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
