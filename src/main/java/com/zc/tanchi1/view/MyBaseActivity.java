package com.zc.tanchi1.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.zc.tanchi1.ActivityResponsable;
import com.zc.tanchi1.tools.ChangeActivityFunc;
import com.zc.tanchi1.tools.DeviceUuidFactory;
import com.zc.tanchi1.tools.LoadDialog;

/**
 * Base of the app's screens: toasts, alerts, the loading dialog and the back button.
 */
public class MyBaseActivity extends Activity implements ActivityResponsable
{
	/** The screen in front (last created or resumed). */
	private static MyBaseActivity instance;

	protected DeviceUuidFactory get_uuid;

	/**
	 * The screen in front; null when none is open.
	 */
	public static MyBaseActivity getInstance()
	{
		return instance;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		instance = this;
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		instance = this;
	}

	@Override
	protected void onDestroy()
	{
		if (instance == this)
			instance = null;
		super.onDestroy();
	}

	/**
	 * The back button of the title bars (android:onClick="handle_back").
	 */
	public void handle_back(View v)
	{
		ChangeActivityFunc.exit_activity_slide(this);
	}

	public void toast(String info)
	{
		toast(info, Toast.LENGTH_SHORT);
	}

	public void toast(String info, int duration)
	{
		Toast.makeText(this, info, duration).show();
	}

	public void showProgressDialog(String message)
	{
		LoadDialog.show(this, message, false);
	}

	public void showProgressDialog(String message, boolean cancelable, DialogInterface.OnCancelListener l)
	{
		LoadDialog.show(this, message, cancelable).setOnCancelListener(l);
	}

	public void dismissProgressDialog()
	{
		LoadDialog.dismiss();
	}

	public void alert(String title, String body, String btn1Title, DialogInterface.OnClickListener listener1,
			String btn2Title, DialogInterface.OnClickListener listener2)
	{
		alert(title, body, btn1Title, listener1, btn2Title, listener2, true);
	}

	/**
	 * A dialog with up to two buttons (a null title leaves the button out).
	 */
	public void alert(String title, String body, String btn1Title, DialogInterface.OnClickListener listener1,
			String btn2Title, DialogInterface.OnClickListener listener2, Boolean cancelable)
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(this).setTitle(title).setMessage(body)
				.setCancelable(cancelable);
		if (btn1Title != null)
			builder.setPositiveButton(btn1Title, listener1);
		if (btn2Title != null)
			builder.setNegativeButton(btn2Title, listener2);
		builder.show();
	}
}
