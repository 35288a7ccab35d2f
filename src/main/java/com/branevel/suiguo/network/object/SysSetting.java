/*
 * Holds application settings sent by the server: version numbers, download and page URLs, contact
 * details, ordering and jifen values, and SMS and payment configuration. GetSystemSettingList
 * posts an empty request, and on a success retCode passes the "data" object to copyMember, which
 * overwrites the fields from it before the caller's handler is told. Missing keys and non-numeric
 * float values are reported as HTTP_RESPONSE_PARSE_ERROR.
 */
package com.branevel.suiguo.network.object;

import com.loopj.android.http.RequestParams;
import com.branevel.suiguo.network.SuiguoHttpClient;
import com.branevel.suiguo.utils.AppUtils;
import com.branevel.suiguo.utils.Constant;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SysSetting {
	public String app_url_yanjiaodongtai ;
	public String app_server_version ; // 服务器版本号
	public String app_android_version ; //android 版本号
	public String app_ios_version; //ios版本号
	public String app_android_apk_url; //安卓安装包地址
	public String app_ios_url ; //ios下载地址
	public String app_pay_notify_url; //应用支付结果通知地址
	public String app_service_phone;
	public String service_qq;
	/**
	 * Set with optInt, so a missing or non-numeric value gives 0 rather than an error.
	 */
	public int		is_release = 0; //区分线上版

	public String aboutus_path; //关于我们链接
	public String aboutshipping_path; //配送方式链接
	public String aboutreturn_path; //退货政策链接
	public String discovery_path; //隋果事业链接


	public String order_min_price; //零售最小下单金额
	/**
	 * Parsed with Float.parseFloat from the string value; a JSON null becomes "" and makes the
	 * parse throw NumberFormatException.
	 */
	public float buy_jifen_percent; //购买获取积分的比例
	public float rate_jifen_value; //购买评价获取积分的固定值
	public String unit_jifen_value; //积分单位

	public String sms_yimei_serial; //亿美短信appid
	public String sms_yimei_password ;
	public String sms_yimei_connecttimeout;
	public String sms_yimei_readtimeout;

	public String zhifu_zhifubao_key; //支付宝私钥
	public String zhifu_zhifubao_partnerid;
	public String zhifu_zhifubao_sellerid;
	public String zhifu_zhifubao_rsakey;
	public String zhifu_zhifubao_publickey;
	public String zhifu_weixin_appid;
	public String zhifu_weixin_secret;
	public String zhifu_weixin_merchid;
	public String zhifu_weixin_paysignkey;
	/**
	 * copyMember does not assign this field, so it keeps whatever value it had before.
	 */
	public String zhifu_unionpay_id;

	public String onlinetalk_url;
	/**
	 * Maps a JSON null, returned by getString as "null", to ""; a missing key throws
	 * JSONException.
	 */
	public String getString(JSONObject json, String key) throws JSONException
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
	 * Assigns fields in order from json; each key read through getString must be present, so a
	 * missing one throws JSONException part-way, leaving earlier fields updated and later ones
	 * with their old values.
	 */
	public void copyMember(JSONObject json) throws JSONException {
		app_url_yanjiaodongtai =  getString(json,"app_url_yanjiaodongtai");
		app_server_version = getString(json,"app_server_version");
		app_android_version = getString(json,"app_android_version");
		app_ios_version= getString(json,"app_ios_version");
		app_android_apk_url= getString(json,"app_android_apk_url");
		app_ios_url= getString(json,"app_ios_url");
		app_pay_notify_url = getString(json,"app_pay_notify_url");
		app_service_phone= getString(json,"app_service_phone");

		// These four path values go through AppUtils.getFullURL after a JSON null has been mapped
		// to "".
		aboutus_path = AppUtils.getFullURL(getString(json,"aboutus_path"));
		aboutshipping_path = AppUtils.getFullURL(getString(json,"aboutshipping_path"));
		aboutreturn_path = AppUtils.getFullURL(getString(json,"aboutreturn_path"));
		discovery_path = AppUtils.getFullURL(getString(json,"discovery_path"));

		service_qq = getString(json,"service_qq");
		unit_jifen_value = getString(json,"unit_jifen_value");
		sms_yimei_serial = getString(json,"sms_yimei_serial");
		sms_yimei_password = getString(json,"sms_yimei_password");
		sms_yimei_connecttimeout = getString(json,"sms_yimei_connecttimeout");
		sms_yimei_readtimeout = getString(json,"sms_yimei_readtimeout");

		zhifu_zhifubao_key = getString(json,"zhifu_zhifubao_key");
		zhifu_zhifubao_partnerid = getString(json,"zhifu_zhifubao_partnerid");
		zhifu_zhifubao_sellerid = getString(json,"zhifu_zhifubao_sellerid");
		zhifu_zhifubao_rsakey = getString(json,"zhifu_zhifubao_rsakey");
		zhifu_zhifubao_publickey = getString(json,"zhifu_zhifubao_publickey");

		zhifu_weixin_appid = getString(json,"zhifu_weixin_appid");
		zhifu_weixin_secret = getString(json,"zhifu_weixin_secret");
		zhifu_weixin_merchid = getString(json,"zhifu_weixin_merchid");
		zhifu_weixin_paysignkey = getString(json,"zhifu_weixin_paysignkey");

		is_release = json.optInt("is_release");
		order_min_price = getString(json,"order_min_price");
		// e.g. "0.05" gives 0.05f, while null or "" throws NumberFormatException, which
		// GetSystemSettingList catches together with JSONException.
		buy_jifen_percent = Float.parseFloat( getString(json,"buy_jifen_percent"));
		rate_jifen_value = Float.parseFloat(getString(json,"rate_jifen_value"));
		onlinetalk_url = getString(json,"onlinetalk_url");

	}

	public void GetSystemSettingList(final ObjectHttpResponseHandler responseHandler) {
		// No parameters are sent; unlike the other requests this one carries no uid or token.
		RequestParams params = new RequestParams();
		SuiguoHttpClient.post("GetSystemSettingList", params,new SuiguoHttpClient.SimpleHttpResponseHandler() {
			@Override
			public void onSuccess(JSONObject response) {
				if(response != null) {
					try {
						int retCode = response.getInt("retCode");
						if(retCode == Constant.HTTP_RESPONSE_SUCCESS) {//success
							JSONObject json = response.getJSONObject("data");
							copyMember(json);
							responseHandler.onResult(true, retCode, 0, null);
						} else {// error client
							responseHandler.onResult(false, retCode, 0, new Throwable("Server Response Error"));
						}

					} catch (JSONException | NumberFormatException e) {
						// NumberFormatException is caught here alongside JSONException because
						// copyMember parses two floats.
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
				// A reply whose top level is a JSON array is reported as HTTP_RESPONSE_ERROR.
				responseHandler.onResult(false, Constant.HTTP_RESPONSE_ERROR, 0, new Throwable("Response Object Error"));
			}

		});
	}
}
