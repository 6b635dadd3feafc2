/*
 * Popup with three fixed text entries (chichi, praise, comment), placed just left of an anchor
 * view and vertically centred on it. Callers add ActionItems, set a listener, and then call show.
 * show takes the titles from the item list, and each tap dismisses the popup and passes the item
 * at a fixed index to the listener. show needs at least one item, and a tap needs a listener and
 * an item at the index it reads. cleanOneAction hides the first entry and rebinds the other two
 * entries to items 0 and 1.
 */
package com.zc.tanchi1.widgets;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.zc.tanchi1.R;

import java.util.ArrayList;

/**
 * 弹出Title ActionItem列表弹窗
 */
public class TitlePopup extends PopupWindow {

	private Context mContext;
	//列表弹窗的间隔
	protected final int LIST_PADDING = 10;
	
	//实例化一个矩形
	private Rect mRect = new Rect();
	
	//保存位置的数组
	private final int[] mLocation = new int[2];
	
	//判断式否需要添加或更新列表子类项
	private boolean mIsDirty;
	
	//单击Item监听器
	private OnItemOnClickListener mItemOnClickListener; 
	
	//定义列表对象
	private ArrayList<ActionItem> mActionItems = new ArrayList<ActionItem>(); 
	
	private static final String TAG = TitlePopup.class.getSimpleName();
	
	private TextView priase;
	
	private TextView comment;
	
	private TextView chichi;
	
	/**
	 * 构造器
	 * @param context
	 * @param width
	 * @param height
	 */
	public TitlePopup(Context context, int width, int height) {
		//设置可以获得焦点
		this.setFocusable(true);
		//设置弹窗内可点击
		this.setTouchable(true);
		//设置弹窗外可点击
		this.setOutsideTouchable(true);
		
		this.mContext = context;
		
		//设置弹窗的宽度和高度
		this.setWidth(width);
		this.setHeight(height);
		
		// A background drawable is set because, together with setOutsideTouchable, it lets a touch
		// outside the popup dismiss it.
		this.setBackgroundDrawable(new BitmapDrawable());
		
		View view=LayoutInflater.from(mContext).inflate(R.layout.popup,null);
		
        this.setContentView(view);
        
        // The view has not been laid out yet, so both logged sizes are 0 at this point.
        Log.i(TAG," -> "+ view.getHeight()+"    "+view.getWidth());
      
        priase=(TextView) view.findViewById(R.id.popu_praise);
        
        comment=(TextView)view.findViewById(R.id.popu_comment);
        
        chichi=(TextView)view.findViewById(R.id.chichi);
        
        priase.setOnClickListener(onclick);
        
        comment.setOnClickListener(onclick);
        
        chichi.setOnClickListener(onclick);
        
	}
	
	/**
	 * Single handler for all three entries. It dismisses the popup first, then maps the view id to
	 * a fixed index: chichi 0, praise 1, comment 2. A tap on comment therefore needs at least
	 * three items.
	 */
	View.OnClickListener onclick=new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			TitlePopup.this.dismiss();
			
			switch (v.getId()) {
			case R.id.chichi:
				mItemOnClickListener.onItemClick(mActionItems.get(0), 0);
				break;
			case R.id.popu_praise:
				mItemOnClickListener.onItemClick(mActionItems.get(1), 1);
				break;
			case R.id.popu_comment:
				mItemOnClickListener.onItemClick(mActionItems.get(2), 2);
				break;
			default:
				break;
			}
		}
	};
	
	public TitlePopup(Context context) {
		
		this(context, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
	}
	
	/**
	 * 显示弹窗列表界面
	 */
	public void show(View anchor) {
		//获取当前View在屏幕的坐标
		anchor.getLocationOnScreen(mLocation);
		
		//设置矩形的四个边
		mRect.set(mLocation[0], mLocation[1], mLocation[0] + anchor.getWidth(), mLocation[1] + anchor.getHeight());
		
		
		// chichi always shows item 0. praise shows item 1 only when there are exactly three items;
		// otherwise it repeats item 0's title.
		chichi.setText(mActionItems.get(0).mTitle);
		if(mActionItems.size()==3){
		  priase.setText(mActionItems.get(1).mTitle);
		}
		else{
			priase.setText(mActionItems.get(0).mTitle);
			
		}
		Log.i(TAG , "this.height ->  "+this.getHeight()); 
		Log.i(TAG,"height ->  "+ anchor.getHeight());
		Log.i(TAG,"this.width -> "+this.getWidth());
		Log.i(TAG,"mLocation[1] -> "+mLocation[1]);
		// Example with width 200, height 60, and an anchor at (500, 300) that is 40 tall: x = 500
		// - 200 - 10 = 290 and y = 300 - (60 - 40) / 2 = 290. The popup's right edge then sits 10
		// px left of the anchor, and both centres are at 320.
		this.showAtLocation(anchor, Gravity.NO_GRAVITY, mLocation[0] - getWidth() - LIST_PADDING,mLocation[1]- (getHeight()-anchor.getHeight()) / 2);
	}
	
	/**
	 * 添加动作项
	 * @param actionItem
	 */
	public void addAction(ActionItem actionItem) {
		// Null items are skipped, so indexes count only non-null items, in the order they were
		// added.
		if(actionItem != null) {
			mActionItems.add(actionItem);
			mIsDirty = true;
		}
	}
	
	/**
	 * 清理数据
	 */
	public void cleanAction() {
		if(!mActionItems.isEmpty()) {
			mActionItems.clear();
			mIsDirty = true;
		}
	}
	
	
	//隐藏第一项，并把剩下两项的点击对应到前两个动作
	public void cleanOneAction(ActionItem actionItem) {
		// Once chichi is hidden, praise and comment are the visible entries. Their listeners are
		// replaced to report items 0 and 1 instead of 1 and 2. The argument is only checked
		// against null and is not otherwise used.
		if(actionItem != null) {
			chichi.setVisibility(View.GONE);
			mIsDirty = true;
			priase.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					TitlePopup.this.dismiss();
			        mItemOnClickListener.onItemClick(mActionItems.get(0), 0);
					
				}
			});
			comment.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					TitlePopup.this.dismiss();
			        mItemOnClickListener.onItemClick(mActionItems.get(1), 1);
					
				}
			});
			
		}
	}
	
	/**
	 * 根据位置得到对应的动作项目
	 * @param position
	 * @return
	 */
	public ActionItem getAction(int position) {
		// Returns null instead of throwing for an index outside 0..size-1, for example -1, or 3
		// when there are three items.
		if (position < 0 || position >= mActionItems.size()) return null;
		return mActionItems.get(position);
	}
	
	/**
	 * 设置监听事件
	 * @param onItemOnClickListener
	 */
	public void setItemOnClickListener(OnItemOnClickListener onItemOnClickListener) {
		// Only one listener is held; setting a new one replaces the previous one.
		this.mItemOnClickListener = onItemOnClickListener;
	}
	
	/**
	 * 动作项单击监听器
	 */
	public interface OnItemOnClickListener {
		/**
		 * Receives the tapped ActionItem and the index it was read from.
		 */
		public void onItemClick(ActionItem item, int position);
	}

}
