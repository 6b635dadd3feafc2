package com.zc.tanchi1.DB;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Local database of the app: the cart table "food" of FoodDao and the cached phone contacts
 * "contact" of ContactDao.
 */
public class DBOpenHelper extends SQLiteOpenHelper {
	private static final String DB_NAME = "tanchi.db";
	private static final int VERSION = 1;

	public DBOpenHelper(Context context) {
		super(context, DB_NAME, null, VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("create table if not exists food (_id integer primary key autoincrement, foodid text, foodnum text)");
		db.execSQL("create table if not exists contact (_id integer primary key autoincrement, contactid text, contactname text, phonenumber text)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

}
