/*
 * Carries an order's details as public fields and submits them to the server. Callers fill the
 * fields, set address and products, then call CreateOrder. It flattens the fields, the address
 * parts and one string map per product into request parameters and posts them to CreateOrder. The
 * callback writes back into this same object before notifying the handler: orderTag on success, or
 * err_pids with the product IDs when the server reports an insufficient or disabled product. Those
 * fields are only meaningful after onResult fires.
 */
package com.branevel.suiguo.network.object;

import com.loopj.android.http.RequestParams;
import com.branevel.suiguo.network.SuiguoHttpClient;
import com.branevel.suiguo.utils.Constant;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * 订单
 * 
 */
public class Order {

	/**
	 * These match the sendtype codes noted below, but sendtype is a String, so it must be set to
	 * their text form.
	 */
	public static final int ORDER_SEND_TYPE_SHIPPING 	= 0;		//配送方式
	public static final int ORDER_SEND_TYPE_SELF 		= 1;		//自取方式
	
	public String uid;
	public String token;
	public String sendtype;				//配送(0) 自取(1)
	public String ptype;				//product type
	/**
	 * Defaults to 0, so an order is sent out immediately unless reservetype is set to 1 with a
	 * reservetime.
	 */
	public String reservetype = "0";	//立即送出(0) 指定时间(1)
	public long reservetime;			//指定发货日期时间戳
	public String ttype;				//支付类型
	public String comment;				//留言
	public String password;				//优惠券密码
	public String receivername;			//收货人姓名
	public String receiverphone;		//收货人电话
	public String stoid;				//门店类型
	public String jifen_type;			//积分类型
	public String receivercertnum;		//身份证号码
	public String receiverweixinid;		//微信号
	public String orderTag;
	public ShippingAddress address = null;		//配送地址
	public ArrayList<Product> products = null;	//产品列表
	public ArrayList<String> err_pids;	//失败ID
	
	
	public String getString(final JSONObject jsonObject, final String name) throws JSONException {
		String ret = jsonObject.getString(name);
		if (ret.equals("null"))
			ret = "";
		return ret;
	}
	public String getInt(final JSONObject jsonObject, final String name) throws JSONException {
		String ret = jsonObject.getString(name);
		if (ret.equals("null"))
			ret = "0";
		return ret;
	}
	
	
	/**
	 * Leaves products and address null, so both must be assigned before CreateOrder is called.
	 */
	public Order() {
		
	}
	
	/**
	 * Starts with an empty product list ready for items; address must still be set before
	 * CreateOrder.
	 */
	public Order(String userID, String userToken) {
		uid = userID;
		token = userToken;
		products = new ArrayList<Product>();
	}
	
	
	/**
	 * Reads nothing from the JSON, so every field keeps its default.
	 */
	public Order(JSONObject jsonObject) throws JSONException {
	}
	


	/**
	 * 下单，订单信息取自本对象的字段
	 * @param responseHandler
	 */
	public void CreateOrder(final ObjectHttpResponseHandler responseHandler) {
		
		// address and products are dereferenced while the parameters are built, so either being
		// null throws NullPointerException before any request is sent.
		RequestParams requestParams = new RequestParams();
		requestParams.put("uid", uid);
		requestParams.put("token", token);
		requestParams.put("sendtype", sendtype);
		requestParams.put("pType", ptype);
		requestParams.put("phone", address.phone);
		requestParams.put("handphone", address.handphone);
		requestParams.put("district", address.district);
		requestParams.put("address", address.address);
		requestParams.put("realname", address.realname);
		requestParams.put("reservetype", reservetype);
		requestParams.put("reservetime", reservetime);
		requestParams.put("ttype", ttype);
		requestParams.put("comment", comment);
		requestParams.put("password", password);
		requestParams.put("sendtype", sendtype);
		requestParams.put("receivername", receivername);
		requestParams.put("receiverphone", receiverphone);
		requestParams.put("stoid", stoid);
		requestParams.put("jifen_type", jifen_type);
		requestParams.put("receiverweixinid", receiverweixinid);
		requestParams.put("receivercertnum", receivercertnum);
		requestParams.put("orderdevice", 100);
		
		List<Map<String, String>> listOfMaps = new ArrayList<Map<String, String>>();
		for (int i=0; i<products.size(); i++) {
			// Each product becomes a map of strings; pu_count is converted with String.valueOf, so
			// a count of 3 is sent as "3".
			Map<String, String> mapProduct = new HashMap<String, String>();
			mapProduct.put("pid", products.get(i).pid);
			mapProduct.put("preferType", products.get(i).preferType);
			mapProduct.put("pu_count", String.valueOf(products.get(i).pu_count));
			mapProduct.put("pu_name", products.get(i).pu_name);
			mapProduct.put("pu_description", products.get(i).pu_description);
			mapProduct.put("pu_price", products.get(i).pu_price);
			mapProduct.put("pu_amount", products.get(i).pu_amount);
			mapProduct.put("pu_oldprice", products.get(i).pu_oldprice);
			listOfMaps.add(mapProduct);
		}
		requestParams.put("products", listOfMaps);
		
 
		SuiguoHttpClient.post("CreateOrder", requestParams, new SuiguoHttpClient.SimpleHttpResponseHandler() {
			@Override
			public void onSuccess(JSONObject response) {
				if (response != null) {
					try {
						int retCode = response.getInt("retCode");
						if (retCode == Constant.HTTP_RESPONSE_SUCCESS) {
							// orderTag is set before the handler runs, so the handler can read it
							// from this Order.
							orderTag = response.getString("ordertag");
							responseHandler.onResult(true, retCode, 0, null);
						} else {
							// Only these two error codes are read with a pids array; if it is
							// missing, the JSONException turns the report into
							// HTTP_RESPONSE_PARSE_ERROR instead of the server's code.
							if (retCode == Constant.EC_INSUFFICIENT_PRODUCT || retCode == Constant.EC_DISABLED_PRODUCT) {
								final JSONArray array = response.getJSONArray("pids");
								// A fresh list replaces any from an earlier attempt, so err_pids
								// reflects only this response.
								err_pids = new ArrayList<String>();
								parseJsonArrayToList(err_pids, array);
							}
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
			public void onFailure(int retCode, Throwable throwable) {
				responseHandler.onResult(false, retCode, 0, throwable);
			}
			
			@Override
			public void onSuccess(JSONArray response) {
				responseHandler.onResult(false, Constant.HTTP_RESPONSE_ERROR, 0, new Throwable("Response Object Error"));
			}
		});
	}
	
	
	
	/**
	 * Elements are read with optString, so a numeric ID such as 42 is stored as "42".
	 */
	static int parseJsonArrayToList(List<String> list, JSONArray array) throws JSONException {
		int nLen = 0;
		if (array != null) {
			for (int i=0; i<array.length(); i++) {
				final String pid = array.optString(i);
				if (pid != null) {
					list.add(pid);
					nLen++;
				}
			}
		}
		return nLen;
	}
	
	
}
