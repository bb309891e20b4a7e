package com.oblazo.android.liveactivity.callbacks

import com.oblazo.android.commons.callbacks.BaseCallback
import com.oblazo.android.commons.models.ErrorModel
import com.oblazo.android.liveactivity.models.LiveActivity
import org.json.JSONArray
import org.json.JSONObject

/**
 * Class LACallback: call to notify events and response of managing LA.
 */
abstract class LACallback: BaseCallback() {

    /**
     * Process correct response
     * @param json JSONObject with correct response parsed
     */
    override fun onSuccess(json: JSONObject?) {
        try {
            // A null json is delivered to onSuccess as an empty list.
            json?.let {
                var liveActivities = JSONArray()
                // "liveActivities" wins over "data". With neither key, the empty array is kept and
                // onSuccess gets an empty list.
                if (json.has("liveActivities")) {
                    liveActivities = json.getJSONArray("liveActivities")
                } else if (json.has("data")) {
                    liveActivities = json.getJSONArray("data")
                }
                val list = ArrayList<LiveActivity>()
                for (i in 0 until liveActivities.length()) {
                    list.add(LiveActivity(liveActivities.getJSONObject(i)))
                }
                onSuccess(list)
            } ?: onSuccess(ArrayList())
        } catch (e: Exception) {
            // A bad item or a key that is not an array ends here: the error is printed and
            // reported through onError.
            e.printStackTrace()
            onError(null, e.message, null)
        }
    }

    /**
     * Process correct response
     * @param liveActivities ArrayList<LiveActivity> with list of LiveActivity
     */
    abstract fun onSuccess(liveActivities: ArrayList<LiveActivity>)

    /**
     * Process wrong response
     * @param errorModel ErrorModel with information of error.
     */
    override fun onFail(errorModel: ErrorModel) {
        // Flattens ErrorModel into the enum id, the message text and the optional description.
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
