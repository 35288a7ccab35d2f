/*
 * Shows mTitle in the shared title bar and loads mUrl in a WebView with JavaScript on, with links
 * opening inside the view. Both fields must be set before the fragment resumes; every onResume
 * reloads mUrl, so coming back to this screen starts again from that page.
 */
package com.branevel.suiguo.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.branevel.suiguo.R;

/**
 * 网页：标题栏显示 mTitle，页面加载 mUrl（链接在本页内打开）。
 */
public class WebViewFragment extends BaseFragment {

	public String mTitle;
	public String mUrl;

	@Override
	@Nullable
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_webview, container, false);
	}

	@Override
	public void onResume() {
		super.onResume();
		TextView title = (TextView) mActivity.findViewById(R.id.main_title);
		title.setText(mTitle);

		WebView webView = (WebView) mActivity.findViewById(R.id.webview);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebViewClient(new WebViewClient());
		// Called on each resume, so any in-page navigation is replaced by mUrl.
		webView.loadUrl(mUrl);
	}
}
