/*
 * Stand-in for the WeChat open SDK (the WeChat app and its share service can't be had here).
 */
package com.tencent.mm.sdk.modelbase;

public abstract class BaseReq {

	public String transaction;
}
