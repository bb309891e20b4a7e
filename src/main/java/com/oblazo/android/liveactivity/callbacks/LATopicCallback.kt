package com.oblazo.android.liveactivity.callbacks

import android.content.Context
import com.oblazo.android.commons.callbacks.BaseCallback
import com.oblazo.android.commons.models.ErrorModel
import com.oblazo.android.liveactivity.preferences.LAPreferencesUtils
import com.oblazo.android.liveactivity.utils.LATopicUtils
import org.json.JSONObject

/**
 * Class LATopicCallback: call to notify events and response of managing Topic.
 */
abstract class LATopicCallback(val context: Context): BaseCallback() {

    /**
     * Process correct response
     * @param json JSONObject with correct response parsed
     */
    override fun onSuccess(json: JSONObject?) {
        // The response body is ignored. The topics come from the subscription string held in
        // preferences, so they match whatever preferences hold when this runs.
        onSuccess(LATopicUtils.stringToTopics(LAPreferencesUtils.getTopicsSubscribe(context)))
    }

    /**
     * Process correct response
     * @param topics ArrayList<String> list of topics registered
     */
    abstract fun onSuccess(topics: ArrayList<String>?)

    /**
     * Process wrong response
     * @param errorModel ErrorModel with information of error.
     */
    override fun onFail(errorModel: ErrorModel) {
        // Flattens ErrorModel into the enum id, the message text and the optional description for
        // onError.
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
