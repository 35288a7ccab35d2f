/*
 * Keeps process-wide mutable state in static fields: the current user, system settings, payment
 * flags and identifiers. Login status is derived from the user's uid. The cache methods share the
 * static cacheSize counter, which deleteDir fills in as it walks the cache directory.
 */
package com.branevel.suiguo.utils;

import android.content.Context;

import com.branevel.suiguo.network.object.SysSetting;
import com.branevel.suiguo.network.object.User;

import java.io.File;

public class Global {
    public static float fRate = 0;
    public static User mUser = new User();
    public static SysSetting mSetting = new SysSetting();
    public static long cacheSize = 0;   
    public static boolean bWeiXinPayState = false;
    public static int   nWeiXinPayReturnCode = 0;
    public static String    orderTag = "";
    public static String    weixinOrderTag = "";
    public static String    deviceid = "";
    public static boolean  isLogined()
    {
        // Logged in means a non-empty uid; logOut clears the uid together with the token.
        return !mUser.uid.isEmpty() ;
    }
    
    public static void logOut()
    {
        mUser.uid = "";
        mUser.token = "";       
    }
    
    public static long getCacheSize(final Context context) {

        // Reset first because deleteDir only adds to the counter; if an exception is swallowed,
        // the partial total is returned.
        cacheSize = 0;
        try {

            Global.deleteDir(context.getCacheDir(), true);
        } catch (Exception e) {

        }
        return cacheSize;
    }
    
    public static void deleteCache(final Context context) {

        cacheSize = 0;
        try {

            Global.deleteDir(context.getCacheDir(), false);
        } catch (Exception e) {

        }
    }
    
    /**
     * With onlyGetSize true nothing is deleted; file lengths are added to cacheSize. Returns false
     * for a path that is neither a file nor a directory.
     */
    public static boolean deleteDir(File dir, boolean onlyGetSize) {

        // Children are handled before their directory, which must be empty before it can be
        // deleted. The first failure stops the walk, so in size mode any later files go uncounted.
        if (dir != null && dir.isDirectory()) {
            // list() may return null on an I/O error, and the resulting exception reaches the
            // caller.
            String[] children = dir.list();
            for (int i = 0; i < children.length; i++) {
                boolean success = deleteDir(new File(dir, children[i]),
                        onlyGetSize);
                if (!success) {
                    return false;
                }
            }
            if (onlyGetSize) {
                return true;
            } else {
                return dir.delete();
            }

        } else if (dir != null && dir.isFile()) {
            if (onlyGetSize) {
                cacheSize += dir.length();
                return true;
            } else {

                return dir.delete();
            }
        } else {
            return false;
        }
    }
}
