/*
 * Parses category JSON into a tree of Category objects and fetches the category list from the
 * server. The constructor reads fixed string fields, turns both icon paths into full URLs through
 * AppUtils, and recurses into a children array through parseJsonArrayToList, which builds each
 * child with the same constructor. getCategoryList posts c_type to GetCategoryList. From the
 * asynchronous callback it appends the parsed top-level categories to the caller's list and
 * reports how many it added, or a failure code, through ObjectHttpResponseHandler.
 */
package com.branevel.suiguo.network.object;

import com.loopj.android.http.RequestParams;
import com.branevel.suiguo.network.SuiguoHttpClient;
import com.branevel.suiguo.utils.AppUtils;
import com.branevel.suiguo.utils.Constant;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * 小分类
 * 
 */
public class Category {
	
	/**
	 * Every listed key must be present, since getString throws JSONException for a missing one;
	 * that exception aborts the whole parse, including any parent category that is being built.
	 */
	public Category(JSONObject jsonObject) throws JSONException {
		cid = getString(jsonObject, "cid");
		c_type = getString(jsonObject, "c_type");
		c_cat_lg = getString(jsonObject, "c_cat_lg");
		c_cat_sm = getString(jsonObject, "c_cat_sm");
		c_name = getString(jsonObject, "c_name");
		c_icon = AppUtils.getFullURL(getString(jsonObject, "c_icon"));
		c_sel_icon = AppUtils.getFullURL(getString(jsonObject, "c_sel_icon"));
		
		// optJSONArray yields null when children is absent or not an array, so a leaf keeps
		// categories as null rather than an empty list, and callers must null-check it.
		final JSONArray array = jsonObject.optJSONArray("children");
		if (array != null && array.length() > 0) {
			categories = new ArrayList<Category>();
			parseJsonArrayToList(categories, array);
		}
	}
	
	
	
	/**
	 * Turns the text null, which is how a JSON null reads back through getString, into an empty
	 * string so fields hold "" instead of that literal word.
	 */
	public String getString(final JSONObject jsonObject, final String name) throws JSONException {
		String ret = jsonObject.getString(name);
		if (ret.equals("null"))
			ret = "";
		return ret;
	}
	
	/**
	 * Same lookup, but null becomes "0"; the result stays a string, not a number.
	 */
	public String getInt(final JSONObject jsonObject, final String name) throws JSONException {
		String ret = jsonObject.getString(name);
		if (ret.equals("null"))
			ret = "0";
		return ret;
	}
	
	
	public String cid;
	public String c_type;
	public String c_cat_lg;
	public String c_cat_sm;
	public String c_name;
	public String c_icon;
	public String c_sel_icon;
	public ArrayList<Category> categories;
	
	
	public static void getCategoryList(final int c_type, final List<Category> dataList, final ObjectHttpResponseHandler responseHandler) {
		final RequestParams requestParams = new RequestParams();
		requestParams.put("c_type", c_type);
		
		SuiguoHttpClient.post("GetCategoryList", requestParams, new SuiguoHttpClient.SimpleHttpResponseHandler() {
			@Override
			public void onSuccess(JSONObject response) {
				if (response != null) {
					try {
						int retCode = response.getInt("retCode");
						if (retCode == Constant.HTTP_RESPONSE_SUCCESS) {
							final JSONArray array = response.getJSONArray("categories");
							// dataList is appended to and not cleared, so repeated calls
							// accumulate entries; the count passed on covers only what this
							// response added.
							responseHandler.onResult(true, retCode, parseJsonArrayToList(dataList, array), null);
						} else {
							responseHandler.onResult(false, retCode, 0, new Throwable("Server Response Error"));
						}
					} catch (JSONException e) {
						// A missing retCode or categories key, or a malformed entry, lands here;
						// categories parsed before the failure remain in dataList.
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
				// A top-level array is not the expected shape, so it is reported as
				// HTTP_RESPONSE_ERROR.
				responseHandler.onResult(false, Constant.HTTP_RESPONSE_ERROR, 0, new Throwable("Response Object Error"));
			}
		});
	}
	
	/**
	 * Elements that are not objects are skipped and not counted; for example [obj, 5, obj] adds
	 * two categories and returns 2.
	 */
	static int parseJsonArrayToList(List<Category> list, JSONArray array) throws JSONException {
		int nLen = 0;
		if (array != null) {
			for (int i=0; i<array.length(); i++) {
				final JSONObject obj = array.optJSONObject(i);
				if (obj != null) {
					final Category baseObj = new Category(obj);
					list.add(baseObj);
					nLen++;
				}
			}
		}
		return nLen;
	}

}
