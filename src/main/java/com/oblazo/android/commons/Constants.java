/*
 * Holds fixed values shared across the code: timing windows, geofence settings, request codes for
 * permissions and services, preference keys, the HMAC algorithm name, platform codes, API base
 * addresses and manifest metadata keys. Every value is a compile-time constant.
 * PUSH_REQUEST_TIMESTAMP works out to 7×24×60×60×1000 = 604,800,000 ms, which is seven days and
 * still fits in an int. TIMESTAMP is 600,000 ms, which is ten minutes.
 */
package com.oblazo.android.commons;

import org.jetbrains.annotations.NotNull;

public final class Constants {

    /**
     * The constructor is private, so this is the only instance; it carries no state because every
     * member is static.
     */
    @NotNull
    public static final Constants INSTANCE = new Constants();

    private Constants() {

    }

    //time out for request
    public static final int TIMESTAMP = 600000;

    //timestamp for validate push
    public static final int PUSH_REQUEST_TIMESTAMP = 7*24*60*60*1000;

    //TIMESTAMP for Geofences responsive in milliseconds
    public static final int GEOFENCE_RESPONSIVE_IN_MILISECONDS = 2*60*1000;
    //Geofence dwell in milliseconds
    public static final int GEOFENCE_DWELL_IN_MILLISECONDS = 10*60*1000;
    //Geofence expiration in milliseconds
    public static final long GEOFENCE_EXPIRATION_IN_MILLISECONDS = 24L*60L*60L*1000L;
    //Geofence radius in meters
    public static final float GEOFENCE_RADIUS_IN_METERS = 150;

    //permissions
    public static final int REQUEST_PERMISSION_CODE = 50001;
    /**
     * The two permission request codes, 50001 and 50002, differ so that callers can tell the two
     * permission requests apart.
     */
    public static final int REQUEST_PUSH_PERMISSION_CODE = 50002;

    //services
     public static final int SERVICE_STATISTIC_CODE = 50010;
    /**
     * The service codes 50010–50012 sit in a separate range from the permission codes 50001–50002,
     * so no code here is reused.
     */
    public static final int SERVICE_NIGHT_CODE = 50011;
    public static final int SERVICE_LOCATION_CODE = 50012;

    /**
     * Preferences key
     */
    @NotNull
    public static final String TOKEN = "token";

    /**
     * Shared preferences ids
     */
    @NotNull
    public static final String SHARED_PREFERENCES_GOOGLE = "com.google.android.gms.appid";

    /**
     * Algorithm to user in API
     */
    @NotNull
    public static final String ALGORITHM_SHA_256 = "HmacSHA256";

    /**
     * platform code
     */

    @NotNull
    public static final String PLATFORM_HARMONY = "harmony";

    @NotNull
    public static final String PLATFORM_ANDROID = "android";

    /**
     * The default holds the same string as PLATFORM_ANDROID, so comparing a value against either
     * one gives the same result.
     */
    @NotNull
    public static final String PLATFORM_DEFAULT = "android";

    //urls
    @NotNull
    public static final String DEVICE_API = "https://localhost:8443/v1";

    @NotNull
    public static final String DEVICE_API_V2 = "https://localhost:8443/v2";

    /**
     * This holds the same address as DEVICE_API_V2, so choosing between the two changes no request
     * target.
     */
    @NotNull
    public static final String DEV_DEVICE_API_V2 = "https://localhost:8443/v2";

    @NotNull
    public static final String INAPP_API = "https://localhost:8443/inapp/v1";

    @NotNull
    public static final String INBOX_API = "https://localhost:8443/inbox/v1";



    //Manifest properties
    @NotNull
    public static final String PROPERTY_ICON = "oblazo.icon";

    @NotNull
    public static final String PROPERTY_COLOR = "oblazo.color";

    @NotNull
    public static final String PROPERTY_ACTIVITY = "oblazo.activity";



}
