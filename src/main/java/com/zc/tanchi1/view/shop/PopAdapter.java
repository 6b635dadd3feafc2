/*
 * Binds cart lines (Pricemodel) into popup rows with plus and minus buttons. Each click changes
 * the line's number, recomputes the line total with BigDecimal, then sums the totals and counts of
 * all lines into DataCenter's allprice and KitchenActivity's text. The adapter reaches
 * KitchenActivity and FragmentListOne through their static getInstance methods to refresh them. A
 * line whose number reaches 0 is removed from the list, and the popup is dismissed through
 * popDismiss once the list is empty. Plus is capped at the line's overqty.
 */
package com.zc.tanchi1.view.shop;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.zc.tanchi1.DataCenter.DataCenter;
import com.zc.tanchi1.R;
import com.zc.tanchi1.emtity.CarEmtiry;
import com.zc.tanchi1.emtity.Pricemodel;

import java.lang.ref.WeakReference;
import java.math.BigDecimal;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class PopAdapter extends BaseAdapter {

	/**
	 * Reset to 0 at the start of every click and rebuilt by summing all lines, so no total carries
	 * over from one click to the next.
	 */
	double allprivce=0;
	int allnum=0;
	Map<String, Object> carmap;
	CarEmtiry carEmtiry=new CarEmtiry();
	LinkedList<CarEmtiry> carlist;
	private WeakReference<KitchenActivity> weak =new WeakReference<KitchenActivity>(KitchenActivity.getInstance());
	private KitchenActivity kactivity=weak.get();
	private Context context;
	/**
	 * Holds the caller's list itself, not a copy, so removals made here also change the caller's
	 * list.
	 */
	private List<Pricemodel> list;
	
	public PopAdapter(Context context,List<Pricemodel> list){
		this.context=context;
		this.list=list;
		carlist=new LinkedList<CarEmtiry>();
	}
	
	@Override
	public int getCount() {
		return (list==null||list.size()==0)?0:list.size();
	}

	@Override
	public Object getItem(int arg0) {
		
		return list.get(arg0);
	}

	@Override
	public long getItemId(int arg0) {
		
		return 0;
	}

	@Override
	public View getView(int arg0, View contentview, ViewGroup arg2) {
		Holder holder=null;
		if (contentview==null) {
			holder=new Holder();
			contentview=LayoutInflater.from(context).inflate(R.layout.pop_item, null);
			holder.name=(TextView)contentview.findViewById(R.id.tv_dish_name);
			holder.tvprice=(TextView)contentview.findViewById(R.id.tv_dish_allprice);
			holder.num=(TextView)contentview.findViewById(R.id.tv_num);
			holder.ivjia=(ImageView)contentview.findViewById(R.id.btn_jia);
			holder.ivjian=(ImageView)contentview.findViewById(R.id.btn_jian);
			contentview.setTag(holder);
		}else {
			holder=(Holder)contentview.getTag();
		}
		final Pricemodel pricemodel=list.get(arg0);
		
		// A line already at 0 when drawn is removed and the popup closes if nothing is left; the
		// row is still bound and returned for this pass.
		if (pricemodel.getNumber()==0) {
			list.remove(pricemodel);
			this.notifyDataSetChanged();
			if (list.size()==0) {
				KitchenActivity.getInstance().popDismiss();
			}
		}
		holder.name.setText(pricemodel.getName());
		carmap=new HashMap<String, Object>();
		// The anonymous listeners can only capture a final local, so the holder is copied here.
		final Holder holder1=holder;
		holder.ivjian.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				allprivce=0;
				allnum=0;
				// The count is read back from the row's text, which getView filled from getNumber,
				// so the text and the model have to agree.
				int num=Integer.parseInt(holder1.num.getText().toString());
				if (num>0) {
					holder1.num.setText(String.valueOf(num-1));
					// Building the BigDecimals from Double.toString keeps the decimal values:
					// going from 4 to 3 at price 2.1 shows 6.3, whereas a plain double product
					// gives 6.300000000000001.
					holder1.tvprice.setText(new BigDecimal(Double.toString(num-1)).multiply(new BigDecimal(Double.toString(pricemodel.getSunprice()))).doubleValue()+"");
					pricemodel.setNumber(num-1);
					pricemodel.setAllprive(new BigDecimal(Double.toString(num-1)).multiply(new BigDecimal(Double.toString(pricemodel.getSunprice()))).doubleValue());
					for(int i=0;i<list.size();i++){
						allprivce+=list.get(i).getAllprive();
					allnum+=list.get(i).getNumber();
					}
					DataCenter.getInstance().setAllprice(allprivce);
					KitchenActivity.getInstance().setText(allprivce,allnum);
					// At 0, FragmentListOne is refreshed before the line is removed; otherwise
					// popfalg is set true before the same refresh.
					if (pricemodel.getNumber()==0) {
						FragmentListOne.getInstance().init2();
						list.remove(pricemodel);
						PopAdapter.this.notifyDataSetChanged();
						
						if (list.size()==0) {
							KitchenActivity.getInstance().popDismiss();
						}
						}else {
							DataCenter.getInstance().setPopfalg(true);
							FragmentListOne.getInstance().init2();
						}
				}
			
			}
		});
		holder.ivjia.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				allprivce=0;
				allnum=0;
				int num=Integer.parseInt(holder1.num.getText().toString());
				// The overqty value is parsed from its string form. Plus is allowed while num + 1
				// ≤ overqty; for example, with overqty 5 and 5 shown, the toast appears and
				// nothing changes.
				if (!(num+1>Integer.parseInt(pricemodel.getOverqty()+""))) {
					
				
				holder1.num.setText(String.valueOf(num+1));
				holder1.tvprice.setText(new BigDecimal(Double.toString(num+1)).multiply(new BigDecimal(Double.toString(pricemodel.getSunprice()))).doubleValue()+"");
				pricemodel.setNumber(num+1);
				
				pricemodel.setAllprive(new BigDecimal(Double.toString(num+1)).multiply(new BigDecimal(Double.toString(pricemodel.getSunprice()))).doubleValue());
				for(int i=0;i<list.size();i++){
				allprivce+=list.get(i).getAllprive();
					allnum+=list.get(i).getNumber();
				}
				DataCenter.getInstance().setAllprice(allprivce);
				KitchenActivity.getInstance().setText(allprivce,allnum);
				// Plus refreshes FragmentListOne with init(), while minus uses init2().
				FragmentListOne.getInstance().init();
				}else {
					
				
					Toast.makeText(context, "没有足够数量", 1000).show();
				}
			}
		});
		// When isNum is true, the price field shows the unit price sunprice instead of number ×
		// price.
		if (DataCenter.getInstance().isNum()) {
		
			holder.num.setText(String.valueOf(pricemodel.getNumber()));
			holder.tvprice.setText(String.valueOf(pricemodel.getSunprice()));
		}else {
			holder.num.setText(String.valueOf(pricemodel.getNumber()));
			
			holder.tvprice.setText(new BigDecimal(Double.toString(pricemodel.getNumber())).multiply(new BigDecimal(Double.toString(pricemodel.getSunprice()))).doubleValue()+"");
		}
		return contentview;
	}
	static class Holder{
		TextView tvprice;
		TextView num;
		TextView name;
		ImageView ivjia,ivjian;
	}

}
