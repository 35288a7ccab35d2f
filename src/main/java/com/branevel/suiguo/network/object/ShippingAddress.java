/*
 * Holds one shipping address together with the uid and token that are sent with each call, and
 * sends the address calls to the server through SuiguoHttpClient.post. The instance calls send
 * this object's own fields and write results back into it: CreateShippingAddress stores the new
 * uaid and GetDefaultShippingAddress replaces the address fields. ModifyShippingAddress,
 * SetDefaultShippingAddress and DeleteShippingAddress rely on uaid already being set.
 * GetShippingAddressList is static and appends entries built by the JSON constructor, which takes
 * uid and token from Global.mUser. Each call reports through responseHandler.onResult, checking
 * retCode against Constant.HTTP_RESPONSE_SUCCESS and treating an array reply as an error.
 */
package com.branevel.suiguo.network.object;

import com.loopj.android.http.RequestParams;
import com.branevel.suiguo.network.SuiguoHttpClient;
import com.branevel.suiguo.utils.Global;
import com.branevel.suiguo.utils.Constant;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ShippingAddress {

	/**
	 * Set by either constructor and not reassigned anywhere else in this class.
	 */
	public String uid, token; // 用户相关

	public String realname;
	public String phone;
	public String handphone;
	public String district;
	public String address;

	/**
	 * Null until CreateShippingAddress, GetDefaultShippingAddress or the JSON constructor fills
	 * it; Modify, SetDefault and Delete send it to name the address they act on.
	 */
	public String uaid; // shipping address id
	
	/**
	 * Only the JSON constructor and GetDefaultShippingAddress set it, and no call here sends it to
	 * the server.
	 */
	public int isdefault;

	/**
	 * For a new address: the caller fills realname, phone, handphone, district and address before
	 * calling CreateShippingAddress.
	 */
	public ShippingAddress(String uid, String token) {
		this.uid = uid;
		this.token = token;
	}

	/**
	 * Used for list entries. It reads Global.mUser, so mUser must be non-null before a list reply
	 * is parsed. isdefault uses obj.getInt, which throws JSONException for a missing or
	 * non-numeric value, so one bad entry fails the whole list.
	 */
	public ShippingAddress(JSONObject obj) throws JSONException {
		this.uid = Global.mUser.uid;
		this.token = Global.mUser.token;
		
		this.realname = getString(obj, "realname");
		this.phone = getString(obj, "phone");
		this.handphone = getString(obj, "handphone");
		this.district = getString(obj, "district");
		this.address = getString(obj, "address");
		this.uaid = getString(obj, "uaid");
		this.isdefault = obj.getInt("isdefault");
	}

	/**
	 * A JSON null reads as the text "null" and becomes ""; a missing key throws JSONException.
	 */
	public String getString(JSONObject obj, String target) throws JSONException {
		String ret = obj.getString(target);
		if (ret.equals("null"))
			ret = "";
		return ret;
	}
	
	public String getInt(JSONObject obj, String target) throws JSONException {
		String ret = obj.getString(target);
		if (ret.equals("null"))
			ret = "0";
		return ret;
	}
	
	// 对象数组转换为List
	static int parseJsonArrayToList(List<ShippingAddress> list, JSONArray jsonArray) throws JSONException {
		// Appends without clearing list, skips array elements that are not objects, and returns
		// how many this call added; a null array gives 0.
		int nLen = 0;
		if (jsonArray != null) {
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject jsonObj = jsonArray.optJSONObject(i);
				if (jsonObj != null) {
					ShippingAddress baseObj = new ShippingAddress(jsonObj);
					list.add(baseObj);
					nLen++;
				}
			}
		}
		return nLen;
	}

	/**
	 * uaid is not sent, because the server's reply supplies it.
	 */
	public void CreateShippingAddress(final ObjectHttpResponseHandler responseHandler) {

		RequestParams params = new RequestParams();
		params.put("uid", uid);
		params.put("token", token);
		params.put("realname", realname);
		params.put("phone", phone);
		params.put("handphone", handphone);
		params.put("district", district);
		params.put("address", address);

		SuiguoHttpClient.post("CreateShippingAddress", params, new SuiguoHttpClient.SimpleHttpResponseHandler() {

			@Override
			public void onSuccess(JSONObject response) {

				// A null reply object is reported as Constant.HTTP_RESPONSE_ERROR, with no server
				// code.
				if (response != null) {

					try {
						int retCode = response.getInt("retCode");
						if (retCode == Constant.HTTP_RESPONSE_SUCCESS) {
							// The new id is stored before onResult runs, so the handler can read
							// it from this object or go straight on to ModifyShippingAddress.
							ShippingAddress.this.uaid = response.getString("uaid");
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
			public void onFailure(int statusCode, Throwable throwable) {
				responseHandler.onResult(false, statusCode, 0, throwable);
			}

			@Override
			public void onSuccess(JSONArray array) {
				responseHandler.onResult(false, Constant.HTTP_RESPONSE_ERROR, 0, new Throwable("Response Object Error"));
			}
		});
	}

	/**
	 * Sends every editable field, not only changed ones, keyed by uaid; a success reply carries no
	 * data, so local fields stay as sent.
	 */
	public void ModifyShippingAddress(final ObjectHttpResponseHandler responseHandler) {

		RequestParams params = new RequestParams();
		params.put("uid", uid);
		params.put("token", token);
		params.put("realname", realname);
		params.put("phone", phone);
		params.put("handphone", handphone);
		params.put("district", district);
		params.put("address", address);
		params.put("uaid", uaid);

		SuiguoHttpClient.post("ModifyShippingAddress", params, new SuiguoHttpClient.SimpleHttpResponseHandler() {

			@Override
			public void onSuccess(JSONObject response) {

				if (response != null) {

					try {
						int retCode = response.getInt("retCode");
						if (retCode == Constant.HTTP_RESPONSE_SUCCESS) {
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
			public void onFailure(int statusCode, Throwable throwable) {
				responseHandler.onResult(false, statusCode, 0, throwable);
			}

			@Override
			public void onSuccess(JSONArray array) {
				responseHandler.onResult(false, Constant.HTTP_RESPONSE_ERROR, 0, new Throwable("Response Object Error"));
			}
		});
	}

	/**
	 * Only uaid names the address. The local isdefault is not updated on success, so it has to be
	 * fetched again to see the new value.
	 */
	public void SetDefaultShippingAddress(final ObjectHttpResponseHandler responseHandler) {

		RequestParams params = new RequestParams();
		params.put("uid", uid);
		params.put("token", token);
		params.put("uaid", uaid);

		SuiguoHttpClient.post("SetDefaultShippingAddress", params, new SuiguoHttpClient.SimpleHttpResponseHandler() {

			@Override
			public void onSuccess(JSONObject response) {

				if (response != null) {

					try {
						int retCode = response.getInt("retCode");
						if (retCode == Constant.HTTP_RESPONSE_SUCCESS) {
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
			public void onFailure(int statusCode, Throwable throwable) {
				responseHandler.onResult(false, statusCode, 0, throwable);
			}

			@Override
			public void onSuccess(JSONArray array) {
				responseHandler.onResult(false, Constant.HTTP_RESPONSE_ERROR, 0, new Throwable("Response Object Error"));
			}
		});
	}

	/**
	 * On success replaces this object's address fields with the server's default address; uid and
	 * token stay as they were.
	 */
	public void GetDefaultShippingAddress(final ObjectHttpResponseHandler responseHandler) {

		RequestParams params = new RequestParams();
		params.put("uid", uid);
		params.put("token", token);

		SuiguoHttpClient.post("GetDefaultShippingAddress", params, new SuiguoHttpClient.SimpleHttpResponseHandler() {

			@Override
			public void onSuccess(JSONObject response) {

				if (response != null) {

					try {
						int retCode = response.getInt("retCode");
						if (retCode == Constant.HTTP_RESPONSE_SUCCESS) {
							
							// A JSON null becomes "", as in the JSON constructor. The fields are
							// assigned one by one, so a failure partway leaves this object partly
							// overwritten.
							JSONObject obj = response.getJSONObject("address");
							ShippingAddress.this.uaid = getString(obj, "uaid");
							ShippingAddress.this.realname = getString(obj, "realname");
							ShippingAddress.this.phone = getString(obj, "phone");
							ShippingAddress.this.handphone = getString(obj, "handphone");
							ShippingAddress.this.district = getString(obj, "district");
							ShippingAddress.this.address = getString(obj, "address");
							ShippingAddress.this.isdefault = obj.getInt("isdefault");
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
			public void onFailure(int statusCode, Throwable throwable) {
				responseHandler.onResult(false, statusCode, 0, throwable);
			}

			@Override
			public void onSuccess(JSONArray array) {
				responseHandler.onResult(false, Constant.HTTP_RESPONSE_ERROR, 0, new Throwable("Response Object Error"));
			}
		});
	}

	/**
	 * Static because it builds new objects: each data element becomes a ShippingAddress through
	 * the JSON constructor and is appended to list, and the number added is the count argument of
	 * onResult.
	 */
	public static void GetShippingAddressList(String uid, String token, final List<ShippingAddress> list,
			final ObjectHttpResponseHandler responseHandler) {

		RequestParams params = new RequestParams();
		params.put("uid", uid);
		params.put("token", token);

		SuiguoHttpClient.post("GetShippingAddressList", params, new SuiguoHttpClient.SimpleHttpResponseHandler() {

			@Override
			public void onSuccess(JSONObject response) {

				if (response != null) {

					try {
						int retCode = response.getInt("retCode");
						if (retCode == Constant.HTTP_RESPONSE_SUCCESS) {
							// A reply without a data array goes to the parse-error branch, and an
							// empty array succeeds with count 0. A bad entry partway through
							// leaves the earlier entries already appended to list.
							JSONArray data = response.getJSONArray("data");

							responseHandler.onResult(true, retCode, ShippingAddress.parseJsonArrayToList(list, data), null);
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
			public void onFailure(int statusCode, Throwable throwable) {
				responseHandler.onResult(false, statusCode, 0, throwable);
			}

			@Override
			public void onSuccess(JSONArray array) {
				responseHandler.onResult(false, Constant.HTTP_RESPONSE_ERROR, 0, new Throwable("Response Object Error"));
			}
		});
	}

	/**
	 * Deletes the address named by uaid; on success this object's fields are left as they are.
	 */
	public void DeleteShippingAddress(final ObjectHttpResponseHandler responseHandler) {

		RequestParams params = new RequestParams();
		params.put("uid", uid);
		params.put("token", token);
		params.put("uaid", uaid);

		SuiguoHttpClient.post("DeleteShippingAddress", params, new SuiguoHttpClient.SimpleHttpResponseHandler() {

			@Override
			public void onSuccess(JSONObject response) {

				if (response != null) {

					try {
						int retCode = response.getInt("retCode");
						if (retCode == Constant.HTTP_RESPONSE_SUCCESS) {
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
			public void onFailure(int statusCode, Throwable throwable) {
				responseHandler.onResult(false, statusCode, 0, throwable);
			}

			@Override
			public void onSuccess(JSONArray array) {
				responseHandler.onResult(false, Constant.HTTP_RESPONSE_ERROR, 0, new Throwable("Response Object Error"));
			}
		});
	}
}
