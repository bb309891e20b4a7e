package com.oblazo.android.push.utils

import android.content.Context

import com.oblazo.android.commons.utils.CorePreferenceUtils
import com.oblazo.android.commons.utils.CoreValidations
import com.oblazo.android.commons.utils.Log

import java.util.Calendar

class PushValidations {

    companion object {

        /**
         * Returns the message of the first invalid parameter of the push SDK, or null if all are valid
         */
        @JvmStatic
        fun getInvalidParams(context: Context): String? {
            // A null device ID and a malformed one give different messages. Checks run in order,
            // and the first failure is returned.
            val deviceId = CorePreferenceUtils.getDeviceId(context)
            deviceId?.let {
                if (!isDeviceIdFormat(it)) {
                    return "Invalid Device ID format: Device ID is either null or empty"
                }
            } ?: return "Device ID is null or empty"

            if (!CoreValidations.isAppKeyFormat(context)) {
                return "Invalid App Key format: App key is either null or empty"
            }
            if (CorePreferenceUtils.isPushDisabled(context)) {
                return "Push service are disabled"
            }

            return null
        }

        /**
         * Method to check if the device_id has a correct format
         * @param deviceId device id to validate
         * @return true if device_id has a correct format
         */
        @JvmStatic
        fun isDeviceIdFormat(deviceId: String?): Boolean {
            // Rejects null, blank, the literal text "null" and anything shorter than 8 characters.
            // "1234567" fails and "12345678" passes.
            return deviceId != null && !deviceId.isBlank() && deviceId != "null" && deviceId.length >= 8
        }

        /**
         * check if date exceed
         * @param timestamp timestamp to validate
         * @return true if timestamp is not later than the current time
         */
        @JvmStatic
        fun isPutRequestExceed(timestamp: Long?): Boolean {
            // True when the timestamp is now or in the past. A null timestamp counts as not
            // exceeded.
            return timestamp != null && timestamp <= Calendar.getInstance().timeInMillis
        }

        @JvmStatic
        fun isValidFormatRequest(context: Context): Boolean {
            val log = Log("[IND]Validations")

            // Check if the appKey format is valid and log
            if (!CoreValidations.isAppKeyFormat(context)) {
                log.w("Invalid App Key format: App key is either null or empty").writeLog()
                return false
            }

            // Check if the deviceId is valid and log
            CorePreferenceUtils.getDeviceId(context)?.let {
                if (!isDeviceIdFormat(it)) {
                    log.w("Invalid Device ID format: Device ID is either null or empty").writeLog()
                    return false
                }
            } ?: run {
                log.w("Device ID is null or empty").writeLog()
                return false
            }

            // Check if Push is disabled
            if (CorePreferenceUtils.isPushDisabled(context)) {
                log.w("Push notifications are disabled").writeLog()
                return false
            }

            return true
        }

    }

}
