/*
 * Builds a named group of stores from one JSON object, taking "category" as the name and "stores"
 * as its list, and turns JSON arrays into lists of these groups.
 */
package com.branevel.suiguo.network.object;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StoreCategory {
	public String name;
	public ArrayList<Store> stores ;
	public StoreCategory(JSONObject json) throws JSONException{
		name = getString(json,"category");
		stores = new ArrayList<Store>();
		Store.parseJsonArrayToList(stores, json.getJSONArray("stores"));
	}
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
	/**
	 * Skips elements that are not objects and returns how many were added; e.g. [{..}, 5, {..}]
	 * adds 2. A null array returns 0, and a JSONException from a constructor propagates with
	 * earlier entries already in list.
	 */
	static int parseJsonArrayToList(List<StoreCategory> list, JSONArray array) throws JSONException {
		int count = 0;
		if (array == null ) {
			return 0;
		} else {
			for (int i = 0; i < array.length(); i++) {
				JSONObject obj = array.optJSONObject(i);
				if (obj != null) {
					StoreCategory baseObj = new StoreCategory(obj);
					list.add(baseObj);
					count++;
				}
			}
			return count;
		}
	}


}
