/*
 * Stateless helpers: class lookups by name that yield null when the class is absent, deadline
 * times kept through CorePreferenceUtils, a tablet check based on physical screen size, and a JSON
 * array joined into a URL-encoded list. setServiceTimeStamp stores the deadline that
 * isServiceTimestampExceed later compares against the current time.
 */
package com.oblazo.android.commons.utils

import android.content.Context
import android.util.DisplayMetrics
import java.io.UnsupportedEncodingException
import java.net.URLEncoder
import java.util.Calendar
import kotlin.jvm.JvmStatic
import kotlin.reflect.KClass
import org.json.JSONArray
import org.json.JSONException

class Utils{
    companion object {

        @JvmStatic
        fun isImplementedClass (className: String): Class<*>? {
            var clazz: Class<*>? = null
            // Only ClassNotFoundException is caught, so a null result means the name did not
            // resolve; other errors from loading still propagate.
            try {
                clazz = Class.forName(className)

            } catch (e: ClassNotFoundException) {

            }
            return clazz
        }

        @JvmStatic
        fun isImplementedKotlinClass (className: String): KClass<*>? {
            var clazz: KClass<*>? = null
            try {
                clazz = Class.forName(className).kotlin
            } catch (e: ClassNotFoundException) {

            }
            return clazz
        }

        @JvmStatic
        fun setServiceTimeStamp(context: Context) {
            // The deadline is now plus the sync time multiplied by 3600000 ms per hour; a sync
            // time of 2 gives now + 7,200,000 ms.
            CorePreferenceUtils.setServiceTimeStamp(
                context,
                Calendar.getInstance().timeInMillis + CorePreferenceUtils.getServiceSyncTime(context) * 3600000
            )
        }

        @JvmStatic
        fun getPutRequestTimeStamp(): Long {
            // 604800000 ms is seven days.
            return (Calendar.getInstance().timeInMillis + 604800000)
        }

        /**
         * Method that validates if the time stamp was exceeded.
         * @param context {@link Context}
         */
        @JvmStatic
        fun isServiceTimestampExceed(context: Context): Boolean {
            // A stored value of 0 also counts as exceeded, so a deadline that was never set is
            // treated as expired.
            return (CorePreferenceUtils.getServiceTimeStamp(context) == 0L ||
                    CorePreferenceUtils.getServiceTimeStamp(context) <=
                    Calendar.getInstance().timeInMillis)
        }



        /**
         * Method that determine if the device is a tablet or not.
         * @param context {@link Context}
         */
        @JvmStatic
        fun isTablet(context: Context): Boolean {
            val displayMetrics: DisplayMetrics? = context.getResources().getDisplayMetrics()
            return if (displayMetrics != null) {
                // Each side in inches is pixels divided by dpi; 1200 px at 240 dpi gives 5 in,
                // 1920 px at 240 dpi gives 8 in, a diagonal of about 9.4, so this counts as a
                // tablet.
                val yinch: Float = displayMetrics.heightPixels / displayMetrics.ydpi
                val xinch: Float = displayMetrics.widthPixels / displayMetrics.xdpi
                val diagonalInches: Double = Math.sqrt(Math.pow(xinch.toDouble(), 2.0) + Math.pow(yinch.toDouble(), 2.0))
                diagonalInches >= 7
            } else false
        }

        /**
         * Method that converts a list {@link JSONArray} of id's to a encoded String ex: -> 1,2,3 ->
         * "1%2C2%2C3"
         * @param jsonArray {@link JSONArray} a json array of id's
         * @return encodedList for url format
         */
        @JvmStatic
        @Throws(UnsupportedEncodingException::class, JSONException::class)
        fun jsonArrayToEncodeString(jsonArray: JSONArray): String {
            var encodedList: String = ""
            // A comma goes only between elements, and an empty array yields an empty string.
            for (i in 0 until  jsonArray.length()) {
                encodedList  += jsonArray.getString(i)
                if (i < jsonArray.length() - 1) {
                    encodedList += ","
                }
            }
            // Commas become %2C here.
            encodedList = URLEncoder.encode(encodedList, "UTF-8")
            return encodedList
        }
    }

}
