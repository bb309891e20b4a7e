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
            // A null json never reaches onSuccess, so the caller gets no callback at all.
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
            }
        } catch (e: Exception) {
            // A bad item or a key that is not an array ends here: the error is printed, and
            // neither onSuccess nor onError is called.
            e.printStackTrace()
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
