/*
 * Keeps in-app messaging settings and caches as preference entries, passing every read and write
 * to the CorePreferenceUtils get/set helpers for Int, String and Boolean. Each getter and setter
 * pair shares one key, built by adding a suffix to the PREFS_NAME prefix. All members sit in the
 * companion object with @JvmStatic, so Java callers can use them as static methods without an
 * instance. Some string getters turn an empty stored string into null, and some integer getters
 * turn a stored 0 into a default. The message cache is saved as JSON text and parsed back into a
 * JSONArray on each read.
 */
package com.oblazo.android.inapp.Utils

import android.content.Context

import com.oblazo.android.commons.utils.CorePreferenceUtils

import org.json.JSONArray
import org.json.JSONException

/**
 * Instances hold no state of their own, because every method and key is declared in the companion
 * object.
 */
class InAppPreferenceUtils : CorePreferenceUtils(){
    companion object{
        /**
         * Every key below starts with this prefix, so changing it makes values saved under the old
         * keys unreachable through these methods.
         */
        private const val PREFS_NAME = "com.oblazo.inapp.prefs"

        private val PREFS_INAPP_AUDIENCES_CACHE = PREFS_NAME + ".audienceCache"
        private val PREFS_INAPP_AUDIENCES_LAST_UPDATE = PREFS_NAME + ".audienceLastUpdate"
        private val PREFS_INAPP_AUDIENCES = PREFS_NAME + ".audiences"

        private val PREFS_CLOSE_POPUP_WHEN_CLICKED = PREFS_NAME + ".closePopupWhenClicked"
        private val PREFS_CONFIG_INAPP_V2_SERVICE_SYNC_TIME = PREFS_NAME + ".configInappV2ServiceSyncTime"
        private val PREFS_INAPP_TIMESLIDE_CAROUSEL = PREFS_NAME + ".inAppCarouselTimeSlide"
        private val PREFS_INTENT_ACTION_DISABLED = PREFS_NAME + ".intentActionDisabled"
        /**
         * Keys are compared as exact strings, so the capital letters in this suffix and in
         * InAppApiURL must stay the same or stored values will not be found.
         */
        private val PREFS_INAPP_LIMIT_TO_IGNORE = PREFS_NAME + ".InAppLimitToIgnore"
        private val PREFS_INAPP_TOPICS_LIST_LIMIT = PREFS_NAME + ".inAppTopicListLimit"

        private val PREFS_AUDIENCE_DATE_CACHE_TTL = PREFS_NAME + ".audienceDateCacheTtl"
        private val PREFS_INAPP_API_URL = PREFS_NAME + ".InAppApiURL"
        private val PREFS_INAPP_CACHE = PREFS_NAME + ".inAppCache"
        private val PREFS_INAPP_DISMISS_FOREVER = PREFS_NAME + ".inAppDismissForever"
        private val PREFS_INAPP_ENABLED = PREFS_NAME + ".inAppEnabled"
        private val PREFS_INAPP_PROFILE = PREFS_NAME + ".inAppProfile"
        private val PREFS_INAPP_SHOW_ONCE = PREFS_NAME + ".inAppShowOnce"
        private val PREFS_INAPP_TIMES_CLICKED = PREFS_NAME + ".inAppTimesClicked"
        private val PREFS_INAPP_TOPIC_LIST = PREFS_NAME + ".inAppTopicList"
        private val PREFS_INAPP_WAS_SHOWN = PREFS_NAME + ".inAppWasShown"

        @JvmStatic
        fun getAudienceCache(context: Context?): Int {
            return CorePreferenceUtils.getInt(context, PREFS_INAPP_AUDIENCES_CACHE)
        }

        @JvmStatic
        fun getAudienceLastUpdate(context: Context?): String? {
            // A stored empty string counts as absent, so callers get null instead of "". The key
            // is read once for the check and again for the result.
            return if (CorePreferenceUtils.getString(context, PREFS_INAPP_AUDIENCES_LAST_UPDATE) != ""){
                CorePreferenceUtils.getString(context, PREFS_INAPP_AUDIENCES_LAST_UPDATE)
            }else{
                null
            }
        }

        @JvmStatic
        fun getAudienceModel(context: Context?): String? {
            // Uses the same empty-to-null rule as getAudienceLastUpdate. Because setAudienceModel
            // only accepts a non-null String, storing "" is how a caller makes this return null.
            return if (CorePreferenceUtils.getString(context, PREFS_INAPP_AUDIENCES) != ""){
                CorePreferenceUtils.getString(context, PREFS_INAPP_AUDIENCES)
            }else{
                null
            }
        }

        @JvmStatic
        fun getClosePopupWhenClicked(context: Context?): Boolean {
            return CorePreferenceUtils.getBoolean(context, PREFS_CLOSE_POPUP_WHEN_CLICKED)
        }

        @JvmStatic
        fun getConfigInAppV2ServiceSyncTime(context: Context?): Int {
            return CorePreferenceUtils.getInt(context, PREFS_CONFIG_INAPP_V2_SERVICE_SYNC_TIME)
        }

        @JvmStatic
        fun getInAppApiURL(context: Context?): String? {
            // Unlike the audience getters, this returns the raw stored value, so an empty string
            // is passed through as it is.
            return CorePreferenceUtils.getString(context, PREFS_INAPP_API_URL)
        }

        @JvmStatic
        fun getInAppAudienceDateCacheTtl(context: Context?): String? {
            return if (CorePreferenceUtils.getString(context, PREFS_AUDIENCE_DATE_CACHE_TTL) != ""){
                CorePreferenceUtils.getString(context, PREFS_AUDIENCE_DATE_CACHE_TTL)
            }else{
                null
            }
        }

        @JvmStatic
        @Throws(JSONException::class)
        fun getInAppCache(context: Context?): JSONArray {
            // A null or empty string gives a new empty JSONArray. Text such as "[{\"id\":1}]"
            // gives an array of length 1. Stored text that is not a valid JSON array makes the
            // JSONArray constructor throw JSONException to the caller.
            val cache = CorePreferenceUtils.getString(context, PREFS_INAPP_CACHE)
            if (cache != null && cache.isNotEmpty()) {
                return JSONArray(cache)
            }
            return JSONArray()
        }

        @JvmStatic
        fun getInAppCarouselTimeSlide(context: Context?): Int {
            // Since 0 is the sentinel, calling setInAppCarouselTimeSlide(context, 0) also reads
            // back as 10000. Any other value, for example 5000, is returned unchanged.
            val timeSlide = CorePreferenceUtils.getInt(context, PREFS_INAPP_TIMESLIDE_CAROUSEL)

            // Unset value falls back to 10 seconds
            return if (timeSlide == 0){
                10000
            }else{
                timeSlide
            }
        }

        @JvmStatic
        fun getInAppDismissForever(context: Context?): String? {
            // Returned exactly as stored, with no empty-string check. Any structure inside the
            // string is for the caller to encode and parse.
            return CorePreferenceUtils.getString(context, PREFS_INAPP_DISMISS_FOREVER)
        }

        @JvmStatic
        fun getInAppEnabled(context: Context?): Boolean {
            return CorePreferenceUtils.getBoolean(context, PREFS_INAPP_ENABLED)
        }

        @JvmStatic
        fun getInAppLimitToIgnore(context: Context?): Int {
            return CorePreferenceUtils.getInt(context, PREFS_INAPP_LIMIT_TO_IGNORE)
        }

        @JvmStatic
        fun getInAppProfile(context: Context?): String? {
            return if (CorePreferenceUtils.getString(context, PREFS_INAPP_PROFILE) != ""){
                CorePreferenceUtils.getString(context, PREFS_INAPP_PROFILE)
            }else{
                null
            }
        }

        @JvmStatic
        fun getInAppShowOnce(context: Context?): String? {
            return CorePreferenceUtils.getString(context, PREFS_INAPP_SHOW_ONCE)
        }

        @JvmStatic
        fun getInAppTimesClicked(context: Context?): String? {
            return CorePreferenceUtils.getString(context, PREFS_INAPP_TIMES_CLICKED)
        }

        @JvmStatic
        fun getInAppTopicList(context: Context?): String? {
            return CorePreferenceUtils.getString(context, PREFS_INAPP_TOPIC_LIST)
        }

        @JvmStatic
        fun getInAppTopicsListLimit(context: Context?): Int {
            // Since 0 is the sentinel, setInAppTopicsListLimit(context, 0) reads back as 20. A
            // stored 50 is returned as 50.
            val limitInt = CorePreferenceUtils.getInt(context, PREFS_INAPP_TOPICS_LIST_LIMIT)

            // Unset value falls back to 20
            return if (limitInt == 0){
                20
            }else{
                limitInt
            }
        }

        @JvmStatic
        fun getInAppWasShown(context: Context?): String? {
            return CorePreferenceUtils.getString(context, PREFS_INAPP_WAS_SHOWN)
        }

        @JvmStatic
        fun getIntentActionDisabled(context: Context?): Boolean {
            return CorePreferenceUtils.getBoolean(context, PREFS_INTENT_ACTION_DISABLED)
        }

        /**
         * Each setter returns the Boolean from the core set helper unchanged, so callers can check
         * whether the write was reported as successful.
         */
        @JvmStatic
        fun setAudienceCache(context: Context?, cacheValue: Int): Boolean {
            return setInt(context, PREFS_INAPP_AUDIENCES_CACHE, cacheValue)
        }
        @JvmStatic
        fun setAudienceLastUpdate(context: Context?, value: String): Boolean {
            return setString(context, PREFS_INAPP_AUDIENCES_LAST_UPDATE, value)
        }
        @JvmStatic
        fun setAudienceModel(context: Context?, value: String): Boolean {
            return setString(context, PREFS_INAPP_AUDIENCES, value)
        }

        @JvmStatic
        fun setClosePopupWhenClicked(context: Context?, value: Boolean): Boolean {
            return setBoolean(context, PREFS_CLOSE_POPUP_WHEN_CLICKED, value)
        }

        @JvmStatic
        fun setConfigInAppV2ServiceSyncTime(context: Context?, configInAppV2SyncValue: Int): Boolean {
            return setInt(context, PREFS_CONFIG_INAPP_V2_SERVICE_SYNC_TIME, configInAppV2SyncValue)
        }

        @JvmStatic
        fun setInAppCarouselTimeSlide(context: Context?, value: Int): Boolean {
            return setInt(context, PREFS_INAPP_TIMESLIDE_CAROUSEL, value)
        }

        @JvmStatic
        fun setInAppLimitToIgnore(context: Context?, valueInt: Int): Boolean {
            return setInt(context, PREFS_INAPP_LIMIT_TO_IGNORE, valueInt)
        }

        @JvmStatic
        fun setInAppTopicsListLimit(context: Context?, valueInt: Int): Boolean {
            return setInt(context, PREFS_INAPP_TOPICS_LIST_LIMIT, valueInt)
        }

        @JvmStatic
        fun setInAppAudienceDateCacheTtl(context: Context?, value: String): Boolean {
            return setString(context, PREFS_AUDIENCE_DATE_CACHE_TTL, value)
        }

        @JvmStatic
        fun setInAppApiURL(context: Context?, apiURL: String?): Boolean {
            return setString(context, PREFS_INAPP_API_URL, apiURL)
        }

        @JvmStatic
        fun setInAppCache(context: Context?, value: JSONArray): Boolean {
            // The array is saved as its toString() text, which getInAppCache parses back with the
            // JSONArray(String) constructor. Each save replaces the whole cached array.
            return setString(context, PREFS_INAPP_CACHE, value.toString())
        }

        @JvmStatic
        fun setInAppDismissForever(context: Context?, dismissForever: String?): Boolean {
            return setString(context, PREFS_INAPP_DISMISS_FOREVER, dismissForever)
        }

        @JvmStatic
        fun setInAppEnabled(context: Context?, inAppEnabled: Boolean): Boolean {
            return setBoolean(context, PREFS_INAPP_ENABLED, inAppEnabled)
        }

        @JvmStatic
        fun setInAppProfile(context: Context?, profile: String?): Boolean {
            // A null profile is saved as "", so getInAppProfile's empty check later turns it back
            // into null. Writing "" instead of null is what makes that round trip work.
            return if (profile == null){
                setString(context, PREFS_INAPP_PROFILE, "")
            }else{
                setString(context, PREFS_INAPP_PROFILE, profile)
            }
        }

        @JvmStatic
        fun setInAppShowOnce(context: Context?, showOnce: String?): Boolean {
            // Unlike setInAppProfile, this setter and the other nullable String setters pass null
            // directly to setString without turning it into "".
            return setString(context, PREFS_INAPP_SHOW_ONCE, showOnce)
        }

        @JvmStatic
        fun setInAppTimesClicked(context: Context?, timesClicked: String?): Boolean {
            return setString(context, PREFS_INAPP_TIMES_CLICKED, timesClicked)
        }

        @JvmStatic
        fun setInAppTopicList(context: Context?, topicList: String?): Boolean {
            return setString(context, PREFS_INAPP_TOPIC_LIST, topicList)
        }

        @JvmStatic
        fun setInAppWasShown(context: Context?, wasShown: String?): Boolean {
            return setString(context, PREFS_INAPP_WAS_SHOWN, wasShown)
        }

        @JvmStatic
        fun setIntentActionDisabled(context: Context?, value: Boolean): Boolean {
            // Sets the flag that getIntentActionDisabled reads. Whatever getBoolean returns for an
            // unset key acts as the default until this is first called.
            return setBoolean(context, PREFS_INTENT_ACTION_DISABLED, value)
        }
    }
}
