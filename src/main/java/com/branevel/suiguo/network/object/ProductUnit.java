/*
 * Holds one sellable unit of a product with every value kept as text, and parses arrays of units
 * for Product. The constructor needs all seven keys and throws JSONException if any is missing,
 * turning JSON nulls into empty strings.
 */
package com.branevel.suiguo.network.object;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProductUnit
{
	public String puid;
	public String pid;
	public String pu_name;
	public String pu_description;
	public String pu_price;
	public String pu_oldprice;
	public String pu_amount;
	
	
	public ProductUnit(JSONObject jObject) throws JSONException
	{
		puid = getString(jObject, "puid");
		pid = getString(jObject, "pid");
		pu_name = getString(jObject, "pu_name");
		pu_description = getString(jObject, "pu_description");
		pu_price = getString(jObject, "pu_price");
		pu_oldprice = getString(jObject, "pu_oldprice");
		pu_amount = getString(jObject, "pu_amount");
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
	 * Appends to listObj rather than replacing it, skips entries that are not objects and returns
	 * how many units were added; a unit missing a key stops the loop, and the units added before
	 * it stay.
	 */
	static int parseJsonArrayToList(List<ProductUnit> listObj, JSONArray array) throws JSONException
	{
		int parseLen = 0;
		
		ProductUnit baseObj;
		JSONObject jObject;
		
		if (array != null)
		{
			for (int i = 0; i < array.length(); ++i)
			{
				jObject = array.optJSONObject(i);
				if (jObject != null)
				{
					baseObj = new ProductUnit(jObject);
					listObj.add(baseObj);
					++parseLen;
				}
			}
		}
		
		return parseLen;
	}
}
