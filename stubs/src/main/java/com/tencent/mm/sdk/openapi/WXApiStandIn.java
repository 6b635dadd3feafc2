// Stand-in for the old WeChat SDK's IWXAPI: WeChat sign-in and WeChat Pay. WeChat is not installed
// on this device: it is reported as not installed and sendReq returns false. The one exception is
// the billing switch "paid", set by tests only: then a PayReq is paid. As WeChat Pay tells a
// merchant's backend, the stand-in POSTs "orderid=<PayReq.extData>" to <api_base_url>paynotify.php
// (the app's string resource api_base_url, else the system property "api.base", default
// http://127.0.0.1:8087/app/), then delivers a PayResp on the main looper to the handler the app
// last passed to handleIntent: errCode 0 when the backend took the notice, -1 when it did not.
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.modelpay.PayResp;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

public class WXApiStandIn implements IWXAPI {

	/** Set by tests only: true makes WeChat Pay pay every PayReq. The app never sets it. */
	public static volatile boolean paid = false;

	private final Context context;
	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	private IWXAPIEventHandler eventHandler;

	WXApiStandIn(Context context) {
		this.context = context;
	}

	@Override
	public boolean registerApp(String appId) {
		return false;
	}

	@Override
	public boolean isWXAppInstalled() {
		return false;
	}

	@Override
	public boolean isWXAppSupportAPI() {
		return false;
	}

	/** No WeChat app sends intents here; the handler is kept for the answer to a PayReq. */
	@Override
	public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
		eventHandler = handler;
		return false;
	}

	@Override
	public boolean sendReq(BaseReq req) {
		if (!(req instanceof PayReq) || !paid) {
			return false;
		}
		final PayReq payReq = (PayReq) req;
		new Thread(new Runnable() {
			@Override
			public void run() {
				final PayResp resp = new PayResp();
				resp.extData = payReq.extData;
				resp.errCode = notifyBackend(payReq.extData) ? 0 : -1;
				mainHandler.post(new Runnable() {
					@Override
					public void run() {
						if (eventHandler != null) {
							eventHandler.onResp(resp);
						}
					}
				});
			}
		}).start();
		return true;
	}

	/** The payment notice: true when the backend answered HTTP 200. */
	private boolean notifyBackend(String orderId) {
		try {
			byte[] body = ("orderid=" + URLEncoder.encode(orderId == null ? "" : orderId, "UTF-8"))
					.getBytes("UTF-8");
			HttpURLConnection connection = (HttpURLConnection) new URL(baseUrl() + "paynotify.php")
					.openConnection();
			connection.setRequestMethod("POST");
			connection.setDoOutput(true);
			connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			OutputStream out = connection.getOutputStream();
			out.write(body);
			out.close();
			int status = connection.getResponseCode();
			connection.disconnect();
			return status == HttpURLConnection.HTTP_OK;
		} catch (Exception e) {
			return false;
		}
	}

	private String baseUrl() {
		int id = context.getResources().getIdentifier("api_base_url", "string",
				context.getPackageName());
		if (id != 0) {
			return context.getString(id);
		}
		return System.getProperty("api.base", "http://127.0.0.1:8087/app/");
	}
}
