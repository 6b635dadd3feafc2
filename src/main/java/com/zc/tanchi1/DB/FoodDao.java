/*
 * Keeps foodid/foodnum pairs, as CarEmtiry objects, in a SQLite table named food, reached through
 * one lazily created shared instance. Each operation opens a writable database through the helper
 * when isOpening is false, runs its query or change, then closes the database and clears the flag.
 * isExist does not close, so the next call reuses its open handle. The static context field is
 * only stored and returned; the helper uses the Context from DataCenter.
 */
package com.zc.tanchi1.DB;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.zc.tanchi1.DataCenter.DataCenter;
import com.zc.tanchi1.emtity.CarEmtiry;

import java.util.Vector;

public class FoodDao {
	private DBOpenHelper mHelper;
	private static FoodDao instance;
	private SQLiteDatabase db;
	private static Context context;
	/**
	 * Tells whether db holds an open handle; methods open only when it is false and reset it after
	 * closing.
	 */
	private boolean isOpening = false; //判断是否连接到数据库	
	
	private FoodDao(Context context){
		mHelper = new DBOpenHelper(context);
	}
	public static FoodDao getInstance(){
		if(instance==null){
			// The first call fixes the Context the helper is built with; later calls return this
			// same instance.
			instance = new FoodDao(DataCenter.getInstance().getAc());
		}
		return instance;
	}
	/**
	 * 获得所有数据库中的food记录
	 * @return 返回所有food的数组，没有记录时返回null
	 */
	public Vector<CarEmtiry> getAllFood(){
		// Stays null when the table has no rows, so callers get null rather than an empty Vector.
		Vector<CarEmtiry> foods = null;
		if(!isOpening){
			db = mHelper.getWritableDatabase();
			isOpening = true;
		}		
		Cursor cursor = db.rawQuery("select * from food", null);
		if(cursor!=null && cursor.getCount()>0){
			foods  = new Vector<CarEmtiry>();
			while(cursor.moveToNext()){
				CarEmtiry ce = new CarEmtiry();
				ce.setFoodid(cursor.getString(cursor.getColumnIndex("foodid")));
				ce.setFoodnum(cursor.getString(cursor.getColumnIndex("foodnum")));					
				foods.add(ce);
			}
		}
		if(cursor!=null)
			cursor.close();
		db.close();
		isOpening = false;
		return foods;
	}
	/**
	 * 添加一条food到数据库中
	 * @param ce 添加的food
	 * @return 已存在时为0，添加失败为-1，否则为新行的row id
	 */
	public long addOneFood(CarEmtiry ce){
		if(!isOpening){
			db = mHelper.getWritableDatabase();
			isOpening = true;
		}
		// Looks for an existing row with this foodid; if one is found nothing is inserted and 0 is
		// returned.
		Cursor cursor = db.rawQuery("select * from food where foodid = ?", new String[]{String.valueOf(ce.getFoodid())});
		if (cursor==null || cursor.getCount()<=0) {
			if(cursor!=null)
				cursor.close();
			ContentValues values = new ContentValues();
			values.put("foodid", ce.getFoodid());
			values.put("foodnum", ce.getFoodnum());
			// insert gives the new row id, or -1 if the insert fails.
			long index = db.insert("food", null, values);
			db.close();
			isOpening = false;
			return index;
		}
		else {
			cursor.close();
			db.close();
			isOpening = false;
			return 0;
		}
	}
	/**
	 * 从数据库中删除一条food记录
	 * @param ce 待被删除的food
	 */
	public void deleteOneFood(CarEmtiry ce){
		if(!isOpening){
			db = mHelper.getWritableDatabase();
			isOpening = true;
		}
		String sql = "delete from food where foodid = ?";
		db.execSQL(sql, new Object[]{ce.getFoodid()});
		db.close();
		isOpening = false;
	}

	/**
	 * 修改food表中指定行的foodnum
	 * @param ce 提供新foodnum的food
	 * @param _id 数据表中的row id
	 * @return 受影响的行数
	 */
	public long updateCarEmtiry(CarEmtiry ce,int _id){
		ContentValues values = new ContentValues();
		if(!isOpening){
			db = mHelper.getWritableDatabase();
			isOpening = true;
		}		
		values.put("foodnum", ce.getFoodnum());
		// Matches on the _id column and returns the number of updated rows, 0 when no row has that
		// _id.
		long count = db.update("food", values, "_id =" + _id, null);
		db.close();
		isOpening = false;
		return count;
	}
	/**
	 * 判断给定的信息是否已经在数据库中存在
	 * @param ce 待判断的food
	 * @return 存在的话为true，否则为false
	 */
	public boolean isExist(CarEmtiry ce){
		if(!isOpening){
			db = mHelper.getWritableDatabase();
			isOpening = true;
		}		
		Cursor cursor = db.rawQuery("select * from food where foodid = ?", new String[]{String.valueOf(ce.getFoodid())});
		if(cursor==null)
			return false;
		// The database stays open and isOpening stays true, so the next method reuses this handle
		// and closes it.
		boolean exist = cursor.getCount()>0;
		cursor.close();
		return exist;
	}
	
	/**
	 * 获得保存的Context
	 * @return 保存的Context
	 */
	public Context getContext(){
		return context;
	}
	/**
	 * 设置保存的Context
	 * @param context 函数调用层传递过来的Context
	 */
	public void setContext(Context context){
		// Sets a static field, so every caller sees the last value stored.
		FoodDao.context = context;
	}
	/**
	 * 删除数据库food表中所有数据
	 */
	public void deleteAll(){
		if(!isOpening){
			db = mHelper.getWritableDatabase();
			isOpening = true;
		}
		String sql = "DELETE FROM food;";
		db.execSQL(sql);
		db.close();
		isOpening = false;
	}

}
