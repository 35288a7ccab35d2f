/*
 * Callback taking a string result, a return code and an optional error.
 */
package com.branevel.suiguo.network.object;

public interface StringHttpResponseHandler {
	void onResult(final String ret,final int retCode,final Throwable error);
}
