/*
 * Loads the hot search keywords from the server into a caller-supplied string list. getHotKeyList
 * posts to GetHotSearchKeys with no parameters. On a success retCode it appends the searchword of
 * each object in the hotkey array, directly inside the callback. Every handler call passes a count
 * of 0, so callers read the result from the list itself.
 */
package com.branevel.suiguo.network.object;

import com.branevel.suiguo.network.SuiguoHttpClient;
import com.branevel.suiguo.utils.Constant;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * 热门搜索列表
 * 
 */
public class HotKey {

	/**
	 * The constructor does not assign this, so it stays null unless it is set elsewhere.
	 */
	public ArrayList<String> list;
	
	
	public HotKey(JSONObject jsonObject) throws JSONException {

	}
	

	/**
	 * A JSON null reads back as the text null and is returned as an empty string.
	 */
	public String getString(final JSONObject jsonObject, final String name) throws JSONException {
		String ret = jsonObject.getString(name);
		if (ret.equals("null"))
			ret = "";
		return ret;
	}
	
	public static void getHotKeyList(final List<String> dataList, final ObjectHttpResponseHandler responseHandler) {
		
		SuiguoHttpClient.post("GetHotSearchKeys", null, new SuiguoHttpClient.SimpleHttpResponseHandler() {
			@Override
			public void onSuccess(JSONObject response) {
				if (response != null) {
					try {
						int retCode = response.getInt("retCode");
						if (retCode == Constant.HTTP_RESPONSE_SUCCESS) {
							// A missing hotkey key throws JSONException and is reported as
							// HTTP_RESPONSE_PARSE_ERROR; non-object elements are skipped.
							final JSONArray array = response.getJSONArray("hotkey");
							if (array != null) {
								for (int i=0; i<array.length(); i++) {
									final JSONObject obj = array.optJSONObject(i);
									if (obj != null) {
										// Words are appended without clearing the list; an object
										// without searchword throws after the earlier words have
										// already been added.
										dataList.add(obj.getString("searchword"));
									}
								}
							}
							// Success is reported with a count of 0 even when words were added.
							responseHandler.onResult(true, retCode, 0, null);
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
	
	
}
