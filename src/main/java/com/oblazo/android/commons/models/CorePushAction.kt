package com.oblazo.android.commons.models

import org.json.JSONException

/**
 * Class CorePushAction extends basic actions modeled on [CoreAction] to extend specific actions
 * for pushes buttons actions.
 *
 * @param obj action object model
 *
 * @see CoreAction
 */
open class CorePushAction @Throws(JSONException::class) constructor(val obj: Any?): CoreAction(obj) {

    /**
     * Same "action" text as CorePush.ACTION and CorePushButton.ACTION. The constructor is declared
     * to throw JSONException.
     */
    companion object {
        const val ACTION = "action"
    }

}
