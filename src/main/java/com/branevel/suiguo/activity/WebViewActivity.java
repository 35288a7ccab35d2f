/*
 * Shows the page named by the "captureUrl" extra in a WebView with JavaScript on, and keeps the
 * title bar text in step with the page's own title. The system back key and the left title button
 * take the same path: step back through the page history, and once there is none, start
 * MainActivity and finish this activity.
 */
package com.branevel.suiguo.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.branevel.suiguo.R;

/**
 * 网页（扫描结果、链接）：打开 captureUrl。MainActivity 打开本页时已关闭，
 * 返回时重新打开它，它在 onCreate 里已打开首页。
 */
public class WebViewActivity extends Activity {

	private WebView mWebView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_webview);

		final TextView title = (TextView) findViewById(R.id.webview_MainTitle);
		findViewById(R.id.webview_LeftBtn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});

		mWebView = (WebView) findViewById(R.id.webview);
		mWebView.getSettings().setJavaScriptEnabled(true);
		// With a WebViewClient set, links load inside this WebView instead of being handed to a
		// browser.
		mWebView.setWebViewClient(new WebViewClient());
		mWebView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onReceivedTitle(WebView view, String text) {
				title.setText(text);
			}
		});
		String url = getIntent().getStringExtra("captureUrl");
		// Without the extra the WebView stays blank, and back leads straight to MainActivity.
		if (url != null) {
			mWebView.loadUrl(url);
		}
	}

	@Override
	public void onBackPressed() {
		if (mWebView.canGoBack()) {
			mWebView.goBack();
			return;
		}
		Intent intent = new Intent(this, MainActivity.class);
		startActivity(intent);
		finish();
	}
}
