/*
 * Requests the details of a QR code image from the server and stores the result in the same
 * object. The uid and token given to the constructor are sent with each getQRCode call along with
 * a type and an id. On success title, qrimageurl, dataurl and description are filled before the
 * handler is told. Failures reach the handler with a count of 0 and leave the fields unchanged,
 * unless parsing fails partway.
 */
package com.branevel.suiguo.network.object;

import com.loopj.android.http.RequestParams;
import com.branevel.suiguo.network.SuiguoHttpClient;
import com.branevel.suiguo.utils.Constant;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class QRCode
{
	/**
	 * Type codes for getQRCode; they are static but not final, so any code can reassign them.
	 */
	public static String AUTH = "1";
	public static String VIRTUAL = "4";
	
	public String uid;
	public String token;
	public String type;
	public String id;
	
	public String title;
	public String qrimageurl;
	public String dataurl;
	public String description;
	
	
	public QRCode()
	{
	}
	
	public QRCode(String uid, String token)
	{
		this.uid = uid;
		this.token = token;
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
	 * The type and id arguments shadow the fields of the same names, so those fields are never set
	 * here. uid and token come from the fields, so a QRCode built with the no-argument constructor
	 * sends them unset.
	 */
	public void getQRCode(String type, String id, final ObjectHttpResponseHandler handler)
	{
		RequestParams params = new RequestParams();
		params.put("uid", uid);
		params.put("token", token);
		params.put("type", type);
		params.put("id", id);
		
		SuiguoHttpClient.post("GetQRCodeImage", params, new SuiguoHttpClient.SimpleHttpResponseHandler()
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
							// These call JSONObject.getString directly, so a missing key ends in a
							// parse error after the earlier fields were already set, and a JSON
							// null is stored as the text "null".
							title = response.getString("title");
							qrimageurl = response.getString("qrimageurl");
							dataurl = response.getString("dataurl");
							description = response.getString("description");
							handler.onResult(true, retCode, 0, null);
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

}
