/*
 * Writable static strings for the WeChat app, merchant and API key settings.
 */
package com.branevel.suiguo.wxapi;

/**
 * 微信开放平台参数，启动时由系统设置(SysSetting)填入。
 */
public class WeiXinConstants {

	public static String APP_ID = "";
	public static String MCH_ID = "";
	public static String API_KEY = "";
}
