/*
 * Decides whether a request can be sent from what is already stored: a well-formed app key and,
 * while push is not disabled, a usable device id.
 */
package com.oblazo.android.customer.utils

import android.content.Context

import com.oblazo.android.commons.utils.CorePreferenceUtils
import com.oblazo.android.commons.utils.CoreValidations
import com.oblazo.android.commons.utils.Log

class CustomerValidations {

    companion object {

        @JvmStatic
        fun isValidFormatRequest (context: Context):Boolean {
            // Both checks always run, but only the app key failure is logged.
            var request: Boolean = true
            val logger = Log("[IND]Validations")
            if (!CoreValidations.isAppKeyFormat(context)) {
                logger.w("appKey is null or empty").writeLog()
                request = false
            }
            // With push disabled, the device id is never checked, so a missing id does not block
            // the request.
            if (!CorePreferenceUtils.isPushDisabled(context)) {
                if (!isDeviceIdFormat(CorePreferenceUtils.getDeviceId(context))) {
                    request = false
                }
            }
            return request
        }

        @JvmStatic
        fun isDeviceIdFormat(deviceId: String?) : Boolean {
            var isFormat = false
            // Rejects the literal text "null" as well as null or blank values. For example,
            // "abc1234" (7 characters) fails and "abcd1234" (8 characters) passes.
            if (!deviceId.isNullOrBlank() && deviceId != "null") {
                if (deviceId.length >= 8) {
                    isFormat = true
                }
            }
            return isFormat
        }
    }
}
