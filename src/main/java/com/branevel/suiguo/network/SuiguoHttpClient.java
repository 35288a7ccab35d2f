/*
 * Every API call goes through one static AsyncHttpClient. post appends the API name to the base
 * URL and sends the params as a form; SimpleHttpResponseHandler folds the library's success and
 * failure callbacks into three abstract methods: one for a JSON object, one for a JSON array and
 * one for failure with a status code.
 */
package com.branevel.suiguo.network;

import android.content.Context;

import org.apache.http.Header;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;
import org.json.JSONArray;
import org.json.JSONObject;

import com.branevel.suiguo.utils.Constant;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpRequest;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.ResponseHandlerInterface;

/**
 * 所有接口请求都从这里发出：以表单POST到 Constant.getAPIBaseUrl() + 接口名。
 */
public class SuiguoHttpClient {

	// 客户端只有一个 HttpContext：两个同时进行的请求会读到对方的连接（"Connection has been shut down"），
	// 所以每个请求用自己的 HttpContext，自己没有的属性再从共用的里取。
	private static AsyncHttpClient client = new AsyncHttpClient() {
		@Override
		protected AsyncHttpRequest newAsyncHttpRequest(DefaultHttpClient client, HttpContext httpContext, HttpUriRequest uriRequest,
				String contentType, ResponseHandlerInterface responseHandler, Context context) {
			// A BasicHttpContext built on the shared one reads missing attributes from it, while
			// anything set during this request stays in the child and is dropped with it.
			return super.newAsyncHttpRequest(client, new BasicHttpContext(httpContext), uriRequest, contentType, responseHandler, context);
		}
	};

	public static void post(String apiName, RequestParams params, SimpleHttpResponseHandler responseHandler) {
		// The name is appended as given, so the base URL must end where the name begins.
		client.post(Constant.getAPIBaseUrl() + apiName, params, responseHandler);
	}

	/**
	 * 返回JSON对象、JSON数组或失败（网络层失败时状态码为 EC_UNKNOWN_ERR）。
	 */
	public static abstract class SimpleHttpResponseHandler extends JsonHttpResponseHandler {

		public abstract void onSuccess(JSONObject response);

		public abstract void onSuccess(JSONArray response);

		public abstract void onFailure(int statusCode, Throwable error);

		@Override
		public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
			onSuccess(response);
		}

		@Override
		public void onSuccess(int statusCode, Header[] headers, JSONArray response) {
			onSuccess(response);
		}

		@Override
		public void onSuccess(int statusCode, Header[] headers, String responseString) {
			// A body that is not JSON still counts as success and reaches the object callback as
			// null, so implementations must accept a null response.
			onSuccess((JSONObject) null);
		}

		@Override
		public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
			fail(statusCode, throwable);
		}

		@Override
		public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray errorResponse) {
			fail(statusCode, throwable);
		}

		@Override
		public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
			fail(statusCode, throwable);
		}

		private void fail(int statusCode, Throwable error) {
			// Status 0 means no HTTP response came back and becomes EC_UNKNOWN_ERR; real codes
			// such as 500 pass through unchanged, and any error body is dropped.
			onFailure(statusCode == 0 ? Constant.EC_UNKNOWN_ERR : statusCode, error);
		}
	}
}
