/*
 * Holds one mark-and-comment record for a pid/bid pair and sends the related calls to the server
 * through SuiguoHttpClient.post. Each static call builds RequestParams, names a server action and
 * handles three outcomes. A JSON object reply is checked for retCode equal to
 * Constant.HTTP_RESPONSE_SUCCESS. A transport failure passes its status code on, and a JSON array
 * reply counts as an error. Results reach the caller through responseHandler.onResult(success,
 * code, count, error). The single-record calls write into a caller-supplied Recommend before that
 * call, while GetRecommendList appends entries built by the JSON constructor through
 * parseJsonArrayToList.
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

public class Recommend {

    public static int CHECK_TYPE_LOGIN = 0;
    public static int CHECK_TYPE_REGISTER = 1;
    public static int CHECK_TYPE_FINDPASSWORD = 2;

    /**
     * Null until the JSON constructor or a successful server call sets it; SetRecommendList calls
     * toString on it, so each entry passed there needs it set.
     */
    public Double mark;
    public String comment;
    public String user_name;
    public String p_name;
    public String updatetime;
    /**
     * Kept as the strings the server returns; only SetRecommend and GetRecommend fill the two
     * counts, and the JSON constructor leaves them null.
     */
    public String count_like;
    public String count_dislike;

    /**
     * Set from the IsRecommend reply and forced true after a successful SetRecommend; GetRecommend
     * and the JSON constructor leave it unchanged.
     */
    public boolean isRecommend = false;

    public Recommend() {
    }

    /**
     * Builds a list entry from GetRecommendList data. br_mark goes through getInt, so a JSON null
     * becomes "0" and parses to 0.0, while "4" gives 4.0. A missing key throws JSONException, and
     * a non-numeric mark throws NumberFormatException, which is not a JSONException.
     */
    public Recommend(JSONObject obj) throws JSONException {
        this.mark = Double.parseDouble(getInt(obj, "br_mark"));
        this.comment = getString(obj, "br_commendtext");
        this.user_name = getString(obj, "u_name");
        this.updatetime = getString(obj, "updatetime");
        this.p_name = getString(obj, "p_name");
    }

    /**
     * JSONObject.getString turns a JSON null into the text "null", so that text, whether from a
     * null or a literal string, is mapped to "" here. A missing key still throws.
     */
    public String getString(JSONObject obj, String target) throws JSONException {
        String ret = obj.getString(target);
        if (ret.equals("null"))
            ret = "";
        return ret;
    }

    /**
     * Same as getString but maps "null" to "0", so the result can go straight into
     * Double.parseDouble; the value stays a String.
     */
    public String getInt(JSONObject obj, String target) throws JSONException {
        String ret = obj.getString(target);
        if (ret.equals("null"))
            ret = "0";
        return ret;
    }

    /**
     * Appends to list without clearing it and returns only the number added by this call.
     * optJSONObject skips elements that are not objects, so [obj, 5, obj] adds two entries and
     * returns 2. A null array returns 0.
     */
    static int parseJsonArrayToList(ArrayList<Recommend> list, JSONArray jsonArray) throws JSONException {
        int nLen = 0;
        if (jsonArray != null) {
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObj = jsonArray.optJSONObject(i);
                if (jsonObj != null) {
                    Recommend baseObj = new Recommend(jsonObj);
                    list.add(baseObj);
                    nLen++;
                }
            }
        }
        return nLen;
    }

    /**
     * Asks the server about this pid/bid pair for the user given by uid and token. On success
     * recommend.isRecommend is set, and mark and comment are copied only when it is true, so a
     * false answer leaves any earlier values in place.
     */
    public static void IsRecommend(String uid, String token, String bid, String pid, final Recommend recommend,
            final ObjectHttpResponseHandler responseHandler) {

        RequestParams params = new RequestParams();
        params.put("uid", uid);
        params.put("token", token);
        params.put("pid", pid);
        params.put("bid", bid);

        SuiguoHttpClient.post("IsRecommend", params, new SuiguoHttpClient.SimpleHttpResponseHandler() {

            @Override
            public void onSuccess(JSONObject response) {

                if (response != null) {

                    try {
                        int retCode = response.getInt("retCode");
                        if (retCode == Constant.HTTP_RESPONSE_SUCCESS) {
                            // isRecommend is written before mark and comment are read, so a reply
                            // that lacks those keys still leaves it true when the parse error is
                            // reported.
                            recommend.isRecommend = response.getBoolean("isrecommend");
                            if (recommend.isRecommend) {
                                recommend.mark = response.getDouble("mark");
                                recommend.comment = response.getString("comment");
                            }
                            // The count argument is 0 here; among these calls only
                            // GetRecommendList reports a count.
                            responseHandler.onResult(true, retCode, 0, null);
                        } else {
                            responseHandler.onResult(false, retCode, 0,
                                    new Throwable("Server Response Error"));
                        }

                    } catch (JSONException e) {
                        // A malformed reply, for example one missing retCode, is reported with
                        // Constant.HTTP_RESPONSE_PARSE_ERROR instead of a server code.
                        responseHandler.onResult(false, Constant.HTTP_RESPONSE_PARSE_ERROR, 0, e);
                        e.printStackTrace();
                    }

                } else {
                    responseHandler.onResult(false, Constant.HTTP_RESPONSE_ERROR, 0, new Throwable(
                            "Response Object Error"));
                }

            }

            @Override
            public void onFailure(int statusCode, Throwable throwable) {
                // statusCode comes from the transport layer and lands in the same slot that
                // otherwise holds retCode.
                responseHandler.onResult(false, statusCode, 0, throwable);
            }

            @Override
            public void onSuccess(JSONArray array) {
                // This action is expected to answer with an object; an array reply is reported the
                // same way as a null object.
                responseHandler.onResult(false, Constant.HTTP_RESPONSE_ERROR, 0, new Throwable(
                        "Response Object Error"));
            }
        });
    }

    /**
     * Sends mark, like and comment as strings for the pid/bid pair. On success the mark and
     * like/dislike counts from the reply replace recommend's values and isRecommend becomes true;
     * comment is not updated from the reply.
     */
    public static void SetRecommend(String uid, String token, String bid, String pid, String mark, String like,
            String comment, final Recommend recommend, final ObjectHttpResponseHandler responseHandler) {

        RequestParams params = new RequestParams();

        params.put("uid", uid);
        params.put("token", token);
        params.put("pid", pid);
        params.put("bid", bid);
        params.put("mark", mark);
        params.put("like", like);
        params.put("comment", comment);

        SuiguoHttpClient.post("SetRecommend", params, new SuiguoHttpClient.SimpleHttpResponseHandler() {

            @Override
            public void onSuccess(JSONObject response) {

                if (response != null) {

                    try {
                        int retCode = response.getInt("retCode");
                        if (retCode == Constant.HTTP_RESPONSE_SUCCESS) {

                            recommend.mark = response.getDouble("mark");
                            recommend.count_like = response.getString("count_like");
                            recommend.count_dislike = response.getString("count_dislike");
                            recommend.isRecommend = true;

                            responseHandler.onResult(true, retCode, 0, null);
                        } else {
                            responseHandler.onResult(false, retCode, 0,
                                    new Throwable("Server Response Error"));
                        }

                    } catch (JSONException e) {
                        responseHandler.onResult(false, Constant.HTTP_RESPONSE_PARSE_ERROR, 0, e);
                        e.printStackTrace();
                    }

                } else {
                    responseHandler.onResult(false, Constant.HTTP_RESPONSE_ERROR, 0, new Throwable(
                            "Response Object Error"));
                }

            }

            @Override
            public void onFailure(int statusCode, Throwable throwable) {
                responseHandler.onResult(false, statusCode, 0, throwable);
            }

            @Override
            public void onSuccess(JSONArray array) {
                responseHandler.onResult(false, Constant.HTTP_RESPONSE_ERROR, 0, new Throwable(
                        "Response Object Error"));
            }
        });
    }

    /**
     * Needs no uid or token. On success it copies mark, both counts and comment into recommend;
     * isRecommend is left as it was.
     */
    public static void GetRecommend(String bid, String pid, final Recommend recommend,
            final ObjectHttpResponseHandler responseHandler) {

        RequestParams params = new RequestParams();
        params.put("pid", pid);
        params.put("bid", bid);

        SuiguoHttpClient.post("GetRecommend", params, new SuiguoHttpClient.SimpleHttpResponseHandler() {

            @Override
            public void onSuccess(JSONObject response) {

                if (response != null) {

                    try {
                        int retCode = response.getInt("retCode");
                        if (retCode == Constant.HTTP_RESPONSE_SUCCESS) {

                            recommend.mark = response.getDouble("mark");
                            recommend.count_like = response.getString("count_like");
                            recommend.count_dislike = response.getString("count_dislike");
                            recommend.comment = response.getString("comment");

                            responseHandler.onResult(true, retCode, 0, null);
                        } else {
                            responseHandler.onResult(false, retCode, 0,
                                    new Throwable("Server Response Error"));
                        }

                    } catch (JSONException e) {
                        responseHandler.onResult(false, Constant.HTTP_RESPONSE_PARSE_ERROR, 0, e);
                        e.printStackTrace();
                    }

                } else {
                    responseHandler.onResult(false, Constant.HTTP_RESPONSE_ERROR, 0, new Throwable(
                            "Response Object Error"));
                }

            }

            @Override
            public void onFailure(int statusCode, Throwable throwable) {
                responseHandler.onResult(false, statusCode, 0, throwable);
            }

            @Override
            public void onSuccess(JSONArray array) {
                responseHandler.onResult(false, Constant.HTTP_RESPONSE_ERROR, 0, new Throwable(
                        "Response Object Error"));
            }
        });
	}

    /**
     * Sends several product entries and one order-level mark in a single request. Entry i pairs
     * recommendList.get(i) with orderHistory.orderdetail.get(i), so orderdetail needs at least as
     * many items as recommendList, in the same order. Example: marks 4.0 and 5.0 with starMark 3
     * give three maps, two product maps with br_mark "4.0" and "5.0", then one with the order oid
     * and br_mark "3". An empty recommendList sends an empty list and no order mark.
     */
    public static void SetRecommendList(String uid, String token, ArrayList<Recommend> recommendList,
            OrderHistory orderHistory,
            int starMark, final Recommend resultRecommend,
            final ObjectHttpResponseHandler responseHandler) {

        RequestParams params = new RequestParams();

        params.put("uid", uid);
        params.put("token", token);

        ArrayList<OrderProduct> products = orderHistory.orderdetail;

        List<Map<String, String>> listOfRecommends = new ArrayList<Map<String, String>>();
        for (int i = 0; i < recommendList.size(); i++) {
            Map<String, String> mapRecommend = new HashMap<String, String>();
            mapRecommend.put("pid", products.get(i).pid);
            // bid is always "0" and both like fields are empty here; only mark and comment come
            // from the caller's entries.
            mapRecommend.put("bid", "0");

            mapRecommend.put("oid", products.get(i).oid);
            mapRecommend.put("br_like", "");
            mapRecommend.put("br_dislike", "");

            // Double.toString gives "4.0" rather than "4"; a null mark throws NullPointerException
            // before any request is sent.
            mapRecommend.put("br_mark", recommendList.get(i).mark.toString());
            mapRecommend.put("br_commendtext", recommendList.get(i).comment);
            listOfRecommends.add(mapRecommend);
            // after the last product, append the overall mark for the whole order
            if (i == recommendList.size() - 1) {
                Map<String, String> mapOrderMark = new HashMap<String, String>();
                mapOrderMark.put("oid", orderHistory.oid);
                mapOrderMark.put("br_mark", "" + starMark);
                listOfRecommends.add(mapOrderMark);
            }

        }

        params.put("comments", listOfRecommends);

        SuiguoHttpClient.post("SetRecommendList", params, new SuiguoHttpClient.SimpleHttpResponseHandler() {

            @Override
            public void onSuccess(JSONObject response) {

                if (response != null) {
                    try {
                        int retCode = response.getInt("retCode");
                        if (retCode == Constant.HTTP_RESPONSE_SUCCESS) {
                            // Only the reply's mark is kept, in resultRecommend; the entries in
                            // recommendList are not changed.
                            resultRecommend.mark = response.getDouble("mark");
                            responseHandler.onResult(true, retCode, 0, null);

                        } else {
                            responseHandler.onResult(false, retCode, 0, new Throwable(
                                    "Server Response Error"));
                        }
                    } catch (JSONException e) {
                        responseHandler.onResult(false, Constant.HTTP_RESPONSE_PARSE_ERROR, 0, e);
                        e.printStackTrace();
                    }

                } else {
                    responseHandler.onResult(false, Constant.HTTP_RESPONSE_ERROR, 0, new Throwable(
                            "Response Object Error"));
                }

            }

            @Override
            public void onFailure(int statusCode, Throwable throwable) {
                responseHandler.onResult(false, statusCode, 0, throwable);

            }

            @Override
            public void onSuccess(JSONArray array) {
                responseHandler.onResult(false, Constant.HTTP_RESPONSE_ERROR, 0, new Throwable(
                        "Response Object Error"));
            }
        });
    }

	/**
	 * Static and sends no uid or token. On success the reply's data array is parsed into
	 * recommendList, and the number of added entries is passed as the count argument.
	 */
	public static void GetRecommendList(String pid, final ArrayList<Recommend> recommendList,
			final ObjectHttpResponseHandler responseHandler) {

		RequestParams params = new RequestParams();
		params.put("pid", pid);

		SuiguoHttpClient.post("GetRecommendList", params, new SuiguoHttpClient.SimpleHttpResponseHandler() {

			@Override
			public void onSuccess(JSONObject response) {

				if (response != null) {

					try {
						int retCode = response.getInt("retCode");
						if (retCode == Constant.HTTP_RESPONSE_SUCCESS) {
							// A missing data key goes to the parse-error branch; a present but
							// empty array gives success with count 0.
							JSONArray data = response.getJSONArray("data");

							responseHandler.onResult(true, retCode, Recommend.parseJsonArrayToList(recommendList, data), null);
						} else {
							responseHandler.onResult(false, retCode, 0, new Throwable("Server Response Error"));
						}

					} catch (JSONException e) {
						responseHandler.onResult(false, Constant.HTTP_RESPONSE_PARSE_ERROR, 0, e);
						e.printStackTrace();
					}
				} else {
					responseHandler.onResult(false, Constant.HTTP_RESPONSE_ERROR, 0, new Throwable(
							"Response Object Error"));
				}

			}

			@Override
			public void onFailure(int statusCode, Throwable throwable) {
				responseHandler.onResult(false, statusCode, 0, throwable);
			}

			@Override
			public void onSuccess(JSONArray array) {
				responseHandler.onResult(false, Constant.HTTP_RESPONSE_ERROR, 0, new Throwable(
						"Response Object Error"));
			}
		});
	}

}
