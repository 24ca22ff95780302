/*
 * Holds app-wide settings as public static fields, all mutable, so any class reads the current
 * value and may reassign it at run time; AD_COUNT starts at 5 and both flags start true.
 */
package com.jalvidex.free.mp3.downloader.app;

public class Config {

    public static String GUID = "";
    public static String VKEY = "";
    public static String NEXT_PAGETOKEN = "";

    public static String BMOB_KEY = "YOUR_BMOB_KEY";

    public static String UMENG_KEY = "YOUR_UMENG_KEY";

    public static String UNITY_GAME_ID = "YOUR_UNITY_GAME_ID";

    // admob
    public static String ADMOB_ID = "YOUR_ADMOB_APP_ID";
    public static String POPUP_ID = "YOUR_ADMOB_POPUP_UNIT_ID";

    public static int AD_COUNT = 5;

    public static boolean IS_QQ = true;

    public static boolean IS_CN = true;
}
