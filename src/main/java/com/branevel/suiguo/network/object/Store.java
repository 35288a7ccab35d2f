/*
 * Holds one store record read from a JSON object: id, name, address, phone and the sto_feyin_*
 * values, all kept as strings. parseJsonArrayToList builds one Store per object element of an
 * array and appends it to a caller's list; no network call is made here.
 */
package com.branevel.suiguo.network.object;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Store {

    public String stoid;
    public String stoname;
    public String stoaddress;
    public String stophone;
    public String sto_feyin_host;
    public String sto_feyin_port;
    public String sto_feyin_key;
    public String sto_feyin_deviceno;
    public String sto_feyin_membercode;

    /**
     * All nine keys are required, and a missing one throws JSONException. A JSON null becomes "",
     * so sto_feyin_port may be empty rather than numeric.
     */
    public Store(JSONObject obj) throws JSONException {
        this.stoid = getString(obj, "stoid");
        this.stoname = getString(obj, "stoname");
        this.stoaddress = getString(obj, "stoaddress");
        this.stophone = getString(obj, "stophone");
        this.sto_feyin_host = getString(obj, "sto_feyin_host");
        this.sto_feyin_port = getString(obj, "sto_feyin_port");
        this.sto_feyin_key = getString(obj, "sto_feyin_key");
        this.sto_feyin_deviceno = getString(obj, "sto_feyin_deviceno");
        this.sto_feyin_membercode = getString(obj, "sto_feyin_membercode");
    }

    public String getString(JSONObject obj, String target) throws JSONException {
        String ret = obj.getString(target);
        if (ret.equals("null"))
            ret = "";
        return ret;
    }

    public String getInt(JSONObject obj, String target) throws JSONException {
        String ret = obj.getString(target);
        if (ret.equals("null"))
            ret = "0";
        return ret;
    }

    /**
     * Appends without clearing and returns the count added by this call; non-object elements are
     * skipped, and a null array returns 0.
     */
    static int parseJsonArrayToList(List<Store> list, JSONArray jsonArray) throws JSONException {
        int nLen = 0;
        if (jsonArray != null) {
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObj = jsonArray.optJSONObject(i);
                if (jsonObj != null) {
                    Store baseObj = new Store(jsonObj);
                    list.add(baseObj);
                    nLen++;
                }
            }
        }
        return nLen;
    }

}
