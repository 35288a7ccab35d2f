package com.branevel.suiguo.fragment;

/**
 * 网页
 */
public class WebViewFragment extends BaseFragment {

	public String mTitle;
	public String mUrl;
}
