// Stand-in for Umeng push: the device's push registration. The push stand-in registers nothing, so
// the registration id is empty.
package com.umeng.message;

import android.content.Context;

public class UmengRegistrar {

	public static String getRegistrationId(Context context) {
		return "";
	}
}
