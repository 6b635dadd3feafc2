package com.zc.tanchi1.DB;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

/**
 * Database of the bank-card form: table "provinces" (_id, name), the province list of the
 * account's bank. Row order gives the 1-based province ids the server stores. The file is made on
 * the first open in the app's database folder; the caller closes what openDatabase returns.
 */
public class DBManager {
	public static final String DB_NAME = "provinces.db";

	private static final String[] PROVINCES = { "北京市", "天津市", "河北省", "山西省", "内蒙古自治区",
			"辽宁省", "吉林省", "黑龙江省", "上海市", "江苏省", "浙江省", "安徽省", "福建省", "江西省",
			"山东省", "河南省", "湖北省", "湖南省", "广东省", "广西壮族自治区", "海南省", "重庆市", "四川省",
			"贵州省", "云南省", "西藏自治区", "陕西省", "甘肃省", "青海省", "宁夏回族自治区",
			"新疆维吾尔自治区", "台湾省", "香港特别行政区", "澳门特别行政区" };

	private Context context;

	public DBManager(Context context) {
		this.context = context;
	}

	public SQLiteDatabase openDatabase() {
		SQLiteDatabase db = context.openOrCreateDatabase(DB_NAME, Context.MODE_PRIVATE, null);
		db.execSQL("create table if not exists provinces (_id integer primary key, name text)");
		Cursor cursor = db.rawQuery("select count(*) from provinces", null);
		cursor.moveToFirst();
		boolean empty = cursor.getInt(0) == 0;
		cursor.close();
		if (empty) {
			db.beginTransaction();
			try {
				for (int i = 0; i < PROVINCES.length; i++) {
					db.execSQL("insert into provinces (_id, name) values (?, ?)", new Object[] { i + 1, PROVINCES[i] });
				}
				db.setTransactionSuccessful();
			} finally {
				db.endTransaction();
			}
		}
		return db;
	}

}
