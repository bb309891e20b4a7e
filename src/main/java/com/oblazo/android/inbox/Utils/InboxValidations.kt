/*
 * Checks that the app key and the stored device id look well formed before an inbox request is
 * made.
 */
package com.oblazo.android.inbox.Utils

import android.content.Context
import com.oblazo.android.commons.utils.CorePreferenceUtils
import com.oblazo.android.commons.utils.CoreValidations
import com.oblazo.android.commons.utils.Log

/**
 * Validations for Inbox
 */
class InboxValidations() {
    companion object {
        @JvmStatic
        fun isDeviceIdFormat(deviceId: String?): Boolean {
            // A device id must be non-null, non-blank, not the text "null" and at least 8
            // characters long, so "1234567" fails and "12345678" passes.
            return (deviceId != null) && (!deviceId.isBlank() && (deviceId != "null") && deviceId.length >= 8)
        }

        fun isValidFormatRequest(context: Context): Boolean {
            val log = Log("[IND]Validations")
            var flag = true

            val deviceId = CorePreferenceUtils.getDeviceId(context)

            // Both checks run even after the first one fails, so each problem gets its own
            // warning.
            if (!CoreValidations.isAppKeyFormat(context)) {
                log.w("appKey is null or empty").writeLog()
                flag = false
            }
            if (!isDeviceIdFormat(deviceId)) {
                log.w("deviceId is null or empty").writeLog()
                flag = false
            }
            return flag
        }
    }
}
