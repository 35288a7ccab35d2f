/*
 * Holds one voucher code record attached to an order item, parsed from a JSON object. OrderProduct
 * fills its pocodes list through parseJsonArrayToList.
 */
package com.branevel.suiguo.network.object;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class POCode {

	public String po_id;
	public String pid;
	public String po_code; // 券码
	public String uid; // 使用账户
	public String usetime; // 使用时间
	public String isdeleted; // 是否已经被删除
	public String isused; // 是否已经被使用
	public String oid;
	public String createtime;

	/**
	 * All nine keys are required. A missing one throws JSONException, which propagates out of the
	 * OrderProduct constructor and fails that parse.
	 */
	public POCode(JSONObject obj) throws JSONException {
		this.po_id = getString(obj, "po_id");
		this.pid = getString(obj, "pid");
		this.po_code = getString(obj, "po_code");
		this.uid = getString(obj, "uid");
		this.usetime = getString(obj, "usetime");
		this.isdeleted = getString(obj, "isdeleted");
		this.isused = getString(obj, "isused");
		this.oid = getString(obj, "oid");
		this.createtime = getString(obj, "createtime");
	}

	/**
	 * getString returns a JSON null as "null", and it is stored as "".
	 */
	public String getString(JSONObject obj, String name) throws JSONException {
		String ret = obj.getString(name);
		if (ret.equals("null"))
			ret = "";

		return ret;
	}

	/**
	 * Returns the number of object elements added. Other elements are skipped, and a null array
	 * adds none.
	 */
	static int parseJsonArrayToList(List<POCode> dataList, JSONArray dataArray)
			throws JSONException {
		int nLen = 0;

		if (dataArray != null) {
			for (int i = 0; i < dataArray.length(); i++) {
				JSONObject obj = dataArray.optJSONObject(i);
				if (obj != null) {
					POCode item = new POCode(obj);
					dataList.add(item);
					nLen++;
				}
			}
		}

		return nLen;
	}
}
