/*
 * Holds one block record parsed from a server JSON object: header fields plus three numbered
 * slots, each with link-type, picture, URL, product, function and image fields. The constructor
 * copies every key through getString, and parseJsonArrayToList builds one Blocks per object entry
 * in an array. No request is made here, so the caller supplies the array.
 */
package com.branevel.suiguo.network.object;

import com.branevel.suiguo.utils.AppUtils;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Blocks {
	//服务器表字段名
    public String hs_type;
    public String hs_layout;
    public String hs_headertype;
    public String hs_header_name;
    public String hs_header_showtime;
    public String hs_endtime;
    public String hs_linktype1; 
    public String hs_linktype2; 
    public String hs_linktype3; 
    public String hs_picture1; 
    public String hs_picture2; 
    public String hs_picture3; 
    public String hs_url1; 
    public String hs_url2; 
    public String hs_url3;           
    public String func_name0; 
    public String func_url0;
    
    /**
     * Product fields for slot 1. Slots 2 and 3 repeat the same set, and all values are kept as raw
     * strings.
     */
    public String hs_pid1; 
    public String p_name1; 
    public String p_description1; 
    public String pu_price1; 
    public String pu_name1;
    public String hs_pid2; 
    public String p_name2; 
    public String p_description2; 
    public String pu_price2; 
    public String pu_name2; 
    public String hs_pid3; 
    public String p_name3; 
    public String p_description3; 
    public String pu_price3; 
    public String pu_name3;         
    
    /**
     * Function fields per slot: each hs_func value sits beside its URL, which the constructor
     * expands.
     */
    public String hs_func1; 
    public String func_url1; 
    public String hs_func2; 
    public String func_url2; 
    public String hs_func3; 
    public String func_url3; 
    
    /**
     * Full-size and small image URLs per slot, both expanded to full URLs in the constructor.
     */
    public String p_imageurl1; 
    public String p_imageurl2; 
    public String p_imageurl3;         

    public String p_smallimage1; 
    public String p_smallimage2; 
    public String p_smallimage3;

    public String hs_header_funcid;
    
    /**
     * Every listed key is required, and the first missing one throws JSONException so no object is
     * built. Pictures, images, small images and numbered func_url values are expanded with
     * AppUtils.getFullURL.
     */
    public Blocks(JSONObject object) throws JSONException {
        //将json中的值赋予成员
    	hs_type         = getString(object,"hs_type");         
    	hs_layout	    = getString(object,"hs_layout"	    ); 
    	hs_headertype   = getString(object,"hs_headertype" );
        hs_header_name	= getString(object,"hs_header_name" );
        hs_header_showtime = getString(object,"hs_header_showtime"	    ); 
        hs_endtime      = getString(object,"hs_endtime"      );
        hs_linktype1	= getString(object,"hs_linktype1"	    ); 
        hs_linktype2    = getString(object,"hs_linktype2"	    ); 
        hs_linktype3    = getString(object,"hs_linktype3"	    ); 
        hs_picture1     = AppUtils.getFullURL(getString(object,"hs_picture1"     ));         
        hs_picture2     = AppUtils.getFullURL(getString(object,"hs_picture2"     )); 
        hs_picture3     = AppUtils.getFullURL(getString(object,"hs_picture3"     ));          
        hs_url1  		= AppUtils.getFullURL(getString(object,"func_url1"  		));
        hs_url2      	= AppUtils.getFullURL(getString(object,"func_url2"      ));
        hs_url3	        = AppUtils.getFullURL(getString(object,"func_url3"	    ));
        	
        
        func_name0 = getString(object,"func_name0" );         
        // func_url0 is stored as given, without AppUtils.getFullURL, unlike func_url1 to
        // func_url3.
        func_url0 = getString(object,"func_url0"	    ); 
                      
        hs_pid1		 = getString(object,"hs_pid1"	    ); 
        p_name1      = getString(object,"p_name1"      ); 
        p_description1     = getString(object,"p_description1"     );
        pu_price1     = getString(object,"pu_price1"     );      
        pu_name1       = getString(object,"pu_name1"	    ); 
        hs_pid2		= getString(object,"hs_pid2"	    ); 
        p_name2 	= getString(object,"p_name2"      ); 
        p_description2 = getString(object,"p_description2"     );
        pu_price2 	= getString(object,"pu_price2"     ); 
        pu_name2     = getString(object,"pu_name2"	    ); 
        hs_pid3	     = getString(object,"hs_pid3"	    ); 
        p_name3      = getString(object,"p_name3"      ); 
        p_description3 = getString(object,"p_description3"     ); 
        pu_price3     = getString(object,"pu_price3"     ); 
        pu_name3     = getString(object,"pu_name3"	    );
                
        hs_func1	 = getString(object,"hs_func1"	    ); 
        func_url1    = AppUtils.getFullURL(getString(object,"func_url1"      ));
        hs_func2	 = getString(object,"hs_func2"	    ); 
        func_url2    = AppUtils.getFullURL(getString(object,"func_url2"     ));
        hs_func3	 = getString(object,"hs_func3"	    ); 
        func_url3    = AppUtils.getFullURL(getString(object,"func_url3"      ));  

        p_imageurl1  = AppUtils.getFullURL(getString(object,"p_imageurl1"));
        p_imageurl2  = AppUtils.getFullURL(getString(object,"p_imageurl2"));
        p_imageurl3  = AppUtils.getFullURL(getString(object,"p_imageurl3"));        
        p_smallimage1 = AppUtils.getFullURL(getString(object,"p_smallimage1"));        
        p_smallimage2 = AppUtils.getFullURL(getString(object,"p_smallimage2"));
        p_smallimage3 = AppUtils.getFullURL(getString(object,"p_smallimage3"));
        
        // Read as a raw string, like the other id fields.
        hs_header_funcid = getString(object,"hs_header_funcid");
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
     * Returns the count of object entries added, and a null array gives 0. If a constructor throws
     * partway, the entries added before it stay in the list.
     */
    static int parseJsonArrayToList(List<Blocks> list, JSONArray array) throws JSONException {
        int nLen = 0;
        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                JSONObject obj = array.optJSONObject(i);
                if (obj != null) {
                	Blocks baseObj = new Blocks(obj);
                    list.add(baseObj);
                    nLen++;
                }
            }
            return nLen;
        }
        return nLen;
    }
}
