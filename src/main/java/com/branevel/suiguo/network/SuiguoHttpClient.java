package com.branevel.suiguo.network;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

import com.branevel.suiguo.utils.Constant;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

/**
 * 所有接口请求都从这里发出：以表单POST到 Constant.getAPIBaseUrl() + 接口名。
 */
public class SuiguoHttpClient {

	private static AsyncHttpClient client = new AsyncHttpClient();

	public static void post(String apiName, RequestParams params, SimpleHttpResponseHandler responseHandler) {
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
			onFailure(statusCode == 0 ? Constant.EC_UNKNOWN_ERR : statusCode, error);
		}
	}
}
