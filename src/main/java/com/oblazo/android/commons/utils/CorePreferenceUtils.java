/*
 * Stores and reads the library's settings, identifiers and keys in one Android SharedPreferences
 * file through static helpers. Each named accessor calls one of the generic getX/setX pairs with a
 * fixed key string. Those pairs get the preferences from the supplied Context on every call, so
 * nothing is cached in memory between calls. Setters write synchronously with commit() and return
 * its result. A null Context makes setters return false and getters return the type's default.
 * Enum-valued settings are stored as their name() strings or as ints and converted back when read.
 */
package com.oblazo.android.commons.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.oblazo.android.commons.models.BackgroundRequestsState;
import com.oblazo.android.commons.models.ExecutorType;
import com.oblazo.android.commons.models.LogLevel;
import com.oblazo.android.commons.models.ObserverState;

/**
 * Clase que maneja las preferencias en el ciclo de vida de la app.
 */
public class CorePreferenceUtils {

    /**
     * Every value lives in the one private file "com.oblazo.prefs". Each getter and its setter
     * must use the identical key string.
     */
    private static SharedPreferences prefs;
    /**
     * Reassigned by every write, clear and remove call, so it only holds the editor of the latest
     * call; each method works with the value it just obtained rather than relying on this field
     * across calls.
     */
    private static SharedPreferences.Editor editor;

    /**
     * Returns null for a null context; every caller checks for null and falls back to a default
     * instead of throwing.
     */
    private static SharedPreferences getPreferences(Context context) {
        if (context != null) {
            return context.getSharedPreferences("com.oblazo.prefs", Context.MODE_PRIVATE);
        }

        return null;
    }

    /**
     * Hands out a fresh editor whose changes are not stored until the caller runs commit() or
     * apply(). It returns null for a null context, so callers must check the result before using
     * it.
     */
    public static SharedPreferences.Editor getEditor(Context context) {
        prefs = getPreferences(context);
        if (prefs != null) {
            return prefs.edit();
        }

        return null;
    }

    public static void clearPreferences(Context context) {
        editor = getEditor(context);

        if (editor != null) {
            // Removes every key in the file at once, including device ids, keys and tokens, and
            // both the "com.oblazo.prefs" and the "." prefixed entries.
            editor.clear();
            editor.commit();
        }
    }

    public static void removeElement(Context context, String key) {
        editor = getEditor(context);

        if (editor != null) {
            editor.remove(key);
            // The commit result is dropped, so callers cannot tell whether the removal was
            // written.
            editor.commit();
        }
    }

    /*****  Setter y Getter String */
    public static boolean setString(Context context, String key, String value) {
        editor = getEditor(context);

        if (editor != null) {
            editor.putString(key, value);
            // commit() writes synchronously and returns false if the write fails; that result
            // becomes the setter's return value.
            return editor.commit();
        }

        return false;
    }

    public static String getString(Context context, String key) {
        prefs = getPreferences(context);
        if (prefs != null) {
            // A missing key yields null, the same result as a null context.
            return prefs.getString(key, null);
        }

        return null;
    }

    /*****  Setter y Getter Boolean */
    public static boolean setBoolean(Context context, String key, boolean value) {

        editor = getEditor(context);

        if (editor != null) {
            editor.putBoolean(key, value);
            return editor.commit();
        }

        return false;
    }

    public static boolean getBoolean(Context context, String key) {
        prefs = getPreferences(context);
        if (prefs != null) {
            // A missing key and a null context both read as false, so false cannot be told apart
            // from "never set".
            return prefs.getBoolean(key, false);
        }

        return false;
    }

    /*****  Setter y Getter Float */
    public static boolean setFloat(Context context, String key, float value) {
        editor = getEditor(context);

        if (editor != null) {
            editor.putFloat(key, value);
            return editor.commit();
        }

        return false;
    }

    public static float getFloat(Context context, String key) {
        prefs = getPreferences(context);
        if (prefs != null) {
            // A missing key reads as 0.0, the same as a stored 0.0.
            return prefs.getFloat(key, (float) 0.0);
        }

        return (float) 0.0;
    }

    /*****  Setter y Getter Long */
    public static boolean setLong(Context context, String key, long value) {
        editor = getEditor(context);

        if (editor != null) {
            editor.putLong(key, value);
            return editor.commit();
        }

        return false;
    }

    public static long getLong(Context context, String key) {
        prefs = getPreferences(context);
        if (prefs != null) {
            // A missing key reads as 0.
            return prefs.getLong(key, 0);
        }

        return 0;
    }

    /*****  Setter y Getter Int */
    public static boolean setInt(Context context, String key, int value) {
        editor = getEditor(context);

        if (editor != null) {
            editor.putInt(key, value);
            return editor.commit();
        }

        return false;
    }

    public static int getInt(Context context, String key) {
        prefs = getPreferences(context);
        if (prefs != null) {
            // A missing key reads as 0, so a stored 0 looks the same as an unset key; getIntStatus
            // exists for the cases where that matters.
            return prefs.getInt(key, 0);
        }

        return 0;
    }

    /**
     * Uses -1 as the default instead of 0, so a key that was never written can be told from one
     * that holds 0. A stored -1 reads the same as absence.
     */
    public static int getIntStatus(Context context, String key) {
        prefs = getPreferences(context);
        if (prefs != null) {
            return prefs.getInt(key, -1);
        }

        return -1;
    }

    /*****  Setter y Getter de objetos */

    public static String getApiURL(Context context) {
        return CorePreferenceUtils.getString(context, "com.oblazo.prefs.apiURL");
    }

    public static boolean setApiURL(Context context, String apiURL) {
        return CorePreferenceUtils.setString(context, "com.oblazo.prefs.apiURL", apiURL);
    }

    public static String getAppKey(Context context) {
        return CorePreferenceUtils.getString(context, "com.oblazo.prefs.appKey");
    }

    public static boolean setAppKey(Context context, String appKey) {
        return CorePreferenceUtils.setString(context, "com.oblazo.prefs.appKey", appKey);
    }

    public static String getPrivateKey(Context context) {
        return CorePreferenceUtils.getString(context, "com.oblazo.prefs.privateKey");
    }

    public static boolean setPrivateKey(Context context, String privateKey) {
        return CorePreferenceUtils.setString(context, "com.oblazo.prefs.privateKey", privateKey);
    }

    public static String getPublicKey(Context context) {
        return CorePreferenceUtils.getString(context, "com.oblazo.prefs.publicKey");
    }

    public static String getSecureSendingAppPublicKey(Context context) {
        return CorePreferenceUtils.getString(context, "com.oblazo.prefs.secureSendingAppPublicKey");
    }

    public static boolean setPublicKey(Context context, String value) {
        return CorePreferenceUtils.setString(context, "com.oblazo.prefs.publicKey", value);
    }

    public static boolean setSecureSendingAppPublicKey(Context context, String value) {
        return CorePreferenceUtils.setString(context, "com.oblazo.prefs.secureSendingAppPublicKey", value);
    }

    public static boolean getSecuredDataEnabled(Context context) {
        return CorePreferenceUtils.getBoolean(context, "com.oblazo.prefs.privateSecuredData");
    }

    public static boolean setSecuredDataEnabled(Context context, boolean securedData) {
        return CorePreferenceUtils.setBoolean(context, "com.oblazo.prefs.privateSecuredData", securedData);
    }

    public static boolean getApiEnabled(Context context) {
        // True whenever any int other than -1 is stored. For example, setApiEnabled(ctx, 0) makes
        // this return true, while a never-written key or a null context gives -1 and so false.
        return getIntStatus(context, "com.oblazo.prefs.apiEnabled") != -1;
    }

    /**
     * Only the value -1 counts as disabled when getApiEnabled reads it back; every other number,
     * including 0, counts as enabled.
     */
    public static boolean setApiEnabled(Context context, int value) {
        return CorePreferenceUtils.setInt(context, "com.oblazo.prefs.apiEnabled", value);
    }

    public static String getProductName(Context context) {
        return CorePreferenceUtils.getString(context, "com.oblazo.prefs.productName");
    }

    public static boolean setProductName(Context context, String productName) {
        return CorePreferenceUtils.setString(context, "com.oblazo.prefs.productName", productName);
    }

    public static String getProductVersion(Context context) {
        return CorePreferenceUtils.getString(context, "com.oblazo.prefs.productVersion");
    }

    public static boolean setProductVersion(Context context, String productVersion) {
        return CorePreferenceUtils.setString(context, "com.oblazo.prefs.productVersion", productVersion);
    }

    public static String getDefaultActivity(Context context) {
        return CorePreferenceUtils.getString(context, "com.oblazo.prefs.defaultActivity");
    }

    public static boolean setDefaultActivity(Context context, String value) {
        return CorePreferenceUtils.setString(context, "com.oblazo.prefs.defaultActivity", value);
    }

    public static String getDeviceId(Context context) {
        return CorePreferenceUtils.getString(context, "com.oblazo.prefs.deviceId");
    }

    public static void setDeviceId(Context context, String deviceId) {
        // Accepts only ids of at least eight characters that are not the literal string "null".
        // For example, "abc123" has six characters, so it is ignored: nothing is written and the
        // previous id stays in place.
        if (deviceId != null && !deviceId.equals("") && !deviceId.equals("null") && (deviceId.length() >= 8)) {
            // This local editor is separate from the static field of the same name.
            SharedPreferences.Editor editor = getEditor(context);
            if (editor != null) {
                // apply() stores the value asynchronously and reports no result, unlike the
                // commit() used by the other setters.
                editor.putString("com.oblazo.prefs.deviceId", deviceId).apply();
            }
            // The same id is copied to the keys read by getInAppDeviceId and getLADeviceId, so all
            // three match after an accepted call. These two copies go through setString and are
            // committed synchronously.
            CorePreferenceUtils.setInAppDeviceId(context, deviceId);
            CorePreferenceUtils.setLADeviceId(context, deviceId);
        }
    }

    public static BackgroundRequestsState isConfigRemoteBackgroundRequestsDisabled(Context context) {
        // An absent key means no value was ever assigned and gives NO_ASSIGN. A stored string goes
        // to valueOf, which throws IllegalArgumentException if it is not a constant name, so only
        // values written by the setter below belong under this key.
        if(CorePreferenceUtils.getString(context, "com.oblazo.prefs.configurationRemoteBackgroundDisabled") != null) {
            return BackgroundRequestsState.valueOf(CorePreferenceUtils.getString(context, "com.oblazo.prefs.configurationRemoteBackgroundDisabled"));
        } else {
            return BackgroundRequestsState.NO_ASSIGN;
        }
    }

    public static void setConfigRemoteBackgroundRequestsDisabled(Context context, BackgroundRequestsState isDisabledBackgroundRequests) {
        // Stores the constant's name(), which the getter turns back into the constant with
        // valueOf. A null state throws NullPointerException before anything is written.
        CorePreferenceUtils.setString(context, "com.oblazo.prefs.configurationRemoteBackgroundDisabled", isDisabledBackgroundRequests.name());
    }

    public static String getExternalId(Context context) {
        return CorePreferenceUtils.getString(context, "com.oblazo.prefs.externalId");
    }

    public static boolean setExternalId(Context context, String value) {
        // A null value deletes the key instead of storing null, so getExternalId returns null
        // afterwards. That branch returns true without knowing whether the removal was committed.
        if (value != null) {
            return CorePreferenceUtils.setString(context, "com.oblazo.prefs.externalId", value);
        } else {
            CorePreferenceUtils.removeElement(context, "com.oblazo.prefs.externalId");

            return true;
        }
    }

    public static boolean getLogDebug(Context context) {
        return getBoolean(context, "com.oblazo.prefs.debug");
    }

    public static boolean setLogDebug(Context context, boolean debug) {
        return setBoolean(context, "com.oblazo.prefs.debug", debug);
    }

    public static boolean setLogLevel(Context context, LogLevel level) {
        // Stores the level's int value, which getLogLevel later maps back through Log.getLogLevel.
        return setInt(context, "com.oblazo.prefs.logLevel", level.getLevel());
    }

    public static LogLevel getLogLevel(Context context) {
        // An absent key reads as 0, which Log.getLogLevel maps to DEBUG, as it does any value
        // other than 2, 3 or 4.
        return Log.getLogLevel(getInt(context, "com.oblazo.prefs.logLevel"));
    }

    public static boolean isPushDisabled(Context context) {
        // Keys starting with "." sit in the same file as the "com.oblazo.prefs" keys. Changing
        // any key string leaves values already written under the old string unreadable, and the
        // flag reads false again.
        return getBoolean(context, ".pushDisabled");
    }

    public static boolean setPushDisabled(Context context, boolean pushDisabled) {
        return setBoolean(context, ".pushDisabled", pushDisabled);
    }

    public static boolean isInAppConfigurationEnabled(Context context) {
        // Reads false until a value has been written, so in-app configuration counts as disabled
        // by default.
        return getBoolean(context, ".inAppEnabled");
    }

    public static boolean setInAppConfigurationEnabled(Context context, boolean inAppEnabled) {
        return setBoolean(context, ".inAppEnabled", inAppEnabled);
    }

    public static boolean getHarmonyEnabled(Context context) {
        return getBoolean(context, "com.oblazo.prefs.harmonyEnabled");
    }

    public static boolean setHarmonyEnabled(Context context, boolean harmonyEnabled) {
        return setBoolean(context, "com.oblazo.prefs.harmonyEnabled", harmonyEnabled);
    }

    public static int getTimeOutRequests(Context context) {
        // Returns 0 when no timeout was stored or the context is null, so callers get 0 rather
        // than an error.
        return getInt(context, ".timeoutRequests");
    }

    public static void setTimeoutRequests(Context context, int timeoutRequests){
        // The commit result is discarded, so a failed write is not reported to the caller.
        setInt(context, ".timeoutRequests", timeoutRequests);
    }

    public static boolean isAvoidCypher(Context context) {
        return getBoolean(context, ".avoidCypher");
    }

    public static boolean setAvoidCypher(Context context, boolean avoidCypher) {
        return setBoolean(context, ".avoidCypher", avoidCypher);
    }

    /*****  Inbox */
    public static String getInboxAuthMode(Context context) {
        return CorePreferenceUtils.getString(context, "com.oblazo.prefs.inboxAuthMode");
    }
    public static boolean setInboxAuthMode(Context context, String authMode) {
        return CorePreferenceUtils.setString(context, "com.oblazo.prefs.inboxAuthMode", authMode);
    }
    public static String getInBoxApiURL(Context context) {
        return CorePreferenceUtils.getString(context, "com.oblazo.prefs.InboxAPpiURL");
    }
    public static boolean setInBoxApiURL(Context context, String inBoxApiURL) {
        return CorePreferenceUtils.setString(context, "com.oblazo.prefs.InboxAPpiURL", inBoxApiURL);
    }

    public static boolean setNetworkEventsEnabledV2(Context context, boolean enable) {
        return setBoolean(context, ".configV2NetworkEventsEnable", enable);
    }

    public static boolean getNetworkEventsEnabledV2(Context context) {
        return getBoolean(context, ".configV2NetworkEventsEnable");
    }

    public static boolean setConfigV2ContentAvailable(Context context, boolean enable) {
        return setBoolean(context, ".configV2ContentAvailable", enable);
    }

    public static boolean getConfigV2ContentAvailable(Context context) {
        return getBoolean(context, ".configV2ContentAvailable");
    }

    /*****   Configuración v2 */
    public static String getConfigV2(Context context) {
        // Stored as one raw string; this class does not parse or check its content.
        return CorePreferenceUtils.getString(context, ".configV2");
    }

    public static boolean setConfigV2(Context context, String configV2Content) {
        return CorePreferenceUtils.setString(context, ".configV2", configV2Content);
    }

    public static boolean setNetworkUpdateMinutesV2(Context context, int minutes) {
        return setInt(context, ".configV2NetworkUpdateMinutes", minutes);
    }

    public static int getNetworkUpdateMinutesV2(Context context) {
        // Returns 0 until a value has been stored.
        return CorePreferenceUtils.getInt(context, ".configV2NetworkUpdateMinutes");
    }

    /*****   Configuración v2 de ubicación */
    public static boolean setConfigV2LocationEnabled(Context context, boolean enable) {
        return setBoolean(context, ".configV2LocationEnabbled", enable);
    }

    public static boolean setConfigV2LocationUpdateMinutes(Context context, int minutes) {
        return setInt(context, ".configV2LocationUpdateMinutes", minutes);
    }

    public static boolean setConfigV2ServiceSyncTime(Context context, String serviceSyncTime) {
        return setString(context, ".configV2ServiceSyncTime", serviceSyncTime);
    }

    public static String getConfigV2ServiceSyncTime(Context context) {
        return CorePreferenceUtils.getString(context, ".configV2ServiceSyncTime");
    }

    public static boolean setConfigV2LocationAccuracy(Context context, int accuracy) {
        return setInt(context, ".configV2LocationAccuracy", accuracy);
    }

    public static boolean setConfigV2LocationDistance(Context context, int distance) {
        return setInt(context, ".configV2LocationDistance", distance);
    }

    public static int getConfigV2LocationUpdateMinutes(Context context) {
        return CorePreferenceUtils.getInt(context, ".configV2LocationUpdateMinutes");
    }

    public static int getConfigV2LocationDistance(Context context) {
        return CorePreferenceUtils.getInt(context, ".configV2LocationDistance");
    }

    public static int getConfigV2LocationAccuracy(Context context) {
        return CorePreferenceUtils.getInt(context, ".configV2LocationAccuracy");
    }

    public static boolean getConfigV2LocationEnabled(Context context) {
        // The key string here must match the one in setConfigV2LocationEnabled exactly as written,
        // or this reads false.
        return getBoolean(context, ".configV2LocationEnabbled");
    }

    public static boolean setServiceTimeStamp(Context context, long timeStamp) {
        return CorePreferenceUtils.setLong(context, "com.oblazo.prefs.serviceTimeStamp", timeStamp);
    }

    public static long getServiceTimeStamp(Context context) {
        // Returns 0 when no timestamp has been stored or the context is null.
        return CorePreferenceUtils.getLong(context, "com.oblazo.prefs.serviceTimeStamp");
    }

    public static boolean setServiceSyncTime(Context context, int syncTime) {
        return CorePreferenceUtils.setInt(context, "com.oblazo.prefs.serviceSyncTime", syncTime);
    }

    public static int getServiceSyncTime(Context context) {
        return CorePreferenceUtils.getInt(context, "com.oblazo.prefs.serviceSyncTime");
    }

    public static boolean setLocationUpdateMinutes(Context context, int minutes) {
        return setInt(context, "com.oblazo.prefs.locationUpdateMinutes", minutes);
    }

    public static int getLocationUpdateMinutes(Context context) {
        return CorePreferenceUtils.getInt(context, "com.oblazo.prefs.locationUpdateMinutes");
    }

    public static boolean setLocationAccuracy(Context context, int accuracy) {
        return setInt(context, "com.oblazo.prefs.locationAccuracy", accuracy);
    }

    public static int getLocationAccuracy(Context context) {
        return CorePreferenceUtils.getInt(context, "com.oblazo.prefs.locationAccuracy");
    }

    public static boolean setLocationDistance(Context context, int distance) {
        return setInt(context, "com.oblazo.prefs.locationDistance", distance);
    }

    public static int getLocationDistance(Context context) {
        return CorePreferenceUtils.getInt(context, "com.oblazo.prefs.locationDistance");
    }

    public static boolean setLocationEnabled(Context context, boolean enabled) {
        return setBoolean(context, "com.oblazo.prefs.locationEnabled", enabled);
    }

    public static boolean setLocationPermissionEnabled(Context context, boolean enabled) {
        return setBoolean(context, "com.oblazo.prefs.locationPermissionEnabled", enabled);
    }

    public static boolean getLocationEnabled(Context context) {
        return getBoolean(context, "com.oblazo.prefs.locationEnabled");
    }

    public static boolean getLocationPermissionEnabled(Context context) {
        return getBoolean(context, "com.oblazo.prefs.locationPermissionEnabled");
    }

    public static boolean setLocationLatitude(Context context, float locationLatitude) {
        return setFloat(context, "com.oblazo.prefs.locationLatitude", locationLatitude);
    }

    public static float getLocationLatitude(Context context) {
        // A missing latitude reads as 0.0, the same as a stored 0.0, and getLocationLongitude
        // behaves the same way.
        return getFloat(context, "com.oblazo.prefs.locationLatitude");
    }

    public static boolean setLocationLongitude(Context context, float locationLongitude) {
        return setFloat(context, "com.oblazo.prefs.locationLongitude", locationLongitude);
    }

    public static boolean isBackgroundRequestsDisabled(Context context) {
        return getBoolean(context, "com.oblazo.prefs.backgroundRequestsDisabled");
    }

    public static void setBackgroundRequestsDisabled(Context context, boolean disabled) {
        // The commit result is dropped, so this setter reports nothing to its caller.
        setBoolean(context, "com.oblazo.prefs.backgroundRequestsDisabled", disabled);
    }

    public static float getLocationLongitude(Context context) {
        return getFloat(context, "com.oblazo.prefs.locationLongitude");
    }

    public static ExecutorType getExecutorType(Context mContext) {
        // An unset key or a null context reads as 0, which falls through to the default branch
        // below.
        int value = getInt(mContext, "com.oblazo.prefs.executorType");

        // Maps the numbers 1 to 5 onto executor types; any other value gives EXECUTOR_THREAD. For
        // example, a stored 3 yields ASYNC_BACKGROUND, and a stored 0 or 9 yields EXECUTOR_THREAD.
        switch (value) {
            case 1:
                return ExecutorType.THREAD;
            case 2:
                return ExecutorType.ASYNC_RUNNABLE;
            case 3:
                return ExecutorType.ASYNC_BACKGROUND;
            case 4:
                return ExecutorType.ASYNC_EXECUTOR;
            case 5:
                return ExecutorType.EXECUTOR_RUNNABLE;
            default:
                return ExecutorType.EXECUTOR_THREAD;
        }
    }

    public static boolean setExecutorType(Context mContext, ExecutorType type) {
        // Writes type.getValue(), and getExecutorType maps the number back with its switch, so the
        // two must agree for a type to survive a round trip.
        return setInt(mContext, "com.oblazo.prefs.executorType", type.getValue());
    }

    public static String getAuthToken(Context context) {
        return CorePreferenceUtils.getString(context, "com.oblazo.prefs.authToken");
    }

    public static boolean setAuthToken(Context context, String value) {
        return CorePreferenceUtils.setString(context, "com.oblazo.prefs.authToken", value);
    }

    public static String getMaintenanceStart(Context context) {
        return CorePreferenceUtils.getString(context, "com.oblazo.prefs.maintenanceStart");
    }

    public static boolean setMaintenanceStart(Context context, String maintenanceStart) {
        return CorePreferenceUtils.setString(context, "com.oblazo.prefs.maintenanceStart", maintenanceStart);
    }

    public static String getMaintenanceEnd(Context context) {
        return CorePreferenceUtils.getString(context, "com.oblazo.prefs.maintenanceEnd");
    }

    public static boolean setMaintenanceEnd(Context context, String maintenanceEnd) {
        return CorePreferenceUtils.setString(context, "com.oblazo.prefs.maintenanceEnd", maintenanceEnd);
    }

    /******* GETTER PARA CONFIGURACION V2 *******/

    public static String getConfigV2MaintenanceWindowStart(Context context) {
        return CorePreferenceUtils.getString(context, ".configV2MaintenanceWindowStartKey");
    }

    public static boolean setConfigV2MaintenanceWindowStart(Context context, String maintenanceStart) {
        return CorePreferenceUtils.setString(context, ".configV2MaintenanceWindowStartKey", maintenanceStart);
    }

    public static String getConfigV2MaintenanceWindowEnd(Context context) {
        return CorePreferenceUtils.getString(context,  ".configV2MaintenanceWindowEndKey");
    }

    public static boolean setConfigV2MaintenanceWindowEnd(Context context, String maintenanceWindowEnd) {
        return CorePreferenceUtils.setString(context, ".configV2MaintenanceWindowEndKey", maintenanceWindowEnd);
    }

    /*****  InApp Device Id */
    public static void setInAppDeviceId(Context context, String deviceId){
        // setDeviceId also writes this key whenever it accepts an id, so a later setDeviceId call
        // overwrites a value set here.
        setString(context, "com.oblazo.prefsinAppDeviceId", deviceId);
    }
    public static String getInAppDeviceId(Context context){
        return getString(context, "com.oblazo.prefsinAppDeviceId");
    }

    /*****  setLADeviceId */
    public static void setLADeviceId(Context context, String deviceId){
        // setDeviceId also writes this key whenever it accepts an id, replacing whatever was
        // stored here before.
        setString(context, "com.oblazo.prefsliveActivityDeviceId", deviceId);
    }
    public static String getLADeviceId(Context context){
        return getString(context, "com.oblazo.prefsliveActivityDeviceId");
    }

    public static String getApplicationId(Context context){
        return getString(context, "com.oblazo.prefs.applicationId");
    }
    public static boolean setApplicationId(Context context, String applicationId) {
        return setString(context, "com.oblazo.prefs.applicationId", applicationId);
    }

    public static ObserverState getObserverState(Context context){
        // An absent key gives NONE. A stored string is converted with valueOf, which throws
        // IllegalArgumentException for a name that is not an ObserverState constant.
        return getString(context, "com.oblazo.prefs.observerState") != null ?
                ObserverState.valueOf(CorePreferenceUtils.getString(context, "com.oblazo.prefs.observerState")) :
                ObserverState.NONE;
    }
    public static boolean setObserverState(Context context, ObserverState observerState){
        // Stores name() so that getObserverState can rebuild the constant. A null state throws
        // NullPointerException before anything is written.
        return setString(context, "com.oblazo.prefs.observerState", observerState.name());
    }
}
