/*
 * Holds the client's shared constants: the server base address and API path, setting-key names,
 * order status and payment mode codes with their caption tables, and HTTP and server error codes.
 * It also has two Toast helpers, one of which maps a status code to a localized message. The
 * server address comes from the suiguo.server system property, with a built-in default, and
 * getAPIBaseUrl and getWebRootUrl build on it.
 */
package com.branevel.suiguo.utils;

import android.content.Context;
import android.widget.Toast;

import com.branevel.suiguo.R;
import com.branevel.suiguo.activity.MainActivity;

public class Constant {
    
    /**
     * Read once when the class initializes, so setting the property later has no effect.
     */
    public static final String    IP = System.getProperty("suiguo.server", "http://app.fruitshop.example");

    /**
     * Each value is the index of its own name in settingKeyList.
     */
    public  static  final  int app_server_version  = 0;
    public  static  final  int app_ios_version  = 1;
    public  static  final  int app_android_version  = 2;
    public  static  final  int app_enable_point  = 3;
    public  static  final  int app_pay_notify_url  = 4;
    public  static  final  int app_service_phone  = 5;
    public  static  final  int app_help  = 6;
    public  static  final  int app_aboutus  = 7;
    public  static  final  int app_url_yanjiaodongtai  = 8;

    /**
     * The order must match the app_* int constants above, which index into this array.
     */
    public static final    String[]  settingKeyList ={"app_server_version","app_ios_version","app_android_version","app_enable_point","app_pay_notify_url"
    ,"app_service_phone","app_help","app_aboutus","app_url_yanjiaodongtai"};

    public  static  final  int _1K = 1024;
    public   static  final   int _1M = 1024 *1024;

    public  static  final  int MAX_CHAR_COUNTS = 15;
    public   static  final  int   MAX_SEARCH_HISTORYS = 10;
    public   static  final  int    MAX_ROAD_LENGTH = 100;
    
    public static final  int REPEAT = 100;

    public   static  final   int  HOME_TITLE_COLOR = 0x1ec765;
    public   static  final   int  OTHER_TITLE_COLOR = 0xf5f5f5;

    public static   final int ORDERSTATUS_STANDBY = 0;
    public static   final int ORDERSTATUS_PAYED = 1; //   已付款待处理
    public static   final int ORDERSTATUS_PAY_LATER = 2; //   订单未付款
    public static   final int ORDERSTATUS_PROCESSING = 3; //   处理中
    public static   final int ORDERSTATUS_DELIVERIY = 4;    //   配送中
    public static   final int ORDERSTATUS_COMPLETED = 5; //   已收货
    public static   final int ORDERSTATUS_REFUND = 9; //   退货
    public static   final int ORDERSTATUS_REFUND_REQUESTED = 10; //   退货申请

    /**
     * Indexed directly by ORDERSTATUS_* code. Indices 0 to 5 and 9 to 10 hold captions and 6 to 8
     * are empty placeholders, so a length of 11 covers the largest code, 10.
     */
    public   static  final   String[]  OrderStatusCaptionList = {"等待付款","待处理","待处理","处理中","配送中","已完成","","","","已退还","退还申请"};
    /**
     * Same layout as OrderStatusCaptionList; only the caption at index 4 differs.
     */
    public   static  final   String[]  ZitiOrderStatusCaptionList = {"等待付款","待处理","待处理","处理中","取货等待","已完成","","","","已退还","退还申请"};

    public   static  final   int   PAYMODE_ZHIFUPAO = 1;    //支付宝
    public   static  final   int   PAYMODE_WEIXINZHIFU = 2;     //微信支付
    public   static  final   int   PAYMODE_YINLIANZHIFU = 3;     //银联
    public   static  final   int   PAYMODE_HUODAOFUKUAN = 4;     //货到付款
    public   static  final   int   PAYMODE_JIFENZHIFU = 5;       //积分支付
    public   static  final   int   PAYMODE_CHONGJIFEN = 6;     //充积分

    /**
     * Five captions in the order PAYMODE_ZHIFUPAO through PAYMODE_JIFENZHIFU; PAYMODE_CHONGJIFEN
     * has no entry.
     */
    public   static  final   String[]  PaymodeCaptionList = {"支付宝支付","微信支付","银联支付","货到付款","积分支付"};
    public   static  final   String []  Jifen_Title_List = {"购买赠送积分","消费积分"};

    public static  final  int CATEGORY_ONTIMESEND = 1 , CATEGORY_CONVENIENCESERVICE = 2, CATEGORY_HIGHMERCHANTS = 3, CATEGORY_TRADECOUPLET = 4, CATEGORY_TODAYDEALS = 99;
    
    public  static  final  String[]  HomeFuncList = 
        {
        };
    
    public  static  final  String API_URL = "/index.php/service/api/";
    
    /**
     * Toast maps these two codes to its request-error and parse-error messages.
     */
    public  static  final  int HTTP_RESPONSE_PARSE_ERROR    = 1000;
    public  static  final  int HTTP_RESPONSE_ERROR          = 1001;
    public  static  final  int  HTTP_RESPONSE_SUCCESS = 200;
    
    public static final   int   EC_FAIL_LOGIN = 500;
    public static final   int   EC_NOT_FOUND_PHONE = 501;     //手机号不存在
    public static final   int   EC_CONFLICT_NAME = 502; //已经有同名用户
    public static final   int   EC_CONFLICT_PHONE = 503;
    public static final   int   EC_FAIL_MODIFY_PASSWORD = 504;
    public static final   int   EC_AREADY_RECOMMEND = 505;       //邀请码已被使用
    public static final   int   EC_OVERFLOW_SHIPPING_ADDRESS = 506;
    public static final   int   EC_INSUFFICIENT_PRODUCT = 507;
    public static final   int   EC_DISABLED_PRODUCT = 508;
    /**
     * The only code here that Toast treats specially: besides the message, it also logs the user
     * out.
     */
    public static final   int   EC_FAIL_AUTH = 400;
    public static final   int   EC_FAIL_FIND_PASSWORD = 510;
    public static final   int   EC_SMS_TIMEOUT_ERROR = 511;      //验证码已过期
    public static final   int   EC_SMS_NO_MACTH_ERROR = 512;
    public static final   int   EC_FAIL_PASSWORD_NO_MATCH = 513;
    public static final   int   EC_FAIL_INSUFFICIENT_USER_POINT = 514;
    public static final   int   EC_FAIL_NO_FOUND_USER = 515;
    public static final   int   EC_FAIL_NO_FOUND_ORDER = 516;
    public static final   int   EC_FAIL_PROGRESSING_ORDER = 517;
    public static final   int   EC_FAIL_COMPLETED_ORDER = 518;
    public static final   int   EC_FAIL_REQUESTED_ORDER = 519;
    public static final   int   EC_CANNOT_MODIFY_USERNAME = 520;
    public static final   int   EC_INCORRECTED_DISTRICT = 521;
    public static final   int   EC_UNKNOWN_ERR = -1;
    public static final   int   EC_NOT_FOUNT_API = -2;
    
    public  static  final  boolean  debug = false;
    
    public static String getAPIBaseUrl()
    {
            return IP  + API_URL;
    }
    
    public  static   String   getWebRootUrl()
    {
        return IP + "/";
    }

    public static String deletePrefix(String address, String prefix)
    {   String retString = address;
        // Strips the prefix once, only when present: deletePrefix("abc/def", "abc/") returns
        // "def"; otherwise address is returned unchanged.
        if ( address.startsWith( prefix ))
            retString = address.substring( prefix.length(), address.length());

        return retString;
    }


    /**
     * Picks a localized message for the code; any code not listed, including
     * HTTP_RESPONSE_SUCCESS, shows the unknown-server-error text.
     */
    public static void Toast(Context context, int statusCode)
    {   String msg = "";
        switch (statusCode) {
            case HTTP_RESPONSE_ERROR:
                    msg = context.getString(R.string.http_response_error);
                break;
            case HTTP_RESPONSE_PARSE_ERROR:
                    msg = context.getString(R.string.http_response_parse_error);
                break;
            case EC_FAIL_AUTH:
                    msg = context.getString(R.string.server_auth_error);
                ((MainActivity) context).logOut();
                break;
            default:
                    msg = context.getString(R.string.unknown_from_server_error);
        }
        // Uses the long duration; Toast must be shown from a thread with a Looper, normally the UI
        // thread.
        Toast.makeText(context, msg, Toast.LENGTH_LONG).show();

    }

    public static void Toast(Context context, String msg)
    {
        Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
    }
}
