/*
 * Thin wrapper over the private "suiguo_config" preferences file that reads and writes string
 * values by key.
 */
package com.branevel.suiguo.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 保存在 SharedPreferences 中的应用设置（登录信息、搜索历史等）。
 */
public class AppConfig {

	private static final String PREFS_NAME = "suiguo_config";

	private final SharedPreferences mPrefs;

	public AppConfig(Context context) {
		mPrefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
	}

	public String getString(String key, String defValue) {
		return mPrefs.getString(key, defValue);
	}

	public void setString(String key, String value) {
		// commit writes to disk before returning; its boolean result is not checked.
		mPrefs.edit().putString(key, value).commit();
	}
}
