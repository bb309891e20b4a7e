package com.oblazo.android.inbox.models

import com.oblazo.android.commons.models.CorePushAction

//Acciones para el PUSH de inbox
class InboxPushAction(json: Any?): CorePushAction(json) {

    /**
     * JSON key under which both pushes and their buttons carry an action.
     */
    companion object {
        const val ACTION = "action"
    }
}
