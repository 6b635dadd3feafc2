/*
 * Stores the logged-in user's fields from UserInstance as one row in the USER table of a SQLite
 * database, and loads them back into UserInstance. write_to_database() drops and recreates the
 * table on each call, so after a successful write it holds exactly one row, and
 * read_from_database() copies the first row. Both return early when the external storage state
 * equals MEDIA_UNMOUNTED, and the database itself is opened through Context.openOrCreateDatabase.
 * SqliteTools is used only to check whether the table exists. Both methods are static
 * synchronized, so a write and a read never run at the same time.
 */
package com.zc.tanchi1.tools;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;

import java.util.ArrayList;

public class SaveToSdcard 
{
	/**
	 * The same name is passed to openOrCreateDatabase and SqliteTools so that both refer to one
	 * database file.
	 */
	private static final String DATABASENAME = "shangyechen.db";
	private static final int DATABASE_VERSION = 1;
	/**
	 * TABLENAMES[i] and CREATETABLE[i] belong together: the column list at the same index is
	 * appended to "CREATE TABLE " plus the name.
	 */
	private static final String[] TABLENAMES 
		= {
			"USER"
		};
	/**
	 * 23 columns in this order. The INSERT's placeholders and value array follow the same order,
	 * and read_from_database() looks columns up by these names, including double-underscore ones
	 * such as photo__mob.
	 */
	private static final String[] CREATETABLE
		= {
			"(user_id VARCHAR, user_name VARCHAR,email VARCHAR,gender VARCHAR,photo__mob VARCHAR,reg__time VARCHAR,last__login VARCHAR,logins VARCHAR,ugrade VARCHAR,feed__config VARCHAR,passwd VARCHAR,state VARCHAR,portrait VARCHAR,real_name VARCHAR,session_mid VARCHAR,session_mtoken VARCHAR,birth VARCHAR,nick_name VARCHAR,sign VARCHAR,vocation VARCHAR,isseller VARCHAR,sellstatus VARCHAR,shopid VARCHAR)"
		};
	/**
	 * A new instance is made on every read or write, and each call closes it after the existence
	 * check.
	 */
	static SqliteTools sqlitetools;
	/**
	 * Takes a context but keeps nothing; all the work is done in the static methods.
	 */
	public SaveToSdcard(Context context)
	{

	}

	/**
	 * tableIndex selects the table. With one table, index 1 returns false and index 2 or more returns
	 * true. The row always comes from UserInstance, never from list_value.
	 */
	public synchronized static boolean write_to_database(Activity ac, ArrayList list_value, int tableIndex)
	{
		if(tableIndex>=TABLENAMES.length)
			if(tableIndex>1)
				return true;
			else
				return false;
		//没插入SD卡
		if(Environment.getExternalStorageState().equals(
                Environment.MEDIA_UNMOUNTED))
		{
			return false;
		}
		SQLiteDatabase db = null;
		
		try
		{
			// MODE_PRIVATE makes the file accessible only to this app.
			db = ac.openOrCreateDatabase(DATABASENAME, Context.MODE_PRIVATE, null);
			sqlitetools = new SqliteTools(ac, DATABASENAME, null, DATABASE_VERSION);
			// An existing table is emptied and dropped, because a plain CREATE TABLE fails in
			// SQLite when the table already exists. This also removes the old row.
			if(sqlitetools.tabIsExist(TABLENAMES[tableIndex]))
			{
				db.delete(TABLENAMES[tableIndex], null, null);
				String sql = "DROP TABLE  "+TABLENAMES[tableIndex]+";";
				db.execSQL(sql);
			}
			db.execSQL("CREATE TABLE "+ TABLENAMES[tableIndex] +CREATETABLE[tableIndex]);
			// The helper is needed only for tabIsExist, so it is closed before the insert while db
			// stays open.
			sqlitetools.close();
			System.out.println("count="+tableIndex);
			// If the insert throws, setTransactionSuccessful is skipped and the endTransaction in
			// the catch rolls the insert back.
			db.beginTransaction(); // 开始事务
			// Null UserInstance fields are bound as SQL NULL.
			db.execSQL("INSERT INTO "+ TABLENAMES[tableIndex] +" VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)",  
					new Object[] { 
				UserInstance.user_id, UserInstance.user_name, UserInstance.email, UserInstance.gender, UserInstance.photo_mob, UserInstance.reg_time, UserInstance.last_login, UserInstance.logins, UserInstance.ugrade, UserInstance.feed_config, UserInstance.passwd, UserInstance.state,
				UserInstance.portrait, UserInstance.real_name, UserInstance.session_mid, UserInstance.session_mtoken, UserInstance.birth, UserInstance.nick_name, UserInstance.sign, UserInstance.vocation, UserInstance.isseller, UserInstance.sellstatus, UserInstance.shopid
		});
			db.setTransactionSuccessful(); // 设置事务的成功标志
			db.endTransaction(); // 结束事务处理
			db.close();
		}
		catch(Exception e)
		{
			if(db!=null)
			{
				db.endTransaction();
				db.close();
			}
			e.printStackTrace();
			// A failure while opening, dropping, creating or inserting lands here and yields
			// false.
			return false;
		}
		db.close();
		return true;
	}

	/**
	 * Always returns null. Its effect is filling the UserInstance fields from the stored row.
	 * Nothing is filled when tableIndex is out of range, storage is unmounted or the table is missing.
	 */
	public synchronized static ArrayList read_from_database(Activity ac, int tableIndex)
	{
		//超出数量或没插卡返回null
		if(tableIndex>=TABLENAMES.length || Environment.getExternalStorageState().equals(
                Environment.MEDIA_UNMOUNTED))
			return null;
		
		try
		{
			SQLiteDatabase db = ac.openOrCreateDatabase(DATABASENAME, Context.MODE_PRIVATE, null);
			sqlitetools = new SqliteTools(ac, DATABASENAME, null, DATABASE_VERSION);
    		if(!sqlitetools.tabIsExist(TABLENAMES[tableIndex]))
    		{
    			System.out.println("table "+TABLENAMES[tableIndex]+" is not exist");
    			sqlitetools.close();
    			db.close();
    			return null;
    		}
    		else
    			sqlitetools.close();
			// Selects all rows but uses only the first. moveToFirst() puts the cursor there, and
			// its boolean result is printed.
			Cursor c = db.rawQuery("SELECT * FROM "+TABLENAMES[tableIndex], null);
			System.out.println(c.moveToFirst());

			// On an empty table the first getString throws, the error is printed and UserInstance
			// keeps its old values. A missing column gives index -1 and also throws, so fields
			// copied before it stay overwritten and the rest keep their old values.
			try
			{
				UserInstance.user_id = c.getString(c.getColumnIndex("user_id"));
				UserInstance.user_name = c.getString(c.getColumnIndex("user_name"));
				UserInstance.email = c.getString(c.getColumnIndex("email"));
				UserInstance.gender = c.getString(c.getColumnIndex("gender"));
				// Column names keep the double underscore from CREATETABLE, while the field names
				// use a single one.
				UserInstance.photo_mob = c.getString(c.getColumnIndex("photo__mob"));
				UserInstance.reg_time = c.getString(c.getColumnIndex("reg__time"));
				UserInstance.last_login = c.getString(c.getColumnIndex("last__login"));
				UserInstance.logins = c.getString(c.getColumnIndex("logins"));
				UserInstance.ugrade = c.getString(c.getColumnIndex("ugrade"));
				UserInstance.feed_config = c.getString(c.getColumnIndex("feed__config"));
				UserInstance.passwd = c.getString(c.getColumnIndex("passwd"));
				UserInstance.state = c.getString(c.getColumnIndex("state"));
				UserInstance.portrait = c.getString(c.getColumnIndex("portrait"));
				UserInstance.real_name = c.getString(c.getColumnIndex("real_name"));
				UserInstance.session_mid = c.getString(c.getColumnIndex("session_mid"));
				UserInstance.session_mtoken = c.getString(c.getColumnIndex("session_mtoken"));
				UserInstance.birth = c.getString(c.getColumnIndex("birth"));
				UserInstance.nick_name = c.getString(c.getColumnIndex("nick_name"));
				UserInstance.sign = c.getString(c.getColumnIndex("sign"));
				UserInstance.vocation = c.getString(c.getColumnIndex("vocation"));
				UserInstance.isseller = c.getString(c.getColumnIndex("isseller"));
				UserInstance.sellstatus = c.getString(c.getColumnIndex("sellstatus"));
				UserInstance.shopid = c.getString(c.getColumnIndex("shopid"));
				
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}
			c.close();
			db.close();
			db.close();
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		return null;
	}
	
	/**
	 * Takes a table name but does nothing.
	 */
	public void clean(String tabbbb)
	{
	}
}
