package com.oblazo.android.push.models

import android.content.Context
import com.oblazo.android.push.api.Client
import com.oblazo.android.push.api.requests.EventRequest
import com.oblazo.android.push.utils.PushPreferenceUtils
import com.oblazo.android.push.utils.formatDate
import com.oblazo.android.push.utils.parseDate
import java.io.Serializable
import java.util.Date
import kotlin.jvm.JvmStatic
import org.json.JSONException
import org.json.JSONObject

/**
 * Model to handle the Received Event.
 *
 * @param pushNotification PushNotification object data.
 * @param dateReceived Date for notification.
 */
data class PushEventReceived(
    var pushNotification: Push,
    var dateReceived: Date) : Serializable {
    /**
     * A null object gives an empty Push and the current date. A non-null object without the push
     * key throws JSONException from getJSONObject.
     */
    constructor(obj: JSONObject?) :
            this(parsePushNotification(obj), parseDateReceived(obj))
    companion object {
        const val PUSH_NOTIFICATION = "pushNotification"
        const val DATE_RECEIVED = "dateReceived"

        private fun parsePushNotification(obj: JSONObject?): Push {
            val pushJson = obj?.getJSONObject(PUSH_NOTIFICATION)
            return Push(pushJson ?: JSONObject())
        }

        private fun parseDateReceived(obj: JSONObject?): Date {
            // A null object, or a stored date that cannot be parsed, falls back to the current
            // time, so an entry read back always has a date.
            val dateReceivedStr = obj?.optString(DATE_RECEIVED) ?: return Date()
            return dateReceivedStr.parseDate() ?: Date()
        }
        /**
         * Method to set Event Received map in queue
         *
         * @param context Context object to get/set data on preference.
         * @param eventReceivedMap Map with pushId and PushEventReceived.
         */
        @JvmStatic
        private fun setEventsReceivedQueue(
            context: Context,
            eventReceivedMap: Map<String, PushEventReceived>
        ) {
            // The whole queue is one JSON object keyed by push ID. Each save replaces the stored
            // string in full.
            val mapJson = JSONObject()
            eventReceivedMap.forEach { (key, value) ->
                mapJson.put(key, value.toJson())
            }
            PushPreferenceUtils.setEventsReceivedQueue(
                context,
                mapJson.toString()
            )
        }

        /**
         * Method to get event received map in queue
         *
         * @param context Context object to get/set data on preference.
         */
        @JvmStatic
        fun getEventsReceivedQueue(context: Context): Map<String, PushEventReceived> {
            val eventsReceivedQueue = PushPreferenceUtils.getEventsReceivedQueue(context)
            // An empty or missing stored string gives an empty map and is never parsed.
            if (eventsReceivedQueue.isNullOrEmpty()) return mutableMapOf()
            val map: MutableMap<String, PushEventReceived> = mutableMapOf()
            // If parsing fails partway, the entries read before the failure are returned and the
            // rest are dropped.
            return try {
                val json = JSONObject(eventsReceivedQueue)
                val keys = json.keys()
                for (jsonKey in keys) {
                    val jsonObject = json.getJSONObject(jsonKey)
                    val eventReceivedObject = PushEventReceived(jsonObject)
                    map[jsonKey] = eventReceivedObject
                }
                map
            } catch (e: Exception) {
                e.printStackTrace()
                map
            }
        }
        /**
         * Remove event from queue map
         *
         * @param context Context object to get/set data on preference.
         * @param pushID String with push oblazo ID
         */
        @JvmStatic
        fun removeFromEventsReceivedQueue(context: Context, pushID: String) {
            val eventsReceivedQueue = getEventsReceivedQueue(context).toMutableMap()
            // Nothing is written back when the queue is empty.
            if (eventsReceivedQueue.isNotEmpty()) {
                eventsReceivedQueue.remove(pushID)
                setEventsReceivedQueue(context, eventsReceivedQueue)
            }
        }
        /**
         * Send Event on Queue
         *
         * @param context Context object to get/set data on preference.
         */
        @JvmStatic
        fun sendEventQueue(context: Context) {
            val eventsReceivedQueue = getEventsReceivedQueue(context)
            if (eventsReceivedQueue.isNotEmpty()) {
                // Each post has its own try block, so one failing event does not stop the others.
                // Entries stay stored until removeFromEventsReceivedQueue is called with their
                // push ID.
                eventsReceivedQueue.forEach { (_, item) ->
                    try {
                        EventRequest(context).apply {
                            pushNotification = item.pushNotification
                            setEventAt(item.dateReceived.formatDate())
                        }.also {
                            Client.postPushReceivedEvent(it)
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
            }
        }
    }

    /**
     * Add EventReceived to Queue.
     *
     * @param context Context object to get/set data on preference.
     */
    fun addToEventQueue(context: Context) {
        val eventReceivedMap = getEventsReceivedQueue(context).toMutableMap()
        // Keying by push ID means a second event for the same push replaces the earlier one.
        eventReceivedMap[pushNotification.pushId.toString()] = this
        setEventsReceivedQueue(context, eventReceivedMap)
    }

    /**
     * Parse PushEventReceived object to JSONObject.
     *
     * @return returns the json representation of this event.
     */
    fun toJson(): JSONObject {
        val json = JSONObject()
        try {
            // The push's string form is parsed back so it is stored as a nested object rather than
            // a quoted string.
            json.put(PUSH_NOTIFICATION, JSONObject(pushNotification.toString()))
            json.put(DATE_RECEIVED, dateReceived.formatDate())
        } catch (e: JSONException) {
            // On failure the partly filled object is still returned, so it may lack the date.
            e.printStackTrace()
        }
        return json
    }
}
