package com.oblazo.android.liveactivity.models

import com.oblazo.android.commons.models.CorePush
import com.oblazo.android.commons.models.PushType
import org.json.JSONObject

/**
 * Class that hold information about push notifications to manage Live Activities.
 */
class LAPush (json: JSONObject?): CorePush() {

    companion object {
        const val PUSH_TYPE: String = "pushType"
        const val LA_EXTERNAL_ID: String = "liveActivityExternalId"
        const val LA_EVENT_TYPE: String = "liveActivityEventType"
        const val LA_EVENT_DATA: String = "liveActivityEventData"
        const val TIMESTAMP: String = "timestamp"
        const val DISMISSAL_SECONDS: String = "dismissalSeconds"
        const val STATIC_ATTRIBUTES: String = "staticAttributes"
    }

    /**
     * Type of the push notification
     */
    var pushType: PushType? = PushType.PUSH

    /**
     * Verb of action about event of Live Activity
     */
    var liveActivityEventType: LAEventType? = LAEventType.START

    /**
     * Data to update a Live Activity
     */
    var contentData: JSONObject = JSONObject()

    /**
     * External id of Live Activity
     */
    var liveActivityExternalId: String? = null

    /**
     * Data to update a Live Activity
     */
    var liveActivityEventData: JSONObject? = null

    /**
     * Timestamp UTC epoch time in seconds.
     */
    var timestamp: Double? = null

    /**
     * Dismissal time in seconds.
     */
    var dismissalSeconds: Int? = null

    /**
     * (OPTIONAL)
     * Static Attributes on client side (to start instance of LiveActivity).
     */
    var staticAttributes: JSONObject? = null

    /**
     * Constructor that parse a push notification.
     * @param json JSONObject of notification data.
     */
    init{
        // With a null json every field keeps its default: PUSH, START, an empty contentData and
        // nulls.
        if (json != null) {
            if (json.has(PUSH_TYPE)) {
                val pushTypeString = json.getString(PUSH_TYPE)
                // Any other pushType string leaves the default PUSH.
                if (pushTypeString == PushType.LIVE_ACTIVITY.value) {
                    this.pushType = PushType.LIVE_ACTIVITY
                }
            }
            if (json.has(LA_EXTERNAL_ID)) {
                this.liveActivityExternalId = json.getString(LA_EXTERNAL_ID)
            }
            // An unknown event type string leaves the default START.
            if (json.has(LA_EVENT_TYPE)) {
                val typeString = json.getString(LA_EVENT_TYPE)
                if (typeString == LAEventType.START.value) {
                    liveActivityEventType = LAEventType.START
                } else if (typeString == LAEventType.UPDATE.value) {
                    liveActivityEventType = LAEventType.UPDATE
                } else if (typeString == LAEventType.END.value) {
                    liveActivityEventType = LAEventType.END
                }
            }
            if (json.has(LA_EVENT_DATA)) {
                // Takes the data either as a JSON string or as an object. A string that is not
                // valid JSON throws out of the constructor.
                if (json[LA_EVENT_DATA] is String) {
                    liveActivityEventData = JSONObject(json.getString(LA_EVENT_DATA))
                } else if (json[LA_EVENT_DATA] is JSONObject) {
                    liveActivityEventData = json.getJSONObject(LA_EVENT_DATA)
                }
                // If the value was neither type it stays null, and put with a null value leaves
                // the key out of contentData.
                this.contentData.put(LA_EVENT_DATA, liveActivityEventData)
            }
            if (json.has(TIMESTAMP)) {
                // getDouble also accepts a numeric string and throws on anything else.
                this.timestamp = json.getDouble(TIMESTAMP)
            }
            if (json.has(DISMISSAL_SECONDS)) {
                // getInt truncates a fractional value, e.g. 4.9 becomes 4.
                this.dismissalSeconds = json.getInt(DISMISSAL_SECONDS)
            }
            if (json.has(STATIC_ATTRIBUTES)) {
                // Same string-or-object handling as the event data; contentData gets the key only
                // when the value parses.
                if (json[STATIC_ATTRIBUTES] is String) {
                    staticAttributes = JSONObject(json.getString(STATIC_ATTRIBUTES))
                } else if (json[STATIC_ATTRIBUTES] is JSONObject) {
                    staticAttributes = json.getJSONObject(STATIC_ATTRIBUTES)
                }
                this.contentData.put(STATIC_ATTRIBUTES, staticAttributes)
            }
        }
    }

}
