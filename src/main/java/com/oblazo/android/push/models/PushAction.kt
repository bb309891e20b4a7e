/*
 * Wraps a push action value in CorePushAction and names the "action" JSON key that pushes and
 * buttons use for it.
 */
package com.oblazo.android.push.models

import com.oblazo.android.commons.models.CorePushAction
import org.json.JSONException

/**
 * Action of Push class.
 */
class PushAction @Throws(JSONException::class) constructor(value: Any?) : CorePushAction(value) {
    companion object {
        const val ACTION = "action"
    }
}
