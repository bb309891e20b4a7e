package com.oblazo.android.inapp.models

import android.content.Context
import com.oblazo.android.commons.utils.Log
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/**
 * With this constructor both lists stay null and toJSON returns an empty object, which
 * InAppFilters.toJSON treats as no topics.
 */
class InAppFiltersTopics() {

  private val TAG = "[IND]InAppFiltersTopics"
  private val JSON_TOPICS_SUBSCRIBED = "subscribed"
  private val JSON_TOPICS_UNSUBSCRIBED = "unsubscribed"

  var topicsSubscribed: ArrayList<InAppTopic>? = null
  var topicsUnsubscribed: ArrayList<InAppTopic>? = null

  /**
   * Method to transform an JSONArray into an ArrayList<InAppTopic>
   *
   * @param array: Array to be parsed.
   * @return ArrayList<InAppTopic>: Array of InAppTopic.
   */
  private fun getJSONArrayTopics(context: Context?, array: JSONArray): ArrayList<InAppTopic> {
    val list = arrayListOf<InAppTopic>()
    for (i in 0 until array.length()) {
      // Without a context no topic is parsed, so the list is empty whatever the array holds.
      // Entries for which topicFromJson returns null are dropped too.
      context?.let {
        val inAppTopic = InAppTopic.topicFromJson(it, array.getJSONObject(i))
        inAppTopic?.let { itTopic ->
          list.add(itTopic)
        }
      }

    }
    return list
  }

  /**
   * Constructor that transforms an object JSON into an
   * oblazo class.
   *
   * @property json JSONObject?
   */
  constructor(context: Context?, json: JSONObject?) : this() {
    // If the subscribed array fails to parse, unsubscribed is never read and stays null. The error
    // is only logged.
    try {
      json?.let {
        if (it.has(JSON_TOPICS_SUBSCRIBED)) {
          val array = it.getJSONArray(JSON_TOPICS_SUBSCRIBED)
          topicsSubscribed = getJSONArrayTopics(context, array)
        }
        if (it.has(JSON_TOPICS_UNSUBSCRIBED)) {
          val array = it.getJSONArray(JSON_TOPICS_UNSUBSCRIBED)
          topicsUnsubscribed = getJSONArrayTopics(context, array)
        }
      }
    } catch (e: Exception) {
      Log(TAG, context).e(e.localizedMessage)
    }
  }

  /**
   * Converts an object of this class to a JSONObject.
   */
  fun toJSON(): JSONObject {
    val json = JSONObject()
    try {
      topicsSubscribed?.let {
        // Both lists are stored as their toString() text, a string value.
        json.put(JSON_TOPICS_SUBSCRIBED, it.toString())
      }
      topicsUnsubscribed?.let {
        json.put(JSON_TOPICS_UNSUBSCRIBED, it.toString())
      }
    } catch (e: JSONException) {
      e.printStackTrace()
    }
    return json
  }

  /**
   * Converts an object of this class to a String.
   */
  override fun toString(): String {
    return toJSON().toString()
  }
}
