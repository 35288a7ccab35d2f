/*
 * Holds the app's custom permission name as a string constant.
 */
package com.branevel.suiguo;

public final class Manifest { 
   public static final class permission { 
     public final static String suiguo = "getui.permission.GetuiService.com.branevel.suiguo";
   } 
}
