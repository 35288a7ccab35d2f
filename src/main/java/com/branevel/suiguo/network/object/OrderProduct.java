/*
 * Models one line item of an order, built from a JSON object by its constructor, which also builds
 * the item's POCode entries. OrderHistory.copyMember hands its orderdetail array to
 * parseJsonArrayToList, which creates one instance per object element.
 */
package com.branevel.suiguo.network.object;

import com.branevel.suiguo.utils.AppUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OrderProduct {
	public String odid;
	public String oid;
	public String pid;
	public String od_price;
	public String preferType;

	public String pu_count;
	public String pu_name;
	public String pu_description;
	public String pu_price;
	public String pu_amount;
	public String pu_oldprice;

	public String p_name;
	public String p_description;
	public String p_detailurl;
	public String p_imageurl;
	public String p_smallimage;

	public String p_sendtime;
	public String p_selltype;
	public String p_usestarttime;
	public String p_useendtime;

	public String p_storeinfo;
	public String p_storename;
	public String p_storeaddress;
	public String p_storephone;

	public ArrayList<POCode> pocodes;

	/**
	 * Every scalar key is required, since getString throws JSONException for a missing key and
	 * aborts the enclosing order parse. The detail and image URL values are stored only after
	 * passing through AppUtils.getFullURL.
	 */
	public OrderProduct(JSONObject obj) throws JSONException {

		this.odid = getString(obj, "odid");
		this.oid = getString(obj, "oid");
		this.pid = getString(obj, "pid");
		this.od_price = getString(obj, "od_price");
		this.preferType = getString(obj, "preferType");
		this.pu_count = getString(obj, "pu_count");
		this.pu_name = getString(obj, "pu_name");
		this.pu_description = getString(obj, "pu_description");
		this.pu_price = getString(obj, "pu_price");
		this.pu_amount = getString(obj, "pu_amount");
		this.pu_oldprice = getString(obj, "pu_oldprice");
		this.p_name = getString(obj, "p_name");
		this.p_description = getString(obj, "p_description");
		this.p_detailurl = AppUtils.getFullURL(getString(obj, "p_detailurl"));
		this.p_imageurl = AppUtils.getFullURL(getString(obj, "p_imageurl"));
		this.p_smallimage = AppUtils
				.getFullURL(getString(obj, "p_smallimage"));
		this.p_smallimage = AppUtils
				.getFullURL(getString(obj, "p_smallimage"));
		this.p_sendtime = getString(obj, "p_sendtime");
		this.p_selltype = getString(obj, "p_selltype");
		this.p_usestarttime = getString(obj, "p_usestarttime");
		this.p_useendtime = getString(obj, "p_useendtime");
		this.p_storeinfo = getString(obj, "p_storeinfo");
		this.p_storename = getString(obj, "p_storename");
		this.p_storeaddress = getString(obj, "p_storeaddress");
		this.p_storephone = getString(obj, "p_storephone");

		this.pocodes = new ArrayList<POCode>();
		// optJSONArray yields null when pocodes is absent or not an array.
		// POCode.parseJsonArrayToList then adds nothing, so pocodes ends up empty rather than
		// null.
		JSONArray array = obj.optJSONArray("pocodes");
		POCode.parseJsonArrayToList(pocodes, array);
	}

	/**
	 * getString returns a JSON null as the text "null", which is mapped to "" here.
	 */
	public String getString(JSONObject obj, String name) throws JSONException {
		String ret = obj.getString(name);
		if (ret.equals("null"))
			ret = "";

		return ret;
	}

	/**
	 * Works like getString, but maps "null" to "0"; the result stays a String.
	 */
	public String getInt(JSONObject obj, String name) throws JSONException {
		String ret = obj.getString(name);
		if (ret.equals("null"))
			ret = "0";

		return ret;
	}

	/**
	 * Adds one OrderProduct per object element and returns the count. Non-object elements are
	 * skipped, and a null array adds nothing.
	 */
	static int parseJsonArrayToList(List<OrderProduct> dataList,
			JSONArray dataArray) throws JSONException {
		int nLen = 0;

		if (dataArray != null) {
			for (int i = 0; i < dataArray.length(); i++) {
				JSONObject obj = dataArray.optJSONObject(i);
				if (obj != null) {
					OrderProduct item = new OrderProduct(obj);
					dataList.add(item);
					nLen++;
				}
			}
		}

		return nLen;
	}

}
