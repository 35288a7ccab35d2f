/*
 * Holds one wholesale price entry of a product as text and parses arrays of them; Product also
 * builds one straight from each product object in a list response.
 */
package com.branevel.suiguo.network.object;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProductWholeSale
{
	public String pwid;
	public String pid;
	public String pw_unitname;
	public String pw_description;
	public String pw_price;
	public String pw_oldprice;
	
	
	
	public ProductWholeSale(JSONObject jObject) throws JSONException
	{
		pwid = getString(jObject, "pwid");
		// pid is read with optString directly, so it may be absent; unlike the other fields, a
		// JSON null here stays as the text "null".
		pid = jObject.optString("pid");
		pw_unitname = getString(jObject, "pw_unitname");
		pw_description = getString(jObject, "pw_description");
		pw_price = getString(jObject, "pw_price");
		pw_oldprice = getString(jObject, "pw_oldprice");
	}
	
	public String getString(JSONObject jObject, String key) throws JSONException
	{
		String ret = jObject.getString(key);
		
		return ret.equals("null")
				? ""
				: ret;
	}
	
	public String getInt(JSONObject jObject, String key) throws JSONException
	{
		String ret = jObject.getString(key);
		
		return ret.equals("null")
				? "0"
				: ret;
	}
	
	
	/**
	 * Appends to listObj, skips entries that are not objects and returns the number added.
	 */
	static int parseJsonArrayToList(List<ProductWholeSale> listObj, JSONArray array) throws JSONException
	{
		int parseLen = 0;
		
		ProductWholeSale baseObj;
		JSONObject jObject;
		
		if (array != null)
		{
			for (int i = 0; i < array.length(); ++i)
			{
				jObject = array.optJSONObject(i);
				if (jObject != null)
				{
					baseObj = new ProductWholeSale(jObject);
					listObj.add(baseObj);
					++parseLen;
				}
			}
		}
		
		return parseLen;
	}

}
