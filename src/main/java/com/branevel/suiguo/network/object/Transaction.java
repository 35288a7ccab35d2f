/*
 * Represents one transaction record parsed from JSON and fetches a list of them for a user from
 * the GetTransactionList endpoint. The static GetTransactionList posts uid, token, the requested
 * types and the first and count values, then on a success retCode appends each object of "data" to
 * the caller's list through parseJsonArrayToList and reports how many were added. Each record's
 * fields are read as strings, with JSON null mapped to an empty string.
 */
package com.branevel.suiguo.network.object;

import com.loopj.android.http.RequestParams;
import com.branevel.suiguo.network.SuiguoHttpClient;
import com.branevel.suiguo.utils.Constant;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Transaction {
	public String tid;
	public String uid;
	public String ttype;
	public String t_mark;
	public String t_markrate;

	public String t_price;
	public String t_readyprice;
	public String t_tag;
	public String t_time;
	public String u_name;

	public String ordertag;
	public String label;

	/**
	 * All twelve keys must be present; any missing key throws JSONException and no object is
	 * built.
	 */
	public Transaction(JSONObject json) throws JSONException{
		tid = getString(json,"tid");
		uid = getString(json,"uid");
		ttype = getString(json,"ttype");
		t_mark = getString(json,"t_mark");
		t_markrate= getString(json,"t_markrate");

		t_price = getString(json,"t_price");
		t_readyprice = getString(json,"t_readyprice");
		t_tag = getString(json,"t_tag");
		t_time = getString(json,"t_time");
		u_name = getString(json,"u_name");

		ordertag = getString(json,"ordertag");
		label = getString(json,"label");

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
	/**
	 * Like getString but yields "0" for a JSON null; the result is still a String.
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

	/**
	 * dataList belongs to the caller and is only appended to, so records accumulate across calls
	 * unless the caller clears it.
	 */
	public static void GetTransactionList(String uid,String token,ArrayList<String> types,int first,int count,
										  final List<Transaction> dataList,final ObjectHttpResponseHandler responseHandler) {
		RequestParams params = new RequestParams();
		params.put("uid", uid);
		params.put("token", token);
		// The types list and the two ints go into RequestParams as given; first and count are not
		// checked here.
		params.put("types", types);
		params.put("first", first);
		params.put("count", count);
		SuiguoHttpClient.post("GetTransactionList", params,new SuiguoHttpClient.SimpleHttpResponseHandler() {
			@Override
			public void onSuccess(JSONObject response) {
				if(response != null) {
					try {
						int retCode = response.getInt("retCode");
						if(retCode == Constant.HTTP_RESPONSE_SUCCESS) {//success
							JSONArray array = response.getJSONArray("data");
							// The third argument is the number of records added by this response,
							// e.g. 3 when data holds three objects.
							responseHandler.onResult(true, retCode, parseJsonArrayToList(dataList, array), null);
						} else {// error client
							responseHandler.onResult(false, retCode, 0, new Throwable("Server Response Error"));
						}

					} catch (JSONException e) {
						// A JSONException after some records were parsed leaves those records in
						// dataList while the handler gets 0 and HTTP_RESPONSE_PARSE_ERROR.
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
				responseHandler.onResult(false, Constant.HTTP_RESPONSE_ERROR, 0, new Throwable("Response Object Error"));
			}

		});
	}
	/**
	 * Returns how many objects were appended; non-object elements are skipped, and a null array
	 * returns 0.
	 */
	static int parseJsonArrayToList(List<Transaction> list, JSONArray array) throws JSONException {
		int count = 0;
		if (array == null ) {
			return 0;
		} else {
			for (int i = 0; i < array.length(); i++) {
				JSONObject obj = array.optJSONObject(i);
				if (obj != null) {
					Transaction baseObj = new Transaction(obj);
					list.add(baseObj);
					count++;
				}
			}
			return count;
		}
	}

}
