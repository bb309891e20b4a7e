/*
 * Produces random identifiers and stores the device's external code in preferences, then reports
 * the device through an LADeviceCallback.
 */
package com.oblazo.android.liveactivity.utils

import android.content.Context

import com.oblazo.android.commons.models.ErrorCode
import com.oblazo.android.commons.models.ErrorMessage
import com.oblazo.android.commons.utils.CorePreferenceUtils
import com.oblazo.android.commons.utils.DeviceUtils
import com.oblazo.android.liveactivity.callbacks.LADeviceCallback
import com.oblazo.android.liveactivity.models.LADevice

import java.util.UUID

class LAUtils {
    companion object {

        /**
         * This function is used to generate a UUID.
         *
         * @return a UUID.
         */
        @JvmStatic
        fun generateId(): String {
            // A random version 4 UUID in its 36-character hyphenated text form.
            return UUID.randomUUID().toString()
        }

        @JvmStatic
        fun setExternalCode(
            context: Context,
            externalCode: String?,
            callback: LADeviceCallback?
        ) {
            try {
                // HMAC is deterministic, so the same code and app key always store the same value.
                if (externalCode != null) {
                    // The external code is stored as an HMAC keyed with the app key
                    CorePreferenceUtils.setExternalId(
                        context,
                        DeviceUtils.hMac(
                            context,
                            "HmacSHA256",
                            CorePreferenceUtils.getAppKey(context),
                            externalCode
                        )
                    )
                } else {
                    // A null code is passed to setExternalId as null instead of being hashed.
                    CorePreferenceUtils.setExternalId(context, null)
                }
                // Success is reported only after the preference write, with an LADevice built from
                // the context. An exception from hashing, key lookup or the write skips this call
                // and goes to onError with its message.
                callback?.onSuccess(LADevice(context))
            } catch (e: Exception) {
                callback?.onError(
                    ErrorCode.GENERAL_ERROR.errorId,
                    ErrorMessage.GENERAL_ERROR.errorMessage,
                    e.message
                )
            }
        }
    }
}
