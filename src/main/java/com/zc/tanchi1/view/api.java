package com.zc.tanchi1.view;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;

import com.zc.tanchi1.App;
import com.zc.tanchi1.R;
import com.zc.tanchi1.tools.MyMD5;
import com.zc.tanchi1.uitls.StringUtil;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Backend client. Every call goes to getBaseUrl() + method (e.g. "shop.php") and returns the reply
 * body, the JSON that CommonResponse.getResponseFromJson reads. Call it off the UI thread.
 */
public class api
{
	/** what of the messages CallApiMutiBitmap2 sends to its Handler; obj is the percent sent. */
	public static final int UPLOAD_PROGRESS = 101989089;
	private static final String BOUNDARY = "----tanchi1boundary7d4a6d158c9";

	/**
	 * The backend's base URL, the string resource api_base_url (ends with "/").
	 */
	public static String getBaseUrl()
	{
		return App.getApp().getString(R.string.api_base_url);
	}

	/**
	 * Form POST of params to method.
	 */
	public static String CallApi(String method, LinkedHashMap<String, String> params) throws Exception
	{
		return post(method, "application/x-www-form-urlencoded", encode(params).getBytes("UTF-8"), null);
	}

	/**
	 * CallApi with values of any type, sent as their text.
	 */
	public static String CallApi2(String method, LinkedHashMap<String, Object> params) throws Exception
	{
		return post(method, "application/x-www-form-urlencoded", encode(params).getBytes("UTF-8"), null);
	}

	/**
	 * Only builds the GET URL of method with params (for pages shown in a WebView); no request.
	 */
	public static String getApiUrl(String method, LinkedHashMap<String, Object> params)
	{
		String query = encode(params);
		return getBaseUrl() + method + (query.length() > 0 ? "?" + query : "");
	}

	/**
	 * The appkey the Volley calls send with method.
	 */
	public static String getAppKey(String method)
	{
		return MyMD5.md5(method);
	}

	/**
	 * Multipart POST of params plus one JPEG per file field (e.g. "memberface").
	 */
	public static String CallApiBitmap(String method, LinkedHashMap<String, String> params,
			LinkedHashMap<String, Bitmap> files) throws Exception
	{
		LinkedHashMap<String, ArrayList<Bitmap>> lists = new LinkedHashMap<String, ArrayList<Bitmap>>();
		for (Map.Entry<String, Bitmap> entry : files.entrySet())
		{
			ArrayList<Bitmap> list = new ArrayList<Bitmap>();
			list.add(entry.getValue());
			lists.put(entry.getKey(), list);
		}
		return multipart(method, params, lists, null);
	}

	/**
	 * Multipart POST of params plus a repeated JPEG file field per key (e.g. "photo[]").
	 */
	public static String CallApiMutiBitmap(String method, LinkedHashMap<String, String> params,
			LinkedHashMap<String, ArrayList<Bitmap>> files) throws Exception
	{
		return multipart(method, params, files, null);
	}

	/**
	 * CallApiMutiBitmap that reports the percent of the body sent to handler (what 101989089,
	 * obj an Integer up to 100).
	 */
	public static String CallApiMutiBitmap2(String method, LinkedHashMap<String, String> params,
			LinkedHashMap<String, ArrayList<Bitmap>> files, Handler handler) throws Exception
	{
		return multipart(method, params, files, handler);
	}

	/**
	 * Turns an id that went through a JSON number ("12.0", "1.2345678E7") back into "12",
	 * "12345678". Any other text is returned as it is.
	 */
	public static String formatId(String id)
	{
		if (id == null || !(id.contains(".") || id.contains("E")))
			return id;
		try
		{
			BigDecimal value = new BigDecimal(id);
			if (value.signum() == 0 || value.stripTrailingZeros().scale() <= 0)
				return value.toBigInteger().toString();
		}
		catch (NumberFormatException e)
		{
		}
		return id;
	}

	/**
	 * URL of the small image the server keeps beside url ("s_" before the file name).
	 */
	public static String getSmall(String url)
	{
		return prefixFileName(url, "s_");
	}

	/**
	 * URL of the middle-sized thumbnail the server keeps beside url ("m_" before the file name).
	 */
	public static String getThumb(String url)
	{
		return prefixFileName(url, "m_");
	}

	/**
	 * "yyyy-MM-dd HH:mm:ss" as the time elapsed until now ("5分钟前"); "" when it cannot be read.
	 */
	public static String getStandardDate(String time)
	{
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		try
		{
			return StringUtil.twoDateDistance(sdf.parse(time), new Date());
		}
		catch (ParseException e)
		{
			return "";
		}
	}

	private static String prefixFileName(String url, String prefix)
	{
		if (url != null)
		{
			int i = url.lastIndexOf("/");
			if (i > 0)
				return url.substring(0, i + 1) + prefix + url.substring(i + 1);
		}
		return "";
	}

	private static String encode(LinkedHashMap<String, ?> params)
	{
		StringBuilder sb = new StringBuilder();
		try
		{
			for (Map.Entry<String, ?> entry : params.entrySet())
			{
				if (sb.length() > 0)
					sb.append('&');
				Object value = entry.getValue();
				sb.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
						.append(URLEncoder.encode(value == null ? "" : String.valueOf(value), "UTF-8"));
			}
		}
		catch (IOException e)
		{
			throw new IllegalStateException(e);
		}
		return sb.toString();
	}

	private static String multipart(String method, LinkedHashMap<String, String> params,
			LinkedHashMap<String, ArrayList<Bitmap>> files, Handler handler) throws Exception
	{
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		for (Map.Entry<String, String> entry : params.entrySet())
		{
			String value = entry.getValue() == null ? "" : entry.getValue();
			body.write(("--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\"" + entry.getKey()
					+ "\"\r\n\r\n" + value + "\r\n").getBytes("UTF-8"));
		}
		for (Map.Entry<String, ArrayList<Bitmap>> entry : files.entrySet())
		{
			String field = entry.getKey();
			String base = field.replace("[]", "");
			for (int i = 0; i < entry.getValue().size(); i++)
			{
				body.write(("--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\"" + field
						+ "\"; filename=\"" + base + i + ".jpg\"\r\nContent-Type: image/jpeg\r\n\r\n").getBytes("UTF-8"));
				entry.getValue().get(i).compress(Bitmap.CompressFormat.JPEG, 90, body);
				body.write("\r\n".getBytes("UTF-8"));
			}
		}
		body.write(("--" + BOUNDARY + "--\r\n").getBytes("UTF-8"));
		return post(method, "multipart/form-data; boundary=" + BOUNDARY, body.toByteArray(), handler);
	}

	private static String post(String method, String contentType, byte[] body, Handler handler) throws Exception
	{
		HttpURLConnection conn = (HttpURLConnection) new URL(getBaseUrl() + method).openConnection();
		try
		{
			conn.setConnectTimeout(15000);
			conn.setReadTimeout(30000);
			conn.setDoOutput(true);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Content-Type", contentType);
			conn.setFixedLengthStreamingMode(body.length);
			OutputStream out = conn.getOutputStream();
			int sent = 0;
			while (sent < body.length)
			{
				int n = Math.min(8192, body.length - sent);
				out.write(body, sent, n);
				sent += n;
				if (handler != null)
				{
					Message message = handler.obtainMessage(UPLOAD_PROGRESS, Integer.valueOf((int) (sent * 100L / body.length)));
					handler.sendMessage(message);
				}
			}
			out.close();
			int code = conn.getResponseCode();
			if (code != HttpURLConnection.HTTP_OK)
				throw new IOException("HTTP " + code + " from " + method);
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream reply = new ByteArrayOutputStream();
			byte[] buffer = new byte[8192];
			int n;
			while ((n = in.read(buffer)) != -1)
				reply.write(buffer, 0, n);
			in.close();
			return reply.toString("UTF-8");
		}
		finally
		{
			conn.disconnect();
		}
	}
}
