package com.oblazo.android.push.utils

import com.oblazo.android.commons.models.LayoutBasic
import com.oblazo.android.commons.utils.CorePreferenceUtils
import com.oblazo.android.push.models.CustomNotificationChannel
import android.content.Context
import org.json.JSONObject

/**
 * Every key here starts with "com.oblazo.push.prefs." and is stored through the inherited
 * CorePreferenceUtils helpers. A getter and its setter must use the identical key string, so
 * renaming a key leaves values already saved on devices unreadable.
 */
class PushPreferenceUtils : CorePreferenceUtils() {

    companion object {

        //**************************************************//
        //************** SETTERS ***************************//
        //**************************************************//

        /**
         * Property code to store the preference: senderId
         */
        @JvmStatic
        fun setSenderId(context: Context?, value: String?): Boolean {
            return setString(context, "com.oblazo.push.prefs.senderId", value)
        }

        /**
         * Property code to store the preference: deviceJson
         */
        @JvmStatic
        fun setDeviceJson(context: Context?, value: JSONObject): Boolean {
            // The object is saved in its JSONObject.toString() form. getDeviceJson returns that
            // raw string, and PushObserverUtils rebuilds a Device from it.
            return setString(context, "com.oblazo.push.prefs.deviceJson", value.toString())
        }

        /**
         * Property code to store the preference: pushToken
         */
        @JvmStatic
        fun setPushToken(context: Context?, value: String?) {
            // Unlike the other setters, this writes through the editor directly and reports no
            // result. If getEditor yields null, nothing is stored and no error is raised. apply()
            // commits to disk asynchronously.
            getEditor(context)?.putString("com.oblazo.push.prefs.pushToken", value)?.apply()
        }

        /**
         * Property code to store the preference: deviceEnabled
         */
        @JvmStatic
        fun setDeviceEnabled(context: Context?, value: Boolean): Boolean {
            return setBoolean(context, "com.oblazo.push.prefs.deviceEnabled", value)
        }

        /**
         * Property code to store the preference: disabledPushService
         */
        @JvmStatic
        fun setDisabledPushService(context: Context?, value: Boolean): Boolean {
            return setBoolean(context, "com.oblazo.push.prefs.disabledPushService", value)
        }

        /**
         * Property code to store the preference: networkEventsEnabled
         */
        @JvmStatic
        fun setNetworkEventsEnabled(context: Context?, value: Boolean): Boolean {
            return setBoolean(context, "com.oblazo.push.prefs.networkEventsEnabled", value)
        }

        /**
         * Property code to store the preference: alwaysLaunchOnInit
         */
        @JvmStatic
        fun setAlwaysLaunchOnInit(context: Context, value: Boolean): Boolean {
            return setBoolean(context, "com.oblazo.push.prefs.alwaysLaunchOnInit", value)
        }

        /**
         * Property code to store the preference: customNotificationChannel
         */
        @JvmStatic
        fun setCustomNotificationChannel(context: Context, value: CustomNotificationChannel) {
            // The channel is stored in its toString() form. getCustomNotificationChannel returns
            // that string unparsed.
            setString(context, "com.oblazo.push.prefs.customNotificationChannel", value.toString())
        }


        /**
         * Property code to store the preference: externalApps
         */
        @JvmStatic
        fun setExternalApps(context: Context?, value: String?): Boolean {
            return setString(context, "com.oblazo.push.prefs.externalApps", value)
        }

        /**
         * Property code to store the preference: deviceOSStatus
         */
        @JvmStatic
        fun setDeviceOSStatus(context: Context?, value: Int): Boolean {
            return setInt(context, "com.oblazo.push.prefs.deviceOSStatus", value)
        }

        /**
         * Property code to store the preference: pushPermissionEnabled
         */
        @JvmStatic
        fun setPushEnabled(context: Context?, value: Int): Boolean {
            return setInt(context, "com.oblazo.push.prefs.pushPermissionEnabled", value)
        }

        /**
         * Property code to store the preference: deviceEnabledAction
         */
        @JvmStatic
        fun setDeviceEnabledAction(context: Context?, value: Boolean): Boolean {
            return setBoolean(context, "com.oblazo.push.prefs.deviceEnabledAction", value)
        }

        /**
         * Property code to store the preference: networkUpdateMinutes
         */
        @JvmStatic
        fun setNetworkUpdateMinutes(context: Context?, value: Int): Boolean {
            return setInt(context, "com.oblazo.push.prefs.networkUpdateMinutes", value)
        }

        /**
         * Property code to store the preference: networkSSID
         */
        @JvmStatic
        fun setNetworkSSID(context: Context?, value: String?): Boolean {
            return setString(context, "com.oblazo.push.prefs.networkSSID", value)
        }

        /**
         * Property code to store the preference: eventReceivedQueue
         */
        @JvmStatic
        fun setEventsReceivedQueue(context: Context?, eventsReceivedQueue: String) {
            // This setter discards the write result, unlike most setters here, which return it.
            setString(context, "com.oblazo.push.prefs.eventReceivedQueue", eventsReceivedQueue)
        }

        /**
         * Property code to store the preference: putRequestTimestamp
         */
        @JvmStatic
        fun setPutRequestTimestamp(context: Context?, value: Long): Boolean {
            // The timestamp is stored as a string, not a long. getPutRequestTimestamp parses it
            // back with toLong.
            return setString(context, "com.oblazo.push.prefs.putRequestTimestamp", value.toString())
        }

        /**
         * Property code to store the preference: wifiFilterEnabled
         */
        @JvmStatic
        fun setWifiFilterEnabled(context: Context?, value: Boolean): Boolean {
            return setBoolean(context, "com.oblazo.push.prefs.wifiFilterEnabled", value)
        }

        /**
         * Property code to store the preference: autoRequestPushPermission
         */
        @JvmStatic
        fun setAutoRequestPushPermission(context: Context?, value: Boolean): Boolean {
            return setBoolean(context, "com.oblazo.push.prefs.autoRequestPushPermission", value)
        }

        /**
         * Property code to store the preference: layoutCustom
         * @hide
         */
        @JvmStatic
        fun setLayoutBasic(context: Context?, value: LayoutBasic): Boolean {
            // A LayoutBasic whose value is null makes the `!!` throw before anything is written.
            return setInt(context, "com.oblazo.push.prefs.layoutCustom", value.value!!)
        }

        //**************************************************//
        //************** CLEAR *****************************//
        //**************************************************//
        /**
         * Clears the device id stored in the core preferences
         */
        @JvmStatic
        fun clearDeviceId(context: Context?) {
            // Only the device id in the core preferences is cleared. The stored deviceJson stays,
            // so PushObserverUtils can still report a device from it.
            setDeviceId(context, null)
        }

        //**************************************************//
        //************** GETTERS ***************************//
        //**************************************************//

        fun getCustomNotificationChannel(context: Context): String? {
            // This getter lacks @JvmStatic, unlike the others, so Java callers must reach it
            // through PushPreferenceUtils.Companion.
            return getString(context, "com.oblazo.push.prefs.customNotificationChannel")
        }

        /**
         * Property code to get the preference: senderId
         */
        @JvmStatic
        fun getSenderId(context: Context?): String? {
            return getString(context, "com.oblazo.push.prefs.senderId")
        }

        /**
         * Property code to get the preference: deviceJson
         */
        @JvmStatic
        fun getDeviceJson(context: Context?): String? {
            return getString(context, "com.oblazo.push.prefs.deviceJson")
        }

        /**
         * Property code to get the preference: pushToken
         */
        @JvmStatic
        fun getPushToken(context: Context?): String? {
            return getString(context, "com.oblazo.push.prefs.pushToken")
        }

        /**
         * Property code to get the preference: deviceEnabled
         */
        @JvmStatic
        fun getDeviceEnabled(context: Context?): Boolean {
            return getBoolean(context, "com.oblazo.push.prefs.deviceEnabled")
        }

        /**
         * Property code to get the preference: disabledPushService
         */
        @JvmStatic
        fun getDisabledPushService(context: Context?): Boolean {
            return getBoolean(context, "com.oblazo.push.prefs.disabledPushService")
        }

        /**
         * Property code to get the preference: networkEventsEnabled
         */
        @JvmStatic
        fun getNetworkEventsEnabled(context: Context?): Boolean {
            return getBoolean(context, "com.oblazo.push.prefs.networkEventsEnabled")
        }

        /**
         * Property code to get the preference: alwaysLaunchOnInit
         */
        @JvmStatic
        fun getAlwaysLaunchOnInit(context: Context): Boolean {
            // Unlike most accessors here, this one and its setter take a non-null Context.
            return getBoolean(context, "com.oblazo.push.prefs.alwaysLaunchOnInit")
        }

        /**
         * Property code to get the preference: externalApps
         */
        @JvmStatic
        fun getExternalApps(context: Context?): String? {
            return getString(context, "com.oblazo.push.prefs.externalApps")
        }

        /**
         * Property code to get the preference: deviceOSStatus
         */
        @JvmStatic
        fun getDeviceOSStatus(context: Context?): Int {
            return getInt(context, "com.oblazo.push.prefs.deviceOSStatus")
        }

        /**
         * Property code to get the preference: pushPermissionEnabled
         */
        @JvmStatic
        fun getPushEnabled(context: Context?): Int {
            // This is read with getIntStatus rather than getInt, so its missing-key result follows
            // that helper and can differ from getDeviceOSStatus and getNetworkUpdateMinutes.
            return getIntStatus(context, "com.oblazo.push.prefs.pushPermissionEnabled")
        }

        /**
         * Property code to get the preference: deviceEnabledAction
         */
        @JvmStatic
        fun getDeviceEnabledAction(context: Context?): Boolean {
            return getBoolean(context, "com.oblazo.push.prefs.deviceEnabledAction")
        }

        /**
         * Property code to get the preference: networkUpdateMinutes
         */
        @JvmStatic
        fun getNetworkUpdateMinutes(context: Context?): Int {
            return getInt(context, "com.oblazo.push.prefs.networkUpdateMinutes")
        }

        /**
         * Property code to get the preference: networkSSID
         */
        @JvmStatic
        fun getNetworkSSID(context: Context?): String? {
            return getString(context, "com.oblazo.push.prefs.networkSSID")
        }

        /**
         * Property code to get the preference: eventReceivedQueue
         */
        @JvmStatic
        fun getEventsReceivedQueue(context: Context?): String {
            // A missing queue reads as an empty string, so callers never receive null.
            return getString(context, "com.oblazo.push.prefs.eventReceivedQueue") ?: ""
        }

        /**
         * Property code to get the preference: putRequestTimestamp
         */
        @JvmStatic
        fun getPutRequestTimestamp(context: Context?): Long {
            val timeString = getString(context, "com.oblazo.push.prefs.putRequestTimestamp")
            // A missing key reads as 0L. A stored value that is not a decimal long, such as an
            // empty string, makes toLong throw NumberFormatException. For example, "1700000000000"
            // reads back as 1700000000000L.
            return timeString?.toLong() ?: 0L
        }

        /**
         * Property code to get the preference: wifiFilterEnabled
         */
        @JvmStatic
        fun getWifiFilterEnabled(context: Context?): Boolean {
            return getBoolean(context, "com.oblazo.push.prefs.wifiFilterEnabled")
        }

        /**
         * Property code to get the preference: autoRequestPushPermission
         */
        @JvmStatic
        fun getAutoRequestPushPermission(context: Context?): Boolean {
            return getBoolean(context, "com.oblazo.push.prefs.autoRequestPushPermission")
        }

        /**
         * Property code to get the preference: layoutCustom
         * @hide
         */
        @JvmStatic
        fun getLayoutBasic(context: Context?): LayoutBasic? {
            val layoutCustom = getInt(context, "com.oblazo.push.prefs.layoutCustom")
            // Only the int equal to LayoutBasic.custom.value maps to custom. Any other int,
            // including whatever getInt yields for a missing key, maps to basic_native, so this
            // never returns null despite the nullable type.
            return if (layoutCustom == LayoutBasic.custom.value) LayoutBasic.custom else LayoutBasic.basic_native
        }
    }

}
