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
		mApp = this;
		ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
	}

	/**
	 * 应用设置（SharedPreferences），首次调用时创建。
	 */
	public static AppConfig config() {
		if (mConfig == null) {
			mConfig = new AppConfig(mApp);
		}
		return mConfig;
	}
}
