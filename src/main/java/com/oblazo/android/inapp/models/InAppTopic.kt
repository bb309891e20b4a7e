/*
 * Converts in-app topics between model objects and JSON: the companion serializes topics into a
 * JSONObject or JSONArray, and it parses server responses back into InAppTopic lists. Parsing goes
 * from topicArrayFromJson to topicFromJson for each element. The subscribed flag of each parsed
 * topic is taken from the topic codes that InAppTopicsUtils stores in preferences, not from the
 * JSON. Both directions tag topics with Channel.INAPP.
 */
package com.oblazo.android.inapp.models

import android.content.Context
import com.oblazo.android.commons.models.Channel
import com.oblazo.android.commons.models.CoreTopic
import com.oblazo.android.inapp.Utils.InAppTopicsUtils
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/**
 * Topic Class for in-app
 */
class InAppTopic() : CoreTopic() {
    companion object {
        /**
         * Sets subscribed on every passed topic before serializing it, so the caller's objects
         * keep the new value after the call returns.
         */
        fun jsonArrayFromTopicArray(topics: Array<InAppTopic>, subscribed: Boolean): JSONArray {
            val jsonArray = JSONArray()
            for (topic in topics) {
                topic.subscribed = subscribed
                jsonArray.put(jsonFromTopic(topic))
            }
            return jsonArray
        }

        fun jsonArrayFromTopicArrayList(topics: ArrayList<InAppTopic>): JSONArray {
            val jsonArray = JSONArray()
            for (topic in topics) {
                jsonArray.put(jsonFromTopic(topic))
            }
            return jsonArray
        }

        /**
         * A JSONException is only printed, so the caller may get a partly filled object; with
         * Android's org.json, putting a null code, name or parentCode removes that key instead of
         * writing a null value.
         */
        fun jsonFromTopic(topic: InAppTopic): JSONObject {
            val topicJson = JSONObject()
            try {
                topicJson.put("code", topic.code)
                topicJson.put("name", topic.name)
                topicJson.put("visible", topic.visible)
                topicJson.put("subscribed", topic.subscribed)
                topicJson.put("parentCode", topic.parentCode)
                topicJson.put("channel", Channel.INAPP)
            } catch (e: JSONException) {
                e.printStackTrace()
            }
            return topicJson
        }

        /**
         * Reads the "topics" array, or the "data" array only when "topics" is absent. Returns null
         * for null input or when neither key exists. On a JSON error it returns whatever topics
         * were added before the error.
         */
        fun topicArrayFromJson(context: Context, data: JSONObject?): ArrayList<InAppTopic>? {
            var topics: ArrayList<InAppTopic>? = null
            if (data != null) {
                try {
                    if (data.has("topics")) {
                        val jsonArray = data.getJSONArray("topics")
                        topics = ArrayList()
                        for (i in 0 until jsonArray.length()) {
                            topics.add(topicFromJson(context, jsonArray.getJSONObject(i)))
                        }
                    } else if (data.has("data")) {
                        val jsonArray = data.getJSONArray("data")
                        topics = ArrayList()
                        for (i in 0 until jsonArray.length()) {
                            topics.add(topicFromJson(context, jsonArray.getJSONObject(i)))
                        }
                    }
                } catch (e: JSONException) {
                    e.printStackTrace()
                }
            }
            return topics
        }

        fun topicFromJson(context: Context, topicJson: JSONObject?): InAppTopic {
            var topic = InAppTopic()
            if (topicJson != null) {
                try {
                    if (topicJson.has("code")) {
                        topic.code = topicJson.getString("code")
                    }
                    if (topicJson.has("name")) {
                        topic.name = topicJson.getString("name")
                    }
                    if (topicJson.has("visible")) {
                        topic.visible = topicJson.getBoolean("visible")
                    }
                    if (topicJson.has("parentCode")) {
                        topic.parentCode = topicJson.getString("parentCode")
                    }

                    // Subscription state comes only from the stored code list. The stored string
                    // is parsed as a JSON array, and the topic counts as subscribed when any
                    // element equals its code, so a numeric element never matches a string code.
                    topic.subscribed = false
                    val subscribedTopics = InAppTopicsUtils.getTopicsFromPreferences(context)
                    if (subscribedTopics != null) {
                        val topicsJson = JSONArray(subscribedTopics)
                        for (j in 0 until topicsJson.length()) {
                            if (topicsJson.get(j) == topic.code) {
                                topic.subscribed = true
                            }
                        }
                    }
                    topic.channel = Channel.INAPP
                } catch (e: JSONException) {
                    e.printStackTrace()
                }
            }
            return topic
        }
    }

    /**
     * Builds a topic from a code alone: the name repeats the code, the topic is visible and
     * subscribed, and it has an empty parent code.
     */
    constructor(code: String?, channel: Channel = Channel.INAPP): this() {
        this.code = code
        this.name = code
        this.visible = true
        this.subscribed = true
        this.parentCode = ""
        this.channel = channel
    }
}
