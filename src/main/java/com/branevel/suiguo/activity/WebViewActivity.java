package com.branevel.suiguo.activity;

import android.app.Activity;

/**
 * 网页（扫描结果、链接）
 */
public class WebViewActivity extends Activity {
}
