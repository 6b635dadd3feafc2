/*
 * Answers whether a named table exists in the database opened through SQLiteOpenHelper; onCreate
 * and onUpgrade do nothing, so opening the helper never changes the schema.
 */
package com.zc.tanchi1.tools;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Opens SaveToSdcard's database to ask whether a table exists; SaveToSdcard creates the tables
 * itself.
 */
public class SqliteTools extends SQLiteOpenHelper
{
	public SqliteTools(Context context, String name, SQLiteDatabase.CursorFactory factory, int version)
	{
		super(context, name, factory, version);
	}

	@Override
	public void onCreate(SQLiteDatabase db)
	{
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
	{
	}

	public boolean tabIsExist(String tabName)
	{
		Cursor cursor = getReadableDatabase().rawQuery(
				"SELECT count(*) FROM sqlite_master WHERE type = 'table' AND name = ?", new String[] { tabName });
		try
		{
			// A count(*) query without grouping returns one row, so the table exists exactly when
			// that count is above zero; the finally block closes the cursor even if reading it
			// throws.
			return cursor.moveToFirst() && cursor.getInt(0) > 0;
		}
		finally
		{
			cursor.close();
		}
	}
}
