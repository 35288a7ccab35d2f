/*
 * Stand-in for the WeChat open SDK (the WeChat app and its share service can't be had here):
 * the API it makes takes each request and keeps the last one sent, as the WeChat app would
 * receive it; nothing leaves the device.
 */
package com.tencent.mm.sdk.openapi;

import android.content.Context;

import com.tencent.mm.sdk.modelbase.BaseReq;

public class WXAPIFactory {

	public static BaseReq lastSentReq;

	public static IWXAPI createWXAPI(Context context, final String appId, boolean checkSignature) {
		return new IWXAPI() {
			@Override
			public boolean registerApp(String id) {
				return true;
			}

			@Override
			public boolean sendReq(BaseReq req) {
				lastSentReq = req;
				return true;
			}
		};
	}
}
