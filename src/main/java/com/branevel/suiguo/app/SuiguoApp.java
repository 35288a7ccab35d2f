/*
 * Runs once per process before any activity: it keeps the application context in a static field,
 * builds the shared AppConfig and initializes the image loader with default settings.
 */
package com.branevel.suiguo.app;

import android.app.Application;
import android.content.Context;

import com.branevel.suiguo.utils.AppConfig;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

public class SuiguoApp extends Application {

	public static Context mApp;

	private static AppConfig mConfig;

	@Override
	public void onCreate() {
		super.onCreate();
		// mApp and config() give null until this method has run.
		mApp = this;
		mConfig = new AppConfig(this);
		ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
	}

	/**
	 * 应用设置（SharedPreferences）
	 */
	public static AppConfig config() {
		return mConfig;
	}
}
