/*
 * Models a shop product parsed from server JSON and fetches product data over HTTP. copyMember
 * maps one JSON object onto the public string fields and turns JSON nulls into "" or "0" through
 * the four helper readers; the JSON constructor and getProductDetail both go through it.
 * getProductList and getBasketProduct are static and fill a caller's list through
 * parseJsonArrayToList or parseJsonArrayToBusketList, while getProductDetail fills the instance it
 * is called on. Each request reports once through ObjectHttpResponseHandler.onResult with a
 * success flag, a code, a parsed count and an error. isExistBalance and the type checks then read
 * the parsed stock, limit and type strings.
 */
package com.branevel.suiguo.network.object;

import android.content.Context;
import android.widget.Toast;

import com.loopj.android.http.RequestParams;
import com.branevel.suiguo.R;
import com.branevel.suiguo.network.SuiguoHttpClient;
import com.branevel.suiguo.utils.AppUtils;
import com.branevel.suiguo.utils.Constant;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Product
{
	/**
	 * Values returned by getStatus; they are worked out from p_type and p_selltype rather than
	 * copied from either field.
	 */
	public static final int NORMAL = 0; // 普通类型
	public static final int VIRTUAL = 1; // 虚拟商品
	public static final int REVERSE = 2; // 预购商品
	
	
	public String pid;						// 商品ID
	public String p_name; 					// 商品名称
	public String p_amount;					// 商品库存
	public String p_payamount;				// 已付款数量
	public String p_detailurl; 				// 详细介绍地址
	public String p_imageurl; 				// 商品图片地址
	public String p_imageurl2;				// 商品图片地址
	public String p_imageurl3;				// 商品图片地址
	public String p_smallimage;				// 商品小图标地址
	public String p_description; 			// 商品描述
	public String preferType; 				// 商品是否为优惠商品
	
	/**
	 * Fields of one selected unit: copyMember reads them with the opt readers, so a missing key
	 * leaves them empty, and getProductFromProductUnit overwrites them from a ProductUnit.
	 */
	public String puid;
	public String pu_name;
	public String pu_description;
	public String pu_price;
	public String pu_oldprice;
	public String pu_amount;
	
	public String p_type; 					// 商品类型 0:普通, 1:虚拟
	public String p_selltype; 				// 商品销售方式
	public String p_sendtime; 				// 商品送货时间
	public String p_buycount; 				// 商品购买数量
	public String p_usestarttime; 			// 商品消费开始时间
	public String p_useendtime; 			// 商品消费结束时间
	/**
	 * These defaults only last on products built without JSON; copyMember replaces them with
	 * optString results, so an absent key gives an empty string, not "0".
	 */
	public String p_startenabletime = "0"; 	// 秒杀商品 开始时间「时间戳」
	public String p_endenabletime = "0"; 	// 秒杀商品 结束时间「时间戳」
	public String currenttime = "0"; 		// 秒杀商品 当前时间戳
	
	public String p_storeinfo; 				// 店铺信息(名称+个人标志+签名)
	public String p_storename; 				// 店铺名称
	public String p_storeaddress; 			// 店铺地址
	public String p_storephone; 			// 店铺电话
	
	/**
	 * Set only by getProductDetail, from the response's mark and mark_count.
	 */
	public Double p_recommend = 0.0; 		// 店铺推荐度
	public String p_recommendcount = "0"; 	// 获取评分数量
	
	/**
	 * Starts true for every new Product; nothing in this class changes it.
	 */
	public boolean isSelected = true;
	
	/**
	 * product_unit is filled by copyMember and getProductDetail, product_wholesale by the list
	 * parser and getProductDetail, and product_related only by getProductDetail; otherwise each
	 * stays null.
	 */
	public ArrayList<ProductUnit> product_unit;
	public ArrayList<ProductWholeSale> product_wholesale;
	public ArrayList<Product> product_related;
	
	
	public int bt_id;
	public int pu_count;
	
	
	public Product(){}
	
	public Product(String productId)
	{
		pid = productId;
	}

	/**
	 * Throws JSONException when any key read with getString or getInt is missing, so an incomplete
	 * server object never yields a Product.
	 */
	public Product(JSONObject jObject) throws JSONException
	{
		copyMember(jObject);
	}
	
	/**
	 * Required keys go through getString or getInt and throw when absent; optional keys go through
	 * optString or optInt. The URL fields get the null mapping first, so AppUtils.getFullURL
	 * receives an empty string for a JSON null.
	 */
	protected void copyMember(JSONObject jObject) throws JSONException
	{
		pid = getString(jObject, "pid");
		p_name = getString(jObject, "p_name");
		// getInt turns a JSON null into "0", so isExistBalance can parse these values.
		p_amount = getInt(jObject, "p_amount");
		p_payamount = getInt(jObject, "p_payamount");
		p_detailurl = AppUtils.getFullURL(getString(jObject, "p_detailurl"));
		p_imageurl = AppUtils.getFullURL(getString(jObject, "p_imageurl"));
		p_imageurl2 = AppUtils.getFullURL(getString(jObject, "p_imageurl2"));
		p_imageurl3 = AppUtils.getFullURL(getString(jObject, "p_imageurl3"));
		p_smallimage = AppUtils.getFullURL(getString(jObject, "p_smallimage"));
		p_description = getString(jObject, "p_description");
		
		// optInt still returns an empty string when its key is missing, because only the literal
		// text "null" is mapped to "0".
		preferType = optString(jObject, "preferType");
		puid = optString(jObject, "puid");
		pu_name = optString(jObject, "pu_name");
		pu_description = optString(jObject, "pu_description");
		pu_price = optInt(jObject, "pu_price");
		pu_oldprice = optInt(jObject, "pu_oldprice");
		pu_amount = optInt(jObject, "pu_amount");
		
		p_type = getInt(jObject, "p_type");
		p_selltype = getInt(jObject, "p_selltype");
		p_sendtime = getInt(jObject, "p_sendtime");
		p_buycount = getInt(jObject, "p_buycount");
		p_usestarttime = getInt(jObject, "p_usestarttime");
		p_useendtime = getInt(jObject, "p_useendtime");
		
		p_storeinfo = getString(jObject, "p_storeinfo");
		p_storename = getString(jObject, "p_storename");
		p_storeaddress = getString(jObject, "p_storeaddress");
		p_storephone = getString(jObject, "p_storephone");
		
		p_startenabletime = optString(jObject, "p_startenabletime");
		p_endenabletime = optString(jObject, "p_endenabletime");
		currenttime = optString(jObject, "currenttime");
		
		// The list object is cleared and reused rather than replaced, so anyone holding a
		// reference to product_unit sees the new units; without the array the old list is left as
		// it was.
		JSONArray array_product_unit = jObject.optJSONArray("product_unit");
		if (array_product_unit != null)
		{
			if (product_unit == null)
			{
				product_unit = new ArrayList<ProductUnit>();
			}
			else
			{
				product_unit.clear();
			}
			
			ProductUnit.parseJsonArrayToList(product_unit, array_product_unit);
		}
	}
	
	/**
	 * Android's org.json renders a JSON null as the text "null", which is mapped to an empty
	 * string; a missing key still throws JSONException.
	 */
	public String getString(JSONObject jObject, String key) throws JSONException
	{
		String ret = jObject.getString(key);
		
		return ret.equals("null")
				? ""
				: ret;
	}
	
	/**
	 * Same mapping as getString, but a missing key yields an empty string instead of throwing.
	 */
	public String optString(JSONObject jObject, String key) throws JSONException
	{
		String ret = jObject.optString(key);
		
		return ret.equals("null")
				? ""
				: ret;
	}
	
	/**
	 * Returns text, not an int: only a JSON null becomes "0", and a missing key throws.
	 */
	public String getInt(JSONObject jObject, String key) throws JSONException
	{
		String ret = jObject.getString(key);
		
		return ret.equals("null")
				? "0"
				: ret;
	}
	
	/**
	 * Like getInt, but a missing key yields the empty string from optString rather than "0".
	 */
	public String optInt(JSONObject jObject, String key) throws JSONException
	{
		String ret = jObject.optString(key);
		
		return ret.equals("null")
				? "0"
						: ret;
	}
	
	/**
	 * Copies the unit's six fields so this product describes that unit; pid and the other product
	 * fields are left untouched.
	 */
	public void getProductFromProductUnit(ProductUnit punit)
	{
		this.puid = punit.puid;
		this.pu_name = punit.pu_name;
		this.pu_description = punit.pu_description;
		this.pu_price = punit.pu_price;
		this.pu_oldprice = punit.pu_oldprice;
		this.pu_amount = punit.pu_amount;
	}
	
	
	/**
	 * Posts to GetProductList and appends the parsed products to dataList without clearing it, so
	 * callers paging with first and count keep the earlier pages.
	 */
	public static void getProductList(int cid, int isPrefer, String search, int disporder, 
			int first, int count, int ismiaosha, long starttime, long endtime, 
			final List<Product> dataList, final ObjectHttpResponseHandler handler)
	{
		RequestParams params = new RequestParams();
		params.put("cid", cid);
		params.put("isprefer", isPrefer);
		params.put("search", search);
		params.put("disporder", disporder);
		params.put("first", first);
		params.put("count", count);
		
		// The time window is sent only for a non-zero ismiaosha; with 0, starttime and endtime are
		// ignored.
		if (ismiaosha != 0)
		{
			params.put("ismiaosha", ismiaosha);
			params.put("starttime", starttime);
			params.put("endtime", endtime);
		}
		
		SuiguoHttpClient.post("GetProductList", params, new SuiguoHttpClient.SimpleHttpResponseHandler()
		{
			@Override
			public void onSuccess(JSONObject response)
			{
				if (response != null)
		        {
					try
					{
						int retCode = response.getInt("retCode");
						
						if (retCode == Constant.HTTP_RESPONSE_SUCCESS)
						{
							JSONArray array = response.getJSONArray("data");
							// The third argument is the number of products appended by this call,
							// not the size of dataList.
							handler.onResult(true, retCode, Product.parseJsonArrayToList(dataList, array), null);
						}
						else
						{
							// Every failure path reports a count of 0.
							handler.onResult(false, retCode, 0, new Throwable("Server Response Error"));
						}
					}
					catch (JSONException e)
					{
						handler.onResult(false, Constant.HTTP_RESPONSE_PARSE_ERROR, 0, e);
						e.printStackTrace();
					}
		        }
		        else
		        {
		        	handler.onResult(false, Constant.HTTP_RESPONSE_ERROR, 0, new Throwable("Response Object Error"));
		        }
			}
			
			@Override
			public void onFailure(int statusCode, Throwable error)
			{
				handler.onResult(false, statusCode, 0, error);
			}
			
			@Override
			public void onSuccess(JSONArray response)
			{
				// A top-level JSON array is treated as a malformed response.
				handler.onResult(false, Constant.HTTP_RESPONSE_ERROR, 0, new Throwable("Response Object Error"));
			}
		});
	}
	
	/**
	 * Entries that are not objects are skipped and not counted, so [obj, 5, obj] returns 2. Each
	 * product also gets a one-entry product_wholesale list built from the same JSON object, so
	 * every item must carry the wholesale keys such as pwid and pw_unitname; otherwise the
	 * JSONException ends the loop and the items added before it stay in the list.
	 */
	static int parseJsonArrayToList(List<Product> listObj, JSONArray array) throws JSONException
	{
		int parseLen = 0;
		
		Product baseObj;
		JSONObject jObject;
		
		if (array != null)
		{
			for (int i = 0; i < array.length(); ++i)
			{
				jObject = array.optJSONObject(i);
				if (jObject != null)
				{
					baseObj = new Product(jObject);
					baseObj.product_wholesale = new ArrayList<ProductWholeSale>();
					ProductWholeSale wholeSale = new ProductWholeSale(jObject);
					baseObj.product_wholesale.add(wholeSale);
					listObj.add(baseObj);
					++parseLen;
				}
			}
		}
		
		return parseLen;
	}
	
	
	/**
	 * Fills this product in place. The request is sent with pId, but pid is then overwritten from
	 * the response's product object.
	 */
	public void getProductDetail(String pId, final ObjectHttpResponseHandler handler)
	{
		RequestParams params = new RequestParams();
		params.put("pid", pId);
		
		SuiguoHttpClient.post("GetProductDetailAll", params, new SuiguoHttpClient.SimpleHttpResponseHandler()
		{
			@Override
			public void onSuccess(JSONObject response)
			{
				if (response != null)
		        {
					try
					{
						int retCode = response.getInt("retCode");
						if (retCode == Constant.HTTP_RESPONSE_SUCCESS)
						{
							JSONObject product = response.getJSONObject("product");
							copyMember(product);
							
							// optDouble gives NaN when mark is missing, and optString gives an
							// empty count.
							p_recommend = response.optDouble("mark");
							p_recommendcount = response.optString("mark_count");
							
							// A top-level product_unit array replaces the units copyMember may
							// already have read from the product object.
							JSONArray array_product_unit = response.optJSONArray("product_unit");
							if (array_product_unit != null)
							{
								if (product_unit == null)
								{
									product_unit = new ArrayList<ProductUnit>();
								}
								else
								{
									product_unit.clear();
								}
								ProductUnit.parseJsonArrayToList(product_unit, array_product_unit);
							}
							
							JSONArray array_product_wholesale = response.optJSONArray("product_wholesale");
							if (array_product_wholesale != null)
							{
								if (product_wholesale == null)
								{
									product_wholesale = new ArrayList<ProductWholeSale>();
								}
								else
								{
									product_wholesale.clear();
								}
								ProductWholeSale.parseJsonArrayToList(product_wholesale, array_product_wholesale);
							}
							
							// Related products go through parseJsonArrayToList, so each one gets
							// its own one-entry wholesale list.
							JSONArray array_product_related = response.optJSONArray("product_related");
							if (array_product_related != null)
							{
								if (product_related == null)
								{
									product_related = new ArrayList<Product>();
								}
								else
								{
									product_related.clear();
								}
								Product.parseJsonArrayToList(product_related, array_product_related);
							}
							handler.onResult(true, retCode, 0, null);
						}
						else
						{
							handler.onResult(false, retCode, 0, new Throwable("Server Response Error"));
						}
					}
					catch (JSONException e)
					{
						// Fields written before the exception stay changed even though the handler
						// reports a parse error.
						handler.onResult(false, Constant.HTTP_RESPONSE_PARSE_ERROR, 0, e);
						e.printStackTrace();
					}
		        }
		        else
		        {
		        	handler.onResult(false, Constant.HTTP_RESPONSE_ERROR, 0, new Throwable("Response Object Error"));
		        }
			}
			
			@Override
			public void onFailure(int statusCode, Throwable error)
			{
				handler.onResult(false, statusCode, 0, error);
			}
			
			@Override
			public void onSuccess(JSONArray response)
			{
				handler.onResult(false, Constant.HTTP_RESPONSE_ERROR, 0, new Throwable("Response Object Error"));
			}
		});
	}
	
	
	/**
	 * Clears dataList before sending, so the list is empty while the request is in flight, holds
	 * only this response's products afterwards and stays empty on failure.
	 */
	public static void getBasketProduct(ArrayList<String> puidList, final List<Product> dataList, final ObjectHttpResponseHandler handler)
	{
		RequestParams params = new RequestParams();
		params.put("puids", puidList);
		
		dataList.clear();
		
		SuiguoHttpClient.post("GetBasketProduct", params, new SuiguoHttpClient.SimpleHttpResponseHandler()
		{
			@Override
			public void onSuccess(JSONObject response)
			{
				if (response != null)
		        {
					try
					{
						int retCode = response.getInt("retCode");
						
						if (retCode == Constant.HTTP_RESPONSE_SUCCESS)
						{
							JSONArray array = response.getJSONArray("data");
							handler.onResult(true, retCode, Product.parseJsonArrayToBusketList(dataList, array), null);
						}
						else
						{
							handler.onResult(false, retCode, 0, new Throwable("Server Response Error"));
						}
					}
					catch (JSONException e)
					{
						handler.onResult(false, Constant.HTTP_RESPONSE_PARSE_ERROR, 0, e);
						e.printStackTrace();
					}
		        }
		        else
		        {
		        	handler.onResult(false, Constant.HTTP_RESPONSE_ERROR, 0, new Throwable("Response Object Error"));
		        }
			}
			
			@Override
			public void onFailure(int statusCode, Throwable error)
			{
				handler.onResult(false, statusCode, 0, error);
			}
			
			@Override
			public void onSuccess(JSONArray response)
			{
				handler.onResult(false, Constant.HTTP_RESPONSE_ERROR, 0, new Throwable("Response Object Error"));
			}
		});
	}
	
	/**
	 * Same loop as parseJsonArrayToList but without the wholesale entry, so basket products keep
	 * product_wholesale null and need no wholesale keys.
	 */
	static int parseJsonArrayToBusketList(List<Product> listObj, JSONArray array) throws JSONException
	{
		int parseLen = 0;
		
		Product baseObj;
		JSONObject jObject;
		
		if (array != null)
		{
			for (int i = 0; i < array.length(); ++i)
			{
				jObject = array.optJSONObject(i);
				if (jObject != null)
				{
					baseObj = new Product(jObject);
					listObj.add(baseObj);
					++parseLen;
				}
			}
		}
		
		return parseLen;
	}
	
	
	
	/**
	 * Checks that order_count + 1 lots of nAmount fit in the unpaid stock, then that order_count +
	 * 1 stays within a positive p_buycount; either failure shows the same toast and returns false.
	 * Example: p_amount 10 and p_payamount 4 give a balance of 6; order_count 2 with nAmount 2
	 * needs 6, which fits; with p_buycount 3, 2 + 1 is not above 3, so it returns true.
	 * Integer.parseInt throws NumberFormatException if these fields are empty or not numeric.
	 */
	public boolean isExistBalance(Context context, int order_count, int nAmount)
	{
		boolean ret = false;
		int nBalance = Integer.parseInt(p_amount) - Integer.parseInt(p_payamount);
		
		// 这里也要判断其他限制条件
		if((order_count + 1) * nAmount > nBalance)
		{
			Toast.makeText(context, context.getString(R.string.product_overflow), Toast.LENGTH_LONG).show();
		}
		else
		{
			// A p_buycount of 0 or less sets no per-order limit.
			int buycount = Integer.parseInt(p_buycount);
			if(buycount > 0 && order_count + 1 > buycount)
			{
				Toast.makeText(context, context.getString(R.string.product_overflow), Toast.LENGTH_LONG).show();
			}
			else
			{
				ret = true;
			}
		}
		
		return ret;
	}
	
	
	/**
	 * These compare strings and throw NullPointerException on a Product never filled by
	 * copyMember, where p_type and p_selltype are null.
	 */
	public boolean isNormal()
	{
		return p_type.equals("0");
	}
	
	public boolean isVirtual()
	{
		return p_type.equals("1");
	}
	
	public boolean isReverse()
	{
		return p_type.equals("0") && p_selltype.equals("2");
	}
	
	public boolean isNormal_General()
	{
		return p_type.equals("0") && p_selltype.equals("1");
	}
	
	
	/**
	 * Virtual is checked before reverse, and every other combination, including a p_type other
	 * than "0" or "1", falls back to NORMAL. Example: p_type "0" with p_selltype "2" gives
	 * REVERSE; with "1" it gives NORMAL.
	 */
	public int getStatus()
	{
		int ret = NORMAL;
		
		if (isVirtual())
		{
			ret = VIRTUAL;
		}
		else if (isReverse())
		{
			ret = REVERSE;
		}
		
		return ret;
	}
}
