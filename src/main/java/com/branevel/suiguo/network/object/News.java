/*
 * Turns JSON news items into News objects holding their type and text; parseJsonArrayToList builds
 * one for each object element, for callers such as Home.setMember.
 */
package com.branevel.suiguo.network.object;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * 新闻
 * 
 */
public class News {

	public String n_type;			// 新闻类型
	public String n_text;			// 新闻内容
	
	
	/**
	 * Both keys are required; getString throws JSONException when either is missing.
	 */
	public News(JSONObject jsonObject) throws JSONException {
		n_type = getString(jsonObject, "n_type");
		n_text = getString(jsonObject, "n_text");
	}
	
	public String getString(final JSONObject jsonObject, final String name) throws JSONException {
		String ret = jsonObject.getString(name);
		if (ret.equals("null"))
			ret = "";
		return ret;
	}
	
	
	/**
	 * Skips non-object elements, so the count returned can be lower than the array length.
	 */
	static int parseJsonArrayToList(List<News> list, JSONArray array) throws JSONException {
		int nLen = 0;
		if (array != null) {
			for (int i=0; i<array.length(); i++) {
				final JSONObject obj = array.optJSONObject(i);
				if (obj != null) {
					final News baseObj = new News(obj);
					list.add(baseObj);
					nLen++;
				}
			}
		}
		return nLen;
	}
	
}
