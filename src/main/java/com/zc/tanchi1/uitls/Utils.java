package com.zc.tanchi1.uitls;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.amap.api.maps2d.AMapUtils;
import com.amap.api.maps2d.model.LatLng;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.media.UMImage;
import com.zc.tanchi1.DataCenter.DataCenter;
import com.zc.tanchi1.view.api;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.LinkedHashMap;

/**
 * Helpers for views, images, dates and distances.
 */
public class Utils
{
	/**
	 * Makes a GridView inside a scrolling parent as tall as all its rows.
	 */
	public static void setGridViewHeightBasedOnChildren(GridView gridView)
	{
		setGridHeight(gridView, 0);
	}

	/**
	 * setGridViewHeightBasedOnChildren that also counts the vertical spacing between rows.
	 */
	public static void setGridViewHeightBasedOnChildren2(GridView gridView)
	{
		setGridHeight(gridView, gridView.getVerticalSpacing());
	}

	private static void setGridHeight(GridView gridView, int spacing)
	{
		ListAdapter adapter = gridView.getAdapter();
		if (adapter == null || adapter.getCount() == 0)
			return;
		int columns = Math.max(1, gridView.getNumColumns());
		int rows = (adapter.getCount() + columns - 1) / columns;
		View item = adapter.getView(0, null, gridView);
		// a cell of fixed height keeps it whether or not its picture has loaded yet
		ViewGroup.LayoutParams cell = item.getLayoutParams();
		item.measure(0, cell != null && cell.height > 0 ? View.MeasureSpec.makeMeasureSpec(cell.height, View.MeasureSpec.EXACTLY) : 0);
		ViewGroup.LayoutParams params = gridView.getLayoutParams();
		params.height = item.getMeasuredHeight() * rows + spacing * (rows - 1);
		gridView.setLayoutParams(params);
	}

	/**
	 * Makes a ListView inside a scrolling parent as tall as all its rows.
	 */
	public static void setListViewHeightBasedOnChildren(ListView listView)
	{
		ListAdapter adapter = listView.getAdapter();
		if (adapter == null)
			return;
		int height = 0;
		for (int i = 0; i < adapter.getCount(); i++)
		{
			View item = adapter.getView(i, null, listView);
			item.measure(0, 0);
			height += item.getMeasuredHeight();
		}
		ViewGroup.LayoutParams params = listView.getLayoutParams();
		params.height = height + listView.getDividerHeight() * Math.max(0, adapter.getCount() - 1);
		listView.setLayoutParams(params);
	}

	/**
	 * setListViewHeightBasedOnChildren measuring the rows at width (so wrapped text counts);
	 * returns the height set.
	 */
	public static int setListViewHeightBasedOnChildren1(ListView listView, int width)
	{
		ListAdapter adapter = listView.getAdapter();
		int height = 0;
		if (adapter != null)
		{
			int widthSpec = View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY);
			int heightSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
			for (int i = 0; i < adapter.getCount(); i++)
			{
				View item = adapter.getView(i, null, listView);
				if (item.getLayoutParams() == null)
					item.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
							ViewGroup.LayoutParams.WRAP_CONTENT));
				item.measure(widthSpec, heightSpec);
				height += item.getMeasuredHeight();
			}
			height += listView.getDividerHeight() * Math.max(0, adapter.getCount() - 1);
		}
		ViewGroup.LayoutParams params = listView.getLayoutParams();
		params.height = height;
		listView.setLayoutParams(params);
		return height;
	}

	/**
	 * Slides a view up from below into its place.
	 */
	public static TranslateAnimation moveToViewLocation()
	{
		TranslateAnimation animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f,
				Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 1.0f, Animation.RELATIVE_TO_SELF, 0.0f);
		animation.setDuration(300);
		return animation;
	}

	/**
	 * Slides a view from its place down out of sight.
	 */
	public static TranslateAnimation moveToViewBottom()
	{
		TranslateAnimation animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f,
				Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 1.0f);
		animation.setDuration(300);
		return animation;
	}

	/**
	 * The image as a JPEG of at most 100 KB, read back.
	 */
	public static Bitmap compressImage(Bitmap image)
	{
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		int quality = 100;
		image.compress(Bitmap.CompressFormat.JPEG, quality, baos);
		while (baos.toByteArray().length > 100 * 1024 && quality > 10)
		{
			baos.reset();
			quality -= 10;
			image.compress(Bitmap.CompressFormat.JPEG, quality, baos);
		}
		return BitmapFactory.decodeStream(new ByteArrayInputStream(baos.toByteArray()));
	}

	public static int dip2px(Context context, float dpValue)
	{
		return (int) (dpValue * context.getResources().getDisplayMetrics().density + 0.5f);
	}

	/**
	 * The image file at filePath, read at a reduced size (about 480x800).
	 */
	public static Bitmap getSmallBitmap(String filePath)
	{
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(filePath, options);
		int sample = 1;
		while (options.outWidth / (sample * 2) >= 480 && options.outHeight / (sample * 2) >= 800)
			sample *= 2;
		options.inSampleSize = sample;
		options.inJustDecodeBounds = false;
		return BitmapFactory.decodeFile(filePath, options);
	}

	/**
	 * The file path of a file or media content Uri; null when it has none.
	 */
	public static String getRealFilePath(Context context, Uri uri)
	{
		return getPath(context, uri);
	}

	public static String getPath(Context context, Uri uri)
	{
		if (uri == null)
			return null;
		if (uri.getScheme() == null || ContentResolver.SCHEME_FILE.equals(uri.getScheme()))
			return uri.getPath();
		String path = null;
		Cursor cursor = context.getContentResolver().query(uri,
				new String[] { MediaStore.Images.ImageColumns.DATA }, null, null, null);
		if (cursor != null)
		{
			if (cursor.moveToFirst())
				path = cursor.getString(cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA));
			cursor.close();
		}
		return path;
	}

	/**
	 * Distance between two points in km, two decimals.
	 */
	public static String distance(LatLng start, LatLng end)
	{
		return String.format("%.2f", AMapUtils.calculateLineDistance(start, end) / 1000);
	}

	/**
	 * Distance in km from the device's last known position to (lat, lng); "" when either position
	 * is unknown.
	 */
	public static String distance(String lat, String lng)
	{
		try
		{
			LatLng here = new LatLng(Double.parseDouble(DataCenter.getInstance().getLatitude()),
					Double.parseDouble(DataCenter.getInstance().getLongitude()));
			return distance(here, new LatLng(Double.parseDouble(lat), Double.parseDouble(lng)));
		}
		catch (RuntimeException e)
		{
			return "";
		}
	}

	public static String getStandardDate(String time)
	{
		return api.getStandardDate(time);
	}

	/**
	 * Puts the link, picture, title and text to share into mController; openShare shows it.
	 */
	public static void share(Activity activity, UMSocialService mController, String url, String picurl,
			String title, String content)
	{
		mController.setShareContent(title + "\n" + content + "\n" + url);
		if (picurl != null && picurl.length() > 0)
			mController.setShareMedia(new UMImage(activity, picurl));
	}

	/**
	 * A mainland mobile number: 11 digits starting with 13-19.
	 */
	public static boolean isMobileNO(String mobiles)
	{
		return mobiles != null && mobiles.matches("1[3-9]\\d{9}");
	}

	/**
	 * The image at url, downloaded; null when it cannot be had.
	 */
	public static Bitmap returnBitMap(String url)
	{
		try
		{
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(15000);
			conn.setReadTimeout(30000);
			InputStream is = conn.getInputStream();
			Bitmap bitmap = BitmapFactory.decodeStream(is);
			is.close();
			conn.disconnect();
			return bitmap;
		}
		catch (Exception e)
		{
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * An order date ("yyyy-MM-dd") as 今天 or 明天 when it is one of those, else as it is.
	 */
	public static String getOrderDay(String date)
	{
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		Calendar day = Calendar.getInstance();
		String today = sdf.format(day.getTime());
		day.add(Calendar.DAY_OF_MONTH, 1);
		String tomorrow = sdf.format(day.getTime());
		try
		{
			String given = sdf.format(sdf.parse(date));
			if (given.equals(today))
				return "今天";
			if (given.equals(tomorrow))
				return "明天";
		}
		catch (Exception e)
		{
		}
		return date;
	}

	/**
	 * Stars (0-5) of a rating stored as 0-100.
	 */
	public static float getrating(int effect)
	{
		return effect / 20f;
	}

	/**
	 * "HH:mm" as hours, e.g. "14:30" is 14.5.
	 */
	public static double gettime(String time)
	{
		String[] parts = time.trim().split(":");
		return Integer.parseInt(parts[0]) + Integer.parseInt(parts[1]) / 60.0;
	}

	/**
	 * The hour of "HH:mm".
	 */
	public static int gethour(String time)
	{
		return Integer.parseInt(time.trim().split(":")[0]);
	}

	/**
	 * The GET form of a request to method with params, for logging.
	 */
	public static String getRequest(LinkedHashMap<String, String> params, String method)
	{
		return api.getApiUrl(method, new LinkedHashMap<String, Object>(params));
	}
}
