package com.oblazo.android.push.callbacks

import android.content.Context

import com.oblazo.android.commons.models.ErrorModel
import com.oblazo.android.push.models.Push
import com.oblazo.android.push.models.PushEventReceived

class EventReceivedCallback(
context: Context,
private val pushNotification: Push
) : EventCallback(context) {

    override fun onSuccess() {
        synchronized(lock) {
            // Acknowledged events leave the pending queue.
            PushEventReceived.removeFromEventsReceivedQueue(context, pushNotification.pushId.toString())
        }
    }

    override fun onError(errorModel: ErrorModel) {
        // The event stays in the queue and is sent again on the next init.
    }

    companion object {
        /**
         * One lock is shared by every instance, so queue removals from concurrent callbacks never
         * overlap.
         */
        private val lock = Any()
    }
}
