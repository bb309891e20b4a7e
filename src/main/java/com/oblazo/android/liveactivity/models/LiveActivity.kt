package com.oblazo.android.liveactivity.models

import org.json.JSONObject

/**
 * Model Live Activity
 */
class LiveActivity(json: JSONObject? = null) {

    /**
     * These keys are shared by parsing and toJson, so both sides stay in step.
     */
    companion object {
        const val JSON_LA_ID = "id"
        const val JSON_CREATED_AT = "createdAt"
        const val JSON_UPDATED_AT = "updatedAt"
        const val JSON_APPLICATION_ID = "applicationId"
        const val JSON_LIVE_ACTIVITY_EXTERNAL_ID = "liveActivityExternalId"
        const val JSON_STATUS = "status"
        const val JSON_ANDROID_TOPIC_ID = "androidTopicId"
    }

    /**
     * Id of Live Activity in Oblazo
     */
    var liveActivityId: String? = null

    /**
     * Created date of Live Activity
     */
    var createdAt: String? = null

    /**
     * Updated date of Live Activity
     */
    var updatedAt: String? = null

    /**
     * Id of the Application in Oblazo
     */
    var applicationId: Int? = null

    /**
     * External id of Live Activity
     */
    var liveActivityExternalId: String? = null

    /**
     * Status of Live Activity
     */
    var status: String? = null

    /**
     * Id of topic to manage the Live Activity
     */
    var androidTopicId: String? = null

    /**
     * Constructor that use a JSON String with live activity data, and create a LiveActivity.
     * @param json String JSON serialized
     */
    constructor(json: String?): this(if (json != null) JSONObject(json) else null)

    /**
     * Constructor that use JSONObject with live activity data, and create a LiveActivity.
     * @param json JSONObject with live activity data.
     */
    init {
        // A null json leaves every field null. Each key that is missing also leaves its field
        // null.
        json?.let {
            if (it.has(JSON_LA_ID))
                // getString turns a numeric value into text, e.g. 42 becomes "42".
                this.liveActivityId = it.getString(JSON_LA_ID)
            if (it.has(JSON_CREATED_AT))
                this.createdAt = it.getString(JSON_CREATED_AT)
            if (it.has(JSON_UPDATED_AT))
                this.updatedAt = it.getString(JSON_UPDATED_AT)
            if (it.has(JSON_APPLICATION_ID))
                // A value that is not numeric throws here and aborts the whole constructor. Inside
                // LACallback that means the entire list is dropped.
                this.applicationId = it.getInt(JSON_APPLICATION_ID)
            if (it.has(JSON_LIVE_ACTIVITY_EXTERNAL_ID))
                this.liveActivityExternalId = it.getString(JSON_LIVE_ACTIVITY_EXTERNAL_ID)
            if (it.has(JSON_STATUS))
                this.status = it.getString(JSON_STATUS)
            if (it.has(JSON_ANDROID_TOPIC_ID))
                this.androidTopicId = it.getString(JSON_ANDROID_TOPIC_ID)
        }
    }

    /**
     * Method to get a JSON of this object.
     * @return JSONObject
     */
    fun toJson(): JSONObject {
        // Null fields are left out, so parsing this output again gives back the same non-null
        // fields.
        val json = JSONObject()
        this.liveActivityId?.let { json.put(JSON_LA_ID, it) }
        this.createdAt?.let { json.put(JSON_CREATED_AT, it) }
        this.updatedAt?.let { json.put(JSON_UPDATED_AT, it) }
        this.applicationId?.let { json.put(JSON_APPLICATION_ID, it) }
        this.liveActivityExternalId?.let { json.put(JSON_LIVE_ACTIVITY_EXTERNAL_ID, it) }
        this.status?.let { json.put(JSON_STATUS, it) }
        this.androidTopicId?.let { json.put(JSON_ANDROID_TOPIC_ID, it) }
        return json
    }

    /**
     * Method to get this object in a JSON String.
     * @return String
     */
    override fun toString(): String {
        // The result is JSON text, which the String constructor accepts to rebuild the object.
        return toJson().toString()
    }

}
