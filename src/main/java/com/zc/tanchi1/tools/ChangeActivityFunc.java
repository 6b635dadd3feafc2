package com.zc.tanchi1.tools;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;

import com.zc.tanchi1.R;

import java.util.ArrayList;

/**
 * Screen changes with the slide animation (in_from_right / out_to_left). The variants with a count
 * also close that many screens: the current one and those opened before it.
 */
public class ChangeActivityFunc
{
	/** The app's open activities, oldest first. */
	private static final ArrayList<Activity> opened = new ArrayList<Activity>();
	private static Application watched;

	public static void enter_activity_slide(Activity activity, Class<?> cls)
	{
		enter_activity_slide(activity, cls, null);
	}

	public static void enter_activity_slide(Activity activity, Class<?> cls, Bundle bundle)
	{
		watch(activity);
		activity.startActivity(intent(activity, cls, bundle));
		slide(activity);
	}

	/**
	 * Opens cls, then closes count screens from activity backwards.
	 */
	public static void enter_activity_slide(Activity activity, Class<?> cls, int count)
	{
		enter_activity_slide(activity, cls, null, count);
	}

	public static void enter_activity_slide(Activity activity, Class<?> cls, Bundle bundle, int count)
	{
		enter_activity_slide(activity, cls, bundle);
		finish(activity, count);
	}

	public static void enter_activity_slide_result(Activity activity, Class<?> cls, int requestCode, Bundle bundle)
	{
		watch(activity);
		activity.startActivityForResult(intent(activity, cls, bundle), requestCode);
		slide(activity);
	}

	public static void exit_activity_slide(Activity activity)
	{
		activity.finish();
		slide(activity);
	}

	/**
	 * Closes count screens from activity backwards.
	 */
	public static void exit_activity_slide(Activity activity, int count)
	{
		watch(activity);
		finish(activity, count);
		slide(activity);
	}

	public static void exit_activity_slide_to_new_activity(Activity activity, Class<?> cls)
	{
		exit_activity_slide_to_new_activity(activity, cls, null);
	}

	public static void exit_activity_slide_to_new_activity(Activity activity, Class<?> cls, Bundle bundle)
	{
		enter_activity_slide(activity, cls, bundle);
		activity.finish();
	}

	/**
	 * Closes activity and hands bundle back to the screen that opened it, with resultCode.
	 */
	public static void exit_activity_slide_result(Activity activity, Class<?> cls, int resultCode, Bundle bundle)
	{
		activity.setResult(resultCode, intent(activity, cls, bundle));
		exit_activity_slide(activity);
	}

	private static Intent intent(Activity activity, Class<?> cls, Bundle bundle)
	{
		Intent intent = new Intent(activity, cls);
		if (bundle != null)
			intent.putExtras(bundle);
		return intent;
	}

	private static void slide(Activity activity)
	{
		activity.overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
	}

	/**
	 * Finishes activity and the count - 1 open screens before it.
	 */
	private static void finish(Activity activity, int count)
	{
		for (int k = opened.indexOf(activity); k >= 0 && count > 0; k--)
		{
			Activity a = opened.get(k);
			if (a == activity || !a.isFinishing())
			{
				a.finish();
				count--;
			}
		}
	}

	/**
	 * Starts following the activities of activity's application; activity itself, opened before,
	 * goes first in the list.
	 */
	private static void watch(Activity activity)
	{
		Application app = activity.getApplication();
		if (app != watched)
		{
			watched = app;
			opened.clear();
			app.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks()
			{
				public void onActivityCreated(Activity a, Bundle savedInstanceState)
				{
					opened.add(a);
				}

				public void onActivityDestroyed(Activity a)
				{
					opened.remove(a);
				}

				public void onActivityStarted(Activity a)
				{
				}

				public void onActivityResumed(Activity a)
				{
				}

				public void onActivityPaused(Activity a)
				{
				}

				public void onActivityStopped(Activity a)
				{
				}

				public void onActivitySaveInstanceState(Activity a, Bundle outState)
				{
				}
			});
		}
		if (!opened.contains(activity))
			opened.add(0, activity);
	}
}
