/*
 * Models an order fetched from the server and wraps the order-related server calls. copyMember
 * fills the fields from a JSON object and builds the nested OrderProduct items, which in turn
 * build their POCode entries. The static GetOrderList builds many instances through
 * parseJsonArrayToList, while GetOrderDetail refills an existing instance in place. Each network
 * method posts RequestParams through SuiguoHttpClient and answers with one
 * ObjectHttpResponseHandler.onResult call. Its arguments are a success flag, a code (retCode, a
 * Constant error code or the client's failure code), an item count, and a Throwable or null. The
 * helpers at the end classify the order from sendtype, p_type and the first item's p_selltype.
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

/**
 * Each public field has the same name as a server key and stores its value as text, so numbers
 * such as price stay strings, and a JSON null is stored as an empty string by getString.
 */
public class OrderHistory {

	/**
	 * These three values are what getProductStatus returns.
	 */
	public static int NORMAL = 0;
	public static int VIRTUAL = 1;
	public static int REVERSE = 2;

	public String oid;
	public String uid;
	public String adminid;
	public String workerid;
	public String ordertag;
	public String phone;
	public String handphone;
	public String district;
	public String address;
	public String realname;

	public String comment;
	public String tid;
	public String resttype;
	public String price;
	public String shipprice;
	public String orderstatus;
	public String reason;
	public String ordertime;
	public String reservetime;
	public String reservetype;
	public String committime;
	public String processtime;
	public String shiptime;
	public String completetime;
	public String returnreqtime;
	public String returntime;
	public String w_name;
	public String w_phone;
	public String sendtype;
	public String receivername;
	public String receiveraddress;
	public String receiverphone;
	public String stoname;
	public String stoaddress;
	public String isrecommended;
	public String p_type;
	public String mark_price;
	public String mark_rate;

	/**
	 * These are the order's line items. copyMember always replaces this list with a new one, so
	 * references taken before a refresh keep the old items.
	 */
	public ArrayList<OrderProduct> orderdetail;

	public OrderHistory() {
	}

	/**
	 * Parses immediately, so a JSONException from copyMember means no instance is created.
	 */
	public OrderHistory(JSONObject obj) throws JSONException {
		copyMember(obj);
	}

	/**
	 * Every key read here is required, because getString throws JSONException for a missing key.
	 * The remaining assignments are then skipped, while the fields already assigned keep their new
	 * values.
	 */
	public void copyMember(JSONObject obj) throws JSONException {

		this.oid = getString (obj, "oid");
		this.uid = getString(obj, "uid");
		this.adminid = getString(obj, "adminid");
		this.workerid = getString(obj, "workerid");
		this.ordertag = getString(obj, "ordertag");
		this.phone = getString(obj, "phone");
		this.handphone = getString(obj, "handphone");
		this.district = getString(obj, "district");
		this.address = getString(obj, "address");
		this.realname = getString(obj, "realname");

		this.comment = getString(obj, "comment");
		this.tid = getString(obj, "tid");
		this.resttype = getString(obj, "resttype");
		this.price = getString(obj, "price");
		this.shipprice = getString(obj, "shipprice");
		this.orderstatus = getString(obj, "orderstatus");
		this.reason = getString(obj, "reason");
		this.ordertime = getString(obj, "ordertime");
		this.reservetime = getString(obj, "reservetime");
		this.reservetype = getString(obj, "reservetype");
		this.committime = getString(obj, "committime");
		this.processtime = getString(obj, "processtime");
		this.shiptime = getString(obj, "shiptime");
		this.completetime = getString(obj, "completetime");
		this.returnreqtime = getString(obj, "returnreqtime");
		this.returntime = getString(obj, "returntime");
		this.w_name = getString(obj, "w_name");
		this.w_phone = getString(obj, "w_phone");
		this.sendtype = getString(obj, "sendtype");
		this.receivername = getString(obj, "receivername");
		this.receiveraddress = getString(obj, "receiveraddress");
		this.receiverphone = getString(obj, "receiverphone");
		this.stoname = getString(obj, "stoname");
		this.stoaddress = getString(obj, "stoaddress");
		this.isrecommended = getString(obj, "isrecommended");
		this.p_type = getString(obj, "p_type");
		this.mark_price = getString(obj, "mark_price");
		this.mark_rate = getString(obj, "mark_rate");

		// Unlike pocodes in OrderProduct, orderdetail is read with getJSONArray, so a missing or
		// non-array value fails the whole order.
		JSONArray array = obj.getJSONArray("orderdetail");
		this.orderdetail = new ArrayList<OrderProduct>();
		OrderProduct.parseJsonArrayToList(orderdetail, array);
	}

	/**
	 * JSONObject.getString renders a JSON null as the text "null"; both that and a literal "null"
	 * string become "" here.
	 */
	public String getString(JSONObject obj, String name) throws JSONException {
		String ret = obj.getString(name);
		if (ret.equals("null"))
			ret = "";

		return ret;
	}

	/**
	 * Same lookup as getString, but "null" maps to "0"; the result is still a String.
	 */
	public String getInt(JSONObject obj, String name) throws JSONException {
		String ret = obj.getString(name);
		if (ret.equals("null"))
			ret = "0";

		return ret;
	}

	/**
	 * Same lookup again, mapping "null" to "0.0".
	 */
	public String getFloat(JSONObject obj, String name) throws JSONException {
		String ret = obj.getString(name);
		if (ret.equals("null"))
			ret = "0.0";

		return ret;
	}

	// 获取当前登录用户的订单列表
	public static void GetOrderList(String uid, String token,
			ArrayList<String> statuses, int first, int count,
			final List<OrderHistory> dataList,
			final ObjectHttpResponseHandler responseHandler) {

		// Asks for count orders starting at offset first, filtered by statuses. The parsed orders
		// are appended to dataList without clearing it, and onResult gets the number appended. If
		// parsing fails midway, orders added before the failure stay in dataList while the handler
		// sees HTTP_RESPONSE_PARSE_ERROR.
		RequestParams params = new RequestParams();
		params.put("uid", uid);
		params.put("token", token);
		params.put("statuses", statuses);
		params.put("first", first);
		params.put("count", count);

		String url = "GetOrderList";
		SuiguoHttpClient.post(url, params,
				new SuiguoHttpClient.SimpleHttpResponseHandler() {
					@Override
					public void onSuccess(JSONObject jsonRes) {

						if (jsonRes != null) {
							try {
								int ret = jsonRes.getInt("retCode");
								// Any retCode other than HTTP_RESPONSE_SUCCESS is passed to the
								// handler as the code, with success false.
								if (ret == Constant.HTTP_RESPONSE_SUCCESS) {
									JSONArray dataArray = jsonRes
											.getJSONArray("data");
									int nLen = parseJsonArrayToList(dataList,
											dataArray);

									// 具体业务上的成功与否有第一个参数决定
									responseHandler.onResult(true, ret, nLen,
											null);
								} else
									responseHandler.onResult(false, ret, 0,
											new Throwable("Server Response Error"));

							} catch (JSONException e) {
								responseHandler.onResult(false, Constant.HTTP_RESPONSE_PARSE_ERROR, 0, e);
								e.printStackTrace();
							}
						} else
							responseHandler.onResult(false, Constant.HTTP_RESPONSE_ERROR, 0,
									new Throwable("Response Object Error"));

					}

					// A top-level JSON array is not the expected shape, so it is reported as
					// HTTP_RESPONSE_ERROR.
					@Override
					public void onSuccess(JSONArray jsonRes) {
						responseHandler.onResult(false, Constant.HTTP_RESPONSE_ERROR, 0,
								new Throwable("Response Object Error"));
					}

					// Transport failures pass the client's code and error through unchanged, with
					// a count of 0.
					@Override
					public void onFailure(int invokeRet, Throwable err) {
						responseHandler.onResult(false, invokeRet, 0, err);
					}
				});

	}

	/**
	 * Builds one OrderHistory per object in dataArray and returns how many were added. Entries
	 * that are not objects are skipped, so [order, 5, order] adds 2, and a null array adds none.
	 */
	static int parseJsonArrayToList(List<OrderHistory> dataList,
			JSONArray dataArray) throws JSONException {
		int nLen = 0;

		if (dataArray != null) {
			for (int i = 0; i < dataArray.length(); i++) {
				JSONObject obj = dataArray.optJSONObject(i);
				if (obj != null) {
					OrderHistory item = new OrderHistory(obj);
					dataList.add(item);
					nLen++;
				}
			}
		}

		return nLen;
	}

	/**
	 * Sends a payment for the order identified by ordertag, with passwd going out under the key
	 * "password". A successful reply carries no data, so the count passed to onResult is always 0.
	 */
	public static void JifenDaohuoPay(String uid, String token,
			String ordertag, String paytype, String passwd,
			final ObjectHttpResponseHandler responseHandler) {

		RequestParams params = new RequestParams();
		params.put("uid", uid);
		params.put("token", token);
		params.put("ordertag", ordertag);
		params.put("paytype", paytype);
		params.put("password", passwd);

		String url = "JifenDaohuoPay";
		SuiguoHttpClient.post(url, params,
				new SuiguoHttpClient.SimpleHttpResponseHandler() {
					@Override
					public void onSuccess(JSONObject jsonRes) {

						if (jsonRes != null) {
							try {
								int ret = jsonRes.getInt("retCode");
								if (ret == Constant.HTTP_RESPONSE_SUCCESS) {

									// 具体业务上的成功与否有第一个参数决定
									responseHandler.onResult(true, ret, 0, null);
								} else
									responseHandler.onResult(false, ret, 0,
											new Throwable("Server Response Error"));

							} catch (JSONException e) {
								responseHandler.onResult(false, Constant.HTTP_RESPONSE_PARSE_ERROR, 0, e);
								e.printStackTrace();
							}
						} else
							responseHandler.onResult(false, Constant.HTTP_RESPONSE_ERROR, 0,
									new Throwable("Response Object Error"));
					}

					@Override
					public void onSuccess(JSONArray jsonRes) {
						responseHandler.onResult(false, Constant.HTTP_RESPONSE_ERROR, 0,
								new Throwable("Response Object Error"));
					}

					@Override
					public void onFailure(int invokeRet, Throwable err) {
						responseHandler.onResult(false, invokeRet, 0, err);
					}
				});
	}

	/**
	 * 退货
	 */
	public void ReturnOrder(String uid, String token,
			final ObjectHttpResponseHandler responseHandler) {

		// Requests a return for this order, taking orderid from oid and the reason from the reason
		// field, so both must be set on the instance before the call.
		RequestParams params = new RequestParams();
		params.put("uid", uid);
		params.put("token", token);
		params.put("orderid", oid);
		params.put("reason", reason);

		String url = "ReturnOrder";
		SuiguoHttpClient.post(url, params,
				new SuiguoHttpClient.SimpleHttpResponseHandler() {
					@Override
					public void onSuccess(JSONObject jsonRes) {

						if (jsonRes != null) {
							try {
								int ret = jsonRes.getInt("retCode");
								if (ret == Constant.HTTP_RESPONSE_SUCCESS) {

									// 具体业务上的成功与否有第一个参数决定
									responseHandler.onResult(true, ret, 0, null);
								} else
									responseHandler.onResult(false, ret, 0,
											new Throwable("Server Response Error"));

							} catch (JSONException e) {
								responseHandler.onResult(false, Constant.HTTP_RESPONSE_PARSE_ERROR, 0, e);
								e.printStackTrace();
							}
						} else
							responseHandler.onResult(false, Constant.HTTP_RESPONSE_ERROR, 0,
									new Throwable("Response Object Error"));
					}

					@Override
					public void onSuccess(JSONArray jsonRes) {
						responseHandler.onResult(false, Constant.HTTP_RESPONSE_ERROR, 0,
								new Throwable("Response Object Error"));
					}

					@Override
					public void onFailure(int invokeRet, Throwable err) {
						responseHandler.onResult(false, invokeRet, 0, err);
					}
				});

	}

	/**
	 * Looks the order up by ordertag, with oid fixed at "0". On success it overwrites this
	 * instance's fields before calling onResult, so the handler can read the refreshed object
	 * directly.
	 */
	public void GetOrderDetail(String uid, String token, String ordertag,
			final ObjectHttpResponseHandler responseHandler) {

		RequestParams params = new RequestParams();
		params.put("uid", uid);
		params.put("token", token);
		params.put("oid", "0");
		params.put("ordertag", ordertag);

		String url = "GetOrderDetail";
		SuiguoHttpClient.post(url, params,
				new SuiguoHttpClient.SimpleHttpResponseHandler() {
					@Override
					public void onSuccess(JSONObject jsonRes) {

						if (jsonRes != null) {
							try {
								int ret = jsonRes.getInt("retCode");
								if (ret == Constant.HTTP_RESPONSE_SUCCESS) {
									// The order sits under the "order" key. A JSONException here
									// or inside copyMember is reported as a parse error, possibly
									// after some fields were already replaced.
									JSONObject obj = jsonRes
											.getJSONObject("order");

									// 在OrderHistory对象中解析数据
									copyMember(obj);

									// 具体业务上的成功与否有第一个参数决定
									responseHandler.onResult(true, ret, 0, null);
								} else
									responseHandler.onResult(false, ret, 0,
											new Throwable("Server Response Error"));

							} catch (JSONException e) {
								responseHandler.onResult(false, Constant.HTTP_RESPONSE_PARSE_ERROR, 0, e);
								e.printStackTrace();
							}
						} else
							responseHandler.onResult(false, Constant.HTTP_RESPONSE_ERROR, 0,
									new Throwable("Response Object Error"));
					}

					@Override
					public void onSuccess(JSONArray jsonRes) {
						responseHandler.onResult(false, Constant.HTTP_RESPONSE_ERROR, 0,
								new Throwable("Response Object Error"));
					}

					@Override
					public void onFailure(int invokeRet, Throwable err) {
						responseHandler.onResult(false, invokeRet, 0, err);
					}
				});
	}

	// 商家配送
	public boolean isNormalSending() {
		// As the comment above says, "0" marks merchant delivery. An empty sendtype, which comes
		// from a JSON null, makes both this and isSelfSending return false.
		return sendtype.equals("0");
	}

	// 自行配送
	public boolean isSelfSending() {
		// "1" marks self delivery; any other value, including "", returns false.
		return sendtype.equals("1");
	}

	/**
	 * Only the first line item's p_selltype is checked, and an order with no items counts as not
	 * reverse.
	 */
	public boolean isReverseProduct() {
		if (orderdetail == null || orderdetail.size() <= 0)
			return false;

		return orderdetail.get(0).p_selltype.equals("2");
	}

	public boolean isVirtualProduct() {
		return p_type.equals("1");
	}

	/**
	 * Virtual is tested first, so an order with p_type "1" whose first item has p_selltype "2"
	 * yields VIRTUAL, not REVERSE.
	 */
	public int getProductStatus() {
		return isVirtualProduct() ? VIRTUAL : (isReverseProduct() ? REVERSE
				: NORMAL);
	}

}
