package com.zc.tanchi1.view.seller.help;

import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.zc.tanchi1.R;
import com.zc.tanchi1.view.MyBaseActivity;

/**
 * Shows a web page (extra url) under a title (extra name): the start ad's link, the agreements and
 * the help pages.
 */
public class WebViewActivity extends MyBaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_webview);
		String name = getIntent().getStringExtra("name");
		((TextView) findViewById(R.id.title)).setText(name == null ? "" : name);
		WebView web = (WebView) findViewById(R.id.webview);
		web.setWebViewClient(new WebViewClient());
		web.loadUrl(getIntent().getStringExtra("url"));
	}
}
