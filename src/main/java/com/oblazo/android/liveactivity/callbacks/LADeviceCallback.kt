package com.oblazo.android.liveactivity.callbacks

import android.content.Context
import com.oblazo.android.commons.callbacks.BaseCallback
import com.oblazo.android.commons.models.ErrorModel
import com.oblazo.android.liveactivity.models.LADevice
import org.json.JSONObject

/**
 * Class LADeviceCallback: call to notify events and response of managing Device.
 */
abstract class LADeviceCallback(val context: Context): BaseCallback() {

    /**
     * Process correct response
     * @param json JSONObject with correct response parsed
     */
    override fun onSuccess(json: JSONObject?) {
        // The response body is ignored. The device data is rebuilt from the context, preferences
        // and system values.
        onSuccess(LADevice(context))
    }

    /**
     * Process correct response
     * @param device LADevice with response of Device
     */
    abstract fun onSuccess(device: LADevice)

    /**
     * Process wrong response
     * @param errorModel ErrorModel with information of error.
     */
    override fun onFail(errorModel: ErrorModel) {
        // Same flattening as in the other callbacks: enum id, message text and the optional
        // description.
        onError(errorModel.errorCode.errorId, errorModel.errorMessage.errorMessage, errorModel.descriptionMessage)
    }

    /**
     * Process wrong response
     * @param errorId Int error value
     * @param errorMessage String
     * @param descriptionMessage Optional String
     */
    abstract fun onError(errorId: Int?, errorMessage: String?, descriptionMessage: String?)
}
