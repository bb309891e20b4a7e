/*
 * Converts between Date and text in the pattern "yyyy-MM-dd'T'HH:mm:ssZ", with every formatter set
 * to UTC so the offset reads +0000. Round-tripping through this pattern drops milliseconds. Each
 * call builds its own SimpleDateFormat.
 */
package com.oblazo.android.commons.utils

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone

class DateUtils {

    companion object {

        @JvmStatic
        fun getDate(dateString: String): Date? {
            // Any parse failure, such as a missing or malformed offset, yields null instead of
            // throwing.
            val formatter = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.getDefault())
            formatter.timeZone = TimeZone.getTimeZone("UTC")
            try {
                return formatter.parse(dateString)
            } catch (e: Exception) {
                return null
            }
        }

        @JvmStatic
        fun getDateNow() : Date {
            val now = Date()
            //Remove milliseconds from string
            val sdfOut = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.getDefault())
            sdfOut.timeZone = TimeZone.getTimeZone("UTC")

            // Formatting then parsing truncates to whole seconds, so 12:00:05.789 becomes
            // 12:00:05.000.
            return sdfOut.parse(sdfOut.format(now))
        }

        @JvmStatic
        fun getDateString(date: Date): String {
            val formatter = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.getDefault())
            formatter.timeZone = TimeZone.getTimeZone("UTC")
            return formatter.format(date)
        }

        @JvmStatic
        fun getDateStringFormatFromCache(time : Int) : String? {
            val sdf = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.getDefault())
            sdf.timeZone = TimeZone.getTimeZone("UTC")
            // time is added in milliseconds: 60000 gives a timestamp one minute ahead.
            val date = System.currentTimeMillis()+time
            val dateString = sdf.format(date)
            val currentDate = getDate(dateString)
            // Null only if the formatted text fails to parse back.
            return currentDate?.let { getDateString(it) }
        }
    }
}
