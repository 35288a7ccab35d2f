/*
 * Holds the home screen data and loads it from the server. GetHomeSettings posts uid and token to
 * GetHomeSettings. On a success retCode the callback copies message_count and ordercount straight
 * into the caller's Home, then hands the four arrays to parseJsonArrayToList, which calls
 * setMember to rebuild each list through the matching type's own parser. Results are written into
 * the Home passed in, so the caller must keep that instance and read it after onResult fires.
 */
package com.branevel.suiguo.network.object;

import com.loopj.android.http.RequestParams;
import com.branevel.suiguo.network.SuiguoHttpClient;
import com.branevel.suiguo.utils.Constant;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * 解析数据
 * 
 */
public class Home {
	
	public ArrayList<Blocks> blocks;		//区块列表
	public ArrayList<Buttons> buttons;		//按钮列表
	public ArrayList<Banners> banners;		//轮播列表
	public ArrayList<News> news;			//新闻列表
	public String ordercount;				//订单数
	public String message_count;			//消息数
	
	
	public Home() {
		
	}
	

	/**
	 * Each call replaces the lists with new ones, so an earlier load is discarded rather than
	 * merged; if a later parser throws, the lists before it are already replaced while the rest
	 * keep their old contents.
	 */
	public void setMember(final JSONArray jsonBlocks, final JSONArray jsonButtons, final JSONArray jsonBanners, final JSONArray  jsonNews) throws JSONException {
		blocks = new ArrayList<Blocks>();
		Blocks.parseJsonArrayToList(blocks, jsonBlocks);
		
		buttons = new ArrayList<Buttons>();
		Buttons.parseJsonArrayToList(buttons, jsonButtons);
		
		banners = new ArrayList<Banners>();
		Banners.parseJsonArrayToList(banners, jsonBanners);
		
		news = new ArrayList<News>();
		News.parseJsonArrayToList(news, jsonNews);
	}
	
	
	/**
	 * 获取首页设置
	 * @param uid	:
	 * @param token	:
	 * @param home 	: 接收结果的对象
	 * @param responseHandler
	 */
	public static void GetHomeSettings(final String uid, final String token, final Home home, final ObjectHttpResponseHandler responseHandler) {
		RequestParams requestParams = new RequestParams();
		requestParams.put("uid", uid);
		requestParams.put("token", token);
		SuiguoHttpClient.post("GetHomeSettings", requestParams, new SuiguoHttpClient.SimpleHttpResponseHandler() {
			@Override
			public void onSuccess(JSONObject response) {
				if (response != null) {
					try {
						int retCode = response.getInt("retCode");
						if (retCode == Constant.HTTP_RESPONSE_SUCCESS) {
							// getJSONArray throws when any of the four keys is missing or not an
							// array, so a response lacking news fails the whole load with
							// HTTP_RESPONSE_PARSE_ERROR.
							final JSONArray blocksObj 	= response.getJSONArray("blocks");
							final JSONArray buttonsObj 	= response.getJSONArray("buttons");
							final JSONArray bannersObj 	= response.getJSONArray("banners");
							final JSONArray newsObj 	= response.getJSONArray("news");
							// Both counts are read as strings and stored before the lists are
							// parsed, so they are already updated even if list parsing later
							// throws.
							home.message_count = response.getString("message_count");
							home.ordercount = response.getString("ordercount");
							// The count handed on comes from parseJsonArrayToList, which is 0 here
							// whatever the arrays hold.
							responseHandler.onResult(true, retCode, parseJsonArrayToList(home, blocksObj, buttonsObj, bannersObj, newsObj), null);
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
	 * nLen is never incremented, so this always returns 0; setMember runs only when blocks,
	 * buttons and banners are all non-null, and news is not checked.
	 */
	static int parseJsonArrayToList(Home home, JSONArray jsonBlocks, JSONArray jsonButtons, JSONArray jsonBanners, JSONArray jsonNews) throws JSONException {
		int nLen = 0;
		if (jsonBlocks != null && jsonButtons != null && jsonBanners != null) {
			home.setMember(jsonBlocks, jsonButtons, jsonBanners, jsonNews);
		}
		return nLen;
	}
	

}
