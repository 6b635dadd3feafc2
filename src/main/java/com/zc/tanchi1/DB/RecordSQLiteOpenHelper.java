/*
 * Opens the private SQLite file record.db at schema version 1 and creates the records table, with
 * an auto-increment id and a name of up to 200 characters, when the file is first made.
 */
package com.zc.tanchi1.DB;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Search history of the circle search screen: table "records" (id, name).
 */
public class RecordSQLiteOpenHelper extends SQLiteOpenHelper {
	private static final String DB_NAME = "record.db";
	private static final int VERSION = 1;

	public RecordSQLiteOpenHelper(Context context) {
		super(context, DB_NAME, null, VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("create table records (id integer primary key autoincrement, name varchar(200))");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

}
