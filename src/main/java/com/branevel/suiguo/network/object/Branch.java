/*
 * Represents one branch record from the server and loads pages of them. getBranchList posts cid,
 * first and count to GetBranchList. On a success retCode it parses the data array, appends the
 * records to the caller's list and reports how many were added, so callers can advance their
 * offset. It never clears the list, so a caller that wants a fresh page empties it first.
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

public class Branch {
    public String bid;
    public String cid;
    public String b_name;
    public String b_smallimage;
    public String b_largeimage;
    public String b_address;
    public String b_phone;
    public String b_detail_url;
    public String b_like;
    public String b_dislike;
    
    /**
     * All ten keys are required. The image and detail URLs go through AppUtils.getFullURL, while
     * bid, cid and b_like stay strings.
     */
    public Branch(JSONObject object) throws JSONException {
    	bid=getString(object, "bid");
        cid=getString(object, "cid");
        b_name=getString(object, "b_name");
        b_smallimage =AppUtils.getFullURL(getString(object, "b_smallimage"));
        b_largeimage = AppUtils.getFullURL(getString(object, "b_largeimage"));
        b_address= getString(object, "b_address");
        b_phone= getString(object, "b_phone");
        b_detail_url= AppUtils.getFullURL(getString(object, "b_detail_url"));
        b_like= getString(object, "b_like");
        b_dislike= getString(object, "b_dislike");
    }

    /**
     * A JSON null or the string "null" becomes empty, and a missing key throws JSONException.
     */
    public String getString(JSONObject object, String key) throws JSONException {
        String ret = object.getString(key);
        if (ret.equals("null")) {
            ret = "";
        }
        return ret;
    }

    /**
     * Returns a String despite its name, with "0" in place of null.
     */
    public String getInt(JSONObject object, String key) throws JSONException {
        String ret = object.getString(key);
        if (ret.equals("null")) {
            ret = "0";
        }
        return ret;
    }

    public static void getBranchList(int categoryId, int first, int count, final List<Branch> dataList, final ObjectHttpResponseHandler responseHandler) {
        //填写HTTP请求参数
        RequestParams params = new RequestParams();
        // cid, first and count make up the page request. For example, cid 3 with first 100 and
        // count 100 asks for the second page of 100.
        params.put("cid", categoryId);
        params.put("first", first);
        params.put("count", count);
        SuiguoHttpClient.post("GetBranchList", params, new SuiguoHttpClient.SimpleHttpResponseHandler() {
            @Override
            public void onSuccess(JSONObject object) {
                if (object != null) {
                    try {
                        int retcode = object.getInt("retCode");
                        if (retcode == Constant.HTTP_RESPONSE_SUCCESS) {
                            JSONArray array = object.getJSONArray("data");
                            int nCount = parseJsonArrayToList(dataList, array);
                            responseHandler.onResult(true, retcode, nCount, null);
                        } else {
                            // The server's own non-success retCode is passed on as the status.
                            responseHandler.onResult(false, retcode, 0, new Throwable("Server Response Error"));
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
                // HTTP failures forward the status code and throwable unchanged.
                responseHandler.onResult(false, statusCode, 0, throwable);
            }

            @Override
            public void onSuccess(JSONArray array) {
                // A bare array reply is rejected with a generic error.
                responseHandler.onResult(false, Constant.HTTP_RESPONSE_ERROR, 0, new Throwable("Response Object Error"));
            }
        });
    }

    /**
     * Appends one Branch per object entry and returns the count, which is 0 for a null array.
     * Entries added before a throwing constructor stay in the list.
     */
    static int parseJsonArrayToList(List<Branch> list, JSONArray array) throws JSONException {
        int nLen = 0;
        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                JSONObject obj = array.optJSONObject(i);
                if (obj != null) {
                    Branch baseObj = new Branch(obj);
                    list.add(baseObj);
                    nLen++;
                }
            }
            return nLen;
        }
        return nLen;
    }
}
