/*
 * Fetches the district list from the server and reduces it to district names. GetDistrictList
 * posts an empty parameter set to GetDistrictList. On a success retCode its callback passes the
 * data array to parseJsonArrayToList, which appends each entry's name to the caller's string list,
 * and then reports that count through ObjectHttpResponseHandler. The list path stores plain
 * strings, so no District objects are built from the response.
 */
package com.branevel.suiguo.network.object;

import com.loopj.android.http.RequestParams;
import com.branevel.suiguo.network.SuiguoHttpClient;
import com.branevel.suiguo.utils.Constant;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * 地区
 * 
 */
public class District {

	public String id;		// 编号
	public String name;		// 地区名称
	
	
	/**
	 * Both keys must exist, or getString throws JSONException.
	 */
	public District(JSONObject jsonObject) throws JSONException {
		id = getString(jsonObject, "id");
		name = getString(jsonObject, "name");
	}
	
	
	
	/**
	 * A JSON null reads back as the text null and is stored as an empty string instead.
	 */
	public String getString(final JSONObject jsonObject, final String name) throws JSONException {
		String ret = jsonObject.getString(name);
		if (ret.equals("null"))
			ret = "";
		return ret;
	}
	
	/**
	 * Maps null to "0" but still returns a string.
	 */
	public String getInt(final JSONObject jsonObject, final String name) throws JSONException {
		String ret = jsonObject.getString(name);
		if (ret.equals("null"))
			ret = "0";
		return ret;
	}
	
	
	/**
	 * 获取地区列表
	 * @param districtList	: 地区名称列表
	 * @param responseHandler
	 */
	public static void GetDistrictList(final List<String> districtList, final ObjectHttpResponseHandler responseHandler) {
		final RequestParams requestParams = new RequestParams();
		SuiguoHttpClient.post("GetDistrictList", requestParams, new SuiguoHttpClient.SimpleHttpResponseHandler() {
			@Override
			public void onSuccess(JSONObject response) {
				if (response != null) {
					try {
						// Any retCode other than HTTP_RESPONSE_SUCCESS is passed through unchanged
						// with success set to false.
						int retCode = response.getInt("retCode");
						if (retCode == Constant.HTTP_RESPONSE_SUCCESS) {
							final JSONArray array = response.getJSONArray("data");
							responseHandler.onResult(true, retCode, parseJsonArrayToList(districtList, array), null);
						} else {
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
			public void onFailure(int retCode, Throwable throwable) {
				responseHandler.onResult(false, retCode, 0, throwable);
			}
			
			@Override
			public void onSuccess(JSONArray response) {
				responseHandler.onResult(false, Constant.HTTP_RESPONSE_ERROR, 0, new Throwable("Response Object Error"));
			}
		});
	}
	
	/**
	 * Only the name key is read; an object without it throws JSONException and leaves earlier
	 * names in the list. Non-object elements are skipped, so the returned count can be below the
	 * array length.
	 */
	static int parseJsonArrayToList(List<String> list, JSONArray array) throws JSONException {
		int nLen = 0;
		if (array != null) {
			for (int i=0; i<array.length(); i++) {
				final JSONObject obj = array.optJSONObject(i);
				if (obj != null) {
					final String strObj = obj.getString("name");
					list.add(strObj);
					nLen++;
				}
			}
		}
		return nLen;
	}

	
}
