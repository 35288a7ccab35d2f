/*
 * Wraps the account-related server calls and holds one signed-in user's credentials and profile as
 * strings. Each call builds a RequestParams form, posts it under an endpoint name through
 * SuiguoHttpClient, and turns the reply into one onResult callback. A call succeeds only when a
 * JSON object arrives whose retCode equals Constant.HTTP_RESPONSE_SUCCESS. Otherwise the callback
 * gets the server's retCode, a parse-error code, a generic error code or the transport status.
 * Signin and Signup write uid and token into a passed User, and GetUserInfo fills this instance's
 * profile. The instance methods send this.uid and this.token, so those must be set before calling
 * them.
 */
package com.branevel.suiguo.network.object;

import com.igexin.sdk.PushManager;
import com.loopj.android.http.RequestParams;
import com.branevel.suiguo.app.SuiguoApp;
import com.branevel.suiguo.network.SuiguoHttpClient;
import com.branevel.suiguo.utils.AppUtils;
import com.branevel.suiguo.utils.Constant;

import java.io.InputStream;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every field is public and mutable, so screens read the profile straight from the object after a
 * successful GetUserInfo callback.
 */
public class User {
	/**
	 * Credentials sent by GetUserInfo, SetUserInfo and UploadUserImage; Signin, Signup and
	 * GetUserInfo overwrite them from server replies.
	 */
	public String uid;
	public String token;
	
	public String u_name;
	public String u_phone;
	public String u_avatar;
	public String u_owncode;
	public String u_friendcode;
	public String u_point;
	public String uaid;

	/**
	 * Order counters, copied from the top level of the GetUserInfo reply rather than from its user
	 * object, and kept as strings.
	 */
	public String readycnt;
	public String processcnt;
	public String completecnt;
	
	/**
	 * Values sent as the checktype parameter of GetCheckCode to say which flow the verification
	 * code is for.
	 */
	public static int CHECK_TYPE_LOGIN = 0;
	public static int CHECK_TYPE_REGISTER = 1;
	public static int CHECK_TYPE_FINDPASSWORD = 2;
	
	/**
	 * Starts with empty credentials, so instance requests made before Signin or Signup fill them
	 * send empty uid and token.
	 */
	public User() {
		this.uid = "";
		this.token = "";
	}
	
	public User(String uid, String token) {
		this.uid = uid;
		this.token = token;
	}

	// Reads a string value, treating the literal "null" as empty
	public String getString(JSONObject obj, String key) throws JSONException {
		// A missing key still throws JSONException, which GetUserInfo's handler reports as
		// HTTP_RESPONSE_PARSE_ERROR.
		String result = obj.getString(key);
		if (result.equals("null")) {
			result = "";
		}
		
		return result;
	}
	
	/**
	 * Each APIKey_ string is the endpoint name handed to SuiguoHttpClient.post for its matching
	 * method.
	 */
	private static String APIKey_Signin = "Signin";
	
	/**
	 * Static, so it can run before any session exists; the outcome goes into the passed user and
	 * the boolean of onResult.
	 */
	public static void Signin(String username, String password, final User user, final ObjectHttpResponseHandler responseHandler) {
		RequestParams params = new RequestParams();
		params.put("username", username);
		params.put("password", password);
		// Sends the push client id of this device with the login, read from PushManager for the
		// application context.
		params.put("devicecid", PushManager.getInstance().getClientid(SuiguoApp.mApp));
		
		SuiguoHttpClient.post(APIKey_Signin, params, new SuiguoHttpClient.SimpleHttpResponseHandler() {
			
			@Override
			public void onSuccess(JSONObject result) {
				// A null object is reported as HTTP_RESPONSE_ERROR rather than as a parse error.
				if (result != null) {
					try {
						// If retCode is absent or not numeric, getInt throws and the catch below
						// reports HTTP_RESPONSE_PARSE_ERROR.
						int retCode = result.getInt("retCode");
						if (retCode == Constant.HTTP_RESPONSE_SUCCESS) {
							// Credentials are written before onResult so the callback can read
							// them. If uid parses but token is missing, uid stays changed while
							// the callback reports a parse error.
							user.uid = result.getString("uid");
							user.token = result.getString("token");
							responseHandler.onResult(true, retCode, 0, null);
						} else {
							// The server's own retCode is passed on, so callers can tell failure
							// reasons apart by that code.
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
			
			// Transport failures reuse the retCode slot for the HTTP status, so callers see server
			// codes and HTTP statuses in the same argument.
			@Override
			public void onFailure(int statusCode, Throwable error) {
				responseHandler.onResult(false, statusCode, 0, error);
			}
			
			// A top-level JSON array never counts as a valid reply for this endpoint, whatever it
			// holds.
			@Override
			public void onSuccess(JSONArray result) {
				responseHandler.onResult(false, Constant.HTTP_RESPONSE_ERROR, 0, new Throwable("Response Object Error"));
			}
		});
	}
	
	private static String APIKey_Signup = "Signup";
	
	/**
	 * Same reply handling as Signin. The extra checkcode and tuiguangma values are forwarded
	 * unchanged, and the push client id goes along too.
	 */
	public static void Signup(String phonenum, String password, String checkcode, String tuiguangma, final User user, final ObjectHttpResponseHandler responseHandler) {
		RequestParams params = new RequestParams();
		params.put("phonenum", phonenum);
		params.put("password", password);
		params.put("checkcode", checkcode);
		params.put("tuiguangma", tuiguangma);
		params.put("devicecid", PushManager.getInstance().getClientid(SuiguoApp.mApp));
		
		SuiguoHttpClient.post(APIKey_Signup, params, new SuiguoHttpClient.SimpleHttpResponseHandler() {
			
			@Override
			public void onSuccess(JSONObject result) {
				if (result != null) {
					try {
						int retCode = result.getInt("retCode");
						if (retCode == Constant.HTTP_RESPONSE_SUCCESS) {
							user.uid = result.getString("uid");
							user.token = result.getString("token");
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
			public void onFailure(int statusCode, Throwable error) {
				responseHandler.onResult(false, statusCode, 0, error);
			}
			
			@Override
			public void onSuccess(JSONArray result) {
				responseHandler.onResult(false, Constant.HTTP_RESPONSE_ERROR, 0, new Throwable("Response Object Error"));
			}
		});
	}
	
	private static String APIKey_GetCheckCode = "GetCheckCode";
	
	/**
	 * Results go through a string handler. A null first argument marks failure, and the retCode
	 * and Throwable carry the reason.
	 */
	public static void GetCheckCode(String phonenum, int checktype, final StringHttpResponseHandler responseHandler) {
		RequestParams params = new RequestParams();
		params.put("phonenum", phonenum);
		// checktype is normally one of the CHECK_TYPE_ constants, but any int is sent as given.
		params.put("checktype", checktype);
		
		SuiguoHttpClient.post(APIKey_GetCheckCode, params, new SuiguoHttpClient.SimpleHttpResponseHandler() {
			
			@Override
			public void onSuccess(JSONObject result) {
				if (result != null) {
					try {
						int retCode = result.getInt("retCode");
						if (retCode == Constant.HTTP_RESPONSE_SUCCESS) {
							// optString yields "" when checkcode is absent, so a successful reply
							// without one still reports success with an empty string, never null.
							String retResult = result.optString("checkcode");
							responseHandler.onResult(retResult, retCode, null);
						} else {
							responseHandler.onResult(null, retCode, new Throwable("Server Response Error"));
						}
					} catch (JSONException e) {
						responseHandler.onResult(null, Constant.HTTP_RESPONSE_PARSE_ERROR, e);
						e.printStackTrace();
					}
				} else {
					responseHandler.onResult(null, Constant.HTTP_RESPONSE_ERROR, new Throwable("Response Object Error"));
				}
			}
			
			@Override
			public void onFailure(int statusCode, Throwable error) {
				responseHandler.onResult(null, statusCode, error);
			}
			
			@Override
			public void onSuccess(JSONArray result) {
				responseHandler.onResult(null, Constant.HTTP_RESPONSE_ERROR, new Throwable("Response Object Error"));
			}
		});
	}
	
	private static String APIKey_FindPassword = "FindPassword";
	
	/**
	 * The user argument is never read or written here; only the boolean result tells the caller
	 * the outcome.
	 */
	public static void FindPassword(String phonenum, String checkcode, final User user, final ObjectHttpResponseHandler responseHandler) {
		RequestParams params = new RequestParams();
		params.put("phonenum", phonenum);
		params.put("checkcode", checkcode);
		
		SuiguoHttpClient.post(APIKey_FindPassword, params, new SuiguoHttpClient.SimpleHttpResponseHandler() {
			
			@Override
			public void onSuccess(JSONObject result) {
				if (result != null) {
					try {
						int retCode = result.getInt("retCode");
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
			public void onFailure(int statusCode, Throwable error) {
				responseHandler.onResult(false, statusCode, 0, error);
			}
			
			@Override
			public void onSuccess(JSONArray result) {
				responseHandler.onResult(false, Constant.HTTP_RESPONSE_ERROR, 0, new Throwable("Response Object Error"));
			}
		});
	}
	
	
	private static String APIKey_ModifyPassword = "ModifyPassword";
	
	/**
	 * Static and takes uid and token as arguments, so it does not depend on a User instance's
	 * fields.
	 */
	public static void ModifyPassword(String uid, String token, String password, String oldpassword, final ObjectHttpResponseHandler responseHandler) {
		RequestParams params = new RequestParams();
		params.put("uid", uid);
		params.put("token", token);
		params.put("password", password);
		params.put("oldpassword", oldpassword);
		
		SuiguoHttpClient.post(APIKey_ModifyPassword, params, new SuiguoHttpClient.SimpleHttpResponseHandler() {
			
			@Override
			public void onSuccess(JSONObject result) {
				if (result != null) {
					try {
						int retCode = result.getInt("retCode");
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
			public void onFailure(int statusCode, Throwable error) {
				responseHandler.onResult(false, statusCode, 0, error);
			}
			
			@Override
			public void onSuccess(JSONArray result) {
				responseHandler.onResult(false, Constant.HTTP_RESPONSE_ERROR, 0, new Throwable("Response Object Error"));
			}
		});
	}
	
	private static String APIKey_GetUserInfo = "GetUserInfo";
	
	/**
	 * Refreshes this object's profile from the server, using its current uid and token as the
	 * credentials.
	 */
	public void GetUserInfo(final ObjectHttpResponseHandler responseHandler) {
		RequestParams params = new RequestParams();
		params.put("uid", this.uid);
		params.put("token", this.token);
	
		SuiguoHttpClient.post(APIKey_GetUserInfo, params, new SuiguoHttpClient.SimpleHttpResponseHandler() {
			
			@Override
			public void onSuccess(JSONObject result) {
				if (result != null) {
					try {
						int retCode = result.getInt("retCode");
						if (retCode == Constant.HTTP_RESPONSE_SUCCESS) {
							// The user entry must be a JSON object; anything else throws and
							// becomes a parse error before any field changes.
							JSONObject userInfo = result.getJSONObject("user");
							// The friend entry is not used, but its absence still fails the request
							result.getJSONObject("friend");
							
							// uid and token are replaced by the server's copies, so later requests
							// use whatever credentials the server returned.
							uid = getString(userInfo, "uid");
							token = getString(userInfo, "token");
							u_name = getString(userInfo, "u_name");
							u_phone = getString(userInfo, "u_phone");
							u_avatar = getString(userInfo, "u_avatar");
							// Runs after the "null" mapping, so a null avatar reaches getFullURL
							// as an empty string.
							u_avatar = AppUtils.getFullURL(u_avatar);
							u_owncode = getString(userInfo, "u_owncode");
							u_friendcode = getString(userInfo, "u_friendcode");
							u_point = getString(userInfo, "u_point");
							uaid = getString(userInfo, "uaid");
							
							// These counters bypass getString, so a value of "null" is kept as
							// that text instead of becoming empty.
							readycnt = result.getString("readycnt");
							processcnt = result.getString("processcnt");
							completecnt = result.getString("completecnt");

							// Success is reported only after every field is assigned. A throw
							// partway leaves the fields set before it changed and reports a parse
							// error.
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
			public void onFailure(int statusCode, Throwable error) {
				responseHandler.onResult(false, statusCode, 0, error);
			}
			
			@Override
			public void onSuccess(JSONArray result) {
				responseHandler.onResult(false, Constant.HTTP_RESPONSE_ERROR, 0, new Throwable("Response Object Error"));
			}
		});
	}
	
	private static String APIKey_SetUserInfo = "SetUserInfo";
	
	/**
	 * Only sends the new name; u_name on this object stays the same until the next GetUserInfo.
	 */
	public void SetUserInfo(String name, final ObjectHttpResponseHandler responseHandler) {
		RequestParams params = new RequestParams();
		params.put("uid", this.uid);
		params.put("token", this.token);
		params.put("name", name);
		
		SuiguoHttpClient.post(APIKey_SetUserInfo, params, new SuiguoHttpClient.SimpleHttpResponseHandler() {
			
			@Override
			public void onSuccess(JSONObject result) {
				if (result != null) {
					try {
						int retCode = result.getInt("retCode");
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
			public void onFailure(int statusCode, Throwable error) {
				responseHandler.onResult(false, statusCode, 0, error);
			}
			
			@Override
			public void onSuccess(JSONArray result) {
				responseHandler.onResult(false, Constant.HTTP_RESPONSE_ERROR, 0, new Throwable("Response Object Error"));
			}
		});
	}
	

	private static String APIKey_UploadUserImage = "UploadUserImage";

	/**
	 * Uploads the stream as a multipart file field. The local u_avatar is not updated, so a
	 * GetUserInfo call is needed to pick up the new address.
	 */
	public void UploadUserImage(InputStream inputStream, final ObjectHttpResponseHandler responseHandler) {
		RequestParams params = new RequestParams();
		params.put("uid", this.uid);
        params.put("token", this.token);
        // The upload file name is built from the uid; for uid "42" it is "42.jpg", and for the
        // default empty uid it is ".jpg".
        params.put("user_avatar", inputStream, this.uid + ".jpg");
		
		SuiguoHttpClient.post(APIKey_UploadUserImage, params, new SuiguoHttpClient.SimpleHttpResponseHandler() {
			
			@Override
			public void onSuccess(JSONObject result) {
				if (result != null) {
					try {
						int retCode = result.getInt("retCode");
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
			public void onFailure(int statusCode, Throwable error) {
				responseHandler.onResult(false, statusCode, 0, error);
			}
			
			@Override
			public void onSuccess(JSONArray result) {
				responseHandler.onResult(false, Constant.HTTP_RESPONSE_ERROR, 0, new Throwable("Response Object Error"));
			}
		});
	}
	

	private static String APIKey_GetSystemSetting = "GetSystemSetting";
	
	/**
	 * key is an index into Constant.settingKeyList, and that entry is sent as the setting name. An
	 * index outside the array throws ArrayIndexOutOfBoundsException here, before any request is
	 * made.
	 */
	public static void GetSystemSetting(int key, final StringHttpResponseHandler responseHandler) {
		RequestParams params = new RequestParams();
		params.put("key", Constant.settingKeyList[key]);
		
		SuiguoHttpClient.post(APIKey_GetSystemSetting, params, new SuiguoHttpClient.SimpleHttpResponseHandler() {
			
			@Override
			public void onSuccess(JSONObject result) {
				if (result != null) {
					try {
						int retCode = result.getInt("retCode");
						if (retCode == Constant.HTTP_RESPONSE_SUCCESS) {
							// Unlike GetCheckCode, a missing value throws and is reported as a
							// parse error instead of an empty string.
							String value = result.getString("value");
							responseHandler.onResult(value, retCode, null);
						} else {
							responseHandler.onResult(null, retCode, new Throwable("Server Response Error"));
						}
					} catch (JSONException e) {
						responseHandler.onResult(null, Constant.HTTP_RESPONSE_PARSE_ERROR, e);
						e.printStackTrace();
					}
				} else {
					responseHandler.onResult(null, Constant.HTTP_RESPONSE_ERROR, new Throwable("Response Object Error"));
				}
			}
			
			@Override
			public void onFailure(int statusCode, Throwable error) {
				responseHandler.onResult(null, statusCode, error);
			}
			
			@Override
			public void onSuccess(JSONArray result) {
				responseHandler.onResult(null, Constant.HTTP_RESPONSE_ERROR, new Throwable("Response Object Error"));
			}
		});
	}
	
	private static String APIKey_UpdateOrderStatus = "UpdateOrderStatus";
	
	/**
	 * Static like ModifyPassword; the caller supplies every value, and the password is sent along
	 * with the status change.
	 */
	public static void UpdateOrderStatus(String uid, String token, String oid, String orderstatus, String password, final ObjectHttpResponseHandler responseHandler) {
		RequestParams params = new RequestParams();
		params.put("uid", uid);
		params.put("token", token);
		params.put("oid", oid);
		params.put("orderstatus", orderstatus);
		params.put("password", password);
		
		SuiguoHttpClient.post(APIKey_UpdateOrderStatus, params, new SuiguoHttpClient.SimpleHttpResponseHandler() {
			
			@Override
			public void onSuccess(JSONObject result) {
				if (result != null) {
					try {
						int retCode = result.getInt("retCode");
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
			public void onFailure(int statusCode, Throwable error) {
				responseHandler.onResult(false, statusCode, 0, error);
			}
			
			@Override
			public void onSuccess(JSONArray result) {
				responseHandler.onResult(false, Constant.HTTP_RESPONSE_ERROR, 0, new Throwable("Response Object Error"));
			}
		});
	}

	
	
}
