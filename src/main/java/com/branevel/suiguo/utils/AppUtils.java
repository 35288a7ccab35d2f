/*
 * Static, stateless helpers for an Android app. They install an APK, look up installed packages
 * and their version names, and turn Calendar values and epoch-second strings into numbers or
 * formatted dates. They also round to two decimals, convert dp to pixels, read display metrics,
 * load drawables from XML resources, and turn relative paths into absolute URLs. getFullURL uses
 * Constant for the web root, and getDateFormat2 formats through DateToStr.
 */
package com.branevel.suiguo.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class AppUtils {

    /**
     * Does nothing when filepath is null or the file is absent. Otherwise it opens the file with
     * the APK MIME type, and the result comes back to the activity's onActivityResult under
     * requestCode.
     */
    public static void installApp(Activity context,int requestCode, String filepath)
    {
        if(filepath != null)
        {
            File file = new File(filepath);
            if(file != null && file.exists())
            {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
                context.startActivityForResult(intent, requestCode);
            }
        }
    }
    
    //Check the application is installed or not
    public static boolean isAppInstalled(Context context, String packagename) 
    {
        boolean installed =false;
        List<ApplicationInfo> packages ;
        PackageManager pm;
        pm = context.getPackageManager();
        packages = pm.getInstalledApplications(0);
        // Scans every installed application in turn; the match is an exact, case-sensitive package
        // name.
        for (ApplicationInfo packageInfo : packages) {
            if(packageInfo.packageName.equals(packagename))
            {
                installed =true;
                break;
            }
        }
        return installed;
    }
    
    //Get application version
    public static String getAppVersion(Context context, String packagename)
    {
        PackageManager packageManager = context.getPackageManager();
        String        version = null;
        try
        {
           // Returns null if the package is unknown (the exception is swallowed) or has no
           // versionName.
           PackageInfo pif = packageManager.getPackageInfo(packagename, 0);
           version = pif.versionName;
        }
        catch (PackageManager.NameNotFoundException e1){}
        return version;
    }
    
    public static long getTimeFromCalendar(Calendar day)
    {
        // Gives epoch seconds by integer division, so milliseconds are dropped: 1500 ms gives 1.
        return day.getTime().getTime()/1000;
    }
    
    public static long getTimeFromCalendarBymillisecond(Calendar day)
    {
        return day.getTime().getTime();
    }
    
    public static float getCeil(float val)
    {
        double fval = val;
        // Rounds up to two decimals by scaling: 1.231 becomes 123.1, ceil gives 124, and dividing
        // gives 1.24.
        fval=fval*100.0;
        fval=Math.ceil(fval);
        fval=fval/100.0;
        return (float) fval;
    }
    
    public static float getFloor(float val)
    {
        double fval = val;
        fval=fval*100.0;
        // Rounds down to two decimals; for negatives this moves away from zero, so -1.231 scales
        // to -123.1, floors to -124 and gives -1.24.
        fval=Math.floor(fval);
        fval=fval/100.0;
        return (float) fval;
    }
    
    public static String getDateFormat(String time,String format)
    {
        String result = "";
        // time holds epoch seconds as text. An empty string gives an empty result, while a null or
        // non-numeric value throws from equals or Long.valueOf.
        if(time.equals(""))
        {
            result = "";
        }
        else
        {
           Date date = new Date(Long.valueOf(time)*1000);
           // Formats with the default locale, unlike getDateFormat2, which goes through DateToStr
           // with Locale.CHINA.
           SimpleDateFormat simpleDateFormat = new SimpleDateFormat(format);
           result = (simpleDateFormat.format(date));
        }
        return result;
    }
    
    public static String getDateFormat2(String time,String format)
    {
        // There is no empty-string check here, so an empty time throws NumberFormatException.
        java.util.Date start_date = new java.util.Date(Long.valueOf(time)*1000);
        return DateToStr(start_date,format);
    }

    public static String DateToStr(java.util.Date date,String pattern) {
          SimpleDateFormat format = new SimpleDateFormat(pattern,Locale.CHINA);
          return format.format(date);
    }
    
    public static int dpToPx(Context context, float dp) {
        float density = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 rounds positive results to the nearest pixel: 3 dp at density 1.5 is 4.5,
        // plus 0.5 gives 5.
        return (int) (dp * density + 0.5f);
    }
    
    public static int getScreenWidth(Context ctx)
    {
        return ctx == null ? 0 : getDisplayMetrics(ctx).widthPixels;
        
    }
    
    public static DisplayMetrics getDisplayMetrics(Context ctx)
    {
        WindowManager wm = (WindowManager)ctx.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics displayMetrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(displayMetrics);

        return displayMetrics;
    }
    
    public static Drawable getFromXml(Context ctx, int id) {
        Drawable drw = null;
        Resources res = ctx.getResources();
        try {
            // Any failure, such as a missing id or XML that is not a drawable, yields null instead
            // of an exception.
            drw = Drawable.createFromXml(res, res.getXml(id));
        } catch (Exception e) {

        }
        return drw;
    }
    public static Boolean isFullURL(String url)
    {
        
        // The prefix match is case-sensitive, so an uppercase scheme counts as relative; a null
        // url throws.
        if(url.startsWith("http://") || url.startsWith("https://"))
        {
            return true;
        }
        else
        {
            return false;
        }        
    }
    public static String getFullURL(String imageURL)
    {
        String url = "";
        if(imageURL.equals(""))
        {
            url = "";
        }
        else
        {
            if(isFullURL(imageURL))
            {
                url = imageURL;
            }
            else
            {                
                // Relative paths are appended to the web root, so img/a.png becomes the server
                // address followed by /img/a.png.
                url = Constant.getWebRootUrl()+imageURL;
            }
        }
        return url;
    }
}
