/*
 * Holds the current user's profile, session and counters in process-wide static fields that other
 * code reads and writes directly. saveUser() saves them on a background thread into SaveToSdcard's
 * USER table, and read_from_preferences() loads them back from it; only fields that match that
 * table's columns are kept. clearUser() and exit_login() blank fields and then write the resulting
 * row, so the stored copy is overwritten too. init_SharedPreferences() sets up the preferences
 * fields, but the read and write methods here go to the database.
 */
package com.zc.tanchi1.tools;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import com.zc.tanchi1.common.MainClass;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class UserInstance {
	public static String user_id="";
	public static String user_name="";
	public static String email="";
	public static String gender="";
	public static String photo_mob="";
	public static String reg_time="";//注册时间
	public static String last_login="";
	public static String logins="";
	public static String ugrade="";
	public static String feed_config="";
	public static String passwd="";
	public static String state="";
	public static String image_1="";
	public static String image_2="";
	public static String owner_name="";
	public static String owner_card="";
	public static String address="";
	public static String sgrade="";
	public static String tel="";
	public static String zipcode="";
	public static String region_name="";
	public static String store_name="";
	public static String portrait="";//头像
	public static String real_name="";  //真实姓名
	public static String session_mid="";
	public static String session_mtoken="";
	public static String birth="";
	public static String nick_name="";
	public static String sign="";
	public static String vocation="";
	public static String isseller="";
	public static String sellstatus="";
	public static String shopid="";
	
	/**
	 * Starts as "0.00", but clearUser() and exit_login() set it to an empty string, so readers
	 * must handle both.
	 */
	public static String coin="0.00";//余额
	
	public static MainClass mainClass=new MainClass();
	
	/**
	 * Within this class it is only ever set to false.
	 */
	public static boolean saveUser=false;//true 已登录  false未登录
	
	/**
	 * Double-brace initialization: an anonymous HashMap subclass is filled once, mapping the store
	 * status codes "0", "1", "2" and "9" to labels.
	 */
	public static Map<String, String> store_status=new HashMap<String, String>(){{
		put("0", "\u5e97\u94fa\u7533\u8bf7\u4e2d");
		put("1", "\u6211\u7684\u5e97\u94fa");
		put("2", "\u5e97\u94fa\u5df2\u5173\u95ed");
		put("9", "\u7533\u8bf7\u5f00\u5e97");
	}};
	
	
	public static String portrait_m="";
	public static String portrait_s="";
	public static String follow="0";
	public static String fans="0";
	public static String bean="0";
	
	
	/**
	 * Resets every field, including the shop fields and counters, then calls exit_login(), which
	 * writes the blanked row to the database.
	 */
	public static void clearUser(Activity ac)
	{
		user_id="";
		user_name="";
		email="";
		gender="";
		photo_mob="";
		reg_time="";
		last_login="";
		logins="";
		ugrade="";
		feed_config="";
		passwd="";
		state="";
		image_1="";
		image_2="";
		owner_name="";
		owner_card="";
		address="";
		sgrade="";
		tel="";
		zipcode="";
		region_name="";
		store_name="";
		portrait="";
		real_name="";
		session_mid="";
		session_mtoken="";
		birth="";
		nick_name="";
		sign="";
		vocation="";
		isseller="";
		sellstatus="";
		shopid="";
		coin="";
		bean="0";
		follow="0";
		fans="0";
		
		saveUser=false;

		exit_login(ac);
	}
	
	public static SharedPreferences preferences;
	public static SharedPreferences.Editor editor;	
	
	/**
	 * passwd and cardtype do not reach the database; write_to_database takes the row from the
	 * static fields, at table index 0.
	 */
	public static void write_to_preferences(Activity ac, String passwd, String cardtype)
	{
		SaveToSdcard.write_to_database(ac, new ArrayList(), 0);
	}
	
	public static void read_from_preferences(Activity ac)
	{
		// The return value is dropped; the effect is that the static fields are filled from the
		// stored row.
		SaveToSdcard.read_from_database(ac, 0);
	}
	
	public static void init_SharedPreferences(Activity con)
	{
		preferences = con.getSharedPreferences("tanchi", Context.MODE_PRIVATE);
		editor = preferences.edit();
	}
	
	/**
	 * Leaves session_mid, session_mtoken, isseller, sellstatus, shopid and the shop fields as they
	 * were, yet writes the whole row, so those columns keep their current values in storage.
	 */
	public static void exit_login(Activity ac)
	{
		user_id = "";
		user_name = "";
		email = "";
		gender = "";
		photo_mob = "";
		reg_time = "";
		last_login = "";
		logins = "";
		ugrade = "";
		feed_config = "";
		passwd = "";
		state = "";
		portrait = "";
		real_name = "";
		birth = "";
		nick_name = "";
		sign = "";
		vocation = "";
		coin = "";
		saveUser = false;
		
		SaveToSdcard.write_to_database(ac, new ArrayList(), 0);
	}
	
	/**
	 * The thread reads this when it runs, not when it starts, so it holds the activity from the
	 * latest saveUser() call.
	 */
	static Activity now_ac;
	public static void saveUser(Activity ac)
	{
		now_ac = ac;
		// Runs the database write off the calling thread. Exceptions are printed and not passed
		// back.
		class SaveUserThread implements Runnable
		{
			@Override
			public void run()
			{
				try
				{
					write_to_preferences(now_ac, "", "");
				}
				catch(Exception e)
				{
					e.printStackTrace();
				}
			}
		}
		// Starts at once and is not joined, so callers get no signal when the write finishes.
		Thread save_user_to_centerThread = new Thread(new SaveUserThread());
		save_user_to_centerThread.start();
	}
}
