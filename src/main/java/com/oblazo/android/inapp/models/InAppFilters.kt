package com.oblazo.android.inapp.models

import android.content.Context
import com.oblazo.android.commons.models.CoreExternalApp
import com.oblazo.android.commons.utils.Log
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/**
 *  @param platforms ArrayList<String>?: list of platforms of the campaign send.
 *  @param areas ArrayList<Int>?: list of areas of the campaign send.
 *  @param audience JSONObject?: audience of the campaign send.
 *  @param topics InAppFiltersTopics: list of topics of the campaign send.
 *  @param externalApps ArrayList<CoreExternalApp>?: list of external apps of the campaign send.
 *  @param deviceCodes ArrayList<String>?: list of device codes of the campaign send.
 *  @param deviceCodesActive Boolean: whether the device codes are active
 *  @param deviceTypes ArrayList<String>?: list of device types of the campaign send.
 *  @param browserTypes ArrayList<String>?: list of browser types of the campaign send.
 *  @param activePushDevices Boolean: whether the push devices are active
 */
class  InAppFilters (var platforms: ArrayList<String>? = null,
                    var areas: ArrayList<Int>? = null,
                    var audience: JSONObject? = null,
                    var topics: InAppFiltersTopics? = null,
                    var externalApps: ArrayList<CoreExternalApp>? = null,
                    var deviceCodes: ArrayList<String>? = null,
                    var deviceCodesActive: Boolean = false,
                    var deviceTypes: ArrayList<String>? = null,
                    var browserTypes: ArrayList<String>? = null,
                    var activePushDevices: Boolean = false) {

  companion object {
    const val FILTERS = "filters"
  }
  private val TAG = "[IND]InAppFilters"
  private val JSON_PLATFORMS = "platforms"
  private val JSON_AREAS = "areas"
  private val JSON_AUDIENCE = "audience"
  private val JSON_TOPICS = "topics"
  private val JSON_EXTERNAL_APPS = "externalApps"
  private val JSON_DEVICE_CODES = "deviceCodes"
  private val JSON_DEVICE_CODES_ACTIVE = "deviceCodesActive"
  private val JSON_DEVICE_TYPES = "deviceTypes"
  private val JSON_BROWSER_TYPES = "browserTypes"
  private val JSON_ACTIVE_PUSH_DEVICES = "activePushDevices"

  /**
   * Method to transform an JSONArray into an ArrayList<Int>
   *
   * @param array: Array to be parsed.
   * @return ArrayList<Int>: Array of Integer.
   */
  private fun jsonArrayToArrayListInt(array: JSONArray): ArrayList<Int> {
    // getInt throws JSONException for an element it cannot convert to an int. That ends the
    // constructor's parsing at the areas key.
    val list = arrayListOf<Int>()
    for (i in 0 until array.length()) {
      list.add(array.getInt(i))
    }
    return list
  }

  /**
   * Method to transform an JSONArray into an ArrayList<String>
   *
   * @param array: Array to be parsed.
   * @return ArrayList<String>: Array of String.
   */
  private fun jsonArrayToArrayListString(array: JSONArray): ArrayList<String> {
    val list = arrayListOf<String>()
    for (i in 0 until array.length()) {
      list.add(array.getString(i))
    }
    return list
  }

  /**
   * Constructor that transforms an object JSON into an
   * oblazo class.
   *
   * @property context Context?
   * @property json JSONObject?
   */
  constructor(context: Context?, json: JSONObject?) : this(null, null, null, null, null, null, false, null, null, false) {
    // Any failure stops parsing at that key. Fields read before it keep their parsed values, and
    // later ones stay at their defaults (null or false). The error is only logged, never thrown.
    try {
      json?.let {
        if (it.has(JSON_PLATFORMS)) {
          val array = it.getJSONArray(JSON_PLATFORMS)
          platforms = jsonArrayToArrayListString(array)
        }
        if (it.has(JSON_AREAS)) {
          val array = it.getJSONArray(JSON_AREAS)
          areas = jsonArrayToArrayListInt(array)
        }
        if (it.has(JSON_AUDIENCE)) {
          audience = it.getJSONObject(JSON_AUDIENCE)
        }
        if (it.has(JSON_TOPICS)) {
          // The context is only passed on here and to Log. A null context leaves both topic lists
          // empty, as InAppFiltersTopics parses no topic without one.
          topics = InAppFiltersTopics(context, it.getJSONObject(JSON_TOPICS))
        }
        if (it.has(JSON_EXTERNAL_APPS)) {
          val array = it.getJSONArray(JSON_EXTERNAL_APPS)
          // Entries are parsed in order, so if one fails, externalApps keeps the entries already
          // added.
          externalApps = arrayListOf()
          for (i in 0 until array.length()) {
            externalApps?.add(CoreExternalApp(array.getJSONObject(i)))
          }
        }
        if (it.has(JSON_DEVICE_CODES)) {
          val array = it.getJSONArray(JSON_DEVICE_CODES)
          deviceCodes = jsonArrayToArrayListString(array)
        }
        if (it.has(JSON_DEVICE_CODES_ACTIVE)) {
          deviceCodesActive = it.getBoolean(JSON_DEVICE_CODES_ACTIVE)
        }
        if (it.has(JSON_DEVICE_TYPES)) {
          val array = it.getJSONArray(JSON_DEVICE_TYPES)
          deviceTypes = jsonArrayToArrayListString(array)
        }
        if (it.has(JSON_BROWSER_TYPES)) {
          val array = it.getJSONArray(JSON_BROWSER_TYPES)
          browserTypes = jsonArrayToArrayListString(array)
        }
        if (it.has(JSON_ACTIVE_PUSH_DEVICES)) {
          activePushDevices = it.getBoolean(JSON_ACTIVE_PUSH_DEVICES)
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
    // Most collections are written as their toString() text, so they appear as JSON string values
    // rather than nested arrays or objects.
    val json = JSONObject()
    try {
      platforms?.let {
        // Unlike the other lists, platforms is passed to put as the list itself, not as its text.
        json.put(JSON_PLATFORMS, it)
      }
      areas?.let {
        if (it.size > 0) {
          // Written only when non-empty, and as text: areas [1, 2] becomes the string "[1, 2]".
          json.put(JSON_AREAS, areas.toString())
        }
      }
      audience?.let {
        // Stored as the audience's JSON text, a string value.
        json.put(JSON_AUDIENCE, audience.toString())
      }
      topics?.let {
        // Skipped when neither topic list is set, because the topics JSON then has no keys.
        // Otherwise the value is that JSON as text.
        if (it.toJSON().length() > 0) {
          json.put(JSON_TOPICS, topics.toString())
        }
      }
      externalApps?.let {
        json.put(JSON_EXTERNAL_APPS, it.toString())
      }
      deviceCodes?.let {
        json.put(JSON_DEVICE_CODES, it.toString())
      }
      // Both flags are always written, and are false unless parsed as true.
      json.put(JSON_DEVICE_CODES_ACTIVE, deviceCodesActive)
      deviceTypes?.let {
        json.put(JSON_DEVICE_TYPES, it.toString())
      }
      browserTypes?.let {
        json.put(JSON_BROWSER_TYPES, it.toString())
      }
      json.put(JSON_ACTIVE_PUSH_DEVICES, activePushDevices)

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
