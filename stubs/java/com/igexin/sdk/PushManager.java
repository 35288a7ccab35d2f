/*
 * Stand-in for the Getui push SDK (a push service that can't be had here): this device has no
 * push client id, so it answers an empty one.
 */
package com.igexin.sdk;

import android.content.Context;

public class PushManager {

	private static final PushManager INSTANCE = new PushManager();

	public static PushManager getInstance() {
		return INSTANCE;
	}

	public String getClientid(Context context) {
		return "";
	}
}
