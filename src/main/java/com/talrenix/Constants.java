/*
 * Holds app-wide settings. TOKEN and UUID are mutable statics filled in at runtime and read when
 * building URLs.
 */
package com.talrenix;

public class Constants {

    public static final String COMPANY = "storefront";

    public static String LOG = "APP_WEBSHELL_" +  COMPANY;
    public static final String BASE_URL = "https://app.webshell.example/";
    public static final String API_ENDPOINT = "https://api.webshell.example/";
    /**
     * Name of the single SharedPreferences file that every PrefsUtils call opens.
     */
    public static final String SHARED_PREFS_KEY = "webshell.custom.app."+COMPANY;
    public static Boolean LANDSCAPE_ENABLED = true;

    public static String TOKEN = "";
    public static String UUID = "";

    public static Integer LOAD_PAYMENT_DATA_REQUEST_CODE = 991;
}
