/*
 * Static checks decide whether stored identifiers and the app key allow in-app requests; each
 * returns a Boolean, and only the request check writes a log.
 */
package com.oblazo.android.inapp.Utils

import android.content.Context
import com.oblazo.android.commons.utils.CorePreferenceUtils
import com.oblazo.android.commons.utils.CoreValidations
import com.oblazo.android.commons.utils.Log

class InAppValidations {

    companion object {
        @JvmStatic
        fun isInAppRegisterFormat(context: Context): Boolean {
            // Either stored identifier alone is enough.
            return CorePreferenceUtils.getDeviceId(context) != null || CorePreferenceUtils.getExternalId(context) != null
        }

        @JvmStatic
        fun isDeviceIdFormat(deviceId: String?): Boolean {
            // The literal text "null" is rejected too, and "abc12345" (8 chars) passes while
            // "abc1234" fails.
            return deviceId != null && !deviceId.isBlank() && deviceId != "null" && deviceId.length >= 8
        }

        @JvmStatic
        fun isValidFormatRequest(context: Context): Boolean{
            val log = Log("[IND]Validations")
            if(!CoreValidations.isAppKeyFormat(context)){
                log.w("appKey is null or empty").writeLog()
                return false
            }
            return true
        }
    }
}
