/*
 * Fetches the store listing for a user from the GetStoreList endpoint and keeps the parsed result
 * in this object's public fields. GetStoreList posts uid and token, and on a success retCode the
 * callback fills data with categories and sets store1 and store2 before reporting to the caller's
 * handler. Each path through the callbacks ends in one onResult call.
 */
package com.branevel.suiguo.network.object;

import com.loopj.android.http.RequestParams;
import com.branevel.suiguo.network.SuiguoHttpClient;
import com.branevel.suiguo.utils.Constant;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StoreCatList {
	/**
	 * Appended to by each successful GetStoreList call and not cleared here, so a second call adds
	 * its categories after those of the first.
	 */
	public ArrayList<StoreCategory> data = new ArrayList<StoreCategory>();
	public Store store1;
	public Store store2;
	/**
	 * A JSON null comes back from getString as the text "null" and is mapped to an empty string; a
	 * missing key still throws JSONException.
	 */
	public  String getString(JSONObject json, String key) throws JSONException
	{
		String ret;
		ret = json.getString(key);
		if (ret.equals("null"))
		{
			ret = "";
		}
		return ret;
	}
	/**
	 * Same as getString but maps "null" to "0"; the result stays a String.
	 */
	public  String getInt(JSONObject json, String key) throws JSONException
	{
		String ret;
		ret = json.getString(key);
		if (ret.equals("null"))
		{
			ret = "0";
		}
		return ret;
	}
	public void GetStoreList(String uid,String token,final ObjectHttpResponseHandler responseHandler) {
		RequestParams params = new RequestParams();
		params.put("uid", uid);
		params.put("token", token);
		SuiguoHttpClient.post("GetStoreList", params,new SuiguoHttpClient.SimpleHttpResponseHandler() {
			@Override
			public void onSuccess(JSONObject response) {
				if(response != null) {
					try {
						int retCode = response.getInt("retCode");
						if(retCode == Constant.HTTP_RESPONSE_SUCCESS) {//success
							// Categories are appended one by one, so a JSONException part-way
							// leaves the earlier ones in data while store1 and store2 keep their
							// old values.
							StoreCategory.parseJsonArrayToList(data, response.getJSONArray("data"));
							store1 = new Store(response.getJSONObject("store1"));
							store2 = new Store(response.getJSONObject("store2"));
							responseHandler.onResult(true, retCode, 0, null);
						} else {// error client
							responseHandler.onResult(false, retCode, 0, new Throwable("Server Response Error"));
						}

					} catch (JSONException e) {
						responseHandler.onResult(false, Constant.HTTP_RESPONSE_PARSE_ERROR, 0, e);
						e.printStackTrace();
					}

				} else {
					responseHandler.onResult(false, Constant.HTTP_RESPONSE_ERROR, 0, new Throwable("Response Object Error"));
				}

			}
			@Override
			public void onFailure(int statusCode, Throwable error) {
				responseHandler.onResult(false, statusCode, 0, error);
			}

			@Override
			public void onSuccess(JSONArray response) {
				// A reply whose top level is a JSON array is not the expected shape and is
				// reported as HTTP_RESPONSE_ERROR.
				responseHandler.onResult(false, Constant.HTTP_RESPONSE_ERROR, 0, new Throwable("Response Object Error"));
			}

		});
	}
}
