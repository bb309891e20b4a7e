/*
 * Converts an in-app device lookup into a push DeviceCallback result. Oblazo.deviceGet uses it
 * once the push lookup fails, so the caller gets one outcome from either source.
 */
package com.oblazo.android

import android.content.Context

import com.oblazo.android.commons.models.ErrorCode
import com.oblazo.android.commons.models.ErrorMessage
import com.oblazo.android.commons.models.ErrorModel
import com.oblazo.android.inapp.callbacks.InAppDeviceCallback
import com.oblazo.android.inapp.models.InAppDevice
import com.oblazo.android.inapp.models.InAppErrorModel
import com.oblazo.android.push.callbacks.DeviceCallback
import com.oblazo.android.push.models.Device

internal class DeviceGetOnFailCallback(
    private val context: Context,
    private val callback: DeviceCallback?
) : InAppDeviceCallback(context) {

    override fun onSuccess(device: InAppDevice?) {
        // Only deviceId is copied. A null in-app device still counts as success and gives a Device
        // with a null id.
        val d = Device(context).apply {
            deviceId = device?.deviceId
        }
        callback?.onSuccess(d)
    }

    /**
     * Every in-app error maps to DEVICE_NOT_REGISTERED, and only its description is kept.
     */
    override fun onError(inAppErrorModel: InAppErrorModel) {
        callback?.onFail(
            ErrorModel(
                ErrorCode.DEVICE_NOT_REGISTERED,
                ErrorMessage.DEVICE_NOT_REGISTERED,
                inAppErrorModel.descriptionMessage
            )
        )
    }
}
