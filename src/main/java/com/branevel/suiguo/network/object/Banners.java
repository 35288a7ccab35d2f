/*
 * Models one banner entry from the server and fetches the list of them. GetBannerImages posts a
 * banner type to the GetBannerImages endpoint. On a success retCode it turns each object in the
 * reply's data array into a Banners, appends it to the caller's list and reports how many were
 * added. Every other outcome reports false with an error code.
 */
package com.branevel.suiguo.network.object;

import com.loopj.android.http.RequestParams;
import com.branevel.suiguo.network.SuiguoHttpClient;
import com.branevel.suiguo.utils.AppUtils;
import com.branevel.suiguo.utils.Constant;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Banners {

    //服务器表字段名
    public String sb_imageurl;
    public String sb_linktype;
    public String sb_funcid;
    public String sb_productid;
    public String sb_url;

    /**
     * All five keys must be present, or JSONException stops construction. Only the image URL goes
     * through AppUtils.getFullURL.
     */
    public Banners(JSONObject object) throws JSONException {
        //将json中的值赋予成员
        sb_imageurl      = AppUtils.getFullURL(getString(object, "sb_imageurl"));

        sb_linktype      = getString(object, "sb_linktype");
        
        sb_funcid        = getString(object,"sb_funcid");
        
        sb_productid     = getString(object,"sb_productid");
        
        sb_url           = getString(object,"sb_url");
    }

    /**
     * org.json returns a JSON null as the text "null", so both that and a literal "null" string
     * become empty. A missing key throws JSONException.
     */
    public String getString(JSONObject object, String key) throws JSONException {
        String ret = object.getString(key);
        if (ret.equals("null")) {
            ret = "";
        }
        return ret;
    }

    /**
     * Appends one Banners per object entry, skips non-object entries and returns how many were
     * added. A null array gives 0. If a constructor throws, entries added before it stay in the
     * list.
     */
    static int parseJsonArrayToList(List<Banners> list, JSONArray array) throws JSONException {
        int nLen = 0;
        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                JSONObject obj = array.optJSONObject(i);
                if (obj != null) {
                	Banners baseObj = new Banners(obj);
                    list.add(baseObj);
                    nLen++;
                }
            }
            return nLen;
        }
        return nLen;
    }

    public static void GetBannerImages(int bannertype, final List<Banners> banners ,final ObjectHttpResponseHandler responseHandler) {
        //填写HTTP请求参数
        RequestParams params = new RequestParams();
        params.put("bannertype", bannertype);
        SuiguoHttpClient.post("GetBannerImages", params, new com.branevel.suiguo.network.SuiguoHttpClient.SimpleHttpResponseHandler() {
            @Override
            public void onSuccess(JSONArray array) {
                // A top-level JSON array is not accepted as a reply.
                responseHandler.onResult(false, Constant.HTTP_RESPONSE_ERROR, 0, new Throwable("Server Response Error"));
            }

            @Override
            public void onSuccess(JSONObject object) {
                if (object != null) {
                    try {
                        int retcode = object.getInt("retCode");
                        if (retcode == Constant.HTTP_RESPONSE_SUCCESS) {
                            JSONArray array = object.getJSONArray("data");
                            int nCount = parseJsonArrayToList(banners, array);
                            responseHandler.onResult(true, retcode, nCount, null);
                        } else {
                            // A non-success retCode is reported as a parse error, not as the
                            // server's own code.
                            responseHandler.onResult(false, Constant.HTTP_RESPONSE_PARSE_ERROR, 0, null);
                        }
                    } catch (JSONException e) {
                        responseHandler.onResult(false, Constant.HTTP_RESPONSE_PARSE_ERROR, 0, e);
                        e.printStackTrace();
                    }
                } else {
                    responseHandler.onResult(false, Constant.HTTP_RESPONSE_ERROR, 0, new Throwable("Server Response Error"));
                }
            }

            @Override
            public void onFailure(int statusCode, Throwable throwable) {
                // The HTTP status code and throwable are replaced by a generic error.
                responseHandler.onResult(false, Constant.HTTP_RESPONSE_ERROR, 0, new Throwable("Server Response Error"));
            }
        });
    }

}
