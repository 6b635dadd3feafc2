package com.zc.tanchi1.tools;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

/**
 * The id of this installation, sent as uuid/devid. Made once and kept in the app's preferences.
 */
public class DeviceUuidFactory
{
	private static final String PREFS_FILE = "device_id";
	private static final String PREFS_DEVICE_ID = "device_id";
	private String uuid;

	public DeviceUuidFactory(Context context)
	{
		SharedPreferences prefs = context.getSharedPreferences(PREFS_FILE, Context.MODE_PRIVATE);
		uuid = prefs.getString(PREFS_DEVICE_ID, null);
		if (uuid == null)
		{
			uuid = UUID.randomUUID().toString();
			prefs.edit().putString(PREFS_DEVICE_ID, uuid).commit();
		}
	}

	public String getTZSMKDeviceUuidString()
	{
		return uuid;
	}
}
