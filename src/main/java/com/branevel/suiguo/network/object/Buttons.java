/*
 * Holds one button record parsed from a server JSON object. The constructor copies each key and
 * expands the picture and both URL fields to full URLs, and parseJsonArrayToList builds one per
 * object entry. func_id is read from the key "funcid".
 */
package com.branevel.suiguo.network.object;

import com.branevel.suiguo.utils.AppUtils;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Buttons {

    //服务器表字段名
	public String hb_picture;  
	public String func_name; 
	public String func_id; 
	public String func_url; 
	public String hb_linktype;
	public String hb_url;  
	public String hb_pid;
    public Buttons(JSONObject object) throws JSONException {
        //将json中的值赋予成员
    	hb_picture      = AppUtils.getFullURL(getString(object,"hb_picture"));
    	func_name = getString(object,"func_name"); 
    	func_id = getString(object,"funcid"	   ); 
    	func_url = AppUtils.getFullURL(getString(object,"func_url"      ));
    	hb_linktype = getString(object,"hb_linktype"); 
    	hb_url = AppUtils.getFullURL(getString(object,"hb_url"));
    	hb_pid = getString(object,"hb_pid"); 
    	
    }

    /**
     * Maps a JSON null or the string "null" to empty; a missing key throws.
     */
    public String getString(JSONObject object, String key) throws JSONException {
        String ret = object.getString(key);
        if (ret.equals("null")) {
            ret = "";
        }
        return ret;
    }

    /**
     * Skips non-object entries, returns the number added and gives 0 for a null array.
     */
    static int parseJsonArrayToList(List<Buttons> list, JSONArray array) throws JSONException {
        int nLen = 0;
        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                JSONObject obj = array.optJSONObject(i);
                if (obj != null) {
                	Buttons baseObj = new Buttons(obj);
                    list.add(baseObj);
                    nLen++;
                }
            }
            return nLen;
        }
        return nLen;
    }

}
